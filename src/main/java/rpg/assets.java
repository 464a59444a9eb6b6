package rpg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Game;
import unnamed.Image;
import unnamed.Sprite;

/**
 * Resources and the art loaded from them.
 */
public final class assets
{
    /** Shadow under the hero: 0 calm, 1 engaged. */
    public static Image[] shadows;

    public static Sprite heroSprite;

    /** Placeholder colour of the hero of each class. */
    private static final int[] classColors = {0x00E0E0E0, 0x0080C0FF, 0x00FFE080, 0x00C080FF,
        0x0080FFC0, 0x00FF9060};

    /**
     * The bytes of a resource, or null when there is none.
     */
    public static byte[] load(String path)
    {
        InputStream in = assets.class.getResourceAsStream(path);
        if (in == null)
        {
            return null;
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Loads the art that depends on the hero's class.
     */
    public static void reload()
    {
        heroSprite = new Sprite(load("/hero/frames"), classColors[Game.heroClass]);
    }
}
