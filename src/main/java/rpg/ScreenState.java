package rpg;

import unnamed.Graphics;

/**
 * A screen of the game. The loop runs and draws the current screen every tick while it is active,
 * and the keys go to its onKey.
 */
public abstract class ScreenState implements Runnable
{
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    public static final int centerX = screenWidth / 2;
    public static final int centerY = screenHeight / 2;

    /** Graphics of the back buffer that the screens draw on. */
    public static Graphics currentGraphics = canvas.painter;

    /** The current screen: the one the loop runs and the keys go to. */
    public static ScreenState current = null;

    /** The Game.phase taken when the game screen comes after this one. */
    protected static byte nextState = 3;

    /** Load steps done so far; SplashScreen.run has six. */
    private static int loadStep = 0;

    /** What run() does next; -1 is nothing. */
    protected int action = -1;

    /** An inactive screen is neither run nor drawn by the loop. */
    private boolean active = true;

    protected abstract void onEnter();

    protected abstract void onLeave();

    protected abstract boolean onKey(int type, int keyCode);

    protected abstract void render(Graphics g);

    public final void setActive(boolean b)
    {
        active = b;
    }

    /**
     * Makes a screen current: the old one leaves, the new one enters. null leaves no screen.
     */
    public static synchronized void switchTo(ScreenState next)
    {
        if (current != null)
        {
            current.onLeave();
        }
        current = next;
        if (next != null)
        {
            next.onEnter();
        }
    }

    /**
     * One tick of the loop: the current screen is run and drawn if it is active.
     */
    static synchronized void tick()
    {
        ScreenState s = current;
        if (s != null && s.active)
        {
            s.run();
            s.render(currentGraphics);
        }
    }

    /**
     * Hands a pressed key (type 0) to the current screen.
     */
    static synchronized void keyPressed(int keyCode)
    {
        if (current != null)
        {
            current.onKey(0, keyCode);
        }
    }

    protected final void fillScreen(Graphics g, int rgb)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    protected final void drawBackground(Graphics g)
    {
        fillScreen(g, 0x00000000);
    }

    /**
     * Draws the loading bar at the bottom of the screen, one sixth for each load step done.
     */
    protected final void drawLoading(Graphics g)
    {
        int w = screenWidth - 40;
        int y = screenHeight - 30;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x00362E23);
        g.fillRect(20, y, w, 10);
        g.setColor(0x00EFEAD0);
        g.fillRect(20, y, w * loadStep / 6, 10);
        g.drawRect(20, y, w - 1, 9);
    }

    /**
     * Counts a load step done and shows it: the loading thread draws the screen and its bar
     * itself, while the loop leaves the inactive screen alone.
     */
    protected final void advanceLoading()
    {
        loadStep++;
        render(currentGraphics);
        drawLoading(currentGraphics);
        canvas.flush();
    }
}
