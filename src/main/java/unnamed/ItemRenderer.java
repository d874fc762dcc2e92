package unnamed;

/**
 * A list screen that draws its own rows (row types -122 and -123), such as the download manager
 * (CellPainter).
 */
public abstract class ItemRenderer extends Container {

    public ItemRenderer(Browser2 browser, Screen screen) {
        super(browser, screen);
    }

    public abstract void renderItem(byte type, GraphicsWrapper g, Config config, int row);
}
