package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * The files of the file manager's list, and of the forms that upload them.
 */
public final class ImageUploader {

    private ImageUploader() {
    }

    /**
     * Draws the icon and name of a file row (row type -121).
     */
    static void drawIcon(GraphicsWrapper g, Config config, int row, int color, Browser2 browser) {
        // indexes maps a row to its record, so rows and records need not line up.
        String name = ((SaveState) config.records.elementAt(config.indexes[row])).name;
        boolean chosen = row == config.selectedIndex;
        int x = config.xs[row];
        int y = config.ys[row];
        int width = config.widths[row];
        int height = config.heights[row];
        if (chosen) {
            g.setColor(browser.colors[12]);
            g.fillRect(x, y, width, height);
        }
        // A folder has a box before its name, a file a line.
        g.setColor(chosen ? browser.colors[11] : color);
        // The mark is a square half the row high, and the name starts after it: height 20 gives a
        // 10 px mark, text at x + 16 and 8 px less width.
        int mark = height / 2;
        if (name.endsWith("/")) {
            g.drawRect(x + 2, y + (height - mark) / 2, mark, mark);
        } else {
            g.drawLine(x + 2 + mark / 2, y + 3, x + 2 + mark / 2, y + height - 3);
        }
        g.setFont(AppConfig.getFont(config.font));
        g.drawText(AppConfig.truncate(name, width - mark - 8, config.font, ".."), x + mark + 6, y, width - mark - 8, height, 1, 2);
    }

    /**
     * Writes the file of a form's file field into the multipart body: the file at path (a file
     * URL the file manager gave, or a photo of the camera), index of count files.
     */
    static void writeFile(String path, OutputStream out, ResourceLoader loader, Config config, int index, int count, boolean photo)
            throws IOException {
        if (photo) {
            // A photo path carries its index in the photo cache as the digits before ".png", so a
            // path ending "_3.png" sends entry 3. A path not in this form throws a runtime
            // exception.
            out.write((byte[]) config.photoCache.elementAt(Integer.parseInt(path.substring("photo://UC_Photo_".length(), path.indexOf(".png")))));
            return;
        }
        // A bare path from the file manager gets the file: scheme; a URL is opened as given.
        FileHandle file = new FileHandle(path.startsWith("/") ? "file://" + path : path, Connector.READ);
        InputStream in = file.openInput();
        try {
            byte[] buffer = new byte[1024];
            int n;
            // The copy stops once the loader is no longer running, leaving the body short; read
            // returning 0 or -1 also ends it.
            while (loader.isRunning() && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            file.closeFile();
        }
    }
}
