package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * The page engine: the page shown, the stored lists, the fonts, the per-slot request state, and
 * the reader of the pages that the server sends.
 */
public final class Canvas2 {
	static Document currentPage;
	/** The stored lists: history, favorites, feeds and the per-slot links. */
	static SettingsStore data;
	/** The view of each slot's local list page, two bits per slot. */
	static int viewModes;
	static byte viewMode;
	/** The slot whose page is being read, and its history entry. */
	static int loadingSlot;
	static Input loadingEntry;
	static String lastRequest;
	static boolean forceReload;
	static int[] videoParamFlags;
	static boolean[] homeRequested;
	/** Markup sent once with the next request. */
	static StringBuffer pendingOutput;
	static String pendingPlatformUrl;
	/** Where the page widgets draw. */
	static Graphics graphics;
	static Font statusFont;
	static TextFont currentCache;
	static Vector imageQueue;
	static Hashtable images;
	static Hashtable mediumBitmaps;
	static Hashtable largeBitmaps;
	private static TextFont[] fonts;

	static {
		CalraRel.classLoaded("Canvas2");
		staticInit();
	}

	private static void staticInit() {
		currentPage = null;
		viewModes = 0;
		viewMode = 0;
		loadingSlot = -1;
		loadingEntry = null;
		lastRequest = "";
		forceReload = false;
		videoParamFlags = new int[THJava.sessionSlots];
		homeRequested = new boolean[THJava.sessionSlots];
		pendingOutput = new StringBuffer();
		pendingPlatformUrl = null;
		statusFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		imageQueue = new Vector();
		images = new Hashtable();
		mediumBitmaps = new Hashtable();
		largeBitmaps = new Hashtable();
		fonts = null;
		currentCache = null;
		clip = new int[4];
	}

	Canvas2() {
		data = new SettingsStore();
		initCaches();
	}

	/**
	 * The font renderer for the size (0 small, 1 medium, 2 large) of the current font zone.
	 */
	static TextFont getFont(int size, boolean bold) {
		if (fonts == null) {
			fonts = new TextFont[6];
		}
		int i = size * 2 + (bold ? 1 : 0);
		if (fonts[i] == null) {
			fonts[i] = new TextFont(FontLoader.glyphSize(PersistentSettings.fontZone, size), bold ? 1 : 0, 0);
		}
		return fonts[i];
	}

	static void initCaches() {
		fonts = new TextFont[6];
		currentCache = getFont(1, false);
	}

	static void resetFonts() {
		TextFont.clearCache();
		initCaches();
	}

	static void clearCaches() {
		fonts = null;
		currentCache = null;
	}

	/**
	 * 0 while the device loads no pictures, which makes the smallest font come from the app's
	 * own font file.
	 */
	static int getCacheMode() {
		return THJava.jpegSupport;
	}

	final void trimCaches() {
		if (images != null) {
			images.clear();
		}
		if (imageQueue != null) {
			imageQueue.removeAllElements();
		}
	}

	static void closeMedia() {
		for (int i = 0; i < Input.players.length; i++) {
			if (Input.players[i] != null) {
				Input.players[i].close();
				Input.players[i] = null;
			}
		}
		Clock.busy = false;
	}

	/** The clip of the page graphics, kept while a widget draws inside its own. */
	private static int[] clip;

	static void saveClip() {
		clip = new int[] { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight() };
	}

