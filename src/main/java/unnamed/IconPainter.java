package unnamed;

/**
 * The handler of a list that is read again in place instead of opening a menu, such as the file
 * manager's (ShapePainter).
 */
public abstract class IconPainter extends Container {

    public IconPainter(Browser2 browser, Screen screen) {
        super(browser, screen);
    }

    public abstract void refresh();
}
