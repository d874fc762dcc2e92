package unnamed;

/**
 * Key helpers of the menus.
 */
public final class Assets {

    private Assets() {
    }

    /**
     * The keys that choose a menu entry by its position: the digits, '*' and '#'.
     */
    static boolean isMenuKey(int key) {
        // Keypad keys report their characters as key codes: '0' is 48, '*' is 42 and '#' is 35.
        return (key >= '0' && key <= '9') || key == '*' || key == '#';
    }
}
