package unnamed;

/**
 * The file list of the file fields and of the camera upload (issue #7).
 */
public final class ImageUploader {

    private ImageUploader() {
    }

    /**
     * Draws the icon and name of a file row (row type -121).
     */
    static void drawIcon(GraphicsWrapper g, Config config, int row, int color, Browser2 browser) {
    }
}
