package unnamed;

import java.util.Random;
import java.util.Vector;

import rpg.tables;

/**
 * An entity that lives: it has a state, an animation frame, a facing, walks from tile to tile at
 * its speed in pixels a tick, and carries effects.
 */
abstract class Actor extends Entity
{
    static final Random rng = new Random();

    byte state = 1;
    int frame = 0;
    byte facing = 0;
    byte speed = 8;
    /** -1 not slowed; 2 slowed; 1 and 0 on the way back, when checkCooldown ends it. */
    byte slowLevel = -1;
    boolean moving = false;
    boolean sliding = false;
    int idleTime = 0;
    int offsetX = 0, offsetY = 0;
    Vector effects = new Vector();

    /** The aura drawn around the actor: 9 the debuff's ring; 10 none. */
    private byte aura = 10;

    /** The tile where tileChanged last saw the actor. */
    private short seenX, seenY;

    /**
     * w and h are the size of the placeholder art, which Sprite draws alike for every actor.
     */
    Actor(short x, short y, byte w, byte h)
    {
        super(x, y);
        seenX = x;
        seenY = y;
        resetStats();
    }

    abstract void draw(int cameraX, int cameraY);

    public abstract int getBonus(byte statIdx);

    public abstract byte getLevel();

    protected abstract void applyHit(Actor attacker, int dmg, byte dirIdx, byte locIdx);

    /** Runs on every tick of an effect. */
    protected void onStatusTick(Effect effect)
    {
    }

    /** Runs when an effect ends. */
    protected void onStatusEnd(Effect effect)
    {
    }

    /** Ends a slow once the actor stands still. */
    protected void checkCooldown()
    {
        slowLevel = -1;
    }

    /**
     * Back to standing, without effects.
     */
    void resetStats()
    {
        state = 1;
        frame = 0;
        idleTime = 0;
        effects.removeAllElements();
    }

    void setState(byte s)
    {
        state = s;
    }

    void update()
    {
        idleTime++;
        if (slowLevel == 1)
        {
            slowLevel = 0;
        }
        if (slowLevel == 0)
        {
            checkCooldown();
        }
    }

    final void face(byte dir)
    {
        facing = dir;
    }

    /**
     * True when the actor stands on its tile and the tile ahead is free.
     */
    final boolean canStep()
    {
        int x = tileX + tables.dx[facing];
        int y = tileY + tables.dy[facing];
        return pixelX == tileX << 4 && pixelY == tileY << 4 && x >= 0 && y >= 0
            && x < GameMap.width && y < GameMap.height && !Game.map.isWall(x, y)
            && !Game.map.isBlocked(x, y) && !Game.map.isOccupied(this, x, y);
    }

    /**
     * Moves px pixels along the facing; the tile is taken at once, the pixels follow in walk.
     */
    final void moveBy(int px)
    {
        int tiles = (px + 15) >> 4;
        tileX += tables.dx[facing] * tiles;
        tileY += tables.dy[facing] * tiles;
        pixelX += tables.dx[facing] * px;
        pixelY += tables.dy[facing] * px;
        moving = true;
    }

    /**
     * Moves the pixels toward the tile, speed pixels a tick.
     */
    final void walk()
    {
        pixelX = (short) approach(pixelX, tileX << 4);
        pixelY = (short) approach(pixelY, tileY << 4);
        moving = pixelX != tileX << 4 || pixelY != tileY << 4;
    }

    private int approach(int from, int to)
    {
        return from < to ? Math.min(from + speed, to) : Math.max(from - speed, to);
    }

    final void stopMoving()
    {
        pixelX = (short) (tileX << 4);
        pixelY = (short) (tileY << 4);
        moving = false;
    }

    /**
     * True once each time the actor has arrived on another tile; a walk ends there.
     */
    final boolean tileChanged()
    {
        if (pixelX != tileX << 4 || pixelY != tileY << 4)
        {
            return false;
        }
        moving = false;
        if (state == 2)
        {
            setState((byte) 1);
        }
        if (tileX == seenX && tileY == seenY)
        {
            return false;
        }
        seenX = tileX;
        seenY = tileY;
        return true;
    }

