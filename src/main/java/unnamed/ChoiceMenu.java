package unnamed;

import rpg.Messages;
import rpg.ScreenState;

/**
 * Componente que corresponde a una GUI de Choice sencilla con opción de confirmar.
 */
final class ChoiceMenu extends Component
{

    /**
     * Posición X de las opciones.
     */
    private int optionX = 0;

    /**
     * Etiqueta de la GUI.
     */
    private byte[] label = null;

    /**
     * Opciones de la GUI.
     */
    private byte[][] options = null;

    /**
     * Alineación de las opciones.
     */
    private int optionStyle;

    /**
     * Número de líneas que utiliza la etiqueta.
     */
    private int labelRows = 1;

    /**
     * Caso que demuestra si la GUI está activada.
     */
    private boolean active = true;

    /**
     * Caso que demuestra si es modo de la GUI es alternado.
     */
    private boolean alternate = false;

    /**
     * Caso que demuestra si la lista es vertical.
     */
    private boolean vertical = true;

    /**
     * Crea una nueva GUI básica.
     *
     * @param screen  Controlador principal
     * @param label  Etiqueta de la GUI
     * @param options Opciones que el jugador podrá elegir
     * @param vertical Define si la lista es vertical.
     */
    ChoiceMenu(Screen screen, byte[] label, byte[][] options, boolean vertical)
    {
        // options must not be null: options.length is read in the super call, before any field of
        // this class is set.
        super(screen, options.length, options.length, 1, (byte) 6);

        this.vertical = vertical;
        this.label = label;
        this.options = options;

        /*
         * Define el tamaño de la GUI basándose en el texto a escribir (la cadena
         * más grande).
         */
        int c;
        itemCount = options.length;
        for (c = 0; c < itemCount; c++)
        {
            // width only grows here, to the widest option text.
            int size = TextRenderer.lineWidth(options[c]);

            if (size > width)
            {
                width = size;
            }
        }


        // A horizontal list is at least 160 wide: a width of 120 becomes 160, while 170 becomes
        // 175.
        if (!vertical)
        {
            // Ancho mínimo para la lista horizontal
            if (width < 155)
            {
                width = 160;
            }
            else
            {
                width += 5;
            }
        }
        else

        {
            width += 5;
        }



        /*
         * Si la etiqueta no cabe en 160 de ancho, se limita el ancho y la
         * etiqueta se reparte en varias líneas.
         */
        labelRows = 1;

        // oldWidth keeps the width of the options alone, before the label and border are added, so
        // optionX centres the options on their own text rather than on the box.
        int oldWidth = width;
        int size;

        if ((size = TextRenderer.lineWidth(label)) > width)
        {
            width = size;
        }

        // 11 pixels of border are added after the label is compared: a 100-wide label over 65-wide
        // options gives 111.
        width += 11;

        // The box never exceeds 160; a wider label wraps at 150, the same width paint uses for
        // drawText.
        if (width > 160)
        {
            width = 160;
            labelRows = TextRenderer.countLines(label, width - 10);
        }

        // Each option and label line takes a 16-pixel row, plus 13 of padding: two options under a
        // one-line label give 48 + 13 = 61.
        height = ((itemCount + labelRows) << 4) + 5 + 5 + 3;

        // A horizontal list removes one 16-pixel row from that height.
        if (!vertical)
        {
            height -= 16;
        }

        top = ScreenState.centerY - (height >> 1);

        left = ScreenState.centerX - (width >> 1);

        optionStyle = 4;

        optionX = ScreenState.centerX - (oldWidth >> 1);

        alternate = false;
    }

    ChoiceMenu(Screen screen, byte[] label, byte[][] options)
    {
        this(screen, label, options, true);
    }

    ChoiceMenu(Screen screen, byte[] label, byte type, boolean active)
    {
        // optionStyle, optionX and active must be set after this(...), because the chained
        // constructor sets its own values.
        this(screen, label, Messages.menuTexts.getRange(2, 3), false);
        this.type = type;
        optionStyle = 1;
        optionX = ScreenState.centerX + 1;
        this.active = active;

        // With type 4, the second option starts selected.
        if (this.type == 4)
        {
            selected = 1;
        }

        if (type == 3)
        {
            alternate = true;
        }
    }

