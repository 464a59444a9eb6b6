package unnamed;

import rpg.Messages;
import rpg.tables;

/**
 * A foe of the map. Its enemy table row: HP, attack, defence, level, experience, what its hit
 * does besides (0 nothing, 1 bleeds, 2 slows), placeholder colour. It walks to the hero when near
 * and hits it when beside it.
 */
class Enemy extends Actor
{
    private final int[] row;
    int hp;
    final int maxHp;

    /** Ticks the enemy stands stunned. */
    private int pending = 0;

    private final Sprite sprite;

    Enemy(short x, short y, byte kind)
    {
        super(x, y, (byte) 8, (byte) 9);
        row = Messages.enemies[kind];
        hp = row[0];
        maxHp = hp;
        sprite = new Sprite(rpg.assets.load("/hero/frames"), row[6]);
    }

    public int getBonus(byte statIdx)
    {
        return row[1 + statIdx];
    }

    public byte getLevel()
    {
        return (byte) row[3];
    }

    final boolean isDying()
    {
        return state == 6;
    }

    final void setPending(int ticks)
    {
        pending = ticks;
    }

    /**
     * A missed cast ends its stun and starts its idle time again; its state stays (a dying enemy
     * goes on dying, a walking one ends its step).
     */
    final void processIdle()
    {
        idleTime = 0;
        pending = 0;
    }

    /**
     * A hit of the hero's: the hero's rolls decide whether it lands and whether it is critical;
     * base is the damage, or the hero's own roll when not above 0; count hits land. The enemy
     * turns to the hero. False when it missed or the enemy is already dying.
     */
    boolean receiveAttack(Hero hero, byte skillId, int base, boolean crit, byte atkType,
        byte count, boolean projectile, boolean counted, boolean magic)
    {
        if (isDying())
        {
            return false;
        }
        Hud.showEnemy(this, true);
        if (!hero.rollDodge(this))
        {
            addEffect(new PopupEffect((byte) -3));
            return false;
        }
        int dmg = base > 0 ? base : hero.getDamageRoll(projectile);
        if (crit || hero.rollEvade())
        {
            dmg = hero.applyCritBonus(dmg + dmg / 2);
            addEffect(new FlashEffect((byte) 3));
        }
        dmg = hero.modifyHit(dmg);
        if (magic)
        {
            dmg = hero.applyMagicBonus(dmg);
        }
        dmg = (dmg + hero.rollBonus() - getBonus((byte) 1)) * (count > 0 ? count : 1);
        if (atkType < 4)
        {
            face(tables.back[atkType]);
        }
        applyDamage(dmg);
        if (counted)
        {
            hero.gainRewards(dmg);
        }
        return true;
    }

    /**
     * Takes dmg, at least 1; at 0 HP the enemy dies and the hero gains its experience.
     */
    final void applyDamage(int dmg)
    {
        if (isDying())
        {
            return;
        }
        if (dmg < 1)
        {
            dmg = 1;
        }
        hp -= dmg;
        addEffect(new PopupEffect((byte) -4, (byte) -1, dmg));
        if (hp <= 0)
        {
            setState((byte) 6);
            frame = 0;
            Game.hero.gainExperience(row[4]);
        }
    }

    protected void applyHit(Actor attacker, int dmg, byte dirIdx, byte locIdx)
    {
        applyDamage(dmg);
    }

    /**
     * Dying takes 8 ticks, then the enemy leaves the map. Otherwise, every 10 ticks, it hits a
     * hero beside it or takes a step toward one within 5 tiles.
     */
    void update()
    {
        super.update();
        tickEffects();
        frame++;
        if (isDying())
        {
            if (frame >= 8)
            {
                detachFromMap();
            }
            return;
        }
        if (state == 2)
        {
            walk();
            tileChanged();
            return;
        }
        if (pending > 0)
        {
            pending--;
            return;
        }
        Hero hero = Game.hero;
        int ax = hero.tileX - tileX;
        int ay = hero.tileY - tileY;
        if (idleTime < 10 || hero.state == 6 || hero.state == 7 || ax * ax + ay * ay > 25)
        {
            return;
        }
        idleTime = 0;
        face(ax * ax > ay * ay ? (ax < 0 ? (byte) 1 : (byte) 2) : (ay < 0 ? (byte) 3 : (byte) 0));
        if (ax * ax + ay * ay == 1)
        {
            if (hero.attackTarget(this, row[1], facing))
            {
                if (row[5] == 1)
                {
                    hero.startBleed(60, 10);
                }
                else if (row[5] == 2)
                {
                    hero.startSlow(60);
                }
            }
        }
        else if (canStep())
        {
            setState((byte) 2);
            moveBy(speed);
        }
    }

    void draw(int cameraX, int cameraY)
    {
        int x = cameraX + pixelX + offsetX;
        int y = cameraY + pixelY + offsetY;
        if (!isDying() || frame % 2 == 0)
        {
            sprite.draw((byte) (isDying() ? 4 : 0), facing, frame, x, y);
        }
        drawEffects(x, y);
    }
}
