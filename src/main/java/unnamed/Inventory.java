package unnamed;

import java.util.Vector;

/**
 * A list of items. Consumables of the same kind stack in one entry; each piece of gear has its
 * own.
 */
final class Inventory
{
    private final Vector entries = new Vector();

    int size()
    {
        return entries.size();
    }

    Item get(int i)
    {
        return (Item) entries.elementAt(i);
    }

    void add(Item item, int n)
    {
        if (!(item instanceof Equipment))
        {
            for (int i = 0; i < size(); i++)
            {
                if (get(i).category == item.category && get(i).kind == item.kind)
                {
                    get(i).count += n;
                    return;
                }
            }
        }
        item.count = n;
        entries.addElement(item);
    }

    int indexOf(Item item)
    {
        return entries.indexOf(item);
    }

    /**
     * Takes n of the entry at idx; an entry with none left goes.
     */
    void remove(int idx, int n)
    {
        Item item = get(idx);
        item.count -= n;
        if (item.count <= 0)
        {
            entries.removeElementAt(idx);
        }
    }
}
