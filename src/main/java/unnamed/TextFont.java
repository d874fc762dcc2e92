package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public final class TextFont {

	public short leading = 0; // Read from byte 10 of the font header
	public short spacing = 0; // Read from byte 11 of the font header
	private short ascent = 0;
	private short descent = 0;
	private byte[] glyphData = null; // Font block that holds the glyph currently looked up
	private byte[][] fontBlocks = null;
	private static int[] sizeTable = null;
	private GlyphMetrics glyph = new GlyphMetrics(); // Stores metrics read by loadGlyph()
	private int size = -1;
	private int flags = 0; // Style bits: 1 bold, 2 italic, 4 underline, 8 overline, 16 strike-through
	private int mode = 0; // 1 selects 4-bpp alpha glyphs, otherwise 1-bpp glyphs
	private int extraSpacing = 0; // Derived from size, added to glyph advances
	private int color = 0; // Taken from the Graphics before drawing
	private int[] pixelBuffer; // A buffer used for pixel by pixel rendering
	private int pixelCapacity; // Current size of pixelBuffer, in pixels
	private boolean alpha = false; // True when glyphs carry 4-bpp alpha

	private static FontLoader fontStore = null;
	private static int platformType = 0; // 1 on "j2me" platforms, 2 on "P910", 0 otherwise

	static {
		CalraRel.classLoaded("bw");
		platformType = 0;
		if (Clock.platform != null) {
			if (Clock.platform.indexOf("j2me") != -1) {
				platformType = 1;
			} else if (Clock.platform.indexOf("P910") != -1) {
				platformType = 2;
			}
		}

		sizeTable = new int[] { 8, 9, 10, 11, 12, 14, 16, 18, 21, 24 };
		fontStore = null;
	}

	public static boolean supportsAlphaBlending(FakeMIDlet m) {
		if (FakeDisplay.getDisplay(m).numAlphaLevels() >= 16) {
			if (platformType == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads a font of specified size and style
	 */
	public TextFont(int size, int flags, int mode) {
		if (fontStore == null) {
			fontStore = new FontLoader();
		}
		fontBlocks = new byte[FontLoader.fontCount][];
		setSize(size);
		this.mode = mode;
		this.flags = flags;
		if (this.mode == 1) {
			this.alpha = true;
		}
		if (this.isBold()) {
			this.extraSpacing = this.size / 20 == 0 ? 1 : this.size / 20;
		}
		this.pixelCapacity = -1;
	}

	public int getSize() {
		return this.size;
	}

	public void setFlags(int flags) {
		this.flags = flags;
		if (this.isBold()) {
			this.extraSpacing = this.size / 20 == 0 ? 1 : this.size / 20;
		} else {
			this.extraSpacing = 0;
		}
	}

	private boolean isBold() {
		if ((this.flags & 1) == 1) {
			return true;
		}
		return false;
	}

	private boolean isItalic() {
		if ((this.flags & 2) == 2) {
			return true;
		}
		return false;
	}

	public int getAscent() {
		return this.ascent;
	}

	public int getDescent() {
		return this.descent;
	}

	/**
	 * Returns the distance between ascent and descent, without leading.
	 */
	public int getHeight() {
		return this.ascent - this.descent;
	}

	public int getCharAdvance(char c) {
		int glyphIndex = this.lookupGlyphIndex(c);
		int advance = this.extraSpacing;
		// Spaces get no bold extra spacing, matching the drawing loops.
		if (c == ' ') {
			advance = 0;
		}
		// glyphData was just set by lookupGlyphIndex to the block that holds c.
		if ((this.glyphData[1] & 1) == 0) {
			return advance + (this.glyphData[glyphIndex + 2] & 255);
		}
		return advance + (short) ((this.glyphData[glyphIndex + 1] & 240) >> 4);
	}

	private int measurePrefix(String s, int end) {
		int width = 0;
		if (s == null) {
			throw new NullPointerException();
		} else if (end > s.length() || end < 0) {
			throw new StringIndexOutOfBoundsException();
		}
		for (int i = 0; i < end; i++) {
			width += this.getCharAdvance(s.charAt(i));
		}
		return width;
	}

	public int measureString(String s) {
		if (s == null) {
			throw new NullPointerException();
		}
		return this.measurePrefix(s, s.length());
	}

	public void drawBytes(Graphics g, byte[] utf8, int x, int y) {
		int advance = this.drawBytesAt(g, utf8, 0, utf8.length, x, y);
		// Mask 28 covers underline, overline and strike-through.
		if ((this.flags & 28) > 0 && advance > 0) {
			this.drawDecoration(g, advance, x, y);
		}
	}

	private void drawDecoration(Graphics g, int advance, int x, int y) {
		int yLevel = -100;
		boolean under = (this.flags & 4) == 4;
		boolean strike = (this.flags & 16) == 16;
		boolean over = (this.flags & 8) == 8;
		// Only one line is drawn; underline wins over strike-through, which wins over overline.
		if (under) {
			yLevel = 1;
		} else if (strike) {
			yLevel = -(this.ascent >> 1) + 1;
		} else if (over) {
			yLevel = -this.ascent;
		}
		if (yLevel != -100) {
			g.drawLine(x, y + yLevel, x + advance, y + yLevel);
		}
	}

	/**
	 * Draws a string one character at a time using the current color and
	 * style at the specified position, stopping past the right clip edge.
	 */
	public final void drawString(Graphics g, String s, int x, int y) {
		int i = 0;
		int advance = 0;
		int length = s.length();
		// length comes from s itself, so this bound check cannot fail.
		if (length > s.length() || length < 0) {
			throw new StringIndexOutOfBoundsException();
		} else if (length > 0) {
			int clipLeft = g.getClipX();
			int clipTop = g.getClipY();
			int clipRight = clipLeft + g.getClipWidth() - 1;
			int clipBottom = clipTop + g.getClipHeight() - 1;
			int dstX = x;
			this.color = g.getColor();
			for (i = 0; i < length; i++) {
				short c = (short) s.charAt(i);
				this.loadGlyph(c);
				// Glyphs fully left of or above the clip are skipped but still advance the pen.
				if (dstX + this.glyph.left + this.glyph.width > clipLeft) {
					if (y - this.glyph.top + this.glyph.height > clipTop) {
						this.drawGlyph(dstX + this.glyph.left, y - this.glyph.top, this.glyph, g, clipLeft, clipTop, clipRight, clipBottom);
					}
				}
				dstX += this.glyph.advance;
				if (c != ' ') {
					dstX += this.extraSpacing;
				}
				// Stops once the pen passes the right clip edge, so the returned advance covers
				// only the drawn part.
				if (dstX > clipRight) {
					break;
				}
			}
			// The +1 makes the width inclusive of the start pixel, so decoration lines run one
			// pixel past the pen.
			advance = dstX - x + 1;
		}
		if ((this.flags & 28) > 0 && advance > 0) {
			this.drawDecoration(g, advance, x, y);
		}
	}

	private void setSize(int newSize) {
		this.size = newSize;
		fontStore.selectFont(newSize);
		for (int i = 0; i < FontLoader.fontCount; i++) {
			this.fontBlocks[i] = fontStore.currentFont[i];
		}
		// Header bytes 8 to 11 of block 0 are signed bytes for ascent, descent, leading and
		// spacing.
		if (this.fontBlocks[0] != null) {
			this.ascent = this.fontBlocks[0][8];
			this.descent = this.fontBlocks[0][9];
			this.leading = this.fontBlocks[0][10];
			this.spacing = this.fontBlocks[0][11];
		}
	}

	/**
	 * Decodes one UTF-8 sequence at offset.index and moves the offset to its
	 * last byte; returns -1 at a zero byte or a truncated sequence.
	 */
	private static short decodeChar(byte[] utf8, int end, Placeholder offset) {
		short c = 0;
		short b = (short) (utf8[offset.index] & 255);
		if (b == 0) {
			return (short) -1;
		} else if ((b & 192) == 128) {
			c = 0;
		} else if (b < 192) {
			c = b;
		} else if (b < 224) {
			// Each multi-byte form needs all its continuation bytes before end, otherwise decoding
			// stops with -1.
			if (offset.index >= end - 1) {
				return (short) -1;
			}
			c = (short) ((b - 192 << 6) + ((short) (utf8[offset.index + 1] & 255) - 128));
			offset.index++;
		} else if (b < 240) {
			if (offset.index >= end - 2) {
				return (short) -1;
			}
			c = (short) ((b - 224 << 12)
				+ ((short) (utf8[offset.index + 1] & 255) - 128 << 6)
				+ ((short) (utf8[offset.index + 2] & 255) - 128));
			offset.index += 2;
		} else if (b < 248) {
			if (offset.index >= end - 3) {
				return (short) -1;
			}
			// Four-byte values do not fit a short and are truncated by the cast.
			c = (short) ((b - 240 << 18)
				+ ((short) (utf8[offset.index + 1] & 255) - 128 << 12)
				+ ((short) (utf8[offset.index + 2] & 255) - 128 << 6)
				+ ((short) (utf8[offset.index + 3] & 255) - 128));
			offset.index += 3;
		} else {
			if (offset.index >= end - 4) {
				return (short) -1;
			} else {
				c = 0;
				offset.index += 4;
			}
		}
		return c;
	}

	/**
	 * fontCount sizes fontBlocks in later constructors, so existing renderers keep their old array
	 * length.
	 */
	public static void retainFont() {
		FontLoader.fontCount++;
	}

	public static void releaseFont(byte fontId) {
		FontLoader.fontCount--;
		for (int j = 0; j < SettingsStore.lpkRecords.size(); j++) {
			FontEntry entry = (FontEntry) SettingsStore.lpkRecords.elementAt(j);
			if (entry.id == fontId) {
				entry.state = 0;
			}
		}
		Canvas2.initCaches();
		String[] recStores = CalraRel.listRecordStores("bw");
		String recStorePrefix;
		if (recStores != null) {
			recStorePrefix = "FontDatalpk" + fontId;
			for (int j = 0; j < recStores.length; j++) {
				if (recStores[j].startsWith(recStorePrefix)) {
					try {
						CalraRel.deleteRecordStore(recStores[j], "bw");
					} catch (Exception swallow) {}
				}
			}
		}
	}

	/**
	 * Draws n bytes of UTF-8 text starting at ofs; returns the drawn width.
	 */
	public final int drawBytesAt(Graphics g, byte[] buf, int ofs, int n, int startX, int y) {
		int end = 0;
		short c;
		// Also guards against a negative ofs + n; otherwise n is trusted against buf's length.
		if ((end = ofs + n) <= 0) {
			return 0;
		}
		int clipLeft = g.getClipX();
		int clipTop = g.getClipY();
		int clipRight = clipLeft + g.getClipWidth() - 1;
		int clipBottom = clipTop + g.getClipHeight() - 1;
		int dstX = startX;
		this.color = g.getColor();
		Placeholder iter = new Placeholder();
		iter.index = ofs;
		while (iter.index < end) {
			if ((c = decodeChar(buf, end, iter)) == -1) {
				break;
			}
			this.loadGlyph(c);
			// Draw the glyph only if part of it can lie inside the clip region
			if (dstX + this.glyph.left + this.glyph.width > clipLeft) {
				if (y - this.glyph.top + this.glyph.height > clipTop) {
					this.drawGlyph(dstX + this.glyph.left, y - this.glyph.top, this.glyph, g, clipLeft, clipTop, clipRight, clipBottom);
				}
			}
			dstX += this.glyph.advance;
			if (c != ' ') {
				dstX += this.extraSpacing;
			}
			if (dstX > clipRight) {
				break;
			}
			// decodeChar left the index on the sequence's last byte, so this steps to the next
			// sequence.
			iter.index++;
		}
		return dstX - startX + 1;
	}

	/** Compute the width of the specified UTF-8 string */
	public final int measureBytes(byte[] utf8) {
		int length = utf8.length;
		int width = 0;
		// An empty array returns -1, not 0.
		if (length <= 0) {
			return -1;
		}
		Placeholder iter = new Placeholder();
		iter.index = 0;
		short c;
		while (iter.index < length) {
			c = decodeChar(utf8, length, iter);
			if (c == -1) {
				break;
			}
			int glyphIndex = this.lookupGlyphIndex((char) c);
			width += (short) (((this.glyphData[1] & 1) == 0) ? this.glyphData[glyphIndex + 2] & 255 : (this.glyphData[glyphIndex + 1] & 240) >> 4);
			if (c != ' ') {
				width += this.extraSpacing;
			}
			iter.index++;
		}
		if (this.isItalic()) {
			// Italic adds a quarter of the height, rounded up, for the slant: height 13 adds 4.
			width += this.getHeight() + 3 >> 2;
		}
		return width;
	}

	/**
	 * Returns how many leading characters of s fit into the given width,
	 * or -1 for an empty string.
	 */
	public int fitChars(String s, int width) {
		char c;
		int n = s.length();
		int glyphIndex = 0;
		int advance = 0;
		int usedWidth = 0;
		int count = 0;
		if (n <= 0) {
			return -1;
		}
		for (int i = 0; i < n; i++) {
			if ((c = s.charAt(i)) == -1) {
				break;
			}
			glyphIndex = this.lookupGlyphIndex(c);
			advance = (short) (((this.glyphData[1] & 1) == 0) ? this.glyphData[glyphIndex + 2] & 255 : (this.glyphData[glyphIndex + 1] & 240) >> 4);
			if (c != ' ') {
				// Extra spacing is added before the fit check, so a glyph that does not fit still
				// leaves it counted.
				usedWidth += this.extraSpacing;
			}
			if (width >= usedWidth + advance) {
				usedWidth += advance;
				count++;
			} else {
				break;
			}
		}
		return count;
	}

	/**
	 * Expands the glyph bitmap into pixelBuffer, applies bold and italic
	 * styling and draws the result clipped to the given rectangle.
	 */
	private final void drawGlyph(int startX, int y, GlyphMetrics glyph, Graphics gfx, int clipLeft, int clipTop, int clipRight, int clipBottom) {
		if (this.glyphData == null) {
			return;
		}
		int glyphWidth = glyph.width;
		int glyphHeight = glyph.height;
		int shear = 0;
		int pixelCount = glyphWidth * glyphHeight;
		if (pixelCount == 0) {
			return;
		}
		// Buffer holds the glyph widened by extraSpacing plus one spare row, so the bold pass can
		// write extraSpacing pixels right of the last column.
		int capacityRequired = (glyphWidth + this.extraSpacing) * (glyphHeight + 1);
		if ((this.flags & 2) == 2) {
			// Italic shear grows by one pixel every four rows, e.g. a 12-row glyph leans 3 pixels,
			// so each row needs that many extra columns.
			shear = glyphHeight >> 2;
			capacityRequired = (glyphWidth + this.extraSpacing + shear) * (glyphHeight + 1);
		}
		// The buffer only grows; a smaller glyph reuses it, which is why the bold and italic
		// passes clear the tail past pixelCount themselves.
		if (this.pixelCapacity < capacityRequired) {
			this.pixelCapacity = capacityRequired;
			this.pixelBuffer = new int[this.pixelCapacity];
		}
		if (this.alpha) {
			// 4-bpp alpha, two pixels per byte, high nibble first
			int src = glyph.dataOffset;
			int dst = 0;
			for (int batches = pixelCount >> 1; batches > 0; batches--) {
				byte b = this.glyphData[src++];
				int low = b & 15;
				int high = (b & 240) >> 4;
				// A 4-bit level v becomes 8-bit alpha (v << 4) + v, so 15 maps to 255 and 0 to 0;
				// the color's own alpha bits are ORed in unchanged.
				this.pixelBuffer[dst++] = (high << 4) + high << 24 | this.color;
				this.pixelBuffer[dst++] = (low << 4) + low << 24 | this.color;
			}
			if ((pixelCount & 1) == 1) {
				// An odd pixel count leaves one pixel in the high nibble of the last byte.
				int high = (this.glyphData[src] & 240) >> 4;
				this.pixelBuffer[dst] = (high << 4) + high << 24 | this.color;
			}
		} else {
			// 1 bpp, each row padded to whole bytes, most significant bit first
			int src = glyph.dataOffset;
			int dst = 0;
			int opaque = 0xFF000000 | this.color;
			int rowBytes = glyphWidth + 7 >> 3;
			for (int row = glyphHeight; row > 0; row--) {
				for (int col = 0; col < glyphWidth; col++) {
					// A clear bit keeps the raw color, so the color's own alpha bits decide
					// whether unset pixels show.
					this.pixelBuffer[dst++] = (this.glyphData[src + (col >> 3)] & 255 & 128 >> (col & 7)) > 0 ? opaque : this.color;
				}
				src += rowBytes;
			}
		}
		if (this.isBold()) {
			// Bold repacks rows from width w to w + extraSpacing, working from the last row and
			// column backwards so no source pixel is overwritten before it is moved.
			for (int k = pixelCount; k < this.pixelCapacity; k++) {
				this.pixelBuffer[k] = 0;
			}
			int rowStart = pixelCount - glyphWidth;
			int rowShift = this.extraSpacing * (glyphHeight - 1);
			for (int row = glyphHeight - 1; row >= 0; row--) {
				for (int col = glyphWidth - 1; col >= 0; col--) {
					int p = rowStart + col;
					// move the pixel into the widened row, then add it extraSpacing pixels to the right
					this.pixelBuffer[p + rowShift] = this.pixelBuffer[p];
					// Row 0 has rowShift 0, so source and target coincide and must not be cleared.
					if (row != 0) {
						this.pixelBuffer[p] = 0;
					}
					// The copy one extraSpacing to the right adds its alpha to what is already
					// there, capped at 255, which thickens strokes horizontally.
					int sum = Math.min((this.pixelBuffer[p + rowShift] >>> 24) + (this.pixelBuffer[p + rowShift + this.extraSpacing] >>> 24), 255);
					this.pixelBuffer[p + rowShift + this.extraSpacing] = this.pixelBuffer[p + rowShift] & 0xFFFFFF | sum << 24;
				}
				rowStart -= glyphWidth;
				rowShift -= this.extraSpacing;
			}
			glyphWidth = glyphWidth + this.extraSpacing;
		}
		if (this.isItalic()) {
			int fraction = 0;
			// Italic repacks rows from glyphWidth to glyphWidth + shear, again from the bottom row
			// upwards so targets lie beyond unread sources.
			for (int k = glyphWidth * glyphHeight; k < this.pixelCapacity; k++) {
				this.pixelBuffer[k] = 0;
			}
			int rowStart = (glyphHeight - 1) * (glyphWidth + shear);
			int leftShear = 0;
			int offset = (glyphHeight - 1) * glyphWidth;
			for (int row = glyphHeight - 1; row >= 0; row--) {
				for (int col = glyphWidth - 1; col >= 0; col--) {
					int p = rowStart + col;
					if (offset != rowStart) {
						this.pixelBuffer[p] = this.pixelBuffer[offset + col];
						if (row != 0) {
							this.pixelBuffer[offset + col] = 0;
						}
					}
					// leftShear is 0 for the bottom row and rises by one every four rows upward,
					// so the top leans to the right.
					if (leftShear != 0) {
						this.pixelBuffer[p + leftShear] = this.pixelBuffer[p];
						this.pixelBuffer[p] = 0;
					}
					// With alpha glyphs the remainder (rows mod 4) splits a pixel between two
					// columns, e.g. fraction 2 moves half its alpha one column right.
					if (this.alpha && (fraction != 0)) {
						// spread the fractional part of the shear into the pixel to the right
						int sourceAlpha = this.pixelBuffer[p + leftShear] >>> 24;
						int blended = (sourceAlpha * fraction >> 2) + ((this.pixelBuffer[p + leftShear + 1] >>> 24) * (4 - fraction) >> 2);
						this.pixelBuffer[p + leftShear + 1] = blended << 24 & ~16777215 | this.pixelBuffer[p + leftShear] & 16777215;
						if (col <= leftShear) {
							this.pixelBuffer[p + leftShear] = sourceAlpha * (4 - fraction) >> 2 << 24 & ~16777215 | this.pixelBuffer[p + leftShear] & 16777215;
						}
					}
				}
				offset -= glyphWidth;
				rowStart -= glyphWidth + shear;
				// Both values are set after the row, so they apply to the next row up; glyphHeight
				// - row counts rows from the bottom.
				leftShear = glyphHeight - row >> 2;
				fraction = glyphHeight - row & 3;
			}
			glyphWidth += shear;
		}
		int drawX = startX;
		int drawY = y;
		// From here glyphWidth and glyphHeight are the styled size; pixelStride keeps the
		// unclipped row length for drawRGB.
		if (this.pixelBuffer != null && (glyphWidth > 0 || glyphHeight > 0)) {
			if (startX <= clipRight && y <= clipBottom) {
				int skipX = 0;
				int skipY = 0;
				int pixelStride = glyphWidth;
				if (startX < clipLeft) {
					skipX = clipLeft - startX;
					drawX = clipLeft;
					glyphWidth -= skipX;
				}
				if (y < clipTop) {
					skipY = clipTop - y;
					drawY = clipTop;
					glyphHeight -= skipY;
				}
				int src = skipY * pixelStride + skipX;
				// Right and bottom edges are trimmed after the left/top trim so the count is
				// measured from the already moved drawX and drawY.
				if (drawX + glyphWidth > clipRight) {
					glyphWidth = clipRight - drawX + 1;
				}
				if (drawY + glyphHeight > clipBottom) {
					glyphHeight = clipBottom - drawY + 1;
				}
				try {
					// Only platformType 0 uses drawRGB with alpha; the other platforms approximate
					// the glyph with vertical lines in the solid color, ignoring alpha levels.
					if (platformType == 0) {
						gfx.drawRGB(this.pixelBuffer, src, pixelStride, drawX, drawY, glyphWidth, glyphHeight, true);
					} else {
						// Draw vertical runs of equal alpha as lines in the current color
						gfx.setColor(this.color);
						for (int col = 0; col < glyphWidth; col++) {
							int p = src + col;
							for (int row = 0; row < glyphHeight; row++) {
								int level = this.pixelBuffer[p] >>> 24;
								if (level > 0) {
									int end = row + 1;
									int q = p + pixelStride;
									// Extends the run while the next pixel down has the same alpha
									// level.
									for (; end < glyphHeight && level == this.pixelBuffer[q] >>> 24; end++, q += pixelStride) {}
									end--;
									gfx.drawLine(drawX + col, drawY + row, drawX + col, drawY + end);
									row = end;
									p = q - pixelStride;
								}
								p += pixelStride;
							}
						}
					}
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Binary-searches the sorted code point table of the current block
	 * (entries of two shorts after spaceNeeded shorts of header data).
	 * Returns the glyph record index, 0 if the code point is not listed, or
	 * the default glyph for negative code points.
	 */
	private int searchTable(short toFind, int spaceNeeded) {
		int start, end, mid, code;
		short ret;
		ret = 0;
		// Negative code points get the default glyph record stored at offset 14.
		if (toFind < 0) {
			ret = this.readShort(14);
		} else if (toFind > 255) {
			start = 0;
			end = this.readShort(12);
			while (start < end) {
				mid = start + end >> 1;
				// Table starts after 14 header bytes plus spaceNeeded shorts; each entry is 4
				// bytes: code point then record index.
				code = this.readShort(14 + (spaceNeeded << 1) + (mid << 2));
				if (code == toFind) {
					ret = this.readShort(14 + (spaceNeeded << 1) + (mid << 2) + 2);
					break;
				} else if (code < toFind) {
					start = mid + 1;
				} else {
					end = mid;
				}
			}
		}
		return ret;
	}

	/**
	 * Finds the glyph record index for c and leaves glyphData pointing to the
	 * font block that holds it.
	 */
	private final int lookupGlyphIndex(char c) {
		int index = 0;
		// Code points 0 to 255 use a direct table of shorts at offset 14 of block 0, e.g. 'A' (65)
		// reads offset 144.
		if (c >= 0 && c < 256) {
			this.glyphData = this.fontBlocks[0];
			index = this.readShort(14 + (c << 1));
		} else {
			// Extra blocks cover a contiguous range from startGlyph to endGlyph; their direct
			// table has one short per code point after a first slot.
			// The blocks are those this renderer was made with; a later retainFont adds none.
			for (int i = 1; i < this.fontBlocks.length; i++) {
				this.glyphData = this.fontBlocks[i];
				if (this.glyphData != null) {
					short startGlyph = this.readShort(2);
					short endGlyph = this.readShort(4);
					if (c >= startGlyph && c <= endGlyph) {
						return this.readShort(14 + (c - startGlyph + 1 << 1));
					}
				}
			}
			// Block 0 has 256 direct entries, so its sorted table begins after them.
			this.glyphData = this.fontBlocks[0];
			index = this.searchTable((short) c, 256);
			if (index == 0) {
				short startGlyph;
				short endGlyph;
				for (int i = 1; i < this.fontBlocks.length; i++) {
					this.glyphData = this.fontBlocks[i];
					if (this.glyphData != null) {
						startGlyph = this.readShort(2);
						endGlyph = this.readShort(4);
						// Each extra block's sorted table starts after its direct range plus the
						// header slot.
						index = this.searchTable((short) c, (endGlyph - startGlyph) + 2);
					}
					if (index > 0) {
						return index;
					}
				}
				// Not found in any block: use the default glyph
				// of block 0.
				this.glyphData = this.fontBlocks[0];
				index = this.readShort(14);
			}
		}
		return index;
	}

	private final void loadGlyph(short c) {
		int glyphIndex = this.lookupGlyphIndex((char) c);
		// Bit 0 of byte 1 in each block selects the metric layout; getCharAdvance and the measure
		// methods must read advance the same way.
		if ((this.glyphData[1] & 1) == 0) {
			// one byte per metric
			this.glyph.top = this.glyphData[glyphIndex];
			this.glyph.left = this.glyphData[glyphIndex + 1];
			this.glyph.advance = (short) (this.glyphData[glyphIndex + 2] & 255);
			this.glyph.width = (short) (this.glyphData[glyphIndex + 3] & 255);
			this.glyph.height = (short) (this.glyphData[glyphIndex + 4] & 255);
			this.glyph.dataOffset = glyphIndex + 5; // index to first byte of image data
		} else {
			// metrics packed into nibbles, left is a signed 4-bit value
			this.glyph.top = this.glyphData[glyphIndex];
			this.glyph.left = (byte) (this.glyphData[glyphIndex + 1] & 7);
			// Bit 3 is the sign, so 0xF in the low nibble gives left = -1.
			if ((this.glyphData[glyphIndex + 1] & 8) == 8) {
				this.glyph.left -= 8;
			}
			this.glyph.advance = (short) ((this.glyphData[glyphIndex + 1] & 240) >> 4);
			this.glyph.width = (short) (this.glyphData[glyphIndex + 2] & 15);
			this.glyph.height = (short) ((this.glyphData[glyphIndex + 2] & 240) >> 4);
			this.glyph.dataOffset = glyphIndex + 3; // index to first byte of image data
		}
	}

	/** Read a big-endian short value from glyphData at this point */
	private final short readShort(int p) {
		short big = (short) (this.glyphData[p] & 255);
		short little = (short) (this.glyphData[p + 1] & 255);
		return (short) (big << 8 | little);
	}

	public static int[] getFontSizes() {
		if (fontStore == null) {
			fontStore = new FontLoader();
		}
		if (FontLoader.loadIndex < 3 && PersistentSettings.fontZone != 1) {
			Canvas2.resetFonts();
		}
		int[] sizes = new int[3];
		// loadIndex entries are copied; up to three slots are filled, missing ones repeat the last
		// loaded size.
		System.arraycopy(FontLoader.fontIds, 0, sizes, 0, FontLoader.loadIndex);
		if (FontLoader.loadIndex > 0 && sizes.length > FontLoader.loadIndex) {
			for (int b = FontLoader.loadIndex; b < sizes.length; b++) {
				sizes[b] = sizes[FontLoader.loadIndex - 1];
			}
		}
		return sizes;
	}

	/**
	 * Deletes every stored font record except those of the three sizes
	 * selected for the given quality.
	 */
	public static void deleteFontSet(int quality) {
		int[][] fontSets = listFontSets();
		int small = -1;
		int medium = -1;
		int large = -1;
		String storePrefix = null;
		// sizes to keep
		small = FontLoader.glyphSize(quality, 0);
		medium = FontLoader.glyphSize(quality, 1);
		large = FontLoader.glyphSize(quality, 2);
		storePrefix = "FontData";
		String storeName;
		int record = 0; // the lpk record after the one of the previous row
		for (int i = 0; i < fontSets.length; i++) {
			// Row i > 0 maps to the i-th lpk record in state 1, as listFontSets fills the rows;
			// rows past the record list reuse the previous store id.
			while (i > 0 && record < SettingsStore.lpkRecords.size() && ((FontEntry) SettingsStore.lpkRecords.elementAt(record)).state != 1) {
				record++;
			}
			if (i > 0 && record < SettingsStore.lpkRecords.size()) {
				storePrefix = "FontData" + "lpk" + ((FontEntry) SettingsStore.lpkRecords.elementAt(record++)).id;
			}
			for (int j = 0; j < fontSets[i].length; j++) {
				// The three sizes chosen for quality are kept in every set; zeros mark empty slots.
				if (fontSets[i][j] == small || fontSets[i][j] == medium || fontSets[i][j] == large) {
					continue;
				}
				if (fontSets[i][j] > 0) {
					storeName = storePrefix + fontSets[i][j];
					try {
						CalraRel.deleteRecordStore(storeName, "bw");
					} catch (Exception swallow) {}
				}
			}
		}
	}

	/**
	 * Returns one row of available sizes per font set: index 0 is the
	 * built-in set, the following rows are the lpk fonts in state 1.
	 */
	public static int[][] listFontSets() {
		int i, j;
		String storeName;
		String[] recStores = CalraRel.listRecordStores("bw");
		String storePrefix = "FontData";
		int[][] fontSets = new int[FontLoader.fontCount][10];
		int c = 0;
		for (j = 0; j < 10; j++) {
			// The first resourceMode sizes are built in and always listed; later sizes count only
			// if their record store exists.
			if (j < FontLoader.resourceMode) {
				fontSets[0][c++] = sizeTable[j];
				continue;
			}
			// Clears slot j while c may lag behind, so found sizes stay packed at the front of the
			// row.
			fontSets[0][j] = 0; // clean
			storeName = storePrefix + sizeTable[j];
			if (recStores != null) {
				for (int b = 0; b < recStores.length; b++) {
					if (storeName.equals(recStores[b])) {
						fontSets[0][c++] = sizeTable[j];
						break;
					}
				}
			}
		}
		if (FontLoader.fontCount > 1) {
			int f = 1; // fontSets index
			c = 0;
			FontEntry entry;
			int recordCount = SettingsStore.lpkRecords.size();
			for (i = 0; i < recordCount; i++) {
				entry = (FontEntry) SettingsStore.lpkRecords.elementAt(i);
				if (entry.state == 1) {
					c = 0;
					storePrefix = "FontData" + "lpk" + entry.id;
					for (j = 0; j < 10; j++) {
						fontSets[f][j] = 0; // clean
						storeName = storePrefix + sizeTable[j];
						if (recStores != null) {
							for (int b = 0; b < recStores.length; b++) {
								if (storeName.equals(recStores[b])) {
									fontSets[f][c++] = sizeTable[j];
									break;
								}
							}
						}
					}
					f++;
				}
			}
		}
		return fontSets;
	}

	public static int getFontSlot(int quality, int index) {
		return FontLoader.glyphSize(quality, index);
	}

	/**
	 * Dropping fontStore makes the next constructor or getFontSizes create a new loader.
	 */
	public static void clearCache() {
		if (fontStore != null) {
			fontStore.currentFont = null;
			FontLoader.fontData = null;
			fontStore = null;
		}
	}

	public static byte[] toUtf8Bytes(String s) {
		byte[] bytes = null;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (Exception e) {
			// On failure an empty array is returned, never null.
			bytes = "".getBytes();
		}
		return bytes;
	}

	public static String fromUtf8Bytes(byte[] bytes) {
		String s = "";
		if (bytes == null) {
			return s;
		}
		try {
			s = new String(bytes, "UTF-8");
		} catch (Exception e) {}
		return s;
	}

	/**
	 * True only when exactly three matching record stores exist; if two chosen sizes are equal the
	 * count cannot reach 3.
	 */
	static boolean hasCompleteFontSet(int lpkId, int quality) {
		String[] recStores = CalraRel.listRecordStores("bw");
		int countAll = 0;
		int smallSize = FontLoader.glyphSize(quality, 0);
		int mediumSize = FontLoader.glyphSize(quality, 1);
		int largeSize = FontLoader.glyphSize(quality, 2);
		String storeName1 = "FontData" + "lpk" + lpkId + smallSize;
		String storeName2 = "FontData" + "lpk" + lpkId + mediumSize;
		String storeName3 = "FontData" + "lpk" + lpkId + largeSize;
		if (recStores == null) {
			return false;
		}
		for (int k = 0; k < recStores.length; k++) {
			if (storeName1.equals(recStores[k]) || storeName2.equals(recStores[k]) || storeName3.equals(recStores[k])) {
				countAll++;
			}
		}
		if (countAll == 3) {
			return true;
		}
		return false;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bw");
		platformType = 0;
		if (Clock.platform != null) {
			if (Clock.platform.indexOf("j2me") != -1) {
				platformType = 1;
			} else if (Clock.platform.indexOf("P910") != -1) {
				platformType = 2;
			}
		}

		sizeTable = new int[] { 8, 9, 10, 11, 12, 14, 16, 18, 21, 24 };
		fontStore = null;
	}

	public static void staticSuperCleaningRoutine() {
		fontStore = null;
	}
}
