/*
 * Plays whole turns through Game.onKey and Play.ticks as a player would: choosing a class, walking
 * and picking up a potion, leaving by the exit, fighting, hotkeys, companions, overdrive, death
 * and its question, enemy statuses and the first level-up message. Each test starts from
 * Play.hero, which deletes the record and picks a class on the class menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import rpg.Messages;

public class HeroPlayTest
{
    /** Presses a key, then lets the game run until the hero stands again. */
    private static void press(Game g, int keyCode)
    {
        // Gives up after 30 ticks, so a key that starts nothing cannot hang the test.
        g.onKey(0, keyCode);
        for (int i = 0; i < 30 && Game.hero.state != 1; i++)
        {
            Play.ticks(1);
        }
    }

    @Test
    public void choosesAClassAndGetsItsStarterItems()
    {
        Hero h = Play.hero(1);
        assertEquals(1, Game.heroClass);
        // Class 1 starts with a stack of five kind-2 potions and 130 of both max and current hp,
        // and choosing it closes the class screen; class 0 has nothing in slot 5.
        assertEquals(5, Game.inventory((byte) 20).get(0).count);
        assertEquals(2, Game.inventory((byte) 20).get(0).kind);
        assertEquals(4, h.getEquipment((byte) 3).category);
        assertEquals(12, h.getEquipment((byte) 4).category);
        assertEquals(4, h.getEquipment((byte) 5).category);
        assertEquals(130, h.getMaxStat((byte) 0));
        assertEquals(130, h.getCurrentStat((byte) 0));
        assertNull(Screens.get().current);
        assertNull(Play.hero(0).getEquipment((byte) 5));
    }

    @Test
    public void walksPicksUpAPotionOnceAndLeavesByTheExit()
    {
        Hero h = Play.hero(0);
        Game g = Game.getInstance();
        for (int i = 0; i < 5; i++)
        {
            press(g, -4);
        }
        // From tile 1, five presses of -4 move one tile each to (6, 1), where the potion lying
        // there lifts the stack from 5 to 6.
        assertEquals(6, h.tileX);
        assertEquals(1, h.tileY);
        assertEquals(6, Game.inventory((byte) 20).get(0).count);
        press(g, -3);
        press(g, -4);
        // Stepping off with -3 and back with -4 adds nothing, since the pick-up cleared that
        // tile's loot.
        assertEquals(6, Game.inventory((byte) 20).get(0).count);
        press(g, -2);
        assertEquals(1, h.tileY);
        h.tileX = 12;
        h.tileY = 16;
        h.stopMoving();
        press(g, -4);
        // Leaving plays the map again: the hero is back at (1, 1) with full hp, the kind-2 potion
        // lies at row 1, column 6 again, and the record has been written.
        assertEquals(1, h.tileX);
        assertEquals(1, h.tileY);
        assertEquals(h.getMaxStat((byte) 0), h.getCurrentStat((byte) 0));
        assertEquals(2, Game.map.loot[1][6]);
        assertTrue(new File(Play.home, "record.dat").exists());
    }

    @Test
    public void killsAnEnemyWithTheComboAndGainsItsExperience()
    {
        Hero h = Play.hero(0);
        Enemy e = Play.enemyInFront(0);
        int energy = h.getCurrentStat((byte) 1);
        for (int i = 0; i < 300 && !e.isDying(); i++)
        {
            Game.getInstance().onKey(0, -5);
            Play.ticks(1);
        }
        // The kill gives 40 experience in stat 2 and costs no energy; ten ticks later the enemy
        // has left Entity.all.
        assertTrue(e.isDying());
        assertEquals(40, h.getCurrentStat((byte) 2));
        assertEquals(energy, h.getCurrentStat((byte) 1));
        Play.ticks(10);
        assertFalse(Entity.all.contains(e));
    }

    @Test
    public void aHotkeyPaysEnergyForItsClassAction()
    {
        Hero h = Play.hero(0);
        int energy = h.getCurrentStat((byte) 1);
        Game.getInstance().onKey(0, 49);
        // Key 49 starts the class action, state 3, at once and takes 10 energy on the next tick;
        // once the hero stands again, another press right away does not start it.
        assertEquals(3, h.state);
        Play.ticks(1);
        assertEquals(energy - 10, h.getCurrentStat((byte) 1));
        Play.ticks(20);
        assertEquals(1, h.state);
        Game.getInstance().onKey(0, 49);
        assertEquals(1, h.state);
    }

    @Test
    public void aCompanionCallComesAndIsSentOff()
    {
        Hero h = Play.hero(0);
        // Key 51 calls the companion in hotkey slot 1; while it is out bonus 4 is set and trigger
        // 3 is refused, and both end after its table duration plus 10 ticks.
        assertEquals(102, Game.hotkeys[1]);
        Game.getInstance().onKey(0, 51);
        Play.ticks(1);
        assertTrue(h.getPartyManager().getBonus((byte) 4) > 0);
        assertFalse(h.getPartyManager().trigger((byte) 3));
        Play.ticks(Messages.companions[2][2] + 10);
        assertEquals(0, h.getPartyManager().getBonus((byte) 4));
        assertEquals(1, h.state);
    }

    @Test
    public void anInactiveCompanionIsSentOffAndTheHeroActsAgain()
    {
        Hero h = Play.hero(0);
        Companions c = h.getPartyManager();
        assertTrue(c.trigger((byte) 2));
        c.setActive(false);
        // An inactive companion keeps the hero from acting until it is sent off, within 10 ticks.
        assertFalse(h.isReady());
        Play.ticks(10);
        assertTrue(h.isReady());
        assertEquals(1, h.state);

        assertTrue(c.trigger((byte) 2));
        Play.ticks(Messages.companions[2][2]);
        // A potion taken as an action ends clears the pending send-off; it is asked for again.
        Game.setCommand((byte) 0, (byte) 0);
        Play.ticks(10);
        assertEquals(0, c.getBonus((byte) 4));
        assertTrue(c.trigger((byte) 3));
    }

    @Test
    public void overdriveKeepsHarmAwayForFiveSeconds()
    {
        Hero h = Play.hero(0);
        h.enterOverdrive();
        int hp = h.getCurrentStat((byte) 0);
        Play.ticks(99);
        // takeDamage(-10) costs 10 hp: none of it lands for 99 ticks after overdrive, all of it
        // after the 100th.
        h.takeDamage(-10);
        assertEquals(hp, h.getCurrentStat((byte) 0));
        Play.ticks(1);
        h.takeDamage(-10);
        assertEquals(hp - 10, h.getCurrentStat((byte) 0));
    }

    @Test
    public void diesAndAnswersTheGameOverQuestion()
    {
        Hero h = Play.hero(0);
        Game g = Game.getInstance();
        Play.enemyInFront(0);
        h.setStat((byte) 0, 1);
        // Ticks until the enemy in front kills the 1-hp hero and play leaves phase 3.
        for (int i = 0; i < 100 && Game.phase == 3; i++)
        {
            Play.ticks(1);
        }
        assertEquals(7, h.state);
        assertEquals(5, Game.phase);
        assertTrue(Screens.get().current instanceof GameOverScreen);
        // The left soft key answers Yes: phase 3 again, screen closed, hero standing at tile 1
        // with half its max hp, six entities on the map.
        g.onKey(0, -6);
        assertEquals(3, Game.phase);
        assertNull(Screens.get().current);
        assertEquals(1, h.state);
        assertEquals(1, h.tileX);
        assertEquals(h.getMaxStat((byte) 0) / 2, h.getCurrentStat((byte) 0));
        assertEquals(6, Entity.all.size());

        Play.ticks(1);
        Play.enemyInFront(0);
        h.setStat((byte) 0, 1);
        for (int i = 0; i < 100 && Game.phase == 3; i++)
        {
            Play.ticks(1);
        }
        // The right soft key answers No and goes back to the start, which gives a new Hero object
        // of the same level.
        g.onKey(0, -7);
        assertNotNull(Game.hero);
        assertNotSame(h, Game.hero);
        assertEquals(h.getLevel(), Game.hero.getLevel());
    }

    @Test
    public void inEasyModeDeathPlaysTheMapAgainAtOnce()
    {
        Hero h = Play.hero(0);
        Options.easyMode = true;
        // In easy mode death skips the question: within 10 ticks play is back in phase 3 with the
        // hero standing and alive.
        h.takeDamage(-10000);
        Play.ticks(10);
        assertEquals(3, Game.phase);
        assertNull(Screens.get().current);
        assertEquals(1, h.state);
        assertTrue(h.getCurrentStat((byte) 0) > 0);
    }

    @Test
    public void someEnemiesBleedOrSlowTheHero()
    {
        Hero h = Play.hero(0);
        Play.enemyInFront(1);
        for (int i = 0; i < 40 && h.getEffect((byte) 6) == null; i++)
        {
            Play.ticks(1);
        }
        assertNotNull(h.getEffect((byte) 6));
        h = Play.hero(0);
        Play.enemyInFront(2);
        for (int i = 0; i < 40 && !h.slowed; i++)
        {
            Play.ticks(1);
        }
        assertTrue(h.slowed);
        // Enemy kind 2 slows the hero, leaving speed 4.
        assertEquals(4, h.speed);
    }

    @Test
    public void theFirstLevelUpShowsItsMessageUntilAKey()
    {
        Hero h = Play.hero(0);
        // Play.fresh cleared Game.levelUpShown, so this first level-up opens the overlay with text
        // 11.
        h.gainExperience(80);
        assertEquals(2, h.getLevel());
        assertTrue(rpg.overlay.isOpen);
        assertArrayEquals(Messages.texts.get(11), Game.message);
        int x = h.tileX;
        // -4 only closes the message and the hero stays put; the next level-up, after 164 more,
        // opens none.
        Game.getInstance().onKey(0, -4);
        assertFalse(rpg.overlay.isOpen);
        assertEquals(x, h.tileX);
        h.gainExperience(164);
        assertEquals(3, h.getLevel());
        assertFalse(rpg.overlay.isOpen);
    }
}
