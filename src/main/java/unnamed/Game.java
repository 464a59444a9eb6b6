package unnamed;

import rpg.ScreenState;

/**
 * The game: its start, the play screen, and what the hero and the screens share. In play the
 * arrows walk, fire acts, 1 and 3 are the hotkeys, 7 drinks a potion and 0 talks to what stands
 * in front.
 */
public final class Game extends ScreenState
{
    private static Game instance = null;

    /** The mode the game screen starts in: 8 the start. */
    public static byte nextMode = 8;
    public static boolean musicEnabled = false;
    public static boolean effectsEnabled = false;
    public static boolean musicPaused = false;
    public static byte heroClass = 0;

    /** 3 playing, 5 game over. */
    public static byte phase = 0;

    static GameMap map = null;
    static Hero hero = null;

    /** Counted down each tick in play: 0 and 1 the hotkeys' rest, 4 against a second item use. */
    static int[] timers = {-1, -1, -1, -1, -1};

    /** The pending hero command: 1 stand, 2 use an item, 3 act, 9 and 10 those states. */
    static byte command = 0;

    static boolean levelUpShown = false;
    public static boolean messagePending = false;
    public static byte[] message = null;

    /** Action codes on hotkeys 1 and 3: a class action 4 to 9, or a companion call 100 + i. */
    static byte[] hotkeys = {-1, -1};

    /** Kinds of item the hero has come to know. */
    static boolean[] flags = new boolean[9];

    private static Inventory items = new Inventory();
    private static Inventory gearItems = new Inventory();

    /** Version of the record the hero was read from. */
    private static byte recordVersion = Settings.version;

    /** Kind of item that the next use takes. */
    private static byte selectedKind = 0;

    public static void main(String[] args)
    {
        rpg.canvas.open();
        SplashScreen splash = SplashScreen.getInstance();
        ScreenState.switchTo(splash);
        splash.start((byte) 0);
    }

    public static Game getInstance()
    {
        if (instance == null)
        {
            instance = new Game();
        }
        return instance;
    }

    /**
     * Empty inventories, timers and hotkeys, for a new hero.
     */
    public void initialize()
    {
        items = new Inventory();
        gearItems = new Inventory();
        for (int i = 0; i < timers.length; i++)
        {
            timers[i] = -1;
        }
        hotkeys[0] = -1;
        hotkeys[1] = -1;
    }

    /**
     * The current screen is run and drawn again.
     */
    public void refresh()
    {
        if (current != null)
        {
            current.setActive(true);
        }
    }

    public static void flushGraphics()
    {
        rpg.canvas.flush();
    }

    /**
     * The splash leaves and is released; the game becomes the screen.
     */
    void proceed()
    {
        SplashScreen.releaseInstance();
        switchTo(this);
    }

    protected void onEnter()
    {
        phase = nextState;
        setMode(nextMode);
    }

    /**
     * The game is left when the window closes: a hero in play and alive ends its turn and its
     * record is written.
     */
    protected void onLeave()
    {
        if (hero != null && phase == 3 && hero.getCurrentStat((byte) 0) > 0)
        {
            hero.endTurn();
            Settings.save();
        }
    }

    /**
     * 8 the start: the saved hero if there is one, else the class choice. 9 the map again with
     * the same hero: a dead one (state 7) is revived, one that took the exit comes as it is.
     */
    static void setMode(byte mode)
    {
        Screens.get().clear();
        if (mode == 8)
        {
            hero = null;
            byte[] record = Settings.load();
            if (record == null)
            {
                Screens.get().show((byte) 1);
                return;
            }
            byte[] data = new byte[record.length - 2];
            System.arraycopy(record, 2, data, 0, data.length);
            getInstance().newHero(record[1]);
            recordVersion = record[0];
            hero.deserialize(data);
            recordVersion = Settings.version;
            hero.refreshStats(false);
        }
        else if (mode == 9)
        {
            enterMap();
            if (hero.state == 7)
            {
                hero.rebirth(0);
            }
            hero.endTurn();
        }
    }

    /**
     * A new hero of a class, with its starter items, on the map.
     */
    void newHero(byte cls)
    {
        Screens.get().clear();
        heroClass = cls;
        initialize();
        hero = Hero.create(cls);
        rpg.assets.reload();
        hero.refreshStats(true);
        hero.initStarterItems();
        enterMap();
    }

    private static void enterMap()
    {
        map = new GameMap("/map.txt");
        hero.tileX = map.startX;
        hero.tileY = map.startY;
        hero.face((byte) 0);
        hero.stopMoving();
        hero.attachToMap();
        hero.syncView();
        Hud.showEnemy(null, false);
        Hud.statsChanged = true;
        for (int i = 0; i < 4; i++)
        {
            Hud.barChanged[i] = true;
        }
        phase = 3;
    }

    static void setCommand(byte c, byte arg)
    {
        command = c;
    }

    static boolean isActionPending()
    {
        return command != 0;
    }

    /**
     * Runs a hero command now: 2 uses an item of kind arg, 3 starts the queued action, any other
     * becomes the hero's state.
     */
    static void runCommand(byte c, byte arg)
    {
        switch (c)
        {
            case 2:
                selectedKind = arg;
                if (hero.useItem(true))
                {
                    timers[4] = 10;
                }
                break;
            default:
                hero.setState(c);
                hero.frame = -1;
                break;
        }
    }

