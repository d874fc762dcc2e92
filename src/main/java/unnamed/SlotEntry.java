package unnamed;

/**
 * An entry of Slots, made for the number of bytes it holds.
 */
final class SlotEntry {
    final byte[] bytes;

    /**
     * A negative size throws NegativeArraySizeException.
     */
    SlotEntry(int size) {
        this.bytes = new byte[size];
    }
}
