package unnamed;

/**
 * A list screen hosted in a Screen, such as the bookmarks: it takes the keys and the soft-key
 * commands of the screen while its item is active, and has its own soft keys and menu.
 */
public abstract class Container {

    /**
     * The browser and the screen that host the container.
     */
    Browser2 browser;

    Screen screen;

    /**
     * The soft keys shown while the container is active.
     */
    Region leftSpot;

    Region rightSpot;

    /**
     * The container's menu command and its back command.
     */
    Region openCommand;

    Region backCommand;

    /**
     * The container's menu, opened by its menu command.
     */
    MenuPanel mainMenu;

    /**
     * The item that shows the container's list.
     */
    Config config;

    short currentFolderId = -1;

    String path;

    int selectedHash;

    int pendingScrollY = -1;

    public Container(Browser2 browser, Screen screen) {
        this.browser = browser;
        this.screen = screen;
    }

    public void setCommands(Region left, Region right) {
        this.leftSpot = left;
        this.rightSpot = right;
    }

    /**
     * Acts on a soft-key command of the screen.
     */
    public abstract void dispatch(Region command);

    /**
     * The keys of the list: its menu takes them while it is open; the screen takes the others,
     * and runs the soft keys' commands: those of a dialog that it shows, else this list's.
     */
    public void handleKey(int key) {
        if (this.mainMenu.activeState == 1) {
            this.mainMenu.handleKey(key);
        } else {
            this.screen.queueCommand(key);
        }
    }
}
