package unnamed;

/**
 * Holds the screen shown over the game: 1 the class choice, 3 game over.
 */
final class Screens
{
    private static final Screens instance = new Screens();

    /** Doubles the experience gained while set. */
    static boolean bonusExp = false;

    Screen current = null;

    static Screens get()
    {
        return instance;
    }

    void clear()
    {
        current = null;
    }

    void show(byte id)
    {
        current = id == 3 ? new GameOverScreen() : Screen.classChoice();
    }
}
