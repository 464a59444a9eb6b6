package unnamed;

import rpg.Messages;

/**
 * The hero's companions. Its companion table row: the bonus it gives, how much, how long it
 * stays (ticks). A call (action code 100 + i) brings companion i to the hero's side; while it
 * stays and is active, its bonus counts; once inactive the hero sends it off (command 10).
 */
final class Companions
{
    private final Hero hero;
    private boolean[] unlocked;

    /** The companion at the hero's side, -1 for none. */
    private int current = -1;
    private int ticks = 0;
    private boolean active = false;

    Companions(Hero hero)
    {
        this.hero = hero;
    }

    void init()
    {
        unlocked = new boolean[Messages.companions.length];
    }

    void reset()
    {
        for (int i = 0; i < unlocked.length; i++)
        {
            unlocked[i] = false;
        }
        dismiss();
    }

    void unlock(int i)
    {
        unlocked[i] = true;
    }

    /**
     * Puts the call of the first companion unlocked on hotkey 3.
     */
    void refresh()
    {
        for (int i = 0; i < unlocked.length; i++)
        {
            if (unlocked[i])
            {
                Game.hotkeys[1] = (byte) (100 + i);
                Hud.statsChanged = true;
                return;
            }
        }
    }

    /**
     * A new class starts with no companion at its side, and its call back on the hotkey.
     */
    void onClassChanged()
    {
        dismiss();
        refresh();
    }

    void setActive(boolean b)
    {
        active = b;
    }

    /**
     * Calls companion i; false if it is locked or another one is there.
     */
    boolean trigger(byte i)
    {
        if (!unlocked[i] || current >= 0)
        {
            return false;
        }
        current = i;
        ticks = Messages.companions[i][2];
        active = true;
        hero.recalculateStats();
        return true;
    }

    /**
     * Counts the companion's time; once it is up, or setActive(false) was called, the companion
     * stands by inactive and asks to be sent off (command 10) while no other command is pending
     * and the hero is not sending it off already (state 10).
     */
    void tick()
    {
        if (current >= 0 && ticks > 0 && --ticks == 0)
        {
            active = false;
        }
        if (current >= 0 && !active && !Game.isActionPending() && hero.state != 10)
        {
            Game.setCommand((byte) 10, (byte) 0);
        }
    }

    /**
     * The companion at the side leaves, and the hero's stats lose its bonus.
     */
    void dismiss()
    {
        boolean left = current >= 0;
        current = -1;
        ticks = 0;
        active = false;
        if (left)
        {
            hero.recalculateStats();
        }
    }

    /**
     * The hero waits while a companion stands by inactive.
     */
    boolean isReady()
    {
        return current < 0 || active;
    }

    /**
     * The bonus of kind idx that the companion at the side gives, 0 if none.
     */
    int getBonus(byte idx)
    {
        if (current >= 0 && active && Messages.companions[current][0] == idx)
        {
            return Messages.companions[current][1];
        }
        return 0;
    }

    /**
     * base in percent of bonus idx.
     */
    int scale(byte idx, int base)
    {
        return base * getBonus(idx) / 100;
    }

    /**
     * How much companion idx gives.
     */
    int getBoost(byte idx)
    {
        return Messages.companions[idx][1];
    }

    /**
     * How long companion idx stays.
     */
    int getDuration(byte idx)
    {
        return Messages.companions[idx][2];
    }

    /**
     * The HP that the companion at the side draws from damage dealt: bonus 6 in percent.
     */
    int absorb(int amount)
    {
        return scale((byte) 6, amount);
    }
}
