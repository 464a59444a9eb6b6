package unnamed;

/**
 * Gear the hero can wear. Its item table row: set, least and most damage, armour, block, then the
 * bonuses 0 to 15.
 */
final class Equipment extends Item
{
    /** Slot it is worn in, -1 when it is not worn. */
    byte slot = -1;
    final int setId;
    final int minDamage;
    final int maxDamage;
    final int armor;
    final int block;
    private final int[] row;

    Equipment(byte type, byte kind, int[] row)
    {
        super(type, kind);
        this.row = row;
        setId = row[0];
        minDamage = row[1];
        maxDamage = row[2];
        armor = row[3];
        block = row[4];
    }

    int bonus(int i)
    {
        return row[5 + i];
    }
}
