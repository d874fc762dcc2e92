package unnamed;

/**
 * The painter of a list cell that has a state of its own, such as a download task.
 */
public abstract class CellPainter extends Container {

    public CellPainter(Browser2 hostScreen, Screen screen) {
        super(hostScreen, screen);
    }

    public abstract byte getState();

    public abstract boolean isHidden();
}
