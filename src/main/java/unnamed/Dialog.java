package unnamed;

import calrarel.CalraRel;

/**
 * Style tables of the list rows, one set per theme. styleSet is the set in use; Browser2 fills the
 * sets from the theme levels and points styleSet at the current theme.
 */
public final class Dialog {

    /**
     * Stays 0 and styles stays null until Browser2 fills them, and the cleanup routine resets both
     * to that state.
     */
    static int styleSet;

    static int[][] styles;

    static {
        CalraRel.classLoaded("Dialog");
        styleSet = 0;
        styles = null;
    }

    private Dialog() {
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("Dialog");
        styleSet = 0;
        styles = null;
    }

    public static void staticSuperCleaningRoutine() {
        styleSet = 0;
        styles = null;
    }
}
