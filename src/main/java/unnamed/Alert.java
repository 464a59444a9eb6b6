package unnamed;

import rpg.Messages;

/**
 * Shows an alert text in the message box.
 */
final class Alert
{
    /** Text of alert 0; alert n is the text after it. */
    private static final int firstText = 27;

    static void show(int id)
    {
        Game.message = Messages.texts.get(firstText + id);
        Game.messagePending = true;
        rpg.overlay.open();
    }
}
