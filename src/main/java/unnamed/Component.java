package unnamed;

/**
 * A dialog drawn over a screen: a list of items with one selected, moved by the keys.
 */
abstract class Component
{
    final Screen screen;
    int itemCount;
    byte selected = 0;
    byte type;
    int width = 0, height = 0, top = 0, left = 0;

    /** Set by a dialog when its selection moved. */
    boolean changed = true;

    /** Items in a row: up and down move the selection by this many. */
    private final int columns;

    /**
     * The items stand in rows of columns; all rows are shown at once.
     */
    Component(Screen screen, int itemCount, int rows, int columns, byte type)
    {
        this.screen = screen;
        this.itemCount = itemCount;
        this.type = type;
        this.columns = columns;
    }

    abstract boolean onClick(int eventType, int keyCode);

    protected abstract void paint(Graphics g);

    /**
     * Up and down move the selection by a row, wrapping around; true if the key moved it.
     */
    final boolean navigateVertical(int eventType, int keyCode)
    {
        int act = KeyMapper.getAction(keyCode);
        if (eventType != 0 || (act != 1 && act != 6))
        {
            return false;
        }
        selected = (byte) ((selected + (act == 1 ? itemCount - columns : columns)) % itemCount);
        return true;
    }

    /**
     * Left and right move the selection by one, wrapping around; true if the key moved it.
     */
    final boolean navigateHorizontal(int eventType, int keyCode)
    {
        int act = KeyMapper.getAction(keyCode);
        if (eventType != 0 || (act != 2 && act != 5))
        {
            return false;
        }
        selected = (byte) ((selected + (act == 2 ? itemCount - 1 : 1)) % itemCount);
        return true;
    }

    /**
     * Fills a box with a gradient from light at the top to darker at the bottom.
     */
    static void drawGradient(Graphics g, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
        for (int i = 0; i < h; i++)
        {
            int c = 0xEF - 0x30 * i / h;
            g.setColor((c << 16) | ((c - 5) << 8) | (c - 0x20));
            g.fillRect(x, y + i, w, 1);
        }
        g.setClip(0, 0, rpg.ScreenState.screenWidth, rpg.ScreenState.screenHeight);
    }
}
