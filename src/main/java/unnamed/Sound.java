package unnamed;

/**
 * Stand-in for the phone's sound effects: it keeps which effect would play last and plays
 * nothing.
 */
final class Sound
{
    static byte last = -1;
    static boolean preloaded = false;

    static void play(byte id)
    {
        if (Game.effectsEnabled)
        {
            last = id;
        }
    }

    static void stop()
    {
        last = -1;
    }

    static void preload()
    {
        preloaded = true;
    }
}
