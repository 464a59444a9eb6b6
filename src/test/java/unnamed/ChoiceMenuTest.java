/*
 * Drives ChoiceMenu with key codes and checks its selection and what it reports to its Screen;
 * Recorder stands in for that Screen, so a confirmed choice is stored rather than starting a hero
 * or changing the game mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import rpg.Messages;

public class ChoiceMenuTest
{
    /** Keeps the last choice its dialog reported. */
    static final class Recorder extends Screen
    {
        /**
         * Both start at -1, so a test can see that nothing has been reported yet.
         */
        int type = -1, choice = -1;

        void onStateClick(byte type, byte selected)
        {
            this.type = type;
            choice = selected;
        }
    }

    @BeforeClass
    public static void texts()
    {
        Play.fresh();
    }

    @Test
    public void movesUpAndDownAndConfirms()
    {
        Recorder r = new Recorder();
        ChoiceMenu m = new ChoiceMenu(r, "Pick".getBytes(), Messages.menuTexts.getRange(4, 6));
        m.onClick(0, -2);
        assertEquals(1, m.selected);
        // From 1, -1 goes to 0 and the second -1 wraps round to the last of the three entries, 2.
        m.onClick(0, -1);
        m.onClick(0, -1);
        assertEquals(2, m.selected);
        m.onClick(0, -3);
        assertEquals(2, m.selected);
        assertEquals(-1, r.choice);
        m.onClick(0, -6);
        assertEquals(6, r.type);
        assertEquals(2, r.choice);
    }

    @Test
    public void movesLeftAndRightOnYesNo()
    {
        Recorder r = new Recorder();
        ChoiceMenu m = new ChoiceMenu(r, "Go on?".getBytes(), (byte) 1, true);
        // Type 1 with true builds the two-way question: 54 moves from 0 to 1, -4 moves back to 0,
        // and neither -2 nor -7 reports anything.
        m.onClick(0, 54);
        assertEquals(1, m.selected);
        m.onClick(0, -4);
        assertEquals(0, m.selected);
        m.onClick(0, -2);
        m.onClick(0, -7);
        assertEquals(-1, r.choice);
        m.onClick(0, -6);
        assertEquals(1, r.type);
        assertEquals(0, r.choice);
    }

    @Test
    public void startsOnNoOrAnswersItWithTheRightSoftKey()
    {
        Recorder r = new Recorder();
        assertEquals(1, new ChoiceMenu(r, "Q".getBytes(), (byte) 4, true).selected);
        // The fifth argument true starts on 0 instead of 1 and lets -7 report 1 at once.
        ChoiceMenu m = new ChoiceMenu(r, "Q".getBytes(), (byte) 1, true, true);
        assertEquals(0, m.selected);
        m.onClick(0, -7);
        assertEquals(1, r.choice);
    }

    @Test
    public void wrapsALongLabelInAtMost160()
    {
        Recorder r = new Recorder();
        ChoiceMenu m = new ChoiceMenu(r, "A label far too long to stand on a single line of this box"
            .getBytes(), (byte) 1, true);
        ChoiceMenu shortOne = new ChoiceMenu(r, "Q".getBytes(), (byte) 1, true);
        // The width stops at 160, so the long label wraps onto more lines and the box grows
        // taller.
        assertEquals(160, m.width);
        assertTrue(m.height > shortOne.height);
    }
}
