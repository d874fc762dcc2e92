package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

// Handles loading fonts from JAR resource file or RecordStores into our bitmap glyph structures.
final class FontLoader {

	public static int fontCount = 1; // Number of font files loaded into fontData[] elements.
	public static int loadIndex = 0; // Number of font sizes loaded so far for the current font file.
	public static int resourceMode = 0;

	public byte[][] currentFont = null;
	public static byte[][][] fontData = null;
	public static int[] fontIds = new int[3]; // IDs of fonts in fontData[][]

	static {
		CalraRel.classLoaded("az");
	}

	// Constructor; initializes the structure and loads appropriate fonts.
	public FontLoader() {

		// In cache mode 0 the record-store threshold rises by one, so size 8 is also read from the
		// resource file.
		if (Canvas2.getCacheMode() == 0) resourceMode = 1;

		// Make sure we know how many character sets we're loading.
		int lpkCount = 0;
		for (int i = 0; i < SettingsStore.lpkRecords.size(); i++)
			if (((FontEntry)SettingsStore.lpkRecords.elementAt(i)).state == 1) lpkCount++;

		// Slot 0 holds the default font and slots 1..lpkCount hold the type-1 character sets.
		fontCount = lpkCount + 1;

		// Allocate memory for font bitmaps
		currentFont = null;
		fontData = null;
		currentFont = new byte[fontCount][];
		fontData = new byte[fontCount][3][]; // 3 = small, medium, large

		// Go through our character sets backwards, allocating files to fontData elements, and load fonts.
		for (int i = SettingsStore.lpkRecords.size() - 1; i >= 0; i--) {
			FontEntry lpkEntry = (FontEntry)SettingsStore.lpkRecords.elementAt(i);
			if (lpkEntry.state != 1) continue;

			String storeName = new StringBuffer().append("FontDatalpk").append(lpkEntry.id).toString();
			loadIndex = 0;
			int k = 0;
			do {
				if (k >= 3) break;
				loadGlyph(glyphSize(PersistentSettings.fontZone, k), lpkCount, storeName);
				k++;
			} while (true);
			lpkCount--;
		}

		// Load default font
		loadIndex = 0;
		String storeName = "FontData";
		for (int i = 0; i < 3; i++) {
			loadGlyph(glyphSize(PersistentSettings.fontZone, i), 0, storeName);
		}
	}

