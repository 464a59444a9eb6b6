/*
 * Forwards phone-style drawing calls to a java.awt.Graphics2D, turning packed RGB ints into
 * colours, an alpha byte into a composite and an anchor into a top-left corner.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Drawing on the phone screen, over a java.awt.Graphics2D. Image anchors: 1 HCENTER, 2 VCENTER,
 * 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM.
 */
public final class Graphics
{
    private final Graphics2D g;

    public Graphics(Graphics2D g)
    {
        this.g = g;
    }

    public void setColor(int rgb)
    {
        // The top byte is dropped, so 0xFF204880 and 0x00204880 give the same opaque colour.
        g.setColor(new Color(rgb & 0x00FFFFFF));
    }

    /**
     * 0 is invisible and 255 opaque.
     */
    public void setAlpha(int alpha)
    {
        // The composite stays for every later draw; 128 gives about half cover.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
    }

    public void setClip(int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h)
    {
        g.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawImage(Image img, int x, int y, int anchor)
    {
        if (img == null)
        {
            return;
        }
        int w = img.image.getWidth();
        int h = img.image.getHeight();
        // Centre wins over right, and middle over bottom; left and top need no shift. A 20-wide
        // image anchored 1 at x 100 starts at 90.
        if ((anchor & 1) != 0)
        {
            x -= w / 2;
        }
        else if ((anchor & 8) != 0)
        {
            x -= w;
        }
        if ((anchor & 2) != 0)
        {
            y -= h / 2;
        }
        else if ((anchor & 32) != 0)
        {
            y -= h;
        }
        g.drawImage(img.image, x, y, null);
    }
}
