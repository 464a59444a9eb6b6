package rpg;

/**
 * Positions shared by the screens.
 */
public final class Layout
{
    /** Left edge of a 160-wide dialog in the middle of the screen. */
    public static final int dialogX = ScreenState.centerX - 80;
}
