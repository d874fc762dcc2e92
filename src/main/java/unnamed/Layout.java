package unnamed;

import calrarel.CalraRel;

/**
 * Layout metrics shared by the screens and the menus.
 */
public final class Layout {

    /**
     * Thickness of the scroll bars, in pixels.
     */
    static byte scrollBarWidth;

    static {
        CalraRel.classLoaded("Layout");
        scrollBarWidth = 4;
    }

    private Layout() {
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("Layout");
        scrollBarWidth = 4;
    }

    public static void staticSuperCleaningRoutine() {
        scrollBarWidth = 0;
    }
}
