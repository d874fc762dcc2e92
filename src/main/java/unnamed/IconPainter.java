package unnamed;

/**
 * The handler of an item that is refreshed in place instead of opening a menu.
 */
public abstract class IconPainter extends Container {

    public IconPainter(Browser2 hostScreen, Screen screen) {
        super(hostScreen, screen);
    }

    public abstract void refresh();
}
