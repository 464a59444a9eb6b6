package unnamed;

import rpg.Layout;
import rpg.Messages;
import rpg.Resources;
import rpg.ScreenState;
import rpg.Strings;

/**
 * Pantalla que muestra la imágen del logo y la entrada al juego.
 */
public final class SplashScreen extends ScreenState
{

    /**
     * Estado de la splashScreen, ésta tiene 5 estados los cuales se enuncian a
     * la izquierda del nombre:
     *
     * <ul>
     * <li>0. La splash screen no tiene nada.
     * <li>1. Imágen del logo.
     * <li>2. Etiqueta de "Presiona cualquier tecla para continuar".
     * <li>3. Carga de los datos del juego.
     * <li>4. Pre-configuración antes de entrar al juego.
     * </ul>
     *
     * Estos estados describen al conjunto de "estados" de la actualización de
     * la pantalla, es decir, por ejemplo, cuando el estado es 1, entonces
     * {@link unnamed.SplashScreen#render SplashScreen.render(Graphics)}
     * imprimirá en pantalla la imagen del logo, y
     * {@link unnamed.SplashScreen#run SplashScreen.run()} no hará nada.
     */
    private byte state = 0;

    /**
     * Instancia única de la Splash Screen.
     */
    private static SplashScreen instance = null;

    /**
     * Imagen del logo.
     */
    private Image logo;

    /**
     * Número de cuadro.
     */
    private int frame = 0;

    /**
     * Cierto si la música del juego se encuentra encendida.
     */
    private static boolean musicOn = true;

    /**
     * Imagen de la splash screen.
     */
    private static Image splashImage = Image.load("/qq.png");

    /**
     * Momento en que empezó a mostrarse la pantalla de carga.
     */
    private static long startTime = 0L;

    /**
     * Obtiene la instancia de la splash screen. Si no hay una instancia
     * actualmente, entonces se crea una nueva.
     *
     * @return Devuelve la splash screen.
     */
    public static SplashScreen getInstance()
    {
        // Lazy creation, with no locking; start() hands the static instance to the thread, so
        // getInstance must have run first.
        if (instance == null)
        {
            instance = new SplashScreen();
        }

        return instance;
    }

    /*
     * (non-Javadoc)
     *
     * @see ScreenState#onEnter()
     */
    public final void onEnter()
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see ScreenState#onLeave()
     */
    public final void onLeave()
    {
        // Leaving always requests state 3. Sound is stopped only when leaving from state 2, where
        // the music may already be playing.
        nextState = 3;

        if (this.state == 2)
        {
            SoundPlayer.playTime = 0L;
            SoundPlayer.stop();
        }
    }

