package rpg;

/**
 * Direction tables. Directions: 0 down, 1 left, 2 right, 3 up, 4 down-left, 5 down-right, 6
 * up-left, 7 up-right; 8 to 15 are the same two tiles away. The side tables are indexed by facing
 * 0 to 3.
 */
public final class tables
{
    public static final byte[] dx = {0, -1, 1, 0, -1, 1, -1, 1, 0, -2, 2, 0, -2, 2, -2, 2};
    public static final byte[] dy = {1, 0, 0, -1, 1, 1, -1, -1, 2, 0, 0, -2, 2, 2, -2, -2};
    public static final byte[] left = {2, 0, 3, 1};
    public static final byte[] right = {1, 3, 0, 2};
    public static final byte[] back = {3, 2, 1, 0};
    public static final byte[] frontLeft = {5, 4, 7, 6};
    public static final byte[] frontRight = {4, 6, 5, 7};
}
