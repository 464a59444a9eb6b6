/*
 * Checks Hero's rules by direct calls: damage from an attack, the widest target spread, when
 * queued actions are accepted, perks from three set pieces, and experience climbing several
 * levels, doubled in easy mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroRulesTest
{
    @Test
    public void attackTargetTakesVarianceDefenceAbsorptionAndAThird()
    {
        Hero h = Play.hero(0);
        Enemy e = Play.enemyInFront(0);
        int d = h.getDefenseValue();
        int hp = h.getCurrentStat((byte) 0);
        assertTrue(h.attackTarget(e, 60, (byte) 0));
        int lost = hp - h.getCurrentStat((byte) 0);
        // Power 60 varies up to 72, defence is taken off and a third lands: with d = 12 the loss
        // is 16 to 20.
        assertTrue(lost >= (60 - d) / 3 && lost <= (72 - d) / 3);
        assertEquals(lost, h.lastDamage);

        h.armorBonus = 1000;
        hp = h.getCurrentStat((byte) 0);
        h.attackTarget(e, 60, (byte) 0);
        // A large armour bonus soaks the hit: hp drops only 1 and the bonus loses the 60 to 72
        // power less defence.
        assertEquals(hp - 1, h.getCurrentStat((byte) 0));
        assertTrue(h.armorBonus >= 1000 - (72 - d) && h.armorBonus <= 1000 - (60 - d));

        h.slowed = true;
        // Slowed, defence falls to four fifths, rounded down: 25 becomes 20.
        assertEquals(d * 4 / 5, h.getDefenseValue());
        h.takeDamage(-100000);
        hp = h.getCurrentStat((byte) 0);
        assertFalse(h.attackTarget(e, 60, (byte) 0));
    }

    @Test
    public void theWidestSpreadTakesTheRowStraightAhead()
    {
        Hero h = Play.hero(0);
        h.facing = 2;
        Enemy e = new Enemy((short) (h.tileX + 2), (short) h.tileY, (byte) 0);
        e.attachToMap();
        // Facing 2, an enemy two tiles ahead along x is among the targets of spread 4.
        assertTrue(h.collectTargets((byte) 4).contains(e));
    }

    @Test
    public void queueActionFollowsTheComboRules()
    {
        Hero h = Play.hero(0);
        Game g = Game.getInstance();
        g.onKey(0, -5);
        Play.ticks(1);
        // Right after the fire key both 0 and 5 can be queued; five ticks on both are refused, and
        // 0 stays refused until four ticks after state 3 ends.
        assertTrue(h.queueAction((byte) 0));
        assertTrue(h.queueAction((byte) 5));
        Play.ticks(5);
        assertFalse(h.queueAction((byte) 5));
        assertFalse(h.queueAction((byte) 0));
        for (int i = 0; i < 20 && h.state == 3; i++)
        {
            Play.ticks(1);
        }
        assertFalse(h.queueAction((byte) 0));
        Play.ticks(4);
        assertTrue(h.queueAction((byte) 0));

        h = Play.hero(0);
        h.startBuff(100);
        g.onKey(0, 49);
        Play.ticks(1);
        // Under a buff, after hotkey 49 only action 6 can be queued, not 0.
        assertFalse(h.queueAction((byte) 0));
        assertTrue(h.queueAction((byte) 6));
    }

    @Test
    public void aSetOfThreeGivesItsPerk()
    {
        Hero h = Play.hero(0);
        int attribute = h.getBonus((byte) 0);
        int[] set0 = new int[21];
        h.equipAt((byte) 0, new Equipment((byte) 8, (byte) 0, set0));
        h.equipAt((byte) 1, new Equipment((byte) 8, (byte) 0, set0));
        h.recalculateStats();
        assertEquals(attribute, h.getBonus((byte) 0));
        h.equipAt((byte) 2, new Equipment((byte) 8, (byte) 0, set0));
        h.recalculateStats();
        // Two pieces of one set give nothing; the third adds 4 to bonus 0 and sets speed 8, while
        // a set whose first entry is 2 gives speed 16 and no attribute.
        assertEquals(attribute + 4, h.getBonus((byte) 0));
        assertEquals(8, h.speed);

        int[] set2 = new int[21];
        set2[0] = 2;
        for (byte slot = 0; slot < 3; slot++)
        {
            h.equipAt(slot, new Equipment((byte) 8, (byte) 0, set2));
        }
        h.recalculateStats();
        assertEquals(attribute, h.getBonus((byte) 0));
        assertEquals(16, h.speed);
    }

    @Test
    public void gainExperienceRisesSeveralLevels()
    {
        Hero h = Play.hero(0);
        Game.levelUpShown = true;
        short points = h.attributePoints;
        short skills = h.skillPoints;
        // The 254 is 80 for level 2, 164 for level 3 and 10 over, giving 8 attribute points, 1
        // skill point and full hp; levelUpShown keeps messages shut.
        h.gainExperience(-(80 + 164 + 10));
        assertEquals(3, h.getLevel());
        assertEquals(10, h.getCurrentStat((byte) 2));
        assertEquals(points + 8, h.attributePoints);
        assertEquals(skills + 1, h.skillPoints);
        assertEquals(h.getMaxStat((byte) 0), h.getCurrentStat((byte) 0));

        Options.easyMode = true;
        h.gainExperience(200);
        assertEquals(4, h.getLevel());
        // Easy mode counts the 200 as 400, so 10 + 400 - 258 = 152 remains at level 4.
        assertEquals(10 + 400 - (27 - 9 + 240), h.getCurrentStat((byte) 2));
    }
}
