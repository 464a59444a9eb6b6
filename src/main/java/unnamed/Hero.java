/*
 * Holds the player character's progression and combat state and advances it each tick. create
 * builds the stat, skill and equipment arrays, loads the skill growth table, picks a Controller
 * for the class and attaches a Companions manager. Game.heroClass is shared static state: it
 * selects which block of skillLevels and passivePoints is live and tunes many formulas. update
 * counts down regen, buff and debuff timers, then processState runs a state machine where state 2
 * walks, state 3 plays queued actions, 6 and 7 handle death and 9, 10 and 99 play one-off
 * animations. recalculateStats rebuilds every derived value, and serialize and deserialize store
 * progress in a fixed byte layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Hero entity.
 * The player's character with full RPG mechanics.
 * Class-specific abilities are delegated to a behavior object.
 */
public final class Hero extends Actor {

    // ===== Private Members =====

    /** Special queued action */
    private byte specialAnimation;

    /** Stance to display after current stance completes */
    private byte nextStance = 2;

    /** Current animation stance index */
    byte stance = 0;

    /** Skill growth formula data */
    private byte[] growthTable;

    /** Upgrade points per passive skill */
    private byte[] passivePoints;

    /** IDs of equipped skills (max 4) */
    public byte[] equipped;

    /** Which skills are currently active */
    private boolean[] skillUnlocked;

    /** Equipment set bonus flags */
    private boolean[] perks;

    /** Skill progression levels */
    private byte[] skillLevels;

    /** Class-specific action resolver */
    private Controller behavior;

    /** Companion manager */
    private Companions partyManager;

    /**
     * Set once Triggers.check has run on the current tile. update clears it when tileChanged
     * reports a move, and resetQueue also clears it, so tile triggers are checked once per
     * arrival.
     */
    private boolean triggersChecked;
    /**
     * Selects shadow image 1 instead of 0 in draw. setEngaged sets it and resetQueue clears it.
     */
    private boolean engaged;
    /**
     * Tiles covered by the last attackWithStance or advanceStance, as returned by getStanceReach;
     * an in-place hit in attackWithStance leaves it at 0.
     */
    public byte attackCount;
    /**
     * Action ids per queue slot, -1 when empty; ids of 100 or more stand for a companion index
     * plus 100. resetQueue sizes it to the slot count (6 for class 5, otherwise 4) plus two spare
     * entries.
     */
    private byte[] actionQueue;

    /** Maximum number of queued action slots */
    private byte maxSlots;

    /** Currently active queue slot */
    private byte queueIndex;

    /** Delay ticks between actions */
    private byte moveDelay;
    /**
     * Starts at 1; levelUp and gainExperience stop at 99, and refreshStats with fullRefresh raises
     * classes 4 and 5 to 40. It feeds the experience, energy and HP formulas in recalculateStats
     * and the level differences in the hit, crit and dodge rolls.
     */
    private byte level;

    /** Current values for HP/Energy/Experience/Special */
    private int[] currentStats;

    /** Derived stat maximums */
    private int[] maxStats;

    /** Attribute points spent per attribute */
    private short[] statBonus;

    /** Computed attribute values */
    private int[] derivedStats;

    /** Combat rate caps */
    private byte[] caps;

    /**
     * Set in recalculateStats to 10 + derivedStats[2] / 10 + the unlock bonus of skill 10;
     * rollEvade is its only reader, where each point lowers the success threshold.
     */
    private short critChance;

    /** Dodge chance (%) */
    private byte dodgeChance;

    /** Primary attack value */
    private int attackValue;

    /** Secondary attack value */
    private int altAttackValue;

    /** Total defense stat after equipment */
    public int defense;
    private byte hpRegenTimer;
    private byte energyRegenTimer;

    /** Unspent attribute points */
    short attributePoints;

    /** Unspent skill points */
    public short skillPoints;

    /** Equipped weapons/armor by slot (0-6) */
    private Equipment[] equipment;

    /** Recoil frames left after being hit */
    private byte recoilFrames = 0;

    /** Direction of the recoil */
    private byte recoilDir;

    /** Guard is active */
    private boolean guarded = false;

    /** Counter power (-1=none) */
    private byte counterPower = -1;

    /** Remaining turns for buff effects (-1=none) */
    public int buffTurns = -1;

    /** Remaining turns for debuff effects (-1=none) */
    private int debuffTurns = -1;

    /** Guard boost effect is active */
    private boolean guardBoosted = false;

    /** Evade boost effect is active */
    private boolean evadeBoosted = false;

    /** Remaining damage absorption (-1=none) */
    public int armorBonus = -1;

    /**
     * While set, gainRewards adds partyManager.absorb(amount) to the HP regained from a positive
     * reward. Cleared by clearFlags and when status 44 ends.
     */
    public boolean silenced = false;
    /**
     * Lowered by one per tick in update during phase 3 while above 0; -1 means idle. Statuses 37
     * and 38 end themselves once it is 0 or below.
     */
    public int cooldown = -1;
    /**
     * While set, getAttackPower and getDefenseValue return four fifths of their value. startSlow
     * sets it and refuses a second slow; the end of status 7 and clearFlags clear it.
     */
    public boolean slowed = false;

    /** Bleed damage per tick */
    private int bleedAmount = 0;

    /** Damage from last hit received */
    public int lastDamage = 0;

    /**
     * Static, so one value is shared by every instance; resetQueue puts it back to -1.
     */
    public static byte lastTarget = -1;

    private int regenAmount;
    /**
     * Item id to run through Game.runCommand(2, item) when an action or state 9 ends; 0 means
     * none. States 0 and 2 and resetQueue drop it.
     */
    private byte pendingItem = 0;
    /**
     * Set by recalculateStats when a weapon contributes to attack. chooseStance uses the full
     * stance set (0 and 2, or 8 and 9 while buffed) only when this and GameMap.fullStance are both
     * true, otherwise 1 and 3.
     */
    private boolean useNormalStance = true;

    /**
     * Levels granted per levelUp call; static, so shared by every hero.
     */
    private static int levelGain = 5;

    /**
     * Blink counter stepped by draw while overdriveTimer is positive.
     */
    private int animFrame = 0;

    /**
     * Static; enterOverdrive sets it to 5000. While positive, takeDamage turns damage into 0 and
     * draw makes the hero blink.
     */
    public static long overdriveTimer = 0;

    /**
     * Static flag that update raises whenever overdriveTimer is positive.
     */
    public static boolean overdriveActive = false;

    /** Pending action after the death animation */
    private byte actionState = 0;

    /**
     * Replaced by a new Vector on each collectTargets call and handed to the caller; addTarget
     * appends only non-null enemies.
     */
    private Vector pendingTargets;

    // ===== Constructor =====

    private Hero(short x, short y, byte width, byte height) {
        // Forwards a fixed position of 0,0 and size of 8,9 to Actor.
        super((short) 0, (short) 0, (byte) 8, (byte) 9);
    }

    // ===== Factory =====

    public static Hero create(byte behaviorType) {
        // The new hero's fields start at Java defaults, so each array below must exist before the
        // helper calls that index into it.
        Hero hero = new Hero((short) 0, (short) 0, (byte) 8, (byte) 9);
        hero.level = 1;
        hero.skillPoints = 0;
        hero.attributePoints = 0;
        // Growth coefficients read by skillValue, three bytes per passive skill.
        hero.growthTable = rpg.assets.load("/hero/hsd2");
        hero.equipment = new Equipment[7];
        hero.statBonus = new short[4];
        hero.derivedStats = new int[4];
        hero.caps = new byte[6];
        hero.currentStats = new int[4];
        hero.maxStats = new int[4];
        // Hud.barChanged is static, so creating a hero resets the HUD's four per-bar change flags.
        Hud.barChanged = new boolean[4];
        for (int i = 0; i < 4; i++) {
            Hud.barChanged[i] = false;
        }
        // Both regen counters start full; update drains them toward 0.
        hero.energyRegenTimer = 100;
        hero.hpRegenTimer = 100;
        // 48 entries are six classes of eight skills each; the 20 passive entries cover the
        // per-class ranges laid out in refreshStats.
        hero.skillLevels = new byte[48];
        hero.passivePoints = new byte[20];
        // Must run before initSkills, which reads equipped to rebuild skillUnlocked.
        hero.initEquipment();
        int len = hero.skillLevels.length;
        // -1 marks an entry as not yet opened; refreshStats and incrementSkill open entries by
        // raising them to 0.
        for (int i = 0; i < len; i++) {
            hero.skillLevels[i] = -1;
        }
        len = hero.passivePoints.length;
        for (int i = 0; i < len; i++) {
            hero.passivePoints[i] = -1;
        }
        hero.visible = true;
        hero.clearFlags();
        hero.maxSlots = (byte) 1;
        hero.attackValue = 1;
        hero.moveDelay = 0;
        hero.debuffTurns = -1;
        hero.buffTurns = -1;
        // Runs after the -1 fill, otherwise the fill would overwrite the base level of 3 that it
        // gives entries 6 and 7 of each class block.
        hero.resetBaseSkillLevels();
        hero.initSkills();
        hero.pendingItem = 0;
        // behavior stays null until this call.
        hero.setBehavior(behaviorType);
        // Companions receives the hero itself; companions 2 and 3 are unlocked before refresh, and
        // the manager is stored only at the end, so partyManager is null until create returns.
        Companions pm = new Companions(hero);
        pm.init();
        pm.reset();
        for (int i = 0; i < 2; i++) {
            pm.unlock(i + 2);
        }
        pm.refresh();
        hero.partyManager = pm;
        return hero;
    }

    /**
     * Each type from 0 to 5 gets a CommandHandler initialised with that type, and b.init is then
     * called on the result, so the type must be in that range. Sound.preload runs on every class
     * change.
     */
    private void setBehavior(byte type) {
        Controller b = null;
        switch (type) {
            case 0:
                b = new CommandHandler(this);
                break;
            case 1:
                b = new CommandHandler(this);
                break;
            case 2:
                b = new CommandHandler(this);
                break;
            case 3:
                b = new CommandHandler(this);
                break;
            case 4:
                b = new CommandHandler(this);
                break;
            case 5:
                b = new CommandHandler(this);
                break;
            default:
                break;
        }
        b.init(type);
        Sound.preload();
        this.behavior = b;
    }

    /**
     * Hotkeys 0 and 1 are reset first; Game.heroClass is set before refreshStats, which reads it
     * to pick the class's skill block, and the assets are reloaded last.
     */
    public final void switchClass(byte newClass) {
        for (byte i = 0; i < 2; i++) {
            Game.resetHotkey(i, true);
        }
        Game.heroClass = newClass;
        this.setBehavior(newClass);
        this.refreshStats(false);
        rpg.assets.reload();
    }

