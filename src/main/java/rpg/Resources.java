/*
 * Loads the font, the two hero shadow images and, through assets.reload, the hero art of the
 * current class.
 */
package rpg;

import unnamed.Image;
import unnamed.TextRenderer;

/**
 * Loads the font and the images.
 */
public final class Resources
{
    public static void load()
    {
        TextRenderer.loadFont();
        assets.shadows = new Image[] {Image.load("/shadow0.png"), Image.load("/shadow1.png")};
        assets.reload();
    }
}
