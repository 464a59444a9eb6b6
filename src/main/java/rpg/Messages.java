package rpg;

import java.util.Vector;

/**
 * A table of text lines, read from a resource with one line a text. It also holds the item,
 * enemy and companion tables, rows of whole numbers.
 */
public final class Messages
{
    /** The game's texts. */
    public static Messages texts = null;

    /** The menus' texts. */
    public static Messages menuTexts = null;

    /** Rows of the item, enemy and companion tables. */
    public static int[][] items, enemies, companions;

    private byte[][] lines = new byte[0][];

    public static Messages getInstance()
    {
        if (texts == null)
        {
            texts = new Messages();
        }
        return texts;
    }

    public void loadMessages()
    {
        lines = readLines("/texts.txt");
    }

    /**
     * Reads a table of lines from a resource.
     */
    public static Messages load(String path)
    {
        Messages m = new Messages();
        m.lines = readLines(path);
        return m;
    }

    public static void loadTables()
    {
        items = readTable("/items.txt");
        enemies = readTable("/enemies.txt");
        companions = readTable("/companions.txt");
    }

    public byte[] get(int i)
    {
        return lines[i];
    }

    /**
     * Lines a to b, b included.
     */
    public byte[][] getRange(int a, int b)
    {
        byte[][] range = new byte[b - a + 1][];
        System.arraycopy(lines, a, range, 0, range.length);
        return range;
    }

    private static byte[][] readLines(String path)
    {
        byte[] data = assets.load(path);
        Vector found = new Vector();
        int start = 0;
        for (int i = 0; i <= data.length; i++)
        {
            if (i == data.length || data[i] == '\n')
            {
                if (i > start || i < data.length)
                {
                    byte[] line = new byte[i - start];
                    System.arraycopy(data, start, line, 0, line.length);
                    found.addElement(line);
                }
                start = i + 1;
            }
        }
        byte[][] result = new byte[found.size()][];
        found.copyInto(result);
        return result;
    }

    /**
     * Each line is a row of numbers (0x for hex) apart by spaces; a line starting with '#' is a
     * comment.
     */
    private static int[][] readTable(String path)
    {
        byte[][] rows = readLines(path);
        Vector found = new Vector();
        for (int i = 0; i < rows.length; i++)
        {
            String line = new String(rows[i]).trim();
            if (line.length() == 0 || line.charAt(0) == '#')
            {
                continue;
            }
            String[] parts = line.split("\\s+");
            int[] row = new int[parts.length];
            for (int j = 0; j < parts.length; j++)
            {
                row[j] = Integer.decode(parts[j]).intValue();
            }
            found.addElement(row);
        }
        int[][] result = new int[found.size()][];
        found.copyInto(result);
        return result;
    }
}
