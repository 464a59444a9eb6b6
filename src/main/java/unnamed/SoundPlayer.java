package unnamed;

/**
 * Stand-in for the phone's music player: it keeps the tune that would play, whether it loops and
 * when it started, and plays nothing.
 */
final class SoundPlayer
{
    static long playTime = 0L;
    static byte tune = -1;
    static boolean looping = false;
    static int loaded = -1;

    static void load(int id)
    {
        loaded = id;
    }

    static void play(byte id, boolean loop)
    {
        if (Game.musicEnabled)
        {
            tune = id;
            looping = loop;
            playTime = System.currentTimeMillis();
        }
    }

    static void stop()
    {
        tune = -1;
        looping = false;
    }
}
