package unnamed;

import rpg.Messages;

/**
 * A text that rises over an actor: kind -3 a dodge, -4 the damage number, -6 the status text of
 * id.
 */
final class PopupEffect extends Effect
{
    private final byte[] text;

    PopupEffect(byte kind)
    {
        this(kind, (byte) 0, 0);
    }

    PopupEffect(byte kind, byte id, int value)
    {
        super(kind, value, 12);
        switch (kind)
        {
            case -4:
                text = String.valueOf(value).getBytes();
                break;
            case -6:
                text = Messages.texts.get(2 + id);
                break;
            default:
                text = Messages.texts.get(2);
                break;
        }
    }

    void draw(Graphics g, int x, int y)
    {
        g.setColor(type == -4 ? 0x00FF3030 : 0x00FFFFFF);
        TextRenderer.drawAligned(g, x, y - 30 - ticks, text, 0, 1);
    }
}