    static void resetHotkey(byte i, boolean toDefault)
    {
        hotkeys[i] = toDefault ? (byte) (4 + (heroClass + 3 * i) % 6) : -1;
        Hud.statsChanged = true;
    }

    /**
     * An empty hotkey gets its class action back.
     */
    static void refreshSkillBar()
    {
        for (byte i = 0; i < 2; i++)
        {
            if (hotkeys[i] < 0)
            {
                resetHotkey(i, true);
            }
        }
    }

    /**
     * A hotkey whose action was used rests 40 ticks.
     */
    static void onSkillUsed(byte action, boolean used)
    {
        for (int i = 0; i < 2; i++)
        {
            if (hotkeys[i] == action)
            {
                timers[i] = used ? 40 : -1;
            }
        }
    }

    static Inventory inventory(byte category)
    {
        return category == 20 ? items : gearItems;
    }

    static Inventory gear()
    {
        return gearItems;
    }

    /**
     * The item of the selected kind, or null when there is none or it cannot be used.
     */
    static Item takeSelectedItem(boolean canUse)
    {
        for (int i = 0; canUse && i < items.size(); i++)
        {
            if (items.get(i).kind == selectedKind)
            {
                return items.get(i);
            }
        }
        return null;
    }

    static void onInventoryChanged()
    {
        Hud.statsChanged = true;
    }

    static void setFlag(boolean b, byte kind)
    {
        flags[kind] = b;
        Hud.statsChanged = true;
    }

    /**
     * The stronger starter armour, in easy mode.
     */
    static boolean useAltStarter()
    {
        return Options.easyMode;
    }

    /**
     * True for a record older than version v.
     */
    static boolean needsUpgrade(byte v)
    {
        return recordVersion < v;
    }

    /**
     * The record must be written.
     */
    static void finishTurn()
    {
        Settings.dirty = true;
    }

    /**
     * A tick of play: the overdrive's time, a pending command, the hero, the enemies; then the
     * record if it must be written. Nothing moves while a screen or the message box is open.
     */
    public void run()
    {
        if (hero != null && phase == 3 && Screens.get().current == null && !rpg.overlay.isOpen)
        {
            if (command != 0 && hero.state == 1)
            {
                byte c = command;
                setCommand((byte) 0, (byte) 0);
                runCommand(c, (byte) 0);
            }
            Hero.overdriveTimer = Math.max(0L, Hero.overdriveTimer - rpg.canvas.tickMillis);
            GameMap m = map;
            hero.update();
            Object[] list = Entity.all.toArray();
            for (int i = 0; i < list.length && map == m; i++)
            {
                if (list[i] instanceof Enemy)
                {
                    ((Enemy) list[i]).update();
                }
            }
        }
        Settings.save();
    }

    protected void render(Graphics g)
    {
        fillScreen(g, 0);
        if (hero != null)
        {
            map.draw(g);
            for (int i = 0; i < Entity.all.size(); i++)
            {
                if (Entity.all.elementAt(i) instanceof Enemy)
                {
                    ((Enemy) Entity.all.elementAt(i)).draw(8, 15);
                }
            }
            hero.draw(8, 15);
            Hud.draw(g, hero);
        }
        if (Screens.get().current != null)
        {
            Screens.get().current.paint(g);
        }
        rpg.overlay.draw(g);
        flushGraphics();
    }

    /**
     * The message box takes the key first, then a screen shown over the game, then play.
     */
    protected boolean onKey(int type, int keyCode)
    {
        if (rpg.overlay.isOpen)
        {
            rpg.overlay.close();
            return true;
        }
        if (Screens.get().current != null)
        {
            return Screens.get().current.onKey(type, keyCode);
        }
        if (hero == null || phase != 3 || type != 0)
        {
            return true;
        }
        switch (KeyMapper.getAction(keyCode))
        {
            case 1: step((byte) 3); return true;
            case 2: step((byte) 1); return true;
            case 5: step((byte) 2); return true;
            case 6: step((byte) 0); return true;
            case 8: act((byte) 0); return true;
            default: break;
        }
        switch (keyCode)
        {
            case 49: hotkey(0); break;
            case 51: hotkey(1); break;
            case 55: drink(); break;
            case 48: hero.talkTo(hero.facing); break;
            default: break;
        }
        return true;
    }

    private static void step(byte dir)
    {
        if (hero.state == 1)
        {
            hero.face(dir);
            hero.setState((byte) 2);
            hero.tryStep();
        }
    }

    /**
     * Queues an action; a standing hero starts acting, an acting one goes on with its combo.
     */
    private static void act(byte action)
    {
        if ((hero.state == 1 || hero.state == 3) && hero.queueAction(action) && hero.state == 1)
        {
            runCommand((byte) 3, (byte) 0);
        }
    }

    private static void hotkey(int i)
    {
        if (hotkeys[i] >= 0 && timers[i] <= 0)
        {
            act(hotkeys[i]);
        }
    }

    /**
     * Drinks the first potion carried, at once or when the action under way ends.
     */
    private static void drink()
    {
        if (items.size() > 0)
        {
            if (hero.state == 3)
            {
                hero.setPending(items.get(0).kind);
            }
            else if (hero.state == 1)
            {
                runCommand((byte) 2, items.get(0).kind);
            }
        }
    }
}
