package unnamed;

import calrarel.CalraRel;

/**
 * The shortcut keys. Each row is { char[] keys, short[] { default action, action } }: pressing the
 * keys runs the action. PersistentStore keeps the action of every row; the menus show the keys of
 * an action beside its entry.
 */
public final class OptionTable {

    static Object[][] options;

    static {
        CalraRel.classLoaded("OptionTable");
        options = null;
    }

    private OptionTable() {
    }

    static void init() {
        options = new Object[][] {
            { new char[] { '0' }, new short[] { 1, 1 } },
            { new char[] { '9' }, new short[] { 11, 11 } },
            { new char[] { '7' }, new short[] { 12, 12 } },
            { new char[] { '*' }, new short[] { 14, 14 } },
            { new char[] { '3' }, new short[] { 21, 21 } },
            { new char[] { '#', '2' }, new short[] { 4, 4 } } };
    }

    /**
     * Puts every row back on its default action.
     */
    static void reset() {
        for (int i = 0; i < options.length; i++) {
            short[] actions = (short[]) options[i][1];
            actions[1] = actions[0];
        }
    }

    /**
     * The keys of the first row that runs the action, or null when no key runs it.
     */
    static char[] glyphsFor(short action) {
        for (int i = 0; i < options.length; i++) {
            if (((short[]) options[i][1])[1] == action) {
                return (char[]) options[i][0];
            }
        }
        return null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("OptionTable");
        options = null;
    }

    public static void staticSuperCleaningRoutine() {
        options = null;
    }
}
