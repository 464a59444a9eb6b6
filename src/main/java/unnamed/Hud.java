package unnamed;

/**
 * The bars and the status line under the map, and the HP bar of the enemy last fought.
 */
final class Hud
{
    /** Set when HP, energy, experience or special (by index) changed. */
    static boolean[] barChanged = new boolean[4];

    /** Set when the level, the hotkeys or the items changed. */
    static boolean statsChanged = true;

    /** No damage taken, and a flat 9999 attack. */
    static boolean godMode = false;

    private static final int[] barColors = {0x00E03030, 0x003060E0, 0x00E0C030, 0x0030C060};
    private static final int[] widths = new int[4];
    private static byte[] status = new byte[0];
    private static Enemy enemy = null;

    static void showEnemy(Enemy e, boolean show)
    {
        enemy = show ? e : null;
    }

    /**
     * Draws the Hud; a bar or the status line is measured anew only when it changed.
     */
    static void draw(Graphics g, Hero hero)
    {
        int y = GameMap.height << 4;
        g.setClip(0, y, 240, 320 - y);
        g.setColor(0x00362E23);
        g.fillRect(0, y, 240, 320 - y);
        for (byte i = 0; i < 4; i++)
        {
            if (barChanged[i])
            {
                barChanged[i] = false;
                int max = hero.getMaxStat(i);
                widths[i] = 54 * Math.min(hero.getCurrentStat(i), max) / max;
            }
            g.setColor(0x00101010);
            g.fillRect(4 + i * 59, y + 3, 54, 5);
            g.setColor(barColors[i]);
            g.fillRect(4 + i * 59, y + 3, widths[i], 5);
        }
        if (statsChanged)
        {
            statsChanged = false;
            Inventory potions = Game.inventory((byte) 20);
            status = ("LV " + hero.getLevel() + "   1:" + hotkeyName(0) + "  3:" + hotkeyName(1)
                + (Game.flags[2] ? "   7:" + (potions.size() > 0 ? potions.get(0).count : 0) : ""))
                .getBytes();
        }
        g.setColor(0x00FFFFFF);
        TextRenderer.drawAligned(g, 4, y + 12, status, 0, 4);
        if (enemy != null && !enemy.isDying())
        {
            g.setClip(0, 0, 240, 320);
            g.setColor(0x00101010);
            g.fillRect(70, 2, 100, 4);
            g.setColor(0x00E03030);
            g.fillRect(70, 2, 100 * enemy.hp / enemy.maxHp, 4);
        }
    }

    /**
     * A class action is A and its code; a companion call C and the companion.
     */
    private static String hotkeyName(int i)
    {
        byte code = Game.hotkeys[i];
        return code < 0 ? "-" : code >= 100 ? "C" + (code - 100) : "A" + code;
    }
}
