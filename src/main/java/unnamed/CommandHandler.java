/*
 * Maps a key code plus a direction value to hero actions through Controller's helpers. A key acts
 * only when dir matches what that key expects; it then calls into hero, its target or its items,
 * and ends with advance or playActionSound. handleKey returns false only when canAct or
 * attackSurrounding refuses, so a refused action can be told apart from an ignored one.
 */
package unnamed;

final class CommandHandler extends Controller {
    /**
     * Indexed by key codes 0 to 3, this gives the dir that key must carry, so key 2 acts only on
     * dir 1.
     */
    private final byte[] expectedDirs = {2, 3, 1, 4};
    /**
     * Also indexed by key codes 0 to 3, this gives the first argument for canAct, so keys 2 and 3
     * share index 1.
     */
    private final byte[] actionIndex = {0, 3, 1, 1};

    CommandHandler(Hero hero) { super(hero); }

    public final boolean handleKey(byte keyCode, int dir) {
        switch (keyCode) {
            case 0: case 1:
            case 2: case 3: {
                // A wrong dir is ignored rather than refused: nothing happens and true is still
                // returned.
                boolean correct = (dir == expectedDirs[keyCode]);
                if (correct) {
                    byte capIdx = actionIndex[keyCode];
                    // canAct is checked first so that nothing advances when it refuses.
                    if (!canAct(capIdx, keyCode, -1, false, false, false)) return false;
                    advance(keyCode);
                }
                break;
            }
            case 4: {
                // Dirs 2 to 5 engage the hero, and dirs 7 and 9 print and disengage. Only dir 7
                // goes on to the effect below, and other dirs change nothing.
                if (dir >= 2 && dir <= 5) {
                    hero.setEngaged(true);
                } else if (dir == 7 || dir == 9) {
                    Console.out.print(2, dir);
                    hero.setEngaged(false);
                }
                if (dir == 7) {
                    int dmg = rollValue((byte)4, false);
                    hero.attackAll(keyCode, dmg, getTurnCost(), false, false, false);
                    advance(keyCode);
                }
                break;
            }
            case 5: {
                if (dir == 3) {
                    Enemy target = hero.getTarget();
                    if (target != null) {
                        // Damage lands only when receiveAttack returns true, but advance runs
                        // whether or not there was a target or a hit.
                        if (target.receiveAttack(hero, (byte)5, -1, false,
                                hero.facing, getTurnCost(), false, true, false))
                            target.applyDamage(calcDamage((byte)5));
                    }
                    advance((byte)5);
                }
                break;
            }
            case 6: {
                if (dir == 4) {
                    int damage = rollValue((byte)6, false);
                    hero.attackWithStance((byte)6, (byte)3, getTurnCost(), damage);
                    advance((byte)6);
                }
                break;
            }
            case 7: {
                if (dir == 4) {
                    // The result acts as a percent chance per item. With 30, each of slots 1 to 12
                    // that holds an item is hit when its roll falls below 30; the others get
                    // processIdle.
                    int chance = calcDamage((byte)7);
                    for (byte s = 1; s <= 12; ++s) {
                        Enemy enemy = hero.findEnemyInSlot(s);
                        if (enemy != null) {
                            if (rpg.random.between(0, 99) < chance) {
                                enemy.setPending(75);
                                enemy.receiveAttack(hero, (byte)7, -1, false,
                                        hero.facing, (byte)1, false, true, false);
                            } else {
                                enemy.processIdle();
                            }
                        }
                    }
                    playActionSound((byte)7);
                }
                break;
            }
            case 8: {
                if (dir == 6) {
                    int maxHp        = hero.getMaxStat((byte)0);
                    // This is a tenth of the max stat, rounded down, so a cap of 57 gives 5, which
                    // goes to rollAmount and is then paid through takeDamage negated.
                    int hpCost       = maxHp / 10;
                    int energy       = rollAmount((byte)8, hpCost, false);
                    hero.takeDamage(-hpCost);
                    hero.restoreEnergy(energy);
                    Settings.dirty = true;
                    playActionSound((byte)8);
                } else if (dir == 4) {
                    Alert.show(1);
                }
                break;
            }
            case 9: {
                if (dir == 0 || dir == 2 || dir == 4) {
                    int damage = rollValue((byte)9, false);
                    if (!hero.attackSurrounding((byte)9, damage, getTurnCost()))
                        return false;
                    advance((byte)9);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Turn cost of an action: three while the defence effect is active
     * with a zero count, otherwise one.
     */
    protected final byte getTurnCost() {
        int turns = 1;
        Effect defence = hero.getEffect((byte)3);
        if (defence != null && defence.count == 0) turns = 3;
        return (byte)turns;
    }

    /**
     * Keys 7 and 8 are always enabled; every other key waits on isReady.
     */
    public final boolean isEnabled(byte keyCode) {
        switch (keyCode) {
            case 7:
            case 8:
                return true;
            default:
                return isReady();
        }
    }

    /**
     * Only turns the key into a sound id and plays it: 4 gives 1, 5 gives 3, 6 to 8 give 0, and
     * every other key gives 8.
     */
    protected final void playActionSound(byte keyCode) {
        int soundId = 8;
        switch (keyCode) {
            case 4: soundId = 1; break;
            case 5: soundId = 3; break;
            case 6:
            case 7:
            case 8: soundId = 0; break;
        }
        Sound.play((byte)soundId);
    }

    /**
     * Keys 6 to 9 don't block; every other key code, unknown ones included, does.
     */
    public final boolean isBlocking(byte keyCode) {
        switch (keyCode) {
            case 6:
            case 7:
            case 8:
            case 9:
                return false;
            default:
                return true;
        }
    }
}
