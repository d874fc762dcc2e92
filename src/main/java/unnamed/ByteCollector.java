package unnamed;

/**
 * A byte buffer that grows as bytes are written to it.
 */
public final class ByteCollector {

    private byte[] bytes = new byte[256];

    private int count;

    public void write(int b) {
        // When full, the capacity doubles (256, 512, 1024...), and only the count bytes already
        // written are copied.
        if (this.count == this.bytes.length) {
            byte[] larger = new byte[this.bytes.length * 2];
            System.arraycopy(this.bytes, 0, larger, 0, this.count);
            this.bytes = larger;
        }
        this.bytes[this.count++] = (byte) b;
    }

    public byte[] getBytes() {
        // A copy cut to count, so later writes never change an array already returned.
        byte[] result = new byte[this.count];
        System.arraycopy(this.bytes, 0, result, 0, this.count);
        return result;
    }

    public void close() {
    }
}
