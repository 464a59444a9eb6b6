package unnamed;

/**
 * Turns phone key codes into game actions: up 1, left 2, right 5, down 6, fire 8, else 0.
 */
final class KeyMapper
{
    static int getAction(int keyCode)
    {
        switch (keyCode)
        {
            case -1: case 50: return 1;
            case -3: case 52: return 2;
            case -4: case 54: return 5;
            case -2: case 56: return 6;
            case -5: case 53: return 8;
            default: return 0;
        }
    }
}
