/*
 * Tests that the splash screen's loading thread finishes, that 51 rendered frames take it from
 * state 1 to state 4, and how later key presses move it on. Every case goes through toQuestion,
 * which resets the game, starts a splash and renders those frames. After that, each case sends key
 * codes and checks the splash state, the Game and SoundPlayer statics, and which screen is
 * current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;

import rpg.Messages;
import rpg.ScreenState;

public class SplashScreenTest
{
    /**
     * Reads the private byte field named state by reflection and widens it to int, so tests can
     * compare it with int literals.
     */
    private static int state(SplashScreen s) throws Exception
    {
        Field f = SplashScreen.class.getDeclaredField("state");
        f.setAccessible(true);
        return f.getByte(s);
    }

    /**
     * Starts a splash, waits for its loading thread to end (however long a busy machine makes
     * it), and lets the logo fade in (51 frames).
     */
    private static SplashScreen toQuestion() throws Exception
    {
        Play.fresh();
        SplashScreen s = SplashScreen.getInstance();
        ScreenState.switchTo(s);
        // Takes a snapshot of the threads before start, so only threads created by start are
        // joined below.
        Set before = Thread.getAllStackTraces().keySet();
        s.start((byte) 0);
        Object[] now = Thread.getAllStackTraces().keySet().toArray();
        for (int i = 0; i < now.length; i++)
        {
            // Daemon threads are skipped. A thread that ended before the second snapshot is not in
            // it, so it needs no join.
            if (!before.contains(now[i]) && !((Thread) now[i]).isDaemon())
            {
                ((Thread) now[i]).join();
            }
        }
        // Once loading has ended and before any frame is drawn, the state must be 1.
        assertEquals(1, state(s));
        for (int i = 0; i < 51; i++)
        {
            s.render(ScreenState.currentGraphics);
        }
        assertEquals(4, state(s));
        return s;
    }

    @Test
    public void runsFromLoadingToTheGame() throws Exception
    {
        SplashScreen s = toQuestion();
        assertNotNull(Messages.menuTexts.get(9));
        assertNotNull(Messages.companions);
        // Key code -6 on the question moves the splash to state 2, and one more render comes
        // before key 35 hands control to Game.
        s.onKey(0, -6);
        assertEquals(2, state(s));
        s.render(ScreenState.currentGraphics);
        s.onKey(0, 35);
        assertSame(Game.getInstance(), ScreenState.current);
        assertEquals(3, Game.phase);
        assertEquals(-1, SoundPlayer.tune);
        assertNotSame(s, SplashScreen.getInstance());
        assertTrue(Screens.get().current.menu instanceof ChoiceMenu);
    }

    @Test
    public void asksForMusic() throws Exception
    {
        // Stops sound first, so the tune and looping checks see only what this run started.
        SoundPlayer.stop();
        SplashScreen s = toQuestion();
        s.onKey(0, 53);
        assertTrue(Game.musicEnabled);
        assertEquals(0, SoundPlayer.tune);
        assertTrue(SoundPlayer.looping);
        assertEquals(2, state(s));
        // Each of the three runs calls releaseInstance before the next toQuestion. The third run
        // uses different keys but expects the same music-off result as the second.
        SplashScreen.releaseInstance();

        SoundPlayer.stop();
        s = toQuestion();
        s.onKey(0, -4);
        s.onKey(0, -6);
        assertFalse(Game.musicEnabled);
        assertEquals(-1, SoundPlayer.tune);
        SplashScreen.releaseInstance();

        s = toQuestion();
        s.onKey(0, 52);
        s.onKey(0, -7);
        assertFalse(Game.musicEnabled);
        assertEquals(-1, SoundPlayer.tune);
        assertEquals(2, state(s));
        SplashScreen.releaseInstance();
    }
}
