package unnamed;

import calrarel.CalraRel;
import calrarel.FakeMIDlet;

/**
 * The hand-over of an app's start between the host and the app. WebClient creates one in startApp
 * and hands itself over as a Startable; from then on the host resumes such an app through resume,
 * which runs the app's startPoint again, so startPoint takes its resume branch.
 */
public final class HandlerUI {

    /**
     * The handler created last, or null before any app handed its start over.
     */
    private static HandlerUI current;

    static {
        CalraRel.classLoaded("HandlerUI");
        current = null;
    }

    public HandlerUI(Startable owner) {
        // owner is not kept. resume checks only that some handler was made and that the app is
        // itself a Startable.
        current = this;
    }

    /**
     * Run by the host after it resumed app. Only an app that takes its start through startPoint
     * (a Startable that handed itself to a handler) goes through startPoint again.
     */
    public static void resume(FakeMIDlet app) {
        if (current != null && app instanceof Startable) {
            ((Startable) app).startPoint();
        }
    }

    /**
     * Does what the static initializer does, so the class can be put back to its loaded state
     * without reloading it.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("HandlerUI");
        current = null;
    }

    public static void staticSuperCleaningRoutine() {
        current = null;
    }
}