    /**
     * Opens the current class's skill and passive entries, rebuilds everything that depends on the
     * class and, with fullRefresh, refills the bars.
     */
    public final void refreshStats(boolean fullRefresh) {
        byte cls = Game.heroClass;
        // The loop yields cls * 8, the start of the class's eight-entry block in skillLevels;
        // class 2 starts at 16.
        int offset = 0;
        for (int i = 0; i < cls; i++) {
            offset += 8;
        }
        int idx = offset;
        // The first skill of the block is always opened.
        if (this.skillLevels[idx] < 0) {
            this.skillLevels[idx] = 0;
        }
        // Classes 4 and 5 get entries 2 to 5 set to -2. incrementSkill opens a next entry only
        // when it reads -1, so these stay closed.
        if (!isBaseClass(cls)) {
            for (int i = 2; i < 6; i++) {
                this.skillLevels[idx + i] = -2;
            }
        }
        idx += 6;
        for (int i = 0; i < 2; i++) {
            // idx += i adds 0 and then 1, so the two checks open entries offset + 6 and offset +
            // 7, the same pair resetBaseSkillLevels sets to 3.
            idx += i;
            if (this.skillLevels[idx] < 0) {
                this.skillLevels[idx] = 0;
            }
        }
        int itemOffset = 0;
        // Classes 0-3 own 4 passivePoints entries each and classes 4-5 own 2 each. Class 5
        // therefore starts at 4*4+2 = 18 and uses entries 18 and 19, which matches the 20-entry
        // array.
        for (byte i = 0; i < cls; i++) {
            itemOffset += isBaseClass(i) ? 4 : 2;
        }
        // For class 4, itemOffset is 4 * 4 = 16 and itemCount is 2, so entries 16 and 17 are
        // opened.
        int itemCount = isBaseClass(cls) ? 4 : 2;
        for (int i = 0; i < itemCount; i++) {
            if (this.passivePoints[itemOffset + i] < 0) {
                this.passivePoints[itemOffset + i] = 0;
            }
        }
        // initSkills must run before recalculateStats, which reads skillUnlocked for every passive
        // bonus; refreshMaxSlots asks the current behavior for its slot count.
        this.refreshMaxSlots();
        Game.refreshSkillBar();
        this.initSkills();
        this.partyManager.onClassChanged();
        this.recalculateStats();
        if (fullRefresh) {
            // Classes 4 and 5 get level 40 with 156 more attribute points and 20 more skill
            // points, the amounts gainExperience hands out from level 1: 4 points for each of 39
            // levels and one skill point for each even level from 2 to 40.
            if (Game.heroClass == 4 || Game.heroClass == 5) {
                this.level = 40;
                this.attributePoints += 156;
                this.skillPoints += 20;
            }
            // HP, energy and special are refilled; experience, index 2, is left as is.
            this.currentStats[0] = this.maxStats[0];
            this.currentStats[1] = this.maxStats[1];
            this.currentStats[3] = this.maxStats[3];
        }
    }

    /**
     * Gives every class block base level 3 in its entries 6 and 7, twelve entries in all; class 1
     * uses entries 14 and 15.
     */
    private void resetBaseSkillLevels() {
        for (int i = 0; i < 6; i++) {
            int index = i * 8 + 6;
            this.skillLevels[index] = 3;
            this.skillLevels[index + 1] = 3;
        }
    }

    /**
     * entry must run from 4 to 11 to stay inside the current class's block.
     */
    public final byte getSkillLevel(byte entry) {
        // entry is offset by 4: class 2 with entry = 5 reads entry 17.
        int idx = (Game.heroClass << 3) + entry - 4;
        return this.skillLevels[idx];
    }

    /**
     * group and sub become one absolute index by the same formula as getSkillLevel: group 1 with
     * sub 5 gives 8 + 1 = 9.
     */
    public final void incrementSkill(byte group, byte sub) {
        group = (byte) ((group << 3) + sub - 4);
        this.skillLevels[group]++;
        // A base class opens the next entry from block positions 0 to 4, so this method never
        // opens position 6 from 5; classes 4 and 5 only open position 1 from position 0.
        byte maxSub = isBaseClass(Game.heroClass) ? (byte) 6 : (byte) 2;
        // Unlocks the next skill of the group once the current one is learned.
        if (group % 8 < maxSub - 1 && this.skillLevels[group + 1] == -1) {
            this.skillLevels[group + 1] = 0;
        }
    }

    public final int getClassValue(byte stat) {
        return this.behavior.getValue(stat);
    }

    private int computeHit(byte slot, int base, boolean scale) {
        return this.behavior.computeHit(slot, base, false);
    }

    /**
     * No range check; an entry still at -1 becomes 0, the same value refreshStats opens entries
     * with.
     */
    public final void addPassivePoint(int idx) {
        this.passivePoints[idx]++;
    }

    /**
     * Runs Actor's reset and then empties the action queue.
     */
    final void resetStats() {
        super.resetStats();
        this.resetQueue();
    }

    /**
     * Always stops movement and clears the queue. A full respawn also clears status flags and ends
     * any running buff and debuff through their normal handlers before speed and stats are
     * rebuilt.
     */
    final void onRespawn(boolean full) {
        this.stopMoving();
        this.resetQueue();
        if (full) {
            this.clearFlags();
            this.resetStats();
            if (this.buffTurns > 0) {
                this.buffTurns = -1;
                this.endBuff();
            }
            // With both active, endBuff above sees debuffTurns still positive and restarts the
            // debuff effects; this block then removes them again and, with no buff left, turns the
            // glow off.
            if (this.debuffTurns > 0) {
                this.debuffTurns = -1;
                this.endDebuff();
            }
            this.updateFlags();
            this.recalculateStats();
        }
    }

    /**
     * Resets combat flags to their idle values; buffTurns, debuffTurns and armorBonus are not
     * touched here.
     */
    private void clearFlags() {
        this.guarded = false;
        this.counterPower = (byte) -1;
        this.guardBoosted = false;
        this.evadeBoosted = false;
        this.silenced = false;
        this.slowed = false;
        this.bleedAmount = 0;
        this.cooldown = -1;
        super.slowLevel = -1;
    }

    /**
     * The queue is allocated anew on each call, sized from the current class: 8 entries for class
     * 5 and 6 for the others.
     */
    private void resetQueue() {
        int size = Game.heroClass == 5 ? 6 : 4;
        this.actionQueue = new byte[size + 2];
        this.clearActions();
        this.triggersChecked = false;
        this.engaged = false;
        this.recoilFrames = 0;
        this.recoilDir = (byte) 0;
        lastTarget = (byte) -1;
        // partyManager is assigned only at the end of create, so it can still be null here.
        if (this.partyManager != null) {
            this.partyManager.setActive(false);
        }
        this.pendingItem = (byte) 0;
    }

    /**
     * queueIndex -1 means no slot has started; processState moves it to 0 on the first acting
     * tick.
     */
    private final void clearActions() {
        for (int i = 0; i < this.actionQueue.length; i++) {
            this.actionQueue[i] = -1;
        }
        this.queueIndex = -1;
    }

    /**
     * The slot count comes from the behavior, so it is refreshed after class changes (via
     * refreshStats) and by startBuff and endBuff.
     */
    public final void refreshMaxSlots() {
        this.maxSlots = this.behavior.getMaxSlots();
    }

    /**
     * Draws relative to the camera in layers: aura below, shadow, the sprite for the current
     * state, aura above, then effects.
     */
    public final void draw(int cameraX, int cameraY) {
        // While overdrive runs the hero is skipped on some frames so it blinks.
        if (overdriveTimer > 0L) {
            // After the increment animFrame runs 1 to 5 and 6 wraps to 0, so only the tick where
            // it equals 1 returns early: one frame in six is hidden.
            this.animFrame++;
            if (this.animFrame > 5) {
                this.animFrame = 0;
            } else if (this.animFrame < 2) {
                return;
            }
        }
        if (!super.visible) {
            return;
        }
        int drawX = cameraX + super.pixelX + this.offsetX;
        // The sprite sits one pixel above the actor's position plus offset.
        int drawY = cameraY + super.pixelY + this.offsetY - 1;
        // attackTarget sets this to 1, so the sprite is offset 3 px along recoilDir for a single
        // frame.
        if (this.recoilFrames == 1) {
            drawX += rpg.tables.dx[this.recoilDir] * 3;
            drawY += rpg.tables.dy[this.recoilDir] * 3;
            this.recoilFrames--;
        }
        this.drawAura(drawX, drawY, false);
        // The shadow is drawn 6 px below the sprite origin; engaged selects the second shadow
        // image.
        rpg.canvas.painter.drawImage(rpg.assets.shadows[this.engaged ? 1 : 0], drawX, drawY + 6, 33);
        // Case 3 with no slot started falls through to the default stance; case 7 pins frame to 8
        // and falls into case 6, so a dead hero keeps showing frame 8 of the hit animation.
        switch (this.state) {
            case 2:
                this.runEffect(this.nextStance, drawX, drawY);
                break;
            case 3:
                if (this.queueIndex >= 0) {
                    // Action animations sit at 6 + action id, the same mapping processState passes
                    // to getTimingFor.
                    this.runEffect(this.actionQueue[this.queueIndex] + 6, drawX, drawY);
                    break;
                }
            default:
                this.runEffect(this.stance, drawX, drawY);
                break;
            case 7:
                this.frame = 8;
            case 6:
                showHitEffect(drawX, drawY, this.frame);
                break;
            case 9:
                this.runEffect(7, drawX, drawY);
                break;
            case 10:
                this.runEffect(5, drawX, drawY);
                break;
            case 99:
                this.runEffect(this.specialAnimation, drawX, drawY);
                break;
        }
        this.drawAura(drawX, drawY, true);
        this.drawEffects(drawX, drawY);
    }

    /**
     * The sprite's draw returns the frame to use next, which becomes this.frame.
     */
    private final void runEffect(int type, int x, int y) {
        this.frame = rpg.assets.heroSprite.draw((byte) type, this.facing, this.frame, x, y);
    }

    /**
     * Static, so it draws animation 4 facing 1 at any given time without needing a hero.
     */
    public static void showHitEffect(int x, int y, int time) {
        rpg.assets.heroSprite.draw((byte) 4, (byte) 1, time, x, y);
    }

    /**
     * hpRegenTimer and energyRegenTimer are tick counters, not stats: state 1 drains 2 per tick
     * and state 2 drains 1. When one runs out, regenAmount is restored to HP or energy and the counter is
     * reset to 100, which is every 50 ticks in state 1.
     */
    final void update() {
        super.update();
        if (overdriveTimer > 0L) {
            overdriveActive = true;
        }
        this.frame++;
        // Every countdown in this block, including Game.timers, buff, debuff and companions,
        // advances only while Game.phase is 3.
        if (Game.phase == 3) {
            if (this.moveDelay > 0) {
                this.moveDelay--;
            }
            if (this.cooldown > 0) {
                this.cooldown--;
            }
            switch (this.state) {
                case 1:
                    this.hpRegenTimer -= 2;
                    this.energyRegenTimer -= 2;
                    break;
                case 2:
                    this.hpRegenTimer--;
                    this.energyRegenTimer--;
                    break;
                default:
                    break;
            }
            // takeDamage adds its argument to HP, so a positive regenAmount heals.
            if (this.hpRegenTimer <= 0) {
                this.takeDamage(this.regenAmount);
                this.hpRegenTimer = (byte) 100;
            }
            if (this.energyRegenTimer <= 0) {
                this.adjustStat((byte) 1, this.regenAmount);
                this.energyRegenTimer = (byte) 100;
            }
            // Each of the five Game.timers is lowered while it is 0 or more, so it comes to rest
            // at -1.
            for (byte i = 0; i < 5; i++) {
                if (Game.timers[i] >= 0) {
                    Game.timers[i]--;
                }
            }
            // Reaching exactly 0 ends the buff; -1 means none and is left alone.
            if (this.buffTurns > 0) {
                this.buffTurns--;
                if (this.buffTurns == 0) {
                    this.endBuff();
                }
            }
            // Debuff time does not pass while in state 10.
            if (this.debuffTurns > 0 && this.state != 10) {
                this.debuffTurns--;
                if (this.debuffTurns == 0) {
                    this.endDebuff();
                }
            }
            this.partyManager.tick();
        }
        // Effects and the state machine run every tick, whatever the phase.
        this.tickEffects();
        this.processState();
        // prevState is read after processState, so checkStep runs only when the state read here
        // was 2, is 1 after the trigger check and no trigger handled the tile.
        byte prevState = this.state;
        if (this.tileChanged()) {
            this.triggersChecked = false;
        }
        boolean handled = false;
        // Triggers.check runs once per tile: triggersChecked is cleared only when the tile changes,
        // and the check is skipped in state 3.
        if (this.state != 3 && !this.triggersChecked) {
            handled = Triggers.check(this);
            this.triggersChecked = true;
        }
        if (!handled && prevState == 2 && this.state == 1) {
            handled = Triggers.checkStep();
        }
        // A handled trigger forces state 1 with idle time and frame reset.
        if (handled) {
            this.setState((byte) 1);
            this.idleTime = 0;
            this.frame = 0;
        }
    }

