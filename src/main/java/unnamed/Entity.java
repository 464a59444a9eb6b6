package unnamed;

import java.util.Vector;

/**
 * A thing that stands on a tile of the map. Tiles are 16 pixels; the pixel position is that of
 * the tile's corner, and lags behind the tile while the entity walks there.
 */
class Entity
{
    /** The entities on the map. */
    static final Vector all = new Vector();

    short tileX, tileY;
    short pixelX, pixelY;
    boolean visible = true;

    Entity(short tileX, short tileY)
    {
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = (short) (tileX << 4);
        this.pixelY = (short) (tileY << 4);
    }

    /**
     * The visible entity on tile x, y, or null.
     */
    static Entity at(int x, int y)
    {
        for (int i = 0; i < all.size(); i++)
        {
            Entity e = (Entity) all.elementAt(i);
            if (e.visible && e.tileX == x && e.tileY == y)
            {
                return e;
            }
        }
        return null;
    }

    /**
     * The entity in slot 1 to 12 around tile x, y, moved by offX, offY: slot n is direction n - 1,
     * so the four sides, the four corners, then the four sides two tiles away.
     */
    static Entity find(int x, int y, byte slot, byte offX, byte offY)
    {
        return at(x + rpg.tables.dx[slot - 1] + offX, y + rpg.tables.dy[slot - 1] + offY);
    }
}
