package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The saved record: a version byte, the hero's class, then Hero.serialize. It is kept in
 * record.dat of the folder that the property game.home names, ~/.game by default.
 */
final class Settings
{
    /** Version of the records written now. */
    static final byte version = 2;

    /** Set when the record must be written. */
    static boolean dirty = false;

    private static File file()
    {
        return new File(System.getProperty("game.home",
            System.getProperty("user.home") + File.separator + ".game"), "record.dat");
    }

    /**
     * Writes the record if it must be.
     */
    static void save()
    {
        if (!dirty)
        {
            return;
        }
        dirty = false;
        try
        {
            file().getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file());
            out.write(version);
            out.write(Game.heroClass);
            out.write(Game.hero.serialize());
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The record, or null when there is none or it is too short to hold a hero.
     */
    static byte[] load()
    {
        try
        {
            byte[] data = Files.readAllBytes(file().toPath());
            return data.length < 2 + 101 ? null : data;
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
