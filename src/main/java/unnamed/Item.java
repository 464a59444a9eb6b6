package unnamed;

import rpg.Messages;

/**
 * A thing the hero carries. Category 20 holds the consumables; any other category is gear, an
 * Equipment made from its row of the item table.
 */
class Item
{
    final byte category;
    final byte kind;

    /** How many of it an inventory holds. */
    int count = 0;

    Item(byte category, byte kind)
    {
        this.category = category;
        this.kind = kind;
    }

    static Item create(byte type, byte kind)
    {
        if (type == 20)
        {
            return new Item(type, kind);
        }
        return new Equipment(type, kind, Messages.items[type]);
    }
}
