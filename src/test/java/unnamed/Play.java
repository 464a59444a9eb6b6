package unnamed;

import java.io.File;

import rpg.Messages;
import rpg.Resources;

/**
 * Starts the game as the splash leaves it: resources loaded, no saved record, nothing open.
 */
final class Play
{
    /** A folder of this run's own, so that runs side by side keep their records apart. */
    static final File home = new File(System.getProperty("java.io.tmpdir"),
        "game-test-" + ProcessHandle.current().pid());
    private static boolean loaded = false;

    static Game fresh()
    {
        if (!loaded)
        {
            System.setProperty("game.home", home.getPath());
            Resources.load();
            Messages.getInstance().loadMessages();
            Messages.loadTables();
            Menu.load();
            loaded = true;
        }
        new File(home, "record.dat").delete();
        Screens.get().clear();
        rpg.overlay.close();
        Options.easyMode = false;
        Settings.dirty = false;
        Game.levelUpShown = false;
        Game.effectsEnabled = true;
        Game.setMode((byte) 8);
        return Game.getInstance();
    }

    /** A new hero of class cls, chosen on the class menu. */
    static Hero hero(int cls)
    {
        Game g = fresh();
        for (int i = 0; i < cls; i++)
        {
            g.onKey(0, -2);
        }
        g.onKey(0, -6);
        return Game.hero;
    }

    static void ticks(int n)
    {
        for (int i = 0; i < n; i++)
        {
            Game.getInstance().run();
        }
    }

    /** An enemy of that row on the tile the hero faces. */
    static Enemy enemyInFront(int kind)
    {
        Hero h = Game.hero;
        Enemy e = new Enemy((short) (h.tileX + rpg.tables.dx[h.facing]),
            (short) (h.tileY + rpg.tables.dy[h.facing]), (byte) kind);
        e.attachToMap();
        return e;
    }
}
