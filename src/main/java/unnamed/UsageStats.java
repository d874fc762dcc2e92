package unnamed;

import calrarel.CalraRel;

/**
 * Counts the user's actions: each key, shortcut or menu action reports its channel and code here.
 * Nothing reads the count; a relaunch clears it.
 */
public final class UsageStats {

    static int requestCount;

    static {
        CalraRel.classLoaded("UsageStats");
        requestCount = 0;
    }

    private UsageStats() {
    }

    /**
     * channel and code are ignored; only the total moves, and it wraps past the int range.
     */
    static void record(int channel, int code) {
        requestCount++;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("UsageStats");
        requestCount = 0;
    }

    /**
     * Unlike staticClinitSuperClone, this does not call CalraRel.classLoaded.
     */
    public static void staticSuperCleaningRoutine() {
        requestCount = 0;
    }
}
