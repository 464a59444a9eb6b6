/*
 * Checks CommandHandler on a fresh class-0 hero: which pairs of action and frame take effect,
 * refused and disabled actions, which actions block, the turn cost under status 3, and resting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class CommandHandlerTest
{
    @Test
    public void aKeyActsOnlyOnItsFrame()
    {
        Hero h = Play.hero(0);
        CommandHandler c = new CommandHandler(h);
        Enemy e = Play.enemyInFront(0);
        // High hp keeps the enemy alive, so any hit shows as a drop below 10000.
        e.hp = 10000;
        assertTrue(c.handleKey((byte) 0, 3));
        assertTrue(c.handleKey((byte) 2, 2));
        assertTrue(c.handleKey((byte) 5, 4));
        assertEquals(10000, e.hp);
        // Action 0 hurts only on frame 2; the loop tries up to 20 times and stops at the first
        // hit.
        for (int i = 0; i < 20 && e.hp == 10000; i++)
        {
            assertTrue(c.handleKey((byte) 0, 2));
        }
        assertTrue(e.hp < 10000);
    }

    @Test
    public void aRefusedActionReturnsFalse()
    {
        Hero h = Play.hero(0);
        CommandHandler c = new CommandHandler(h);
        assertFalse(c.handleKey((byte) 9, 2));
        assertTrue(c.handleKey((byte) 1, 3));
        // 45 points of skill 11 give a chance of 100: every canAct roll refuses.
        h.equipSlot(0, (byte) 11);
        while (h.getPassivePoints((byte) 11) < 45)
        {
            h.addPassivePoint(11);
        }
        assertFalse(c.handleKey((byte) 1, 3));
        // Play.fresh turned effects on, so Sound.last keeps the id played within three ticks of
        // the fire key; with effects off it would stay unchanged.
        Game.getInstance().onKey(0, -5);
        Play.ticks(3);
        assertEquals(11, Sound.last);
    }

    @Test
    public void aMissedCastLeavesEachEnemyInItsState() throws Exception
    {
        Hero h = Play.hero(0);
        CommandHandler c = new CommandHandler(h);
        Enemy dying = Play.enemyInFront(0);
        dying.applyDamage(1000);
        Enemy walking = new Enemy((short) (h.tileX + 1), h.tileY, (byte) 0);
        walking.attachToMap();
        walking.face((byte) 2);
        walking.setState((byte) 2);
        walking.moveBy(walking.speed);
        // No attack power: the cast's range is 0, so every enemy around is missed.
        Field attack = Hero.class.getDeclaredField("attackValue");
        attack.setAccessible(true);
        attack.setInt(h, 0);
        c.handleKey((byte) 7, 4);
        assertTrue(dying.isDying());
        // The missed cast leaves the dying enemy dying and the walker in its step; one tick later
        // it stands in state 1 with pixelX on its tile, 16 pixels per tile.
        assertEquals(2, walking.state);
        Play.ticks(1);
        assertEquals(1, walking.state);
        assertEquals(walking.tileX << 4, walking.pixelX);
    }

    @Test
    public void enabledBlockingAndTurnCost()
    {
        Hero h = Play.hero(0);
        CommandHandler c = new CommandHandler(h);
        assertTrue(c.isEnabled((byte) 0));
        h.getPartyManager().trigger((byte) 2);
        h.getPartyManager().setActive(false);
        // With an inactive companion sent for, actions 0 and 9 are disabled while 7 and 8 stay
        // enabled.
        assertFalse(c.isEnabled((byte) 0));
        assertFalse(c.isEnabled((byte) 9));
        assertTrue(c.isEnabled((byte) 7));
        assertTrue(c.isEnabled((byte) 8));

        for (byte k = 0; k < 12; k++)
        {
            // Over actions 0 to 11 only 6 to 9 do not block.
            assertEquals(k < 6 || k > 9, c.isBlocking(k));
        }

        assertEquals(1, c.getTurnCost());
        h.addEffect(new StatusEffect((byte) 3, (byte) 1, -1));
        assertEquals(1, c.getTurnCost());
        h.effects.removeAllElements();
        // Status 3 with count 1 leaves the cost at 1; with count 0 it costs 3.
        h.addEffect(new StatusEffect((byte) 3, (byte) 0, -1));
        assertEquals(3, c.getTurnCost());
    }

    @Test
    public void restingTurnsHpIntoEnergyAndSavesTheRecord()
    {
        Hero h = Play.hero(0);
        CommandHandler c = new CommandHandler(h);
        h.setStat((byte) 1, 0);
        int hp = h.getCurrentStat((byte) 0);
        c.handleKey((byte) 8, 6);
        // Resting on frame 6 from zero energy costs 13 hp, gives 26 to 39 energy and marks the
        // record to be written; frame 4 opens the overlay.
        assertEquals(hp - 13, h.getCurrentStat((byte) 0));
        int energy = h.getCurrentStat((byte) 1);
        assertTrue(energy >= 26 && energy <= 39);
        assertTrue(Settings.dirty);
        c.handleKey((byte) 8, 4);
        assertTrue(rpg.overlay.isOpen);
    }
}
