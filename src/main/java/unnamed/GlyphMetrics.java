package unnamed;

/**
 * The metrics of one glyph as TextFont reads them from a font block.
 */
final class GlyphMetrics {
	/**
	 * Stored as bytes, so top and left range from -128 to 127.
	 */
	byte top;
	byte left;
	short advance;
	short width;
	short height;
	/** Offset of the glyph's bitmap in the font block. */
	int dataOffset;
}
