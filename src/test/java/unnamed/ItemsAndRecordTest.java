/*
 * Checks potions, talking and the saved record through keys and Game.runCommand. The record file
 * is the one Settings uses, because Play points game.home at Play.home; write puts old or short
 * records there for mode 8 to load.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

import rpg.Messages;

public class ItemsAndRecordTest
{
    private static final File record = new File(Play.home, "record.dat");

    private static void write(byte[] data) throws IOException
    {
        FileOutputStream out = new FileOutputStream(record);
        out.write(data);
        out.close();
    }

    @Test
    public void sevenDrinksAPotionAndZeroTalks()
    {
        Hero h = Play.hero(0);
        Game g = Game.getInstance();
        h.setStat((byte) 0, 10);
        g.onKey(0, 55);
        // Key 55 drinks a potion: 10 hp becomes 110 and the stack drops from 5 to 4; a second
        // press at once does nothing.
        assertEquals(110, h.getCurrentStat((byte) 0));
        assertEquals(4, Game.inventory((byte) 20).get(0).count);
        g.onKey(0, 55);
        assertEquals(4, Game.inventory((byte) 20).get(0).count);

        h.tileX = 3;
        h.tileY = 2;
        h.stopMoving();
        // On tile (3, 2) key 48 talks, opening the overlay with text 3.
        g.onKey(0, 48);
        assertTrue(rpg.overlay.isOpen);
        assertArrayEquals(Messages.texts.get(3), Game.message);
    }

    @Test
    public void eachKindOfPotionDoesItsWork()
    {
        Hero h = Play.hero(0);
        Inventory inv = Game.inventory((byte) 20);
        for (byte kind = 3; kind <= 9; kind++)
        {
            inv.add(Item.create((byte) 20, kind), 1);
        }
        h.setStat((byte) 1, 0);
        Game.runCommand((byte) 2, (byte) 3);
        // Kind 3 fills energy from 0 to 80.
        assertEquals(80, h.getCurrentStat((byte) 1));
        h.startSlow(100);
        h.startBleed(100, 10);
        // Clearing Game.timers[4] lets the next drink through; without it, as for the kind-6 drink
        // right after kind 9, hp stays at 1.
        Game.timers[4] = 0;
        Game.runCommand((byte) 2, (byte) 4);
        // Kind 4 ends the slow and effect 7 but leaves effect 6, which kind 5 then clears.
        assertFalse(h.slowed);
        assertNull(h.getEffect((byte) 7));
        assertTrue(h.getEffect((byte) 6) != null);
        Game.timers[4] = 0;
        Game.runCommand((byte) 2, (byte) 5);
        assertNull(h.getEffect((byte) 6));
        Game.timers[4] = 0;
        int size = inv.size();
        Game.runCommand((byte) 2, (byte) 9);
        assertEquals(size, inv.size());
        h.setStat((byte) 0, 1);
        Game.runCommand((byte) 2, (byte) 6);
        assertEquals(1, h.getCurrentStat((byte) 0));
        Game.timers[4] = 0;
        Game.runCommand((byte) 2, (byte) 6);
        // Kind 6 heals to full and takes its entry out of the inventory; in state 6 useItem(true)
        // is refused.
        assertEquals(h.getMaxStat((byte) 0), h.getCurrentStat((byte) 0));
        assertEquals(size - 1, inv.size());
        Game.timers[4] = 0;
        h.setState((byte) 6);
        assertFalse(h.useItem(true));
    }

    @Test
    public void writesTheRecordAndReadsItBack() throws IOException
    {
        Hero h = Play.hero(2);
        h.levelUp();
        h.addStatBonus((byte) 1);
        h.recalculateStats();
        Play.ticks(1);
        assertFalse(record.exists());
        // Nothing is written until finishTurn and a tick; then the file holds 103 bytes: version,
        // class and 101 hero bytes.
        Game.finishTurn();
        Play.ticks(1);
        assertEquals(2 + 101, record.length());
        // Mode 8 reads it back into a new Hero whose class, level, bonus 1 and serialized bytes
        // all match.
        Game.setMode((byte) 8);
        assertNotSame(h, Game.hero);
        assertEquals(2, Game.heroClass);
        assertEquals(6, Game.hero.getLevel());
        assertEquals(h.getBonus((byte) 1), Game.hero.getBonus((byte) 1));
        assertArrayEquals(h.serialize(), Game.hero.serialize());
    }

    @Test
    public void closingOnTheGameOverQuestionKeepsTheLastRecord()
    {
        Hero h = Play.hero(0);
        Game.finishTurn();
        Play.ticks(1);
        h.takeDamage(-10000);
        Play.ticks(10);
        assertEquals(5, Game.phase);
        // Leaving on the game-over question keeps the record saved at full hp, which mode 8 then
        // loads.
        Game.getInstance().onLeave();
        Game.setMode((byte) 8);
        assertEquals(h.getMaxStat((byte) 0), Game.hero.getCurrentStat((byte) 0));
    }

    @Test
    public void anOlderRecordRefundsPointsAndSkills() throws IOException
    {
        Hero h = Play.hero(0);
        h.addStatBonus((byte) 0);
        h.addStatBonus((byte) 0);
        h.incrementSkill((byte) 0, (byte) 4);
        h.incrementSkill((byte) 0, (byte) 4);
        h.equipSlot(0, (byte) 3);
        h.recalculateStats();
        byte[] hero = h.serialize();
        // Two leading zero bytes, version 0 and class 0, come before the same hero bytes.
        byte[] data = new byte[2 + hero.length];
        System.arraycopy(hero, 0, data, 2, hero.length);
        write(data);
        Game.setMode((byte) 8);
        Hero loaded = Game.hero;
        // Loading that older record refunds the two attribute and two skill points, puts bonus 0
        // back at 10 and skill 4 at 0, and empties slot 0.
        assertEquals(h.attributePoints + 2, loaded.attributePoints);
        assertEquals(10, loaded.getBonus((byte) 0));
        assertEquals(h.skillPoints + 2, loaded.skillPoints);
        assertEquals(0, loaded.getSkillLevel((byte) 4));
        assertEquals(-1, loaded.equipped[0]);
    }

    @Test
    public void aMissingOrShortRecordStartsANewHero() throws IOException
    {
        Play.fresh();
        assertNull(Game.hero);
        assertSame(Screens.get().current.getClass(), Screen.class);
        // Four bytes are fewer than the 103 Settings.load needs, so it gives null and the class
        // choice, a plain Screen rather than GameOverScreen, is shown again.
        write(new byte[] {2, 0, 1, 0});
        Game.setMode((byte) 8);
        assertNull(Game.hero);
        assertSame(Screens.get().current.getClass(), Screen.class);
    }
}