	static void restoreClip() {
		graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	static Document createEmptyPage() {
		Document page = new Document((byte) 0);
		page.insert(new Owner(0, 0, 0, THJava.instance.getCanvas().width, 0, 0));
		return page;
	}

	/**
	 * What a request sends ahead of its markup; the client keeps no such state to send.
	 */
	static String getSessionPrefix() {
		return "";
	}

	/**
	 * What the server lays pages out for: the width and height of the page view, the advance of a
	 * wide character and the line height of the small, medium and large page fonts, then the font
	 * zone.
	 */
	static String getDeviceInfo() {
		Painter canvas = THJava.instance.getCanvas();
		StringBuffer info = new StringBuffer().append(canvas.getViewWidth()).append(' ').append(canvas.getViewHeight() - canvas.offsetY);
		for (int size = 0; size < 3; size++) {
			Font font = PageView.font(size, 0);
			info.append(' ').append(font.charWidth('m')).append(' ').append(font.getHeight());
		}
		return info.append(' ').append(PersistentSettings.fontZone).toString();
	}

	/**
	 * A number in 7-bit groups, most significant first; the last byte has its high bit set.
	 */
	static int readVarInt(InputStream in) throws IOException {
		int value = 0;
		int b;
		do {
			if ((b = in.read()) < 0) {
				throw new IOException("end of data");
			}
			value = value << 7 | b & 0x7f;
		} while ((b & 0x80) == 0);
		return value;
	}

	static int readNumber(DataReader in) {
		int value = 0;
		byte b;
		do {
			b = in.readByte();
			value = value << 7 | b & 0x7f;
		} while ((b & 0x80) == 0);
		return value;
	}

	static byte[] readBlock(DataReader in) {
		byte[] block = new byte[readNumber(in)];
		in.readFully(block);
		return block;
	}

	/**
	 * Reads a page: tagged items, each number a varint and each text a varint length and UTF-8,
	 * ending with tag -1. Tag 0 is a block (level, x, y, width, height, tag id), 1 a run of text
	 * (x, y, width, height, size, style, link, command id, text), 2 a colour for the text after it, 3 the
	 * title, 4 the address, 5 a text field (x, y, width, height, input type, name, text), 6 a check
	 * box (x, y, width, height, group name, checked, 1 for a box and 0 for a radio button) and 7 a
	 * list (x, y, width, height, items each ended by 0xFE, selected, 1 for a drop-down). Positions
	 * are in page pixels; the first item is the level-0 block, and a form field sits in a block of
	 * its own, whose tag id the server knows it by.
	 */
	static Document readPage(DataReader in, int slot) {
		Document page = new Document((byte) 0);
		long total = Math.max(in.remaining, 1);
		byte tag;
		while ((tag = in.readByte()) != -1) {
			switch (tag) {
				case 0:
					page.insert(new Owner(readNumber(in), readNumber(in), readNumber(in), readNumber(in), readNumber(in), readNumber(in)));
					break;
				case 1: {
					PageView run = new PageView(readNumber(in), readNumber(in), readNumber(in), readNumber(in), readNumber(in), readNumber(in), null);
					run.flags = (byte) readNumber(in);
					run.id = readNumber(in);
					run.text = readBlock(in);
					page.insert(run);
					break;
				}
				case 2:
					page.insert(new ColorSwatch(readNumber(in)));
					break;
				case 3:
					page.setTitle(TextFont.fromUtf8Bytes(readBlock(in)));
					break;
				case 4:
					page.setUrl(TextFont.fromUtf8Bytes(readBlock(in)));
					break;
				case 5: {
					TextEntry field = new TextEntry();
					field.setBounds(readNumber(in), readNumber(in), readNumber(in), readNumber(in));
					field.inputType = readNumber(in);
					field.name = TextFont.fromUtf8Bytes(readBlock(in));
					field.text = readBlock(in);
					field.flags = 1;
					page.insert(field);
					break;
				}
				case 6: {
					CheckBox box = new CheckBox(readNumber(in), readNumber(in), readNumber(in), readNumber(in), readBlock(in), readNumber(in) == 1, page.last,
							readNumber(in) == 1, null, 1);
					page.insert(box);
					page.checkBoxes.addElement(box);
					break;
				}
				case 7: {
					ListBox list = new ListBox(readNumber(in), readNumber(in), readNumber(in), readNumber(in), readBlock(in), readNumber(in), page.last,
							readNumber(in) == 1);
					// The server measured the list in the page font.
					list.font = PageView.font(0, 0);
					page.insert(list);
					break;
				}
				default:
					throw new IllegalArgumentException("page item " + tag);
			}
			THJava.instance.updateProgress(slot, (int) ((total - in.remaining) * 80 / total));
		}
		return page;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Canvas2");
		staticInit();
	}

	public static void staticSuperCleaningRoutine() {
		currentPage = null;
		data = null;
		loadingEntry = null;
		lastRequest = null;
		videoParamFlags = null;
		homeRequested = null;
		pendingOutput = null;
		pendingPlatformUrl = null;
		graphics = null;
		statusFont = null;
		imageQueue = null;
		images = null;
		mediumBitmaps = null;
		largeBitmaps = null;
		fonts = null;
		currentCache = null;
		clip = null;
	}
}