    ChoiceMenu(Screen screen, byte[] label, byte type, boolean active, boolean alternateMode)
    {
        this(screen, label, type, active);
        // This makes the right soft key report option 1 in onClick, whatever the type.
        alternate = true;
    }

    /**
     * Manda a llamar a onStateClick en caso de que se haya presionado la
     * tecla izquierda, o la tecla derecha en caso de que la GUI sea alterna.
     *
     * @param eventType Tipo de evento.
     * @param keyCode Código de la tecla.
     * @return Devuelve true por defecto.
     */
    final boolean onClick(int eventType, int keyCode)
    {
        // A key used for navigation is consumed here, so the soft keys are only checked when it
        // moved nothing.
        if (vertical)
        {
            if (navigateVertical(eventType, keyCode))
            {
                changed = true;
                return true;
            }
        }
        else if (navigateHorizontal(eventType, keyCode))
        {
            changed = true;
            return true;
        }

        if (Screen.isLeftSoftKey(eventType, keyCode))
        {
            screen.onStateClick(type, selected);
        }
        else if (alternate && Screen.isRightSoftKey(eventType, keyCode))
        {
            // The right soft key always reports option 1, whatever is selected.
            screen.onStateClick(type, (byte) 1);
        }

        return true;
    }

    /**
     * Imprime la GUI en el Graphics.
     *
     * @param g Graphics en el cual se pintará.
     */
    protected final void paint(Graphics g)
    {
        if (active)
        {
            drawGradient(g, left, top, width, height);
            g.setColor(0x00EFEAD0);
            g.drawRect(left, top, width - 1, height - 1);
            g.setColor(0x00362E23);
        }
        else // <- Si está deshabilitado
        {
            // The clip and fill reach 1 pixel past each edge so the old frame is fully covered.
            g.setClip(left - 1, top - 1, width + 2, height + 2);
            g.setColor(0x00362E23);
            g.fillRect(left - 1, top - 1, width + 2, height + 2);
            g.setColor(0x006B3B00);
            g.drawRect(left, top, width - 1, height - 1);
            g.setColor(0x00660000);
        }

        // The highlight bar sits one row per label line below the top: option 0 under one label
        // line starts at top + 24.
        if (vertical)
        {

            /*
             * Se muestra la alineación de la opción seleccionada con un
             * rectángulo dentro de la opción correspondiente en la cuál se
             * encuentra.
             */
            g.fillRect(left + 2, top + 5 + ((selected + labelRows) << 4) + 3,
                width - 4, 16);
        }

        // A disabled menu draws its label in white; an active one keeps the dark colour set above.
        if (!this.active)
        {
            g.setColor(0x00FFFFFF);
        }

        if (labelRows == 1) // <- Si utiliza solo una línea para la etiqueta
        {
            TextRenderer.drawAligned(g, ScreenState.centerX + 1, top + 5 + 1, label, 0, 1);
        }
        else
        {
            TextRenderer.drawText(g, left + 5, top + 5 + 1, width - 10, 0, label);
        }

        if (vertical) // Si la lista es verticalizada
        {
            int contador;
            for (contador = 0; contador < itemCount; contador++)
            {
                // The selected option is white; the others are black when active and pale when
                // disabled.
                g.setColor(contador == selected ? 0x00FFFFFF : active ? 0 : 0x00C0B890);

                TextRenderer.drawAligned(g, optionX, top + 5 + 1
                    + ((contador + labelRows) << 4) + 3, options[contador],
                    0, optionStyle);
            }

        }
        else
        {
            int contador,
                    y = top + 5 + 1 + (labelRows << 4) + 3;

            for (contador = 0; contador < itemCount; contador++)
            {
                // Option centres are 60 pixels apart from centerX - 30, so two options sit at
                // centerX - 30 and centerX + 30. The 52-wide bar is centred on x.
                int x = (ScreenState.centerX - 30 + (contador * 60));

                if (contador == selected) // <- En caso de que sea la opción seleccionada
                {

                    // Se pinta en un rectángulo de un color diferente
                    g.setColor(0x00660000);
                    g.fillRect(x - 26, y - 1, 52, 15);
                }

                g.setColor(contador == selected ? 0x00FFFFFF : active ? 0 : 0x00C0B890);

                TextRenderer.drawAligned(g, x, y, options[contador], 0, 1);
            }
        }
    }
}
