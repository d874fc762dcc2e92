package unnamed;

import calrarel.CalraRel;

/**
 * The shortcut keys. Each row is { char[] keys, short[] { default code, code } }: pressing the keys
 * runs the code. The keys alone run a menu action; '#' and a key run a shortcut (-1001 to -1021,
 * the codes Screen runs; 0 for none), which the '#' menu lists. PersistentStore keeps the code of
 * every row; the menus show the keys of an action beside its entry.
 */
public final class OptionTable {

    static Object[][] options;

    /**
     * The menu action that each shortcut runs, from -1001 on; 0 where it runs none.
     */
    private static final byte[] shortcutActions = { 2, 28, 4, 22, 13, 5, 24, 44, 30, 0, 0, 0, -100, 0, 33, 34, 45, 53, 37, 61, 62 };

    static {
        CalraRel.classLoaded("OptionTable");
        // options stays null until init() runs. reset, glyphsFor and shortcutOf need init() first.
        options = null;
    }

    private OptionTable() {
    }

    static void init() {
        // Each row has its own short[], so changing or resetting one row's code never touches
        // another. Both codes start equal.
        options = new Object[][] {
            { new char[] { '0' }, new short[] { 1, 1 } },
            { new char[] { '9' }, new short[] { 11, 11 } },
            { new char[] { '7' }, new short[] { 12, 12 } },
            { new char[] { '*' }, new short[] { 14, 14 } },
            { new char[] { '3' }, new short[] { 21, 21 } },
            { new char[] { '#', '0' }, new short[] { -1013, -1013 } },
            { new char[] { '#', '1' }, new short[] { -1001, -1001 } },
            { new char[] { '#', '2' }, new short[] { -1003, -1003 } },
            { new char[] { '#', '3' }, new short[] { -1005, -1005 } },
            { new char[] { '#', '4' }, new short[] { -1008, -1008 } },
            { new char[] { '#', '5' }, new short[] { -1017, -1017 } },
            { new char[] { '#', '6' }, new short[] { -1009, -1009 } },
            { new char[] { '#', '7' }, new short[] { -1015, -1015 } },
            { new char[] { '#', '8' }, new short[] { -1012, -1012 } },
            { new char[] { '#', '9' }, new short[] { -1016, -1016 } },
            { new char[] { '#', '*' }, new short[] { -1011, -1011 } },
            { new char[] { '#', '#' }, new short[] { -1014, -1014 } } };
    }

    /**
     * Puts every row back on its default code.
     */
    static void reset() {
        for (int i = 0; i < options.length; i++) {
            short[] codes = (short[]) options[i][1];
            // Only the code is overwritten. The default in slot 0 is never changed.
            codes[1] = codes[0];
        }
    }

    /**
     * The keys of the first row that runs the action, itself or by its shortcut, or null when no
     * key runs it.
     */
    static char[] glyphsFor(short action) {
        for (int i = 0; i < options.length; i++) {
            short code = ((short[]) options[i][1])[1];
            // Codes from -1001 down to -1021 (one per shortcutActions entry) are shortcuts and are
            // matched by the action they run. For example, -1003 gives index 2 and action 4. Any
            // other code must equal the action itself.
            if (code <= -1001 && code >= -1000 - shortcutActions.length ? shortcutActions[-1001 - code] == action : code == action) {
                return (char[]) options[i][0];
            }
        }
        return null;
    }

    /**
     * The shortcut that '#' and the key run, 0 for none.
     */
    static short shortcutOf(char key) {
        for (int i = 0; i < options.length; i++) {
            char[] keys = (char[]) options[i][0];
            // Only the '#' rows have two keys, so keys[1] is the key pressed after '#'. The first
            // matching row wins.
            if (keys.length == 2 && keys[1] == key) {
                return ((short[]) options[i][1])[1];
            }
        }
        return 0;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("OptionTable");
        options = null;
    }

    public static void staticSuperCleaningRoutine() {
        options = null;
    }
}