	private void loadGlyph(int size, int index, String storeName) {

		// Extra character sets always come from record stores. The default font comes from one
		// only at sizes of resourceMode + 8 and above, for example 9 and up when resourceMode is
		// 1.
		if (size >= resourceMode + 8 || index > 0) {
			byte[] rec = null;

			storeName = new StringBuffer().append(storeName).append(size).toString();
			RecordStore rs = null;

			try {
				rs = CalraRel.openRecordStore(storeName, false, "az");
				rec = rs.getRecord(1);
				rs.closeRecordStore();

				// Records starting with "FFLC01" hold packed data that is read through a DataReader.
				if (rec[0] == 70 && rec[1] == 70 && rec[2] == 76 && rec[3] == 67 && rec[4] == 48 && rec[5] == 49) {

					ByteArrayInputStream byteArray = new ByteArrayInputStream(rec, 6, rec.length - 6);
					DataReader reader = new DataReader(byteArray);
					reader.readHeader = false;
					reader.readLength = false;

					// The decoded length follows the header as a variable-length integer and sets
					// the size of the output buffer.
					int decodedLength = Canvas2.readVarInt(byteArray);
					reader.outputLength = decodedLength;
					reader.init();
					(new Thread(reader)).start();

					rec = new byte[decodedLength];
					reader.readInto(rec);
					reader.finish();
				}

				// The first byte is an entry count n followed by n two-byte entries. The glyph
				// size is the big-endian short after that, at offset 2n+1. For example, n = 3 puts
				// the size at bytes 7-8 and the data at byte 9.
				int gIdx = (rec[0] << 1) + 1;
				int gSize = ((rec[gIdx] & 255) << 8) + (rec[++gIdx] & 255);
				++gIdx;

				fontData[index][loadIndex] = null;
				fontData[index][loadIndex] = new byte[gSize];

				System.arraycopy(rec, gIdx, fontData[index][loadIndex], 0, fontData[index][loadIndex].length);
				// The first byte of the glyph block is its id, which selectFont matches against.
				fontIds[loadIndex] = fontData[index][loadIndex][0];
				loadIndex++;
			} catch (Exception e) {
				try {
					if (rs != null) rs.closeRecordStore();
					// Only a missing record deletes the store; other failures leave it in place,
					// and that size is skipped without raising loadIndex.
					if (e instanceof InvalidRecordIDException) // Corrupted/invalid font
						CalraRel.deleteRecordStore(storeName, "az");
				} catch (Exception exc) {
				}
			}
		} else { // Load from resource file
			// Only the default font, for sizes from 8 up to but not including the record-store
			// threshold, is taken from the resource file.
			if (index != 0 || size < 8 || size >= resourceMode + 8) return;

			byte[] gBuf = new byte[2];
			InputStream is = CalraRel.getResourceAsStream(getClass(), "/res/fonts/FontData.dat", "az");
			// Reads and skips whole counts, which a resource stream may not do in one call.
			DataInputStream data = new DataInputStream(is);
			try {
				byte numChars = (byte)is.read(); // Entry count is stored in the first byte.
				data.skipBytes(numChars << 1); // Skip the table of 2 bytes per entry.

				for (byte idx = 0; idx < numChars; idx++) {
					data.readFully(gBuf, 0, 2);
					// Each entry has a big-endian two-byte length that includes the id byte read
					// next, so gSize - 1 bytes of data follow.
					int gSize = ((gBuf[0] & 255) << 8) | (gBuf[1] & 255);
					byte gId = (byte)is.read();

					if (gId == size) {
						fontData[index][loadIndex] = null;
						fontData[index][loadIndex] = new byte[gSize];
						fontData[index][loadIndex][0] = gId;
						// The id goes into byte 0, which gives the same layout as blocks loaded
						// from record stores.
						data.readFully(fontData[index][loadIndex], 1, gSize - 1);
						fontIds[loadIndex] = fontData[index][loadIndex][0];
						loadIndex++;
						continue;
					}
					data.skipBytes(gSize - 1);
				}

				is.close();

			} catch (Exception e) {
				fontData[index][loadIndex] = null; // Error loading font.
			}
		}
	}

	// Chooses character set at selected index in fontData
	public final void selectFont(int index) {
		int i;
		// Finds the slot whose id matches; if none matches, it falls back to slot 0, the first
		// size loaded.
		for (i = 0; i < loadIndex && index != fontIds[i]; i++);
		if (i >= loadIndex) i = 0;
		for (int j = 0; j < fontCount; j++)
			currentFont[j] = fontData[j][i];
	}

	// Chooses font size depending on settings.
	public static int glyphSize(int quality, int index) {
		// Maps quality levels 1-6 and slot indices 0-2 to pixel sizes, for example quality 4 gives
		// 12, 14 and 16. Any other input returns -1.
		switch (quality) {
			case 1 :
				if (index == 0) return 8;
				if (index == 1) return 9;
				if (index == 2) return 10;
				break;

			case 2 :
				if (index == 0) return 9;
				if (index == 1) return 10;
				if (index == 2) return 11;
				break;

			case 3 :
				if (index == 0) return 10;
				if (index == 1) return 11;
				if (index == 2) return 12;
				break;

			case 4 :
				if (index == 0) return 12;
				if (index == 1) return 14;
				if (index == 2) return 16;
				break;

			case 5 :
				if (index == 0) return 14;
				if (index == 1) return 16;
				if (index == 2) return 18;
				break;

			case 6 :
				if (index == 0) return 18;
				if (index == 1) return 21;
				if (index == 2) return 24;
				break;
		}
		return -1;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("az");
		fontCount = 1;
		loadIndex = 0;
		resourceMode = 0;
		fontData = null;
		fontIds = new int[3];
	}

	public static void staticSuperCleaningRoutine() {
		fontCount = 0;
		loadIndex = 0;
		resourceMode = 0;
		fontData = null;
		fontIds = null;
	}
}
