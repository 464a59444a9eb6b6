package unnamed;

/**
 * A short flash over an actor: 2 hit, 3 critical hit, 4 hurt, 8 level up, 9 and 10 a buff that
 * starts and ends.
 */
final class FlashEffect extends Effect
{
    FlashEffect(byte type)
    {
        super(type, 0, 6);
    }

    void draw(Graphics g, int x, int y)
    {
        if (ticks % 2 == 0)
        {
            g.setColor(type == 3 ? 0x00FF4000 : type < 8 ? 0x00FFFFFF : 0x00FFFF00);
            g.drawRect(x - 8, y - 16, 15, 17);
        }
    }
}
