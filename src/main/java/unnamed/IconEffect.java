package unnamed;

/**
 * An icon above an actor for a moment: 18 counter, 19 blocked.
 */
final class IconEffect extends Effect
{
    IconEffect(byte type)
    {
        super(type, 0, 10);
    }

    void draw(Graphics g, int x, int y)
    {
        g.setColor(type == 18 ? 0x00FF8000 : 0x0080C0FF);
        g.fillRect(x - 3, y - 26 - ticks / 2, 6, 6);
    }
}
