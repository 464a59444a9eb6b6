package unnamed;

import rpg.Messages;

/**
 * What Screens shows over the game: a dialog that takes the keys and reports the choice. Type 6
 * is the class choice, any other type the question whether to go on.
 */
class Screen
{
    Component menu = null;

    final void paint(Graphics g)
    {
        menu.paint(g);
    }

    final boolean onKey(int type, int keyCode)
    {
        return menu.onClick(type, keyCode);
    }

    /**
     * The class choice starts a hero of that class; on the other question Yes (0) plays the map
     * again and No (1) goes back to the start.
     */
    void onStateClick(byte type, byte selected)
    {
        if (type == 6)
        {
            Game.getInstance().newHero(selected);
        }
        else
        {
            Game.setMode(selected == 0 ? (byte) 9 : (byte) 8);
        }
    }

    static boolean isLeftSoftKey(int eventType, int keyCode)
    {
        return eventType == 0 && keyCode == -6;
    }

    static boolean isRightSoftKey(int eventType, int keyCode)
    {
        return eventType == 0 && keyCode == -7;
    }

    /**
     * The class choice: menu text 0 over the six class names, menu texts 4 to 9.
     */
    static Screen classChoice()
    {
        Screen s = new Screen();
        s.menu = new ChoiceMenu(s, Messages.menuTexts.get(0), Messages.menuTexts.getRange(4, 9));
        return s;
    }
}