    /**
     * Keeps the frame inside an animation of n frames.
     */
    final void setAnimationLength(int n)
    {
        if (frame >= n)
        {
            frame = 0;
        }
    }

    /**
     * The entity one step in dir, then dist steps in origin, or null.
     */
    final Entity entityAt(byte dir, byte origin, byte dist)
    {
        return at(tileX + tables.dx[dir] + tables.dx[origin] * dist,
            tileY + tables.dy[dir] + tables.dy[origin] * dist);
    }

    final Entity entityInFront(byte dir, Entity skip)
    {
        Entity e = entityAt(dir, dir, (byte) 0);
        return e == skip ? null : e;
    }

    /**
     * The enemy (an Npc too) on the tile in dir, or null.
     */
    final Enemy enemyAt(byte dir)
    {
        Entity e = entityAt(dir, dir, (byte) 0);
        return e instanceof Enemy ? (Enemy) e : null;
    }

    /**
     * Being spoken to from dir, the actor turns to the speaker.
     */
    void interact(byte dir)
    {
        face(tables.back[dir]);
    }

    final void addEffect(Effect e)
    {
        effects.addElement(e);
    }

    /**
     * The effect of that type on the actor, or null.
     */
    final Effect getEffect(byte type)
    {
        for (int i = 0; i < effects.size(); i++)
        {
            if (((Effect) effects.elementAt(i)).type == type)
            {
                return (Effect) effects.elementAt(i);
            }
        }
        return null;
    }

    final boolean canAddEffect(byte type)
    {
        return getEffect(type) == null;
    }

    final void addTimedEffect(byte type, int ticks)
    {
        addEffect(new StatusEffect(type, (byte) 0, ticks));
    }

    final void addLinkedEffect(byte type, byte count, int ticks)
    {
        addEffect(new StatusEffect(type, count, ticks));
    }

    /**
     * Starts a status for ticks; one already running of that type starts over.
     */
    final void startStatus(byte type, int ticks)
    {
        for (int i = effects.size() - 1; i >= 0; i--)
        {
            if (((Effect) effects.elementAt(i)).type == type)
            {
                effects.removeElementAt(i);
            }
        }
        addTimedEffect(type, ticks);
    }

    /**
     * Slows the actor to speed 4 until the slow status ends.
     */
    final void applySlow(int ticks)
    {
        slowLevel = 2;
        speed = 4;
    }

    /**
     * Every effect counts a tick; those done or past their duration end and go.
     */
    final void tickEffects()
    {
        for (int i = effects.size() - 1; i >= 0; i--)
        {
            Effect e = (Effect) effects.elementAt(i);
            e.ticks++;
            onStatusTick(e);
            if (e.duration >= 0 && e.ticks >= e.duration)
            {
                e.done = true;
            }
            if (e.done)
            {
                effects.removeElement(e);
                onStatusEnd(e);
            }
        }
    }

    final void drawEffects(int x, int y)
    {
        for (int i = 0; i < effects.size(); i++)
        {
            ((Effect) effects.elementAt(i)).draw(rpg.canvas.painter, x, y);
        }
    }

    final void setAura(byte id)
    {
        aura = id;
    }

    /**
     * The aura's ring: its back half behind the actor, its front half in front.
     */
    final void drawAura(int x, int y, boolean front)
    {
        if (aura == 9)
        {
            Graphics g = rpg.canvas.painter;
            g.setColor(0x00A040FF);
            g.fillRect(x - 9, front ? y : y - 3, 18, 2);
        }
    }

    final void detachFromMap()
    {
        all.removeElement(this);
    }

    final void attachToMap()
    {
        all.addElement(this);
    }

    /**
     * The drawing follows the actor's place again: no step under way.
     */
    final void syncView()
    {
        seenX = tileX;
        seenY = tileY;
    }
}
