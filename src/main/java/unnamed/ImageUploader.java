package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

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

    /**
     * Writes the file of a form's file field into the multipart body: the file at path (a file
     * URL the file manager gave, or a photo of the camera), index of count files.
     */
    static void writeFile(String path, OutputStream out, ResourceLoader loader, Config config, int index, int count, boolean photo)
            throws IOException {
        if (photo) {
            out.write((byte[]) config.photoCache.elementAt(Integer.parseInt(path.substring("photo://UC_Photo_".length(), path.indexOf(".png")))));
            return;
        }
        InputStream in = Connector.openInputStream(path.startsWith("/") ? "file://" + path : path);
        try {
            byte[] buffer = new byte[1024];
            int n;
            while (loader.isRunning() && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
