package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An image read from a resource.
 */
public final class Image
{
    final BufferedImage image;

    private Image(BufferedImage image)
    {
        this.image = image;
    }

    /**
     * The image of a PNG resource, or null when it is missing.
     */
    public static Image load(String path)
    {
        try
        {
            InputStream in = Image.class.getResourceAsStream(path);
            return in == null ? null : new Image(ImageIO.read(in));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
