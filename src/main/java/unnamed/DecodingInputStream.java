package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bookmark data that an import hands over, at most limit bytes of it.
 */
public final class DecodingInputStream extends InputStream {

    private final InputStream in;

    /**
     * Bytes still allowed. At 0 or below, read returns -1 without touching the underlying stream.
     */
    int limit;

    public DecodingInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        if (this.limit <= 0) {
            return -1;
        }
        this.limit--;
        return this.in.read();
    }

    public void close() throws IOException {
        this.in.close();
    }
}
