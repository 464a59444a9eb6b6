package unnamed;

/**
 * Settings of play, read at the start: -Dgame.easy=true turns easy mode on.
 */
final class Options
{
    static boolean easyMode = Boolean.getBoolean("game.easy");
}