    /**
     * Libera la instancia de la splash screen.
     */
    public static void releaseInstance()
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    /**
     * Al presionar una tecla se establece el estado actual de la splash screen.
     *
     * @param type Tipo de tecla que se ha utilizado.
     * @param keyCode Código de la tecla que se usó.
     *
     * @return Devuelve cierto en caso de exito.
     *
     * @see ScreenState#onKey(int, int)
     */
    protected final boolean onKey(int type, int keyCode)
    {
        // Only event type 0 is handled; every other event is consumed without effect.
        if (type != 0x00)
        {
            return true;
        }

        // In state 4, actions 2, 5 and 8 are rewritten to the key codes the second switch handles.
        // This lets mapped actions and raw key codes share one path.
        int act = KeyMapper.getAction(keyCode);

        switch (this.state)
        {

            case 2:
                Game.getInstance().proceed();
                break;

            case 4:
                switch (act)
                {

                    case 2:
                        keyCode = 52;
                        break;

                    case 5:
                        keyCode = 54;
                        break;

                    case 8:
                        keyCode = 53;
                        break;

                    default:
                        break;
                }

                switch (keyCode)
                {

                    // Both side keys flip the same flag, because there are only two options.
                    case 52:
                        musicOn = !musicOn;
                        break;

                    case 54:
                        musicOn = !musicOn;
                        break;

                    case 53:
                    // Confirming applies the current musicOn choice; -7 always continues without
                    // music.
                    case -6:
                        if (musicOn)
                        {
                            Game.nextMode = 8;
                            Game.musicEnabled = true;
                            Game.effectsEnabled = false;

                            // Music starts before moving to state 2, so onLeave from state 2 is
                            // what stops it.
                            SoundPlayer.play((byte) 0, true);

                            Game.musicPaused = false;
                        }
                        else
                        {
                            Game.nextMode = 8;
                            Game.musicEnabled = false;
                            Game.effectsEnabled = false;
                        }

                        setState((byte) 2);
                        break;

                    case -7:
                        Game.nextMode = 8;
                        Game.musicEnabled = false;
                        Game.effectsEnabled = false;

                        setState((byte) 2);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        return true;

    }

    /**
     * Imprime el estado y la información actual de la splash screen.
     *
     * @see ScreenState#render(Graphics)
     */
    protected final void render(Graphics g)
    {
        ScreenState.currentGraphics = g; // Pone el graphics actual
        int y;

        // Se define el estado del juego...
        switch (this.state)
        {

            case 2:
                drawBackground(g);

                // The prompt shows 8 frames out of every 10, giving a blink. frame wraps back to 1
                // after 124 to stay small.
                if ((frame % 10) < 8)
                {
                    g.setColor(0x00FFFFFF);
                    TextRenderer.drawAligned(g, ScreenState.centerX,
                        ScreenState.centerY + (ScreenState.centerY >> 1),
                        Strings.pressAnyKey, 0, 1);
                }

                frame++;

                if (frame > 124)
                {
                    frame = 1;
                }

                break;

            case 1: // <- Estado de la imágen del logo

                // Al principio liberamos la imagen splash
                if (splashImage != null)
                {
                    // The splash image is only needed while loading, so it is dropped once the
                    // logo state begins.
                    splashImage = null;
                }

                /*
                 * Se limpia la pantalla en negro y el logo aparece poco a
                 * poco.
                 */
                fillScreen(currentGraphics, 0x00000000);
                // Alpha rises by 10 each frame, from 0 to 240 over 25 frames, then stays at 255.
                // The logo stays for 51 frames before state 4.
                ScreenState.currentGraphics.setAlpha((frame < 25) ? (frame * 10) : 0xff);

                g.drawImage(logo, ScreenState.centerX, ScreenState.centerY, 3);

                frame++;

                if (frame > 50)
                {
                    this.setState((byte) 4);
                }

                break;


            case 3:

                // startTime is stamped only on the first render in state 3; run() later turns it
                // into the elapsed time.
                if (splashImage != null)
                {
                    if (startTime == 0L)
                    {
                        startTime = System.currentTimeMillis();
                    }

                    ScreenState.currentGraphics.setColor(0x00FE9000); // <- Fondo naranja

                    ScreenState.currentGraphics.setClip(0, 0, ScreenState.screenWidth,
                        ScreenState.screenHeight);

                    ScreenState.currentGraphics.fillRect(0, 0, ScreenState.screenWidth,
                        ScreenState.screenHeight);

                    // Splash Image
                    ScreenState.currentGraphics.drawImage(splashImage, ScreenState.centerX,
                        ScreenState.centerY, 3); // <- Pinta la imagen

                }
                else
                {
                    // Once splashImage has been dropped, the loading progress is drawn instead.
                    drawLoading(ScreenState.currentGraphics);
                }
                break;

            case 4:

                /*
                 * El juego ha sido cargado completamente, entonces se imprime
                 * el mensaje y si se requiere la música.
                 */
                drawBackground(g);

                // <- Dibuja el gradiente

                Component.drawGradient(g, Layout.dialogX, ScreenState.centerY + 15, 160, 70);
                g.setColor(0x00EFEAD0);
                g.drawRect(Layout.dialogX, ScreenState.centerY + 15, 159, 69);

                // Se escribe el mensaje...
                g.setColor(0);
                TextRenderer.drawAligned(g, ScreenState.centerX, ScreenState.centerY + 15 + 10,
                    Messages.texts.get(26), 0, 1);

                // ...Y las opciones
                g.setColor(0x00660000);
                y = ScreenState.centerY + 58;

                // Se dibuja un rectángulo de fondo para las opciones
                if (musicOn)
                {
                    // The 50-wide highlight box is centred on the chosen option: centerX - 50 for
                    // the first and centerX + 50 for the second.
                    g.fillRect(ScreenState.centerX - 50 - 25, y, 50, 20);

                    g.setColor(0x00FFFFFF);
                    TextRenderer.drawAligned(g, ScreenState.centerX - 50, y + 4,
                        Messages.texts.get(0), 0, 1);

                    g.setColor(0x00000000);
                    TextRenderer.drawAligned(g, ScreenState.centerX + 50, y + 4,
                        Messages.texts.get(1), 0, 1);
                }
                else
                {

                    g.fillRect(ScreenState.centerX + 25, y, 50, 20);

                    // Una opción se escribe con negro
                    g.setColor(0x00000000);
                    TextRenderer.drawAligned(g, ScreenState.centerX - 50, y + 4,
                        Messages.texts.get(0), 0, 1);

                    // Una opción se escribe invertida (color blanco)
                    g.setColor(0x00FFFFFF);
                    TextRenderer.drawAligned(g, ScreenState.centerX + 50, y + 4,
                        Messages.texts.get(1), 0, 1);
                }

                break;

            default:
                break;
        }

        // Every state is flushed, including states that draw nothing.
        Game.flushGraphics();

    } // <- Fin del método render()

    public final void run()
    {
        if (this.state == 3)
        {
            switch (action)
            {

                case 1: // Carga de los elementos principales

                    Game.getInstance().initialize();

                    Resources.load();
                    advanceLoading();
                    logo = Image.load("/ealogo.png");
                    advanceLoading();

                    Messages.getInstance().loadMessages();

                    advanceLoading();
                    SoundPlayer.load(0);

                    advanceLoading();
                    Messages.loadTables();

                    advanceLoading();
                    Menu.load();

                    advanceLoading();

                    // Al final de todo revisa cuanto tardó esto
                    startTime = System.currentTimeMillis() - startTime;

                    // Loading is shown for at least 2 seconds: a 500 ms load sleeps another 1500
                    // ms before moving to state 1.
                    if (startTime < 2000)
                    {
                        try
                        {
                            Thread.sleep(2000 - startTime);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    // La carga de recursos ha terminado
                    setState((byte) 1);
                    break;

                default:
                    break;

            } // <- Fin del switch de acciones

            // Resetting action makes the loading work run once, even if run() is called again
            // while still in state 3.
            action = -1;

        } // <- Fin del if
    }

    public final void start(byte value)
    {
        // action must be set before the thread starts, or run() finds no work to do.
        action = 1;
        this.setState((byte) 3);
        new Thread(instance).start();
    }

    /**
     * Establece un nuevo estado a la splash screen.
     *
     * @param newState Nuevo estado.
     */
    private void setState(byte newState)
    {
        // frame restarts at 0 so each state's animation begins from its first frame. State 3
        // deactivates the screen, and every other state requests a refresh.
        this.state = newState;
        this.frame = 0;

        switch (this.state)
        {

            case 3:
                setActive(false);
                break;

            default:
                Game.getInstance().refresh();
                break;
        }
    }

} // <- Fin de la clase SplashScreen