    public final void requestEscape() {
        // Read by processState only while in state 7, where 1 stops the sound and switches Game to
        // mode 9.
        this.actionState = (byte) 1;
    }

    public final void enterOverdrive() {
        // actionState 2 makes state 7 revive the hero at full HP; HP, energy and special are also
        // filled right away.
        overdriveTimer = 5000L;
        this.actionState = (byte) 2;
        this.currentStats[0] = this.maxStats[0];
        this.currentStats[1] = this.maxStats[1];
        this.currentStats[3] = this.maxStats[3];
    }

    /**
     * Runs once per tick from update and again, through processIdle, right after a command picks a
     * new state.
     */
    private void processState() {
        switch (this.state) {
            case 0:
                this.pendingItem = 0;
                return;
            case 1:
                // State 1 keeps idle time at 0 and loops the current stance.
                this.idleTime = 0;
                this.setAnimationLength(getTimingFor(this.stance));
                return;
            case 2:
                this.pendingItem = 0;
                this.walk();
                this.setAnimationLength(4);
                return;
            case 3: {
                // The first acting tick starts slot 0.
                if (this.queueIndex < 0) {
                    this.queueIndex = (byte) 0;
                }
                // Only non-companion actions end by timing: at the last frame of animation 6 +
                // action the queue either finishes or moves to the next slot.
                if (this.actionQueue[this.queueIndex] < 100 && this.frame == getTimingFor(6 + this.actionQueue[this.queueIndex])) {
                    // Reads as (next slot past maxSlots and next entry below 4) or next entry
                    // empty. With maxSlots 2 and queue 1, 2, -1: slot 0 ends with slot 1 in range
                    // and holding 2, so queueIndex moves to 1; slot 1 ends with -1 next, so
                    // startAction runs.
                    if (this.queueIndex + 1 >= this.maxSlots && this.actionQueue[this.queueIndex + 1] < 4 || this.actionQueue[this.queueIndex + 1] == -1) {
                        this.startAction(this.queueIndex);
                        break;
                    }
                    this.queueIndex++;
                    this.frame = 0;
                }
                // Read after the possible advance so the checks below apply to the new slot.
                byte currentAction = this.actionQueue[this.queueIndex];
                // Frame 0 or below is the start of an action; these checks either end the queue or
                // pay for the action once.
                if (this.frame <= 0) {
                    // A pending item cuts short any ordinary action, id below 4.
                    if (this.pendingItem > 0 && currentAction < 4) {
                        this.startAction(this.queueIndex);
                        break;
                    }
                    // Companion actions are stored as 100 + index; a true trigger clears the queue
                    // and stays in state 3, otherwise the queue ends.
                    if (currentAction >= 100) {
                        byte companionIdx = (byte) (this.actionQueue[this.queueIndex] - 100);
                        if (this.partyManager.trigger(companionIdx)) {
                            this.clearActions();
                            return;
                        }
                        this.startAction(this.queueIndex);
                        break;
                    }
                    // A disabled action ends the queue and shows popup 6.
                    if (!this.behavior.isEnabled(currentAction)) {
                        this.startAction(this.queueIndex);
                        this.applyStatus((byte) 6);
                        break;
                    }
                    int required = this.behavior.getEnergyCost(currentAction);
                    boolean canAct;
                    // With skill 0 equipped, skillValue(0, required) replaces the cost instead of
                    // adding to it; the action runs only if current energy covers the total, and a
                    // total of 0 or less takes nothing.
                    int total = this.skillUnlocked[0] ? this.skillValue((byte) 0, required) : required;
                    if (total > this.currentStats[1]) {
                        canAct = false;
                    } else {
                        if (total > 0) {
                            this.adjustStat((byte) 1, -total);
                        }
                        canAct = true;
                    }
                    // Too little energy ends the queue and shows popup 2.
                    if (!canAct) {
                        this.startAction(this.queueIndex);
                        this.applyStatus((byte) 2);
                        break;
                    }
                    Game.onSkillUsed(currentAction, true);
                    // Blocking actions first turn the hero toward the best target.
                    if (this.behavior.isBlocking(currentAction)) {
                        this.attackWithBest();
                    }
                }
                // Called on every acting tick with the action and current frame; false plays sound
                // 11.
                if (!this.behavior.handleKey(currentAction, this.frame)) {
                    Sound.play((byte) 11);
                }
                return;
            }
            case 6:
                // At frame 8 the hero goes to state 7 and Triggers.onDeath decides what follows;
                // when it returns false the hero waits in state 7 until actionState is set.
                if (this.frame >= 8) {
                    this.setState((byte) 7);
                    if (Triggers.onDeath()) {
                        // Easy mode leaves through Game mode 9; otherwise phase 5 is entered and
                        // game-over screen 3 is shown and started.
                        if (Options.easyMode) {
                            Sound.stop();
                            Game.setMode((byte) 9);
                        } else {
                            Game.phase = (byte) 5;
                            Screens.get().clear();
                            Screens.get().show((byte) 3);
                            GameOverScreen scene = (GameOverScreen) Screens.get().current;
                            scene.start();
                        }
                        return;
                    }
                }
                break;
            case 7:
                // actionState is consumed and reset to 0 in both branches.
                if (this.actionState == 1) {
                    Sound.stop();
                    Game.setMode((byte) 9);
                    this.actionState = (byte) 0;
                } else if (this.actionState == 2) {
                    this.currentStats[0] = this.maxStats[0];
                    this.setState((byte) 1);
                    this.clearActions();
                    this.actionState = (byte) 0;
                }
                break;
            case 9:
                // State 9, which class 3 enters from startAction, waits 4 frames, then runs the
                // pending item or picks the next state from the command.
                if (this.frame >= 4) {
                    byte item = this.pendingItem;
                    this.pendingItem = (byte) 0;
                    if (item > 0) {
                        Game.runCommand((byte) 2, item);
                        Game.setCommand((byte) 0, (byte) 0);
                    } else {
                        this.processIdle();
                    }
                    return;
                }
                break;
            case 10:
                // After the full animation 5 the companions are dismissed; sound 0 plays on frame
                // 0.
                if (this.frame >= getTimingFor(5)) {
                    this.partyManager.dismiss();
                    this.processIdle();
                    return;
                } else if (this.frame == 0) {
                    Sound.play((byte) 0);
                }
                break;
            case 99:
                this.setAnimationLength(getTimingFor(this.specialAnimation));
                return;
            default:
                break;
        }
    }

    /**
     * Commands 1, 3, 9 and 10 become states directly; the command is cleared and processState runs
     * at once so the new state acts this tick. Any other command falls back to state 1 and is left
     * in place.
     */
    private void processIdle() {
        byte item;
        switch (item = Game.command) {
            case 1:
            case 3:
            case 9:
            case 10:
                this.setState(item);
                Game.setCommand((byte) 0, (byte) 0);
                this.frame = 0;
                this.processState();
                break;
            default:
                this.setState((byte) 1);
        }
    }

    /**
     * Number of frames in the hero sprite's animation of this type.
     */
    static byte getTimingFor(int type) {
        return rpg.assets.heroSprite.frameCount((byte) type);
    }

    /**
     * When skill 1 is equipped and yields a positive value, that scaled value replaces the base
     * damage; coefficients giving 120 per 100 turn a base of 50 into 60.
     */
    public final int getEffectiveDamage(byte skillId) {
        int baseDmg = this.behavior.getDamage(skillId);
        int skillDmg;
        if ((skillDmg = this.getSkillBonus((byte) 1, baseDmg)) > 0) {
            return skillDmg;
        }
        return baseDmg;
    }

    /**
     * frame is reset only when canStep allows the move.
     */
    final void tryStep() {
        if (this.canStep()) {
            this.frame = 0;
            this.moveBy(super.speed);
        }
    }

