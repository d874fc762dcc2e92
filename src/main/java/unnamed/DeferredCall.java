/*
 * Captures an ActionHandler and a URL string so that target.handle(url) can be handed around as a
 * Runnable and executed later by whoever calls run.
 */
package unnamed;

import calrarel.CalraRel;

final class DeferredCall implements Runnable {
    private final ActionHandler target;
    private final String url;

    static {
        CalraRel.classLoaded("cw");
    }

    DeferredCall(final ActionHandler target, final String url) {
        this.target = target;
        this.url = url;
    }

    public final void run() {
        target.handle(url);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cw");
    }

    public static void staticSuperCleaningRoutine() {}
}
