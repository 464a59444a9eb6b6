package unnamed;

/**
 * The map, read from a data file. Its first line: width, height, 1 if a weapon may be held ready
 * (full stance), the enemy row and the text of the Npc. Then a line a row of tiles: '#' wall,
 * '~' blocked, '.' floor, '@' the start, '>' the exit, '0' to '9' an enemy of that row, 'N' the
 * Npc, 'b' to 'h' a potion of kind 2 to 8 lying there.
 */
final class GameMap
{
    static int width, height;
    static boolean fullStance = true;

    private final byte[][] tiles;

    /** Kind of the potion lying on each tile, 0 for none. */
    final byte[][] loot;

    short startX, startY;

    /**
     * Reads the map and puts its enemies and its Npc on it, in place of what was there.
     */
    GameMap(String path)
    {
        String[] lines = new String(rpg.assets.load(path)).split("\n");
        String[] head = lines[0].trim().split("\\s+");
        width = Integer.parseInt(head[0]);
        height = Integer.parseInt(head[1]);
        fullStance = head[2].equals("1");
        tiles = new byte[height][width];
        loot = new byte[height][width];
        Entity.all.removeAllElements();
        for (short y = 0; y < height; y++)
        {
            for (short x = 0; x < width; x++)
            {
                char c = lines[y + 1].charAt(x);
                tiles[y][x] = (byte) (c == '#' || c == '~' || c == '>' ? c : '.');
                if (c == '@')
                {
                    startX = x;
                    startY = y;
                }
                else if (c >= '0' && c <= '9')
                {
                    new Enemy(x, y, (byte) (c - '0')).attachToMap();
                }
                else if (c == 'N')
                {
                    new Npc(x, y, Byte.parseByte(head[3]), Integer.parseInt(head[4])).attachToMap();
                }
                else if (c >= 'b' && c <= 'h')
                {
                    loot[y][x] = (byte) (c - 'b' + 2);
                }
            }
        }
    }

    boolean isWall(int x, int y)
    {
        return tiles[y][x] == '#';
    }

    boolean isBlocked(int x, int y)
    {
        return tiles[y][x] == '~';
    }

    boolean isExit(int x, int y)
    {
        return tiles[y][x] == '>';
    }

    /**
     * True if an entity other than except stands on tile x, y.
     */
    boolean isOccupied(Entity except, int x, int y)
    {
        for (int i = 0; i < Entity.all.size(); i++)
        {
            Entity e = (Entity) Entity.all.elementAt(i);
            if (e != except && e.visible && e.tileX == x && e.tileY == y)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gear idx used up or down from the hero: a weapon clears a blocked tile there.
     */
    void useFront(int idx, byte dir)
    {
        clearWithGear(idx, dir);
    }

    /**
     * Gear idx used to the left or right of the hero, as useFront.
     */
    void useSide(int idx, byte dir)
    {
        clearWithGear(idx, dir);
    }

    private void clearWithGear(int idx, byte dir)
    {
        int x = Game.hero.tileX + rpg.tables.dx[dir];
        int y = Game.hero.tileY + rpg.tables.dy[dir];
        Item gear = Game.gear().get(idx);
        if (gear instanceof Equipment && ((Equipment) gear).maxDamage > 0 && isBlocked(x, y))
        {
            tiles[y][x] = '.';
        }
    }

    /**
     * Draws the tiles and the potions lying on them.
     */
    void draw(Graphics g)
    {
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                g.setColor(tiles[y][x] == '#' ? 0x00505058 : tiles[y][x] == '~' ? 0x00204880
                    : tiles[y][x] == '>' ? 0x00A08020 : 0x00304020);
                g.fillRect(x << 4, y << 4, 16, 16);
                if (loot[y][x] > 0)
                {
                    g.setColor(0x0040A0FF);
                    g.fillRect((x << 4) + 5, (y << 4) + 5, 6, 6);
                }
            }
        }
    }
}
