package unnamed;

/**
 * Loads a page and what it refers to for a Screen.
 */
public final class ResourceLoader {

    /**
     * The item being loaded.
     */
    Config currentTask;

    private boolean loading;

    boolean isLoading() {
        return this.loading;
    }

    void timerFired() {
    }

    /**
     * Stops loading and lets go of the item.
     */
    void release() {
        this.loading = false;
        this.currentTask = null;
    }
}
