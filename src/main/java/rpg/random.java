package rpg;

import java.util.Random;

/**
 * The game's random source.
 */
public final class random
{
    private static final Random rng = new Random();

    /**
     * A number from lo to hi, both included.
     */
    public static int between(int lo, int hi)
    {
        return lo + rng.nextInt(hi - lo + 1);
    }
}
