package unnamed;

/**
 * What the map does when the hero arrives somewhere or dies.
 */
final class Triggers
{
    /**
     * A potion lying on the hero's tile goes into its inventory; true if there was one.
     */
    static boolean check(Hero hero)
    {
        byte kind = Game.map.loot[hero.tileY][hero.tileX];
        if (kind == 0)
        {
            return false;
        }
        Game.map.loot[hero.tileY][hero.tileX] = 0;
        Game.inventory((byte) 20).add(Item.create((byte) 20, kind), 1);
        Game.setFlag(true, kind);
        Game.onInventoryChanged();
        return true;
    }

    /**
     * A walk that ends on the exit leaves the map: mode 9.
     */
    static boolean checkStep()
    {
        if (Game.map.isExit(Game.hero.tileX, Game.hero.tileY))
        {
            Game.setMode((byte) 9);
            return true;
        }
        return false;
    }

    /**
     * A death ends the game only while it is being played, not a second time.
     */
    static boolean onDeath()
    {
        return Game.phase == 3;
    }
}
