package rpg;

/**
 * Fixed texts of the screens.
 */
public final class Strings
{
    public static final byte[] pressAnyKey = "PRESS ANY KEY".getBytes();
}
