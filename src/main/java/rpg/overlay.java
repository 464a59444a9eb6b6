/*
 * Keeps the message box's open flag and draws Game.message in a box 160 pixels wide at the
 * dialog's left edge, 40 pixels down; closing the box also clears Game.messagePending.
 */
package rpg;

import unnamed.Game;
import unnamed.Graphics;
import unnamed.TextRenderer;

/**
 * The message box: it shows Game.message over the game until a key is pressed.
 */
public final class overlay
{
    public static boolean isOpen = false;

    public static void open()
    {
        isOpen = true;
    }

    public static void close()
    {
        isOpen = false;
        Game.messagePending = false;
    }

    public static void draw(Graphics g)
    {
        if (isOpen && Game.message != null)
        {
            // The height is a 16-pixel margin plus 14 pixels for each line that countLines finds
            // at width 150: three lines give 16 + 42 = 58.
            int h = 16 + 14 * TextRenderer.countLines(Game.message, 150);
            g.setClip(0, 0, ScreenState.screenWidth, ScreenState.screenHeight);
            g.setColor(0x00362E23);
            g.fillRect(Layout.dialogX, 40, 160, h);
            g.setColor(0x00EFEAD0);
            g.drawRect(Layout.dialogX, 40, 159, h - 1);
            TextRenderer.drawText(g, Layout.dialogX + 5, 48, 150, 0, Game.message);
        }
    }
}
