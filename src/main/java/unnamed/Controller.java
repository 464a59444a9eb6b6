package unnamed;

/**
 * A hero's class behaviour: the values, costs and rolls of its actions. The subclass resolves the
 * actions, frame by frame, in handleKey.
 */
abstract class Controller
{
    final Hero hero;

    /** The hero's class. */
    byte classType;

    Controller(Hero hero)
    {
        this.hero = hero;
    }

    final void init(byte type)
    {
        classType = type;
    }

    /**
     * A value of the class: its skill level of entry stat (Hero.getSkillLevel).
     */
    final int getValue(byte stat)
    {
        return hero.getSkillLevel(stat);
    }

    /**
     * base scaled by value slot in tenths, or multiplied by it with scale.
     */
    final int computeHit(byte slot, int base, boolean scale)
    {
        return scale ? base * getValue(slot) : base * getValue(slot) / 10;
    }

    /**
     * Slots of a combo: 3, one more while buffed, two more for class 5.
     */
    final byte getMaxSlots()
    {
        return (byte) (3 + (hero.buffTurns > 0 ? 1 : 0) + (classType == 5 ? 2 : 0));
    }

    /**
     * The plain combo (codes 0 to 3) is free; action 4 costs 10 energy, each next one 5 more.
     */
    final int getEnergyCost(byte action)
    {
        return action < 4 ? 0 : (action - 2) * 5;
    }

    /**
     * Damage of skill id: the attack power, a tenth more for each id.
     */
    final int getDamage(byte skillId)
    {
        return hero.getAttackPower(false) * (10 + skillId) / 10;
    }

    /**
     * The hero may act unless it fails its Hero.canAct roll.
     */
    final boolean canAct(byte capIdx, byte keyCode, int target, boolean a, boolean b, boolean c)
    {
        return hero.canAct();
    }

    /**
     * The combo goes on: codes 0 to 3 strike the target in front with their roll, and every key
     * then plays its sound.
     */
    final void advance(byte keyCode)
    {
        if (keyCode < 4)
        {
            hero.attackAll(keyCode, rollValue(keyCode, false), (byte) 1, false, false, false);
        }
        playActionSound(keyCode);
    }

    /**
     * The damage of a key: its effective damage plus a roll over the weapon's spread.
     */
    final int rollValue(byte keyCode, boolean alt)
    {
        return hero.getEffectiveDamage(keyCode)
            + rpg.random.between(0, hero.getMaxAttack(alt) - hero.getAttackPower(alt));
    }

    /**
     * What base turns into: twice it, plus up to once more.
     */
    final int rollAmount(byte keyCode, int base, boolean alt)
    {
        return 2 * base + rpg.random.between(0, base);
    }

    /**
     * Half the effective damage of a key.
     */
    final int calcDamage(byte keyCode)
    {
        return hero.getEffectiveDamage(keyCode) / 2;
    }

    final boolean isReady()
    {
        return hero.isReady();
    }

    public abstract boolean handleKey(byte keyCode, int dir);

    public abstract boolean isEnabled(byte keyCode);

    public abstract boolean isBlocking(byte keyCode);

    protected abstract byte getTurnCost();

    protected abstract void playActionSound(byte keyCode);
}
