/*
 * Puts the texts read from /menu.txt into Messages.menuTexts.
 */
package unnamed;

import rpg.Messages;

/**
 * The menus' texts.
 */
final class Menu
{
    static void load()
    {
        Messages.menuTexts = Messages.load("/menu.txt");
    }
}
