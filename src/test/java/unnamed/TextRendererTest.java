/*
 * Tests TextRenderer's width measurement, line fitting and counting, and its in-text colour codes.
 * The font is prepared once by Play.fresh before any test runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest
{
    @BeforeClass
    public static void font()
    {
        Play.fresh();
    }

    private static int width(String s)
    {
        return TextRenderer.lineWidth(s.getBytes());
    }

    @Test
    public void measuresWithTheFont()
    {
        assertTrue(width("W") > width("i"));
        // Two glyphs side by side measure one pixel less than the sum of their widths.
        assertEquals(width("A") + width("B") - 1, width("AB"));
        // The '&' and '|' bytes add no width, and measuring stops at ';'.
        assertEquals(width("AB"), width("&A|B"));
        assertEquals(width("AB"), width("AB;CDEF"));
        assertEquals(0, width(""));
    }

    @Test
    public void wrapsByWidthAndAtSemicolons()
    {
        // Four 'a's in a row measure width("aaaa") minus 1, so this limit holds exactly four of
        // them. Eight 'a's then make 2 lines and nine make 3.
        int four = width("aaaa") - 1;
        assertEquals(4, TextRenderer.fitLength("aaaaaaaa".getBytes(), 0, four, 1));
        assertEquals(0, TextRenderer.fitLength("aaaaaaaa".getBytes(), 0, four, 0));
        assertEquals(2, TextRenderer.countLines("aaaaaaaa".getBytes(), four));
        assertEquals(3, TextRenderer.countLines("aaaaaaaaa".getBytes(), four));
        assertEquals(1, TextRenderer.countLines("aaaa".getBytes(), four));
        // A ';' forces a new line even when the width limit is far away.
        assertEquals(2, TextRenderer.countLines("ab;cd".getBytes(), 1000));
    }

    @Test
    public void drawsInTheColourOfACode()
    {
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = new Graphics(img.createGraphics());
        g.setColor(0x00FF0000);
        // The pixel scan must find both the red that was set and green from the glyph drawn after
        // the '^' code.
        TextRenderer.drawAligned(g, 2, 2, "A^B".getBytes(), 0, 4);
        boolean red = false, green = false;
        for (int x = 0; x < 40; x++)
        {
            for (int y = 0; y < 20; y++)
            {
                red |= (img.getRGB(x, y) & 0xFFFFFF) == 0xFF0000;
                green |= (img.getRGB(x, y) & 0xFFFFFF) == 0x00FF00;
            }
        }
        assertTrue(red && green);
    }
}
