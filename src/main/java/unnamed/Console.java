package unnamed;

/**
 * Prints the game's trace lines on the standard output.
 */
final class Console
{
    static final Console out = new Console();

    void print(int tag, int value)
    {
        System.out.println("[" + tag + "] " + value);
    }
}