    final boolean queueAction(byte action) {
        // Refused during the post-action delay or once the next slot would reach maxSlots; with
        // maxSlots 1 only slot 0 can be filled.
        if (this.moveDelay > 0 || this.queueIndex + 1 >= this.maxSlots) {
            return false;
        }
        // The next slot must be empty or hold a basic action below 4; anything else already queued
        // there is kept.
        if (this.actionQueue[this.queueIndex + 1] < 4) {
            // An explicit action is refused when it matches the one now running.
            if (action > 0) {
                if (this.queueIndex >= 0 && this.actionQueue[this.queueIndex] == action) {
                    return false;
                }
                this.actionQueue[this.queueIndex + 1] = action;
                return true;
            }
            boolean canQueue;
            // action 0 or below asks for the default attack. While buffed it may follow anything
            // below 11 except 4 and 5; otherwise only an empty queue or a basic action below 4.
            if (this.buffTurns > 0) {
                if (this.queueIndex >= 0 && this.actionQueue[this.queueIndex] >= 4 && this.actionQueue[this.queueIndex] < 6) {
                    canQueue = false;
                } else if (this.queueIndex < 0 || this.actionQueue[this.queueIndex] < 11) {
                    canQueue = true;
                } else {
                    canQueue = false;
                }
            } else if (this.queueIndex < 0 || this.actionQueue[this.queueIndex] < 4) {
                canQueue = true;
            } else {
                canQueue = false;
            }
            if (canQueue) {
                // Class 3 always queues 0; class 5 while buffed queues slot + 6; every other case
                // falls through to queuing the slot number itself, 1 when queueIndex is 0.
                switch (Game.heroClass) {
                    case 3:
                        this.actionQueue[this.queueIndex + 1] = (byte) 0;
                        break;
                    case 5:
                        if (this.buffTurns > 0) {
                            this.actionQueue[this.queueIndex + 1] = (byte) (this.queueIndex + 1 + 6);
                            return true;
                        }
                    default:
                        this.actionQueue[this.queueIndex + 1] = (byte) (this.queueIndex + 1);
                        break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the next slot with no checks.
     */
    public final void setQueueSlot(byte slot) {
        this.actionQueue[this.queueIndex + 1] = slot;
    }

    /**
     * The delay reads the current entry before clearActions empties the queue below: 2 ticks for
     * an entry of 0 or less in slot 0 or 1, 4 otherwise.
     */
    public final void startAction(int index) {
        if (index < 2 && this.actionQueue[index] <= 0) {
            this.moveDelay = (byte) 2;
        } else {
            this.moveDelay = (byte) 4;
        }
        byte item = this.pendingItem;
        // Class 3 goes to state 9, which runs the pending item itself after 4 frames; other
        // classes run it now or return to state 1.
        if (Game.heroClass == 3) {
            this.setState((byte) 9);
        } else if (item > 0) {
            this.pendingItem = (byte) 0;
            Game.runCommand((byte) 2, item);
            Game.setCommand((byte) 0, (byte) 0);
        } else {
            this.setState((byte) 1);
        }
        this.frame = 0;
        this.clearActions();
    }

    public final void setPending(byte item) {
        this.pendingItem = item;
    }

    public final void clearPending() {
        this.pendingItem = (byte) 0;
    }

    /**
     * Faces the direction bestAttackType reports.
     */
    public final void attackWithBest() {
        this.face(this.bestAttackType());
    }

    /**
     * slowed gives four fifths, rounded down: 50 becomes 40.
     */
    public final int getAttackPower(boolean altSlot) {
        int v = altSlot ? this.altAttackValue : this.attackValue;
        if (this.slowed) {
            return v * 4 / 5;
        }
        return v;
    }

    /**
     * Slot 3 is the main weapon and slot 5 the off hand; the weapon's damage spread is added to
     * the attack power.
     */
    public final int getMaxAttack(boolean altSlot) {
        Equipment eq = altSlot ? this.getEquipment((byte) 5) : this.getEquipment((byte) 3);
        int base = this.getAttackPower(altSlot);
        if (eq != null) {
            base += eq.maxDamage - eq.minDamage;
        }
        return base;
    }

    /**
     * The spread is scaled by a roll of 1 to 100 plus companion bonus 4, capped at 100: min 5, max
     * 15 and a roll of 40 add 4. An active buff adds derivedStats[3].
     */
    public final int getDamageRoll(boolean altSlot) {
        Equipment eq = altSlot ? this.getEquipment((byte) 5) : this.getEquipment((byte) 3);
        int base = this.getAttackPower(altSlot);
        if (eq != null) {
            int pct = rpg.random.between(1, 100) + this.partyManager.getBonus((byte) 4);
            if (pct > 100) {
                pct = 100;
            }
            base += (eq.maxDamage - eq.minDamage) * pct / 100;
        }
        if (this.buffTurns > 0) {
            base += this.derivedStats[3];
        }
        return base;
    }

    /**
     * A null target counts as a miss; otherwise the target resolves the hit and reports whether it
     * landed.
     */
    final boolean tryAttack(Enemy target, byte skillId, int base, byte atkType, byte count, boolean crit, boolean projectile, boolean magic) {
        if (target != null) {
            return target.receiveAttack(this, skillId, base, crit, atkType, count, projectile, true, magic);
        }
        return false;
    }

    /**
     * Attacks the target in front, with facing as the attack type. projectile and magic are always
     * false.
     */
    public final boolean attackAll(byte skillId, int base, byte count, boolean crit, boolean projectile, boolean magic) {
        return this.tryAttack(this.getTarget(), skillId, base, this.facing, count, crit, false, false);
    }

    /**
     * Hits the enemy directly in front, then every enemy found 1 to 3 tiles out along the facing,
     * front-left and front-right lines, all with skill 7; true if any hit landed.
     */
    public final boolean attackTargets(byte first, int base, byte count, boolean projectile, boolean crit) {
        boolean result = false;
        byte origin = this.facing;
        Enemy primary;
        if ((primary = this.enemyAt(origin)) != null) {
            result = this.tryAttack(primary, (byte) 7, base, origin, count, false, projectile, false);
        }
        for (byte l = 1; l <= 3; l++) {
            if (this.tryHit(origin, origin, l, (byte) 7, base, count, projectile, false)) {
                result = true;
            }
            if (this.tryHit(rpg.tables.frontLeft[origin], origin, l, (byte) 7, base, count, projectile, false)) {
                result = true;
            }
            if (this.tryHit(rpg.tables.frontRight[origin], origin, l, (byte) 7, base, count, projectile, false)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Finds an enemy dist tiles along dir and attacks it with origin as the attack type.
     */
    private boolean tryHit(byte dir, byte origin, byte dist, byte skillId, int base, byte count, boolean projectile, boolean magic) {
        Enemy enemy;
        if ((enemy = this.findEnemy(dir, origin, dist)) != null) {
            return this.tryAttack(enemy, skillId, base, origin, count, magic, projectile, false);
        }
        return false;
    }

    /**
     * Returns the entity only when it is an Enemy.
     */
    private Enemy findEnemy(byte dir, byte origin, int dist) {
        Entity act;
        if ((act = this.entityAt(dir, origin, (byte) dist)) != null && act instanceof Enemy) {
            return (Enemy) act;
        }
        return null;
    }

    /**
     * Looks up slot relative to the hero's tile; Npc instances are excluded.
     */
    public final Enemy findEnemyInSlot(byte slot) {
        Entity act;
        if ((act = Entity.find(this.tileX, this.tileY, slot, (byte) 0, (byte) 0)) != null && act instanceof Enemy && !(act instanceof Npc)) {
            return (Enemy) act;
        }
        return null;
    }

    /**
     * Tries slots 1 to 12 around the hero with skill 9, passing the slot as attack type; true if
     * any attack landed.
     */
    public final boolean attackSurrounding(byte skillId, int base, byte count) {
        boolean found = false;
        for (byte j = 1; j <= 12; j++) {
            Enemy act;
            if ((act = this.findEnemyInSlot(j)) != null && this.tryAttack(act, (byte) 9, base, j, count, false, false, false)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Only a non-Npc enemy directly in front that is not dying counts.
     */
    protected final Enemy getTarget() {
        Entity act;
        if ((act = this.entityInFront(this.facing, null)) != null && act instanceof Enemy && !(act instanceof Npc)) {
            if (!((Enemy) act).isDying()) {
                return (Enemy) act;
            }
        }
        return null;
    }

    private void addTarget(Enemy enemy) {
        if (enemy != null) {
            this.pendingTargets.addElement(enemy);
        }
    }

    public final Vector collectTargets(byte targetType) {
        this.pendingTargets = new Vector(0);
        switch (targetType) {
            case 0:
                this.addTarget(this.getTarget());
                break;
            case 1:
                this.addTarget(this.getTarget());
                this.addTarget(this.enemyAt((byte) (this.facing + 8)));
                break;
            case 2:
                this.addTarget(this.enemyAt(rpg.tables.left[this.facing]));
                this.addTarget(this.getTarget());
                this.addTarget(this.enemyAt(rpg.tables.right[this.facing]));
                break;
            case 3:
                this.addTarget(this.enemyAt(rpg.tables.left[this.facing]));
                this.addTarget(this.enemyAt(rpg.tables.frontLeft[this.facing]));
                this.addTarget(this.getTarget());
                this.addTarget(this.enemyAt(rpg.tables.frontRight[this.facing]));
                this.addTarget(this.enemyAt(rpg.tables.right[this.facing]));
                break;
            case 4:
                for (byte i = 0; i < 3; i++) {
                    this.addTarget(this.findEnemy(rpg.tables.left[this.facing], this.facing, (byte) (i + 1)));
                    this.addTarget(this.findEnemy(this.facing, this.facing, (byte) (i + 1)));
                    this.addTarget(this.findEnemy(rpg.tables.right[this.facing], this.facing, (byte) (i + 1)));
                }
                break;
            default:
                break;
        }
        return this.pendingTargets;
    }

    /**
     * With no target in front, left, right and back are tried in that order; a front target or no
     * enemy at all keeps the current facing.
     */
    final byte bestAttackType() {
        Enemy target;
        if ((target = this.getTarget()) == null) {
            if (this.enemyAt(rpg.tables.left[this.facing]) != null) {
                return rpg.tables.left[this.facing];
            }
            if (this.enemyAt(rpg.tables.right[this.facing]) != null) {
                return rpg.tables.right[this.facing];
            }
            if (this.enemyAt(rpg.tables.back[this.facing]) != null) {
                return rpg.tables.back[this.facing];
            }
        }
        return this.facing;
    }

    /**
     * Same search order as bestAttackType, but the hero is turned to the side where the target was
     * found; null when none is found.
     */
    public final Enemy findAlternate() {
        Enemy target;
        if ((target = this.findTarget(this.facing)) != null) {
            return target;
        }
        if ((target = this.findTarget(rpg.tables.left[this.facing])) != null) {
            this.face(rpg.tables.left[this.facing]);
            return target;
        }
        if ((target = this.findTarget(rpg.tables.right[this.facing])) != null) {
            this.face(rpg.tables.right[this.facing]);
            return target;
        }
        if ((target = this.findTarget(rpg.tables.back[this.facing])) != null) {
            this.face(rpg.tables.back[this.facing]);
            return target;
        }
        return target;
    }

    /**
     * The adjacent tile in dir is checked first, then distances 0 to 2 on the straight, front-left
     * and front-right lines; the first match wins and a dying enemy counts as none.
     */
    private Enemy findTarget(byte dir) {
        Enemy target;
        if ((target = this.enemyAt(dir)) == null) {
            for (byte i = 0; i < 3; i++) {
                if ((target = this.findEnemy(dir, dir, i)) != null || (target = this.findEnemy(rpg.tables.frontLeft[dir], dir, i)) != null || (target = this.findEnemy(rpg.tables.frontRight[dir], dir, i)) != null) {
                    break;
                }
            }
        }
        if (target != null && target.isDying()) {
            target = null;
        }
        return target;
    }

    public final void setEngaged(boolean engaged) {
        this.engaged = engaged;
    }

    /**
     * Moves up to range tiles, passing through entities. A base above 0, -1 or -100 strikes the
     * front and, unless only one tile was moved, a distinct far target. The hero then moves 16 px
     * per tile. With no reach it attacks in place.
     */
    public final boolean attackWithStance(byte skillId, byte range, byte count, int base) {
        boolean hit = false;
        // passThrough is true here, so occupied tiles do not end the reach.
        this.attackCount = (byte) this.getStanceReach(range, true, this.facing);
        if (this.attackCount > 0) {
            if (base > 0 || base == -1 || base == -100) {
                if (this.attackAll(skillId, base, count, false, false, false)) {
                    hit = true;
                }
                // The far target is struck only when it is a different enemy from the one in
                // front.
                if (this.attackCount != 1) {
                    byte dir = this.facing;
                    Enemy farTarget;
                    if ((farTarget = this.enemyAt((byte) (dir + 8))) != null && this.enemyAt(dir) != farTarget
                            ? this.tryAttack(farTarget, skillId, base, this.facing, count, false, false, false) : false) {
                        hit = true;
                    }
                }
            }
            // 16 px per tile: a reach of 2 moves 32 px.
            this.moveBy(16 * this.attackCount);
        } else if (this.attackAll(skillId, base, count, false, false, false)) {
            hit = true;
            this.attackCount = (byte) 0;
        }
        return hit;
    }

    /**
     * Moves up to 3 free tiles, stopping at the first entity or wall; returns true when it stopped
     * short of 3, so a full three-tile advance returns false.
     */
    public final boolean advanceStance(byte effect) {
        this.attackCount = (byte) this.getStanceReach((byte) 3, false, this.facing);
        int hits = this.attackCount;
        if (hits > 0) {
            this.moveBy(16 * hits);
        }
        if (hits != 3) {
            return true;
        }
        return false;
    }

    private int getStanceReach(byte range, boolean passThrough, byte direction) {
        // Counts the free tiles ahead, stopping at walls and, unless passThrough is set, at entities.
        GameMap map;
        int mapX = this.tileX;
        int mapY = this.tileY;
        map = Game.map;
        byte steps = 0;
        for (byte step = 1; step <= range; step++) {
            mapX += rpg.tables.dx[direction];
            mapY += rpg.tables.dy[direction];
            // Tiles off the map are passed over without ending the scan.
            if (mapX >= 0 && mapY >= 0 && mapX < GameMap.width && mapY < GameMap.height) {
                if (map.isOccupied(this, mapX, mapY)) {
                    if (!passThrough) break;
                    continue;
                }
                if (map.isWall(mapX, mapY) || map.isBlocked(mapX, mapY)) {
                    break;
                }
                // steps keeps the last free distance, so with passThrough an occupied tile 1 and a
                // free tile 2 give 2.
                steps = step;
            }
        }
        return steps;
    }

    /**
     * Negative amounts hurt and positive ones heal. During overdrive damage becomes 0, and in god
     * mode the change is 0 both ways. Reaching 0 HP enters state 6 from frame 0.
     */
    final void takeDamage(int amount) {
        if (overdriveTimer > 0L && amount < 0) {
            amount = 0;
        }
        this.adjustStat((byte) 0, Hud.godMode ? 0 : amount);
        if (this.currentStats[0] <= 0) {
            this.setState((byte) 6);
            this.frame = 0;
        }
    }

    final void restoreEnergy(int amount) {
        this.adjustStat((byte) 1, amount);
    }

    final void restoreSpecial(int amount) {
        this.adjustStat((byte) 3, amount);
    }

    /**
     * Called from attackTarget and gainRewards: class 5 gains its class value 10, the others 2.
     */
    private final void gainSpecial() {
        int cost = Game.heroClass == 5 ? this.getClassValue((byte) 10) : 2;
        this.adjustStat((byte) 3, cost);
    }

    /**
     * Adds levelGain levels capped at 99, with 4 attribute points per level and half as many skill
     * points, rounded down. At level 96: 3 levels, 12 attribute points and 1 skill point;
     * otherwise 5 levels, 20 and 2. Stats are rebuilt and the bars refilled.
     */
    public final void levelUp() {
        if (this.level > 99 - levelGain) {
            int gained = 99 - this.level;
            this.level = (byte) 99;
            this.attributePoints += 4 * gained;
            this.skillPoints += gained >> 1;
        } else {
            this.level += levelGain;
            this.attributePoints += 4 * levelGain;
            this.skillPoints += levelGain >> 1;
        }
        this.recalculateStats();
        this.currentStats[0] = this.maxStats[0];
        this.currentStats[1] = this.maxStats[1];
        this.currentStats[3] = this.maxStats[3];
    }

    final void gainExperience(int amount) {
        // Doubled with bonusExp on, or in easy mode below level 20; negative amounts count as
        // positive.
        if (Screens.bonusExp || Options.easyMode && this.level < 20) {
            amount <<= 1;
        }
        amount = amount < 0 ? -amount : amount;
        this.currentStats[2] += amount;
        // Each pass spends one level's worth; recalculateStats rebuilds maxStats[2] after each
        // level so the next pass uses the new threshold. At level 99 the loop still refills the
        // bars but adds no level.
        while (this.currentStats[2] >= this.maxStats[2]) {
            this.currentStats[2] -= this.maxStats[2];
            if (this.level < 99) {
                this.level++;
                this.recalculateStats();
                this.attributePoints = (short) (this.attributePoints + 4);
                // One skill point on each even level.
                if (this.level % 2 == 0) {
                    this.skillPoints++;
                }
                this.addEffect(new FlashEffect((byte) 8));
                // The level-up message opens only once, guarded by Game.levelUpShown.
                if (!Game.levelUpShown) {
                    Game.levelUpShown = true;
                    rpg.overlay.open();
                    Game.messagePending = true;
                    Game.message = rpg.Messages.texts.get(11);
                }
            }
            this.healHp((byte) 100);
            this.healEnergy((byte) 100);
            // Special is set to 100, not to maxStats[3].
            this.currentStats[3] = 100;
            Hud.barChanged[2] = true;
        }
        Hud.barChanged[2] = true;
    }

    /**
     * Heals a percent of maximum HP through takeDamage, rounded down: 50 percent of 255 restores
     * 127.
     */
    final void healHp(int percent) {
        int restore = this.maxStats[0] * percent / 100;
        this.takeDamage(restore);
    }

    private void healEnergy(int percent) {
        int restore = this.maxStats[1] * percent / 100;
        this.adjustStat((byte) 1, restore);
    }

    /**
     * Clamps to 0 through the maximum and flags the matching HUD bar; stat 0 is HP, 1 energy, 3
     * special.
     */
    private void adjustStat(byte stat, int delta) {
        this.currentStats[stat] += delta;
        if (this.currentStats[stat] > this.maxStats[stat]) {
            this.currentStats[stat] = this.maxStats[stat];
        } else if (this.currentStats[stat] < 0) {
            this.currentStats[stat] = 0;
        }
        Hud.barChanged[stat] = true;
    }

    /**
     * Rebuilds from level, statBonus, equipment, skillUnlocked, passivePoints, class and
     * companions, so changes to any of them show only after this runs; speed and stance are
     * refreshed too.
     */
    public final void recalculateStats() {
        this.useNormalStance = false;
        this.perks = new boolean[7];
        for (int i = 0; i < 7; i++) {
            this.perks[i] = false;
        }
        // Runs while every perk is false, so speed comes from slow and buff alone; set 2 then
        // doubles it, 8 to 16.
        this.updateFlags();
        boolean hasOverdrive = false;
        // Set 2 is checked first and always counts. At most one other set then grants perks; with
        // set 2 active the search starts at 3, so sets 0 and 1 are skipped.
        if (this.hasSetBonus(2)) {
            this.unlockPerk(2);
            hasOverdrive = true;
            this.doubleSpeed();
        }
        for (int p = hasOverdrive ? 3 : 0; p < 6; p++) {
            if (p != 2 && this.hasSetBonus(p)) {
                this.unlockPerk(p);
                break;
            }
        }
        int[] abilityStats = new int[4];
        // Each of the four attributes starts at 10, or 14 with perk 0, plus the points spent on
        // it.
        int baseValue = 10;
        if (perks[0]) {
            baseValue += 4;
        }
        for (int i = 0; i < 4; i++) {
            abilityStats[i] = baseValue + statBonus[i];
        }
        Equipment[] eq = this.equipment;
        for (int i = 0; i < 7; i++) {
            if (eq[i] != null) {
                // bonus(15) is added to all four attributes, on top of each attribute's own bonus
                // j and j + 10.
                for (int j = 0; j < 4; j++) {
                    abilityStats[j] += eq[i].bonus(j);
                    abilityStats[j] += eq[i].bonus(j + 10);
                    abilityStats[j] += eq[i].bonus(15);
                }
            }
        }
        // Each derived attribute adds its own passive skill (3, 13 and 8; none for the fourth) and
        // companion scale 7.
        this.derivedStats[0] = abilityStats[0] + this.getSkillBonus((byte) 3, abilityStats[0]) + this.partyManager.scale((byte) 7, abilityStats[0]);
        this.derivedStats[1] = abilityStats[1] + this.getSkillBonus((byte) 13, abilityStats[1]) + this.partyManager.scale((byte) 7, abilityStats[1]);
        this.derivedStats[2] = abilityStats[2] + this.getSkillBonus((byte) 8, abilityStats[2]) + this.partyManager.scale((byte) 7, abilityStats[2]);
        this.derivedStats[3] = abilityStats[3] + this.partyManager.scale((byte) 7, abilityStats[3]);
        if (Game.heroClass == 5) {
            this.derivedStats[3] += this.computeHit((byte) 11, abilityStats[3], false);
        }
        Equipment weaponMain;
        boolean hasMainWeapon = (weaponMain = this.getEquipment((byte) 3)) != null;
        Equipment weaponAlt;
        boolean hasAltWeapon = (weaponAlt = this.getEquipment((byte) 5)) != null;
        // With derived values 20 and 12 and no equipment bonus: 20 + 3 = 23; class 1 gives 23 + 2
        // - 6 = 19, class 2 gives 23 - 10 = 13, class 3 gives 23 - 12 = 11.
        int atk = this.derivedStats[0] + this.derivedStats[1] / 4 + this.sumBonus((byte) 6);
        switch (Game.heroClass) {
            case 1:
                atk += this.derivedStats[1] / 6 - this.derivedStats[0] / 3;
                break;
            case 2:
                atk -= this.derivedStats[0] / 2;
                break;
            case 3:
                atk -= this.derivedStats[1] / 6 + this.derivedStats[0] / 2;
                break;
            default:
                break;
        }
        // God mode replaces the bonus with 9999.
        int skillBonus = Hud.godMode ? 9999 : this.getSkillBonus((byte) 15, this.derivedStats[1]) + this.partyManager.getBonus((byte) 1);
        this.attackValue = atk + skillBonus;
        this.altAttackValue = 0;
        // Class 0 adds its main weapon's scaled maximum; classes 1 and 3 build an off-hand value
        // from scaled attack plus the off-hand minimum; class 2 copies the main value. The
        // off-hand value stays 0 without an off-hand weapon.
        switch (Game.heroClass) {
            case 0:
                if (hasMainWeapon) {
                    this.attackValue += this.computeHit((byte) 11, weaponMain.maxDamage, false);
                }
                break;
            case 1:
            case 3:
                if (hasAltWeapon) {
                    this.altAttackValue = this.computeHit((byte) 11, atk, false) + skillBonus + weaponAlt.minDamage;
                    this.useNormalStance = true;
                }
                break;
            case 2:
                if (hasAltWeapon) {
                    this.altAttackValue = atk + skillBonus;
                    this.useNormalStance = true;
                }
                break;
            default:
                break;
        }
        // Any main weapon adds its minimum damage and enables the normal stance set.
        if (hasMainWeapon) {
            this.attackValue += weaponMain.minDamage;
            this.useNormalStance = true;
        }
        // Needs useNormalStance as just set.
        this.chooseStance();
        // getArmor reads the armor value of equipment slots 1, 4, 6 and 0. Class 2 also counts
        // slot 5, and class 0 adds d0/12.
        int baseDefense = this.getArmor((byte) 1) + this.getArmor((byte) 4) + this.getArmor((byte) 6) + this.getArmor((byte) 0) + this.sumBonus((byte) 7);
        if (Game.heroClass == 2) {
            baseDefense += this.getArmor((byte) 5);
        } else if (Game.heroClass == 0) {
            baseDefense += this.derivedStats[0] / 12;
        }
        this.defense = baseDefense + this.getSkillBonus((byte) 9, baseDefense) + this.partyManager.getBonus((byte) 0);
        this.recalcGuard();
        this.recalcEvade();
        // 90 plus equipment bonus 14, capped at 95, then skill 2's unlock bonus; setCap writes
        // index 1 and, with alt, index 4.
        byte critBase = (byte) (90 + this.sumBonus((byte) 14));
        if (critBase > 95) {
            critBase = (byte) 95;
        }
        int critCap = critBase + this.getUnlockBonus((byte) 2);
        this.setCap((byte) 1, critCap, false);
        this.setCap((byte) 1, critCap, true);
        // derivedStats[2] of 45 without skill 10 gives 10 + 4 = 14.
        this.critChance = (short) (10 + this.derivedStats[2] / 10 + this.getUnlockBonus((byte) 10));
        this.dodgeChance = (byte) 0;
        // Only class 2 with an off-hand item gets a dodge: 5 + d0 / 5 + half its armor, capped at
        // 75 before class value 11 is added. d0 30 and armor 10 give 5 + 6 + 5 = 16.
        if (Game.heroClass == 2 && this.getEquipment((byte) 5) != null) {
            this.dodgeChance = (byte) (5 + this.derivedStats[0] / 5 + (this.getArmor((byte) 5) >> 1));
            if (this.dodgeChance > 75) {
                this.dodgeChance = (byte) 75;
            }
            this.dodgeChance = (byte) (this.dodgeChance + this.getClassValue((byte) 11));
        }
        // Experience for the next level: level 1 needs 1 - 1 + 80 = 80, level 2 needs 8 - 4 + 160
        // = 164.
        this.maxStats[2] = this.level * this.level * this.level - this.level * this.level + 80 * this.level;
        // Level 10 with a fourth derived attribute of 12 gives 50 + 120 = 170 before equipment
        // bonus 4.
        this.maxStats[1] = 5 * this.level + 10 * this.derivedStats[3] + this.sumBonus((byte) 4);
        // Level 10 with derivedStats[2] of 15 gives 100 + 180 = 280 before bonuses; class 2 adds a
        // fifth of derivedStats[2] more.
        int hpMax = 10 * this.level + 12 * this.derivedStats[2] + this.sumBonus((byte) 9) + this.partyManager.getBonus((byte) 2);
        if (Game.heroClass == 2) {
            hpMax += this.derivedStats[2] / 5;
        }
        this.maxStats[0] = hpMax;
        this.maxStats[3] = 100 + this.getUnlockBonus((byte) 19);
        // Only HP and energy are clamped to the new maximums; special is not.
        for (int i = 0; i < 2; i++) {
            if (this.currentStats[i] > this.maxStats[i]) {
                this.currentStats[i] = this.maxStats[i];
            }
        }
        // Only caps 0 to 2 are clamped to 100; the off-hand copies 3 to 5 are not.
        for (int i = 0; i < 3; i++) {
            if (this.caps[i] > 100) {
                this.caps[i] = (byte) 100;
            }
        }
        // This is the amount that update restores whenever a regen timer runs out.
        this.regenAmount = this.derivedStats[3] + this.partyManager.getBonus((byte) 3);
        Hud.statsChanged = true;
    }

    /**
     * Guard is d1/8 plus equipment bonus 5 (class 3 also adds d1/16), capped at 50. Then the skill
     * and weapon block are added and each hand is capped at 70. The companion boost is added after
     * that cap, so it can go past 70.
     */
    private void recalcGuard() {
        Equipment mainWeapon;
        boolean mainEquipped = (mainWeapon = this.getEquipment((byte) 3)) != null;
        Equipment altWeapon;
        boolean altEquipped = (altWeapon = this.getEquipment((byte) 5)) != null;
        int guardBase = (this.derivedStats[1] >> 3) + this.sumBonus((byte) 5);
        if (Game.heroClass == 3) {
            guardBase += this.derivedStats[1] >> 4;
        }
        if (guardBase > 50) {
            guardBase = 50;
        }
        int guardWithSkill = guardBase + this.getUnlockBonus((byte) 5);
        int guardMainCap = guardWithSkill + (mainEquipped ? mainWeapon.block : 0);
        int guardAltCap = guardWithSkill + (altEquipped ? altWeapon.block : 0);
        if (guardMainCap > 70) {
            guardMainCap = 70;
        }
        if (guardAltCap > 70) {
            guardAltCap = 70;
        }
        if (this.guardBoosted) {
            int boost = this.partyManager.getBoost((byte) 1);
            guardMainCap += boost;
            guardAltCap += boost;
        }
        // caps[2] and caps[5] are the values getHitChance reads.
        this.setCap((byte) 2, guardMainCap, false);
        this.setCap((byte) 2, guardAltCap, true);
    }

    /**
     * The caps come in stages: 75 before the skill bonus, 80 after it, and 85 after the companion
     * boost.
     */
    private void recalcEvade() {
        int evadeCap = this.derivedStats[1] / 5 + this.sumBonus((byte) 8);
        if (Game.heroClass == 1) {
            evadeCap += this.derivedStats[1] / 10;
        } else if (Game.heroClass == 2) {
            evadeCap -= this.derivedStats[1] / 10;
        }
        if (evadeCap > 75) {
            evadeCap = 75;
        }
        if ((evadeCap = evadeCap + this.getUnlockBonus((byte) 4)) > 80) {
            evadeCap = 80;
        }
        if (this.evadeBoosted) {
            evadeCap += this.partyManager.getBoost((byte) 2);
        }
        if (evadeCap > 85) {
            evadeCap = 85;
        }
        // Writes caps[0] and caps[3]; caps[0] is also what getMaxHitChance returns. Class 1 with
        // d1 of 50 and no bonuses gives 10 + 5 = 15.
        this.setCap((byte) 0, evadeCap, false);
        this.setCap((byte) 0, evadeCap, true);
    }

    /**
     * The hero takes a hit from target; dmg is the incoming damage and loc the recoil direction.
     * Returns false when dying or dead or when the hit is dodged.
     */
    final boolean attackTarget(Actor target, int dmg, byte loc) {
        if (this.state != 7 && this.state != 6) {
            if (target instanceof Enemy) {
                Hud.showEnemy((Enemy) target, true);
            }
            if (Game.heroClass == 2) {
                // counterPower / 10 is integer division: power 25 multiplies by 2 and power 5 by
                // 0, which the check then raises to 5.
                if (this.counterPower > 1) {
                    this.addEffect(new IconEffect((byte) 19));
                    if ((dmg *= this.counterPower / 10) <= 0) {
                        dmg = 5;
                    }
                }
                // While guarded, class 2 strikes back with its scaled off-hand attack power before
                // its own dodge roll.
                if (this.guarded) {
                    int counterDmg = this.computeHit((byte) 7, this.getAttackPower(true), false);
                    this.addEffect(new IconEffect((byte) 18));
                    target.applyHit(this, counterDmg, (byte) 0, (byte) 3);
                }
                // A roll of 1 to 100 above 100 - dodge succeeds: a dodge of 16 wins on 85 to 100.
                if (this.dodgeChance > 0 && rpg.random.between(1, 100) > 100 - this.dodgeChance) {
                    this.addEffect(new PopupEffect((byte) -3));
                    return false;
                }
            }
            // Scales by 1.0, 1.1 or 1.2, then subtracts defense: 100 at 1.1 against defense 40
            // gives 70; 0 or less becomes 5.
            int variance = rpg.random.between(0, 2) + 10;
            dmg = dmg * variance / 10 - this.getDefenseValue();
            if (dmg <= 0) {
                dmg = 5;
            }
            // Critical chance is the attacker's bonus 1 / 8 plus its level minus the hero's,
            // lowered by skill 14: bonus 40 and level 12 against 10 give 7, so rolls 1 to 6 are
            // critical, and a critical adds half.
            int targetDefense = target.getBonus((byte) 1);
            int targetEvade = targetDefense / 8 + target.getLevel();
            targetEvade -= this.level;
            if (this.skillUnlocked[14]) {
                targetEvade -= this.skillValue((byte) 14, 1);
            }
            int chance = rpg.random.between(1, 99);
            boolean critical = chance < targetEvade;
            if (critical) {
                dmg += dmg / 2;
            }
            // Absorption soaks damage and keeps any leftover: 30 against 20 leaves 10 in
            // armorBonus and 0 damage.
            if (this.armorBonus > 0) {
                dmg -= this.armorBonus;
                this.armorBonus = 0;
                if (dmg <= 0) {
                    this.armorBonus = -dmg;
                    dmg = 0;
                }
            }
            // The final value is a third, never below 1, so even a fully absorbed hit costs 1 HP.
            dmg /= 3;
            if (dmg <= 0) {
                dmg = 1;
            }
            this.lastDamage = dmg;
            this.takeDamage(-dmg);
            this.gainSpecial();
            PopupEffect dmgNum = new PopupEffect((byte) -4, (byte) -1, dmg);
            this.addEffect(dmgNum);
            FlashEffect hitEff = new FlashEffect(critical ? (byte) 3 : (byte) 4);
            this.addEffect(hitEff);
            // draw offsets the sprite for one frame in direction loc.
            this.recoilFrames = 1;
            this.recoilDir = loc;
            return true;
        }
        return false;
    }

    /**
     * Direct damage: no defense, dodge or absorption applies.
     */
    protected final void applyHit(Actor attacker, int dmg, byte dirIdx, byte locIdx) {
        this.takeDamage(-dmg);
        PopupEffect dmgNum = new PopupEffect((byte) -4, (byte) -1, dmg);
        this.addEffect(dmgNum);
        FlashEffect hitEff = new FlashEffect((byte) 2);
        this.addEffect(hitEff);
    }

    public final void addStatBonus(byte stat) {
        this.statBonus[stat]++;
    }

    public final int getBonus(byte statIdx) {
        return this.derivedStats[statIdx];
    }

    /**
     * Writes the raw value with no clamp and no HUD flag.
     */
    public final void setStat(byte stat, int value) {
        this.currentStats[stat] = value;
    }

    public final int getCurrentStat(byte stat) {
        return this.currentStats[stat];
    }

    public final int getSpecial() {
        return this.currentStats[3];
    }

    public final int getMaxStat(byte stat) {
        return this.maxStats[stat];
    }

    public final int getStatCap(byte idx) {
        return this.caps[idx];
    }

    /**
     * Main-hand caps live at 0 to 2, off-hand copies at 3 to 5.
     */
    private final void setCap(byte idx, int value, boolean alt) {
        byte off = (byte) (alt ? 3 : 0);
        this.caps[idx + off] = (byte) value;
    }

    public final int getMaxHitChance() {
        return this.caps[0];
    }

    /**
     * caps[5] or caps[2] plus the level difference, capped at 90: 40 at level 10 against level 12
     * gives 38.
     */
    public final int getHitChance(byte targetLevel, boolean flag) {
        byte base = flag ? this.caps[5] : this.caps[2];
        int chance;
        if ((chance = base + (this.level - targetLevel)) > 90) {
            return 90;
        }
        return chance;
    }

    /**
     * Skill 6 adds its scaled value to dmg.
     */
    public final int applyCritBonus(int dmg) {
        if (this.skillUnlocked[6]) {
            return dmg + this.skillValue((byte) 6, dmg);
        }
        return dmg;
    }

    /**
     * slowed gives four fifths, rounded down.
     */
    public final int getDefenseValue() {
        if (this.slowed) {
            return this.defense * 4 / 5;
        }
        return this.defense;
    }

    /**
     * Only an actor found at slot is asked to interact.
     */
    public final void talkTo(byte slot) {
        Actor target;
        if ((target = this.enemyAt(slot)) != null) {
            target.interact(slot);
        }
    }

    /**
     * Copies equipment that has a slot from the gear inventory into the slot array, stopping after
     * 7 items; slots not mentioned keep what they had.
     */
    final void loadEquipment() {
        Inventory inv = Game.gear();
        byte idx = (byte) 0;
        int size = inv.size();
        for (byte i = 0; i < size; i++) {
            Item item;
            if ((item = (inv.get(i))) instanceof Equipment && ((Equipment) item).slot >= 0) {
                this.equipment[((Equipment) item).slot] = (Equipment) item;
                if (++idx == 7) {
                    return;
                }
            }
        }
    }

    /**
     * Null slots add nothing.
     */
    private int sumBonus(byte statIdx) {
        Equipment[] eq = this.equipment;
        int sum = 0;
        for (byte i = 0; i < 7; i++) {
            if (eq[i] != null) {
                sum += eq[i].bonus(statIdx);
            }
        }
        return sum;
    }

    public final byte getLevel() {
        return this.level;
    }

    private int getArmor(byte slot) {
        if (this.equipment[slot] != null) {
            return this.equipment[slot].armor;
        }
        return 0;
    }

    /**
     * Negative indexes give null; others must be 0 to 6.
     */
    public final Equipment getEquipment(byte idx) {
        if (idx < 0) {
            return null;
        }
        return this.equipment[idx];
    }

    /**
     * A null item is ignored; the slot's current item is unequipped first, so its slot field goes
     * back to -1.
     */
    public final void equipAt(byte slot, Equipment item) {
        if (item != null) {
            this.unequipAt(slot);
            this.equipment[slot] = item;
            item.slot = slot;
        }
    }

    public final void unequipAt(byte idx) {
        Equipment item;
        if ((item = this.getEquipment(idx)) != null) {
            this.unequipItem(item);
        }
    }

    /**
     * slot -1 means not equipped, so such an item is ignored.
     */
    public final void unequipItem(Equipment item) {
        if (item != null && item.slot >= 0) {
            this.equipment[item.slot] = null;
            item.slot = -1;
        }
    }

    /**
     * Chance is caps[1] plus the level difference minus a fifth of the attacker's bonus 1; perk 4
     * raises it by 5 percent, 40 to 42. The roll takes the low 8 bits of rng.nextInt(), 0 to 255,
     * modulo 100.
     */
    public final boolean rollDodge(Actor attacker) {
        byte base = this.caps[1];
        int chance = base + this.level - attacker.getLevel() - attacker.getBonus((byte) 1) / 5;
        if (this.perks[4]) {
            chance += chance * 5 / 100;
        }
        if ((Actor.rng.nextInt() & 0xFF) % 100 < chance) {
            return true;
        }
        return false;
    }

    /**
     * Base 1 turns skillValue into (c0 + c1 * points) / c2, a flat amount.
     */
    private int getUnlockBonus(byte idx) {
        if (this.skillUnlocked[idx]) {
            return this.skillValue(idx, 1);
        }
        return 0;
    }

    /**
     * Skills that are not equipped give 0.
     */
    private int getSkillBonus(byte idx, int base) {
        if (this.skillUnlocked[idx]) {
            return this.skillValue(idx, base);
        }
        return 0;
    }

    private int skillValue(byte idx, int base) {
        // Growth table holds three coefficients per skill: base, per-point gain, divisor.
        int offset = idx * 3;
        // Points come from passivePoints, which is -1 for an entry never opened, plus companion
        // bonus 5. Example: coefficients 10, 2, 100 with 3 points and base 50 gives
        // 50*(10+6)/100 = 8, truncated.
        int usage = this.passivePoints[idx] + this.partyManager.getBonus((byte) 5);
        return base * (this.growthTable[offset] + this.growthTable[offset + 1] * usage) / this.growthTable[offset + 2];
    }

    public final byte getPassivePoints(byte idx) {
        return this.passivePoints[idx];
    }

    /**
     * Removes skillIdx from any other slot (its flag is set again below), unequips the slot's old
     * skill, then marks skillIdx active; skill 1 also refreshes the skill bar. Moving skill 5 from
     * slot 2 to slot 0 empties slot 2 and clears slot 0's previous skill.
     */
    public final void equipSlot(int slot, byte skillIdx) {
        for (int i = 0; i < 4; i++) {
            if (this.equipped[i] == skillIdx) {
                this.equipped[i] = -1;
            }
        }
        this.unequipSlot(slot);
        this.equipped[slot] = skillIdx;
        this.skillUnlocked[skillIdx] = true;
        if (skillIdx == 1) {
            Game.refreshSkillBar();
        }
    }

    /**
     * Clears the skill's active flag before emptying the slot.
     */
    public final void unequipSlot(int idx) {
        byte id;
        if ((id = this.equipped[idx]) >= 0) {
            this.skillUnlocked[id] = false;
        }
        this.equipped[idx] = (byte) -1;
    }

    /**
     * Four empty slots; used by create and absorbSkillLevels.
     */
    private void initEquipment() {
        this.equipped = new byte[4];
        for (int i = 0; i < 4; i++) {
            this.equipped[i] = -1;
        }
    }

    public final boolean isSkillUnlocked(byte idx) {
        return this.skillUnlocked[idx];
    }

    /**
     * Active flags come only from equipped, so equipped must already exist.
     */
    private void initSkills() {
        this.skillUnlocked = new boolean[20];
        for (int i = 0; i < 20; i++) {
            this.skillUnlocked[i] = false;
        }
        for (int i = 0; i < 4; i++) {
            if (this.equipped[i] >= 0) {
                this.skillUnlocked[this.equipped[i]] = true;
            }
        }
    }

    /**
     * Status 20 lasts 100; its end clears guarded.
     */
    public final void enterGuard() {
        this.addTimedEffect((byte) 20, 100);
        this.guarded = true;
    }

    /**
     * Status 21 lasts 80; its end sets counterPower back to -1.
     */
    public final void startCounter(byte id, byte power) {
        this.addTimedEffect((byte) 21, 80);
        this.counterPower = power;
    }

    /**
     * Adds a StatusEffect only when canAddEffect allows the type.
     */
    private void addStatus(byte type, int power) {
        if (this.canAddEffect(type)) {
            this.effects.addElement(new StatusEffect(type, (byte) 10, -1));
        }
    }

    /**
     * Status 6 bleeds every tenth tick in phase 3 and ends itself once the hero is dying or dead;
     * 37 and 38 end when cooldown runs out, 41 and 42 when armorBonus does.
     */
    protected final void onStatusTick(Effect effect) {
        switch (effect.type) {
            case 6:
                if (effect.ticks % 10 == 0) {
                    if (this.state == 7 || this.state == 6) {
                        effect.done = true;
                        return;
                    }
                    if (Game.phase == 3) {
                        this.takeDamage(-this.bleedAmount);
                    }
                }
                break;
            case 37:
            case 38:
                if (this.cooldown <= 0) {
                    effect.done = true;
                    return;
                }
                break;
            case 41:
            case 42:
                if (this.armorBonus <= 0) {
                    effect.done = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 31 and 33 chain into 32 and 34 with the companion duration and switch the guard or evade
     * boost on; ending 32 or 34 switches it off and rebuilds those caps. Ending a slow drops
     * slowLevel to 1 when it was above.
     */
    protected final void onStatusEnd(Effect effect) {
        switch (effect.type) {
            case 6:
                this.bleedAmount = 0;
                break;
            case 7:
                this.slowed = false;
                if (this.slowLevel <= 1) {
                    break;
                }
                this.slowLevel = (byte) 1;
                return;
            case 20:
                this.guarded = false;
                return;
            case 21:
                this.counterPower = (byte) -1;
                return;
            case 31:
                this.addLinkedEffect((byte) 32, (byte) 1, this.partyManager.getDuration((byte) 1));
                this.guardBoosted = true;
                return;
            case 32:
                this.guardBoosted = false;
                this.recalcGuard();
                return;
            case 33:
                this.addLinkedEffect((byte) 34, (byte) 2, this.partyManager.getDuration((byte) 2));
                this.evadeBoosted = true;
                return;
            case 34:
                this.evadeBoosted = false;
                this.recalcEvade();
                return;
            case 44:
                this.silenced = false;
                return;
            default:
                break;
        }
    }

    /**
     * Walks backward so removing an element does not skip the next; onStatusEnd runs for each
     * match.
     */
    private boolean removeStatus(byte type) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            Effect effect;
            if ((effect = ((Effect) this.effects.elementAt(i))).type == type) {
                this.onStatusEnd(effect);
                this.effects.removeElementAt(i);
            }
        }
        return false;
    }

    /**
     * Dying or dead heroes cannot use items; a positive Game.timers[4] reports success without
     * taking an item.
     */
    public final boolean useItem(boolean canUse) {
        if (this.state == 7 || this.state == 6) {
            return false;
        }
        if (Game.timers[4] > 0) {
            return true;
        }
        Item item;
        if ((item = Game.takeSelectedItem(canUse)) == null) {
            return false;
        }
        // Only category 20 items act here; each known kind removes one from the inventory after
        // use, while unknown kinds return before removal.
        if (item.category == 20) {
            switch (item.kind) {
                case 2:
                    this.takeDamage(100);
                    break;
                // Kind 7 falls through into kind 3: 1000 HP and 80 energy.
                case 7:
                    this.takeDamage(1000);
                case 3:
                    this.adjustStat((byte) 1, 80);
                    break;
                case 4:
                    this.removeStatus((byte) 7);
                    break;
                case 5:
                    this.removeStatus((byte) 6);
                    break;
                case 6:
                    this.takeDamage(600);
                    break;
                case 8:
                    this.adjustStat((byte) 1, 300);
                    break;
                default:
                    return true;
            }
            Inventory inv;
            int idx = (inv = Game.inventory(item.category)).indexOf(item);
            inv.remove(idx, 1);
            Game.onInventoryChanged();
        }
        return true;
    }

    /**
     * Starts with five category 20 kind 2 items, armor in slot 4, the class's weapon in slot 3
     * and, for classes 1 to 3, an off-hand item in slot 5; class 2 gets weapon type 2 and off-hand
     * type 7.
     */
    public final void initStarterItems() {
        byte cls = Game.heroClass;
        Game.inventory((byte) 20).add(Item.create((byte) 20, (byte) 2), 5);
        Game.setFlag(true, (byte) 2);
        byte type = Game.useAltStarter() ? (byte) 13 : (byte) 12;
        Equipment armor = (Equipment) Item.create(type, (byte) 0);
        Game.gear().add(armor, 1);
        this.equipAt((byte) 4, armor);
        byte weaponTypes[] = new byte[]{1, 4, 2, 5, 6, 4};
        Equipment weapon = (Equipment) Item.create(weaponTypes[cls], (byte) 0);
        Game.gear().add(weapon, 1);
        this.equipAt((byte) 3, weapon);
        byte offhandTypes[] = new byte[]{-1, 4, 7, 5, -1, -1};
        byte offhandType = offhandTypes[cls];
        if (offhandType >= 0) {
            Equipment offhand = (Equipment) Item.create(offhandType, (byte) 0);
            Game.gear().add(offhand, 1);
            this.equipAt((byte) 5, offhand);
        }
        // Re-places gear items by their slot fields.
        this.loadEquipment();
    }

    /**
     * Facing 1 or 2 uses the map's side handler, every other facing its front handler.
     */
    public final void equipGear(int idx) {
        byte dir;
        if ((dir = this.facing) != 1 && dir != 2) {
            Game.map.useFront(idx, dir);
        } else {
            Game.map.useSide(idx, dir);
        }
    }

    /**
     * A running buff picks 8 and 9 over 0 and 2; nextStance is what draw shows while walking.
     */
    public final void chooseStance() {
        if (GameMap.fullStance && this.useNormalStance) {
            this.stance = this.buffTurns > 0 ? (byte) 8 : (byte) 0;
            this.nextStance = this.buffTurns > 0 ? (byte) 9 : (byte) 2;
        } else {
            this.stance = (byte) 1;
            this.nextStance = (byte) 3;
        }
    }

    /**
     * Perk 6 adds half: 20 turns become 30. Debuff effects are removed but debuffTurns keeps its
     * value, so endBuff can restore them.
     */
    public final void startBuff(int amount) {
        this.buffTurns = amount;
        if (this.perks[6]) {
            this.buffTurns += amount * 50 / 100;
        }
        this.doubleSpeed();
        this.stance = (byte) 8;
        this.nextStance = (byte) 9;
        this.refreshMaxSlots();
        rpg.assets.heroSprite.setGlow(true);
        this.endDebuffs();
        this.addEffect(new FlashEffect((byte) 9));
    }

    /**
     * updateFlags reads buffTurns, already -1, so speed drops back.
     */
    private void endBuff() {
        this.buffTurns = -1;
        this.updateFlags();
        this.stance = GameMap.fullStance ? (byte) 0 : (byte) 1;
        this.nextStance = GameMap.fullStance ? (byte) 2 : (byte) 3;
        this.refreshMaxSlots();
        rpg.assets.heroSprite.setGlow(false);
        if (this.debuffTurns > 0) {
            this.startDebuffs();
            rpg.assets.heroSprite.setGlow(true);
        } else {
            this.addEffect(new FlashEffect((byte) 10));
        }
    }

    /**
     * Dismisses companions and, unless buffed, starts the debuff effects and glow; debuffTurns is
     * left unchanged.
     */
    public final void onBattleEnd() {
        this.partyManager.dismiss();
        if (this.buffTurns > 0) {
            return;
        }
        this.startDebuffs();
        rpg.assets.heroSprite.setGlow(true);
    }

    /**
     * The glow stays while a buff is running.
     */
    private void endDebuff() {
        this.endDebuffs();
        if (this.buffTurns > 0) {
            return;
        }
        rpg.assets.heroSprite.setGlow(false);
    }

    /**
     * Only ever raises the count.
     */
    public final void setDebuffTurns(int amount) {
        if (this.debuffTurns < amount) {
            this.debuffTurns = amount;
        }
    }

    private void startDebuffs() {
        this.setAura((byte) 9);
        this.addStatus((byte) 45, -1);
        this.addStatus((byte) 46, -1);
    }

    private void endDebuffs() {
        this.setAura((byte) 10);
        this.removeStatus((byte) 45);
        this.removeStatus((byte) 46);
    }

    /**
     * Layout: byte level, short attribute points, short skill points, 4 int current stats, 4 short
     * statBonus, 48 skillLevels, 20 passivePoints, 4 equipped, which is 101 bytes. deserialize must
     * read in the same order. Returns null if writing fails.
     */
    public final byte[] serialize() {
        ByteArrayOutputStream bin = null;
        DataOutputStream dout = null;
        byte[] data = null;
        try {
            bin = new ByteArrayOutputStream();
            dout = new DataOutputStream(bin);
            dout.writeByte(this.level);
            dout.writeShort(this.attributePoints);
            dout.writeShort(this.skillPoints);
            for (int i = 0; i < 4; i++) {
                dout.writeInt(this.currentStats[i]);
            }
            for (int i = 0; i < 4; i++) {
                dout.writeShort(this.statBonus[i]);
            }
            // Arrays are written raw, one byte per entry, so the -1 and -2 markers survive.
            dout.write(this.skillLevels);
            dout.write(this.passivePoints);
            dout.write(this.equipped);
            data = bin.toByteArray();
        } catch (IOException e) {
        } finally {
            try {
                if (dout != null) {
                    dout.close();
                }
                if (bin != null) {
                    bin.close();
                }
            } catch (IOException e) {
            }
        }
        return data;
    }

    /**
     * Reads in serialize's order into the existing arrays. An IOException from the reads is
     * swallowed and leaves the fields already read in place.
     */
    public final void deserialize(byte[] data) {
        ByteArrayInputStream bin = null;
        DataInputStream din = null;
        try {
            bin = new ByteArrayInputStream(data);
            din = new DataInputStream(bin);
            this.level = din.readByte();
            this.attributePoints = din.readShort();
            this.skillPoints = din.readShort();
            for (int i = 0; i < 4; i++) {
                this.currentStats[i] = din.readInt();
            }
            for (int i = 0; i < 4; i++) {
                this.statBonus[i] = din.readShort();
            }
            din.read(this.skillLevels);
            din.read(this.passivePoints);
            din.read(this.equipped);
            // Stat points are refunded before skill points when both upgrades are needed.
            if (Game.needsUpgrade((byte) 2)) {
                this.absorbStatBonus();
            }
            if (Game.needsUpgrade((byte) 1)) {
                this.absorbSkillLevels();
            }
        } catch (IOException e) {
        } finally {
            try {
                if (din != null) {
                    din.close();
                }
                if (bin != null) {
                    bin.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Refunds every positive statBonus into unspent points: 3, 0, 2, 0 adds 5.
     */
    public final void absorbStatBonus() {
        int total = 0;
        for (int i = 0; i < 4; i++) {
            if (this.statBonus[i] > 0) {
                total += this.statBonus[i];
                this.statBonus[i] = 0;
            }
        }
        this.attributePoints = (short) (this.attributePoints + total);
    }

    /**
     * Refunds positive skill levels and passive points into skillPoints; negative markers stay, so
     * closed entries remain closed.
     */
    public final void absorbSkillLevels() {
        int total = 0;
        for (int i = 0; i < 48; i++) {
            if (this.skillLevels[i] > 0) {
                total += this.skillLevels[i];
                this.skillLevels[i] = 0;
            }
        }
        for (int i = 0; i < 20; i++) {
            if (this.passivePoints[i] > 0) {
                total += this.passivePoints[i];
                this.passivePoints[i] = 0;
            }
        }
        this.skillPoints = (short) (this.skillPoints + total);
        // 36 is the twelve base entries at level 3 each, which resetBaseSkillLevels hands back
        // below at no cost.
        this.skillPoints = (short) (this.skillPoints - 36);
        this.resetBaseSkillLevels();
        for (byte i = 0; i < 2; i++) {
            Game.resetHotkey(i, true);
        }
        // Equipped skills are emptied as well.
        this.initEquipment();
    }

    public final Companions getPartyManager() {
        return this.partyManager;
    }

    /**
     * Shows popup -6 with effectId for 2; processState uses 6 for a disabled action and 2 for
     * missing energy.
     */
    public final void applyStatus(byte effectId) {
        this.addEffect(new PopupEffect((byte) -6, effectId, 2));
    }

    /**
     * HP and energy are zeroed, then healed to half: a maximum of 201 gives 100. After a full
     * respawn the hero is re-attached at its tile's pixel position, tile times 16.
     */
    public final void rebirth(int fromType) {
        this.currentStats[0] = 0;
        this.currentStats[1] = 0;
        this.healHp(50);
        this.healEnergy(50);
        this.onRespawn(true);
        this.detachFromMap();
        super.pixelX = (short) (this.tileX << 4);
        super.pixelY = (short) (this.tileY << 4);
        this.attachToMap();
        this.syncView();
        this.setState((byte) 1);
    }

    public final boolean isReady() {
        return this.partyManager.isReady();
    }

    /**
     * The threshold is max(10, 60 - critChance) and a roll of 0 to 99 above it succeeds:
     * critChance 20 gives 40, winning on 41 to 99.
     */
    public final boolean rollEvade() {
        int threshold = Math.max(10, 60 - this.critChance);
        int roll = rpg.random.between(0, 99);
        if (threshold < roll) {
            return true;
        }
        return false;
    }

    /**
     * With skill 11 active, a roll of 1 to 99 above 100 - chance fails: chance 10 fails on 91 to
     * 99.
     */
    public final boolean canAct() {
        if (this.skillUnlocked[11]) {
            int chance = this.skillValue((byte) 11, 1);
            int roll = rpg.random.between(1, 99);
            if (roll > 100 - chance) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skill 7 replaces dmg with its scaled value.
     */
    public final int modifyHit(int dmg) {
        if (this.skillUnlocked[7]) {
            dmg = this.skillValue((byte) 7, dmg);
        }
        return dmg;
    }

    /**
     * HP comes from silenced absorption, perk 1 (10 percent) and skill 17; energy from skill 16
     * and perk 3 (5 percent). A reward of 200 with perks 1 and 3 gives 20 HP and 10 energy;
     * special grows every call.
     */
    public final void gainRewards(int amount) {
        int hpGain = 0;
        int energyGain = 0;
        if (this.silenced && amount > 0) {
            hpGain = this.partyManager.absorb(amount);
        }
        if (this.perks[1] && amount > 0) {
            hpGain += amount * 10 / 100;
        }
        if (this.skillUnlocked[16]) {
            energyGain = this.skillValue((byte) 16, 1);
        }
        if (this.skillUnlocked[17]) {
            hpGain += this.skillValue((byte) 17, 1);
        }
        if (this.perks[3] && amount > 0) {
            energyGain += amount * 5 / 100;
        }
        if (hpGain > 0) {
            this.takeDamage(hpGain);
        }
        if (energyGain > 0) {
            this.adjustStat((byte) 1, energyGain);
        }
        this.gainSpecial();
    }

    /**
     * 25 percent chance of adding skill 12's flat value.
     */
    public final byte rollBonus() {
        byte bonus = (byte) 0;
        if (this.skillUnlocked[12] && rpg.random.between(0, 99) < 25) {
            bonus = (byte) (bonus + this.skillValue((byte) 12, 1));
        }
        return bonus;
    }

    /**
     * Skill 18 replaces dmg with its scaled value.
     */
    public final int applyMagicBonus(int dmg) {
        if (this.skillUnlocked[18]) {
            return this.skillValue((byte) 18, dmg);
        }
        return dmg;
    }

    /**
     * penalty divides maximum HP, so it must not be 0: 300 over 20 bleeds 15 on every tenth tick
     * of status 6.
     */
    public final void startBleed(int bleed, int penalty) {
        if (this.state == 7 || this.state == 6) {
            return;
        }
        if (this.blockedByCounter()) {
            return;
        }
        this.bleedAmount = this.maxStats[0] / penalty;
        this.startStatus((byte) 6, bleed);
    }

    /**
     * Ignored while dying or dead, with perk 5, when a counter blocks it, or when already slowed.
     */
    public final void startSlow(int penalty) {
        if (this.state == 7 || this.state == 6) {
            return;
        }
        if (this.perks[5]) {
            return;
        }
        if (this.blockedByCounter()) {
            return;
        }
        if (this.slowed) {
            return;
        }
        this.slowed = true;
        this.startStatus((byte) 7, penalty);
        this.applySlow(penalty);
    }

    /**
     * A class 2 hero with counterPower above 1 shrugs off the status and shows icon 19.
     */
    private boolean blockedByCounter() {
        if (Game.heroClass == 2 && this.counterPower > 1) {
            this.addEffect(new IconEffect((byte) 19));
            return true;
        }
        return false;
    }

    /**
     * 4 becomes 8 and 8 becomes 16; 16 stays.
     */
    private void doubleSpeed() {
        if (super.speed <= 8) {
            super.speed = (byte) (super.speed << 1);
        }
    }

    /**
     * Speed is 4 when slowLevel is above 1, 16 with perk 2 or more than one buff turn left,
     * otherwise 8.
     */
    private void updateFlags() {
        if (this.slowLevel > 1) {
            super.speed = (byte) 4;
        } else if (!this.perks[2] && this.buffTurns <= 1) {
            super.speed = (byte) 8;
        } else {
            super.speed = (byte) 16;
        }
    }

    /**
     * Needs three or more equipped pieces of the set.
     */
    private boolean hasSetBonus(int setId) {
        int count = 0;
        for (byte i = 0; i < 7; i++) {
            Equipment item;
            if ((item = this.getEquipment(i)) != null && item.setId == setId) {
                count++;
            }
        }
        if (count > 2) {
            return true;
        }
        return false;
    }

    /**
     * Perk uses: 0 adds 4 to base attributes, 1 heals 10 percent of rewards, 2 gives speed 16, 3
     * restores 5 percent of rewards as energy, 4 adds 5 percent to rollDodge, 5 blocks slows, 6
     * lengthens buffs by half. Sets 3 to 5 grant several at once.
     */
    private void unlockPerk(int setId) {
        switch (setId) {
            case 0:
                this.perks[0] = true;
                break;
            case 1:
                this.perks[1] = true;
                break;
            case 2:
                this.perks[2] = true;
                break;
            case 3:
                this.perks[1] = true;
                this.perks[3] = true;
                this.perks[4] = true;
                break;
            case 4:
                this.perks[1] = true;
                this.perks[4] = true;
                this.perks[5] = true;
                break;
            case 5:
                this.perks[4] = true;
                this.perks[6] = true;
                break;
            default:
                break;
        }
    }

    /**
     * State 99 plays specialAnimation and takes its length from that animation.
     */
    public final void queueSpecial(byte action) {
        this.specialAnimation = action;
        this.setState((byte) 99);
    }

    /**
     * Classes 0 to 3 open six skills per block and own four passive entries; 4 and 5 open two and
     * own two.
     */
    public static boolean isBaseClass(byte type) {
        if (type < 4) {
            return true;
        }
        return false;
    }

    /**
     * A slow level of 0 ends only once the hero is neither moving nor sliding; speed is then
     * recomputed.
     */
    protected final void checkCooldown() {
        if (super.slowLevel == 0 && !super.moving && !super.sliding) {
            super.slowLevel = -1;
            this.updateFlags();
        }
    }

    /**
     * An action pending or in progress ends at slot 0 with no move delay and inactive companions
     * before Game.finishTurn.
     */
    public final void endTurn() {
        if (Game.isActionPending() || this.state == 3) {
            this.startAction(0);
            this.moveDelay = (byte) 0;
            this.partyManager.setActive(false);
        }
        Game.finishTurn();
    }
}
