package unnamed;

/**
 * Something that lasts a while on an actor: a status or a visual. It ends when done is set or
 * its duration has passed; a duration of -1 lasts until it is removed.
 */
abstract class Effect
{
    final byte type;
    int ticks = 0;
    boolean done = false;
    int count;
    final int duration;

    Effect(byte type, int count, int duration)
    {
        this.type = type;
        this.count = count;
        this.duration = duration;
    }

    /**
     * Draws the effect on the actor standing at x, y.
     */
    abstract void draw(Graphics g, int x, int y);
}
