package unnamed;

import rpg.Messages;

/**
 * A figure of the map that is never a target: it stands, and being spoken to shows its line.
 */
final class Npc extends Enemy
{
    /** Index of its line in the texts. */
    private final int line;

    Npc(short x, short y, byte kind, int line)
    {
        super(x, y, kind);
        this.line = line;
    }

    boolean receiveAttack(Hero hero, byte skillId, int base, boolean crit, byte atkType,
        byte count, boolean projectile, boolean counted, boolean magic)
    {
        return false;
    }

    void update()
    {
        tickEffects();
    }

    void interact(byte dir)
    {
        super.interact(dir);
        Game.message = Messages.texts.get(line);
        Game.messagePending = true;
        rpg.overlay.open();
    }
}
