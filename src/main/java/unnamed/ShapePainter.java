package unnamed;

/**
 * A list screen whose entries can be selected.
 */
public abstract class ShapePainter extends Container {

    public ShapePainter(Browser2 hostScreen, Screen screen) {
        super(hostScreen, screen);
    }

    public abstract boolean hasSelection();

    public abstract boolean hasItems();
}
