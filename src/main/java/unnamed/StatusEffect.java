package unnamed;

/**
 * A status on an actor, shown as a small coloured dot above it.
 */
final class StatusEffect extends Effect
{
    StatusEffect(byte type, byte count, int duration)
    {
        super(type, count, duration);
    }

    void draw(Graphics g, int x, int y)
    {
        g.setColor(0x00400000 + type * 0x00050A14);
        g.fillRect(x - 8 + (type % 8) * 2, y - 20, 2, 2);
    }
}
