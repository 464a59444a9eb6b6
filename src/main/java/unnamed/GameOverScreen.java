package unnamed;

import rpg.Messages;

/**
 * The game-over question: go on (Yes) or not (No). The right soft key answers No.
 */
final class GameOverScreen extends Screen
{
    void start()
    {
        menu = new ChoiceMenu(this, Messages.menuTexts.get(1), (byte) 3, true);
    }
}
