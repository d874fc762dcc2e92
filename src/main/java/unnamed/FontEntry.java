package unnamed;

/**
 * One language pack record of the "lpk" store: its id (the n of the "FontDatalpk" n stores), its
 * state (1 when it is installed and used) and its name.
 */
final class FontEntry {
	/**
	 * Held as a byte, so the store number n must fit in -128..127.
	 */
	byte id;
	byte state;
	String text;
}
