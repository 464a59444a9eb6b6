package unnamed;

/**
 * An animated figure: frame counts per animation come from a data file; the art is a blank
 * placeholder, a plain box in one colour with a mark on the side it faces.
 */
public final class Sprite
{
    private final byte[] frames;
    private final int color;
    private boolean glow = false;

    public Sprite(byte[] frames, int color)
    {
        this.frames = frames;
        this.color = color;
    }

    /**
     * Draws a frame of an animation standing at x, y (the feet) and returns the frame to keep,
     * wrapped into the animation.
     */
    public int draw(byte anim, byte facing, int frame, int x, int y)
    {
        Graphics g = rpg.canvas.painter;
        g.setColor(glow ? 0x00FF60FF : color);
        g.fillRect(x - 6, y - 14, 12, 14);
        g.setColor(0);
        g.fillRect(x - 1 + rpg.tables.dx[facing] * 4, y - 8 + rpg.tables.dy[facing] * 4, 2, 2);
        return frame % frameCount(anim);
    }

    public byte frameCount(byte anim)
    {
        return frames[anim];
    }

    public void setGlow(boolean b)
    {
        glow = b;
    }
}
