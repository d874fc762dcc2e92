package unnamed;

/**
 * A soft-key command: the label painted over the soft key and the action code that selecting it
 * sends. Code -1 sends nothing; the screen or its container then acts on the command itself.
 */
public final class Region {

    private final String label;

    final byte code;

    public Region(String label, short code) {
        this.label = label;
        // Kept as a byte: codes above 127 wrap, while -1 keeps its value.
        this.code = (byte) code;
    }

    public String getLabel() {
        return this.label;
    }
}
