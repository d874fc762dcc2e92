/*
 * Loads and saves the browser's lists in RMS record stores: history, favorites, feeds, saved
 * pages, the lpk and dprompts lists, and sidebar records. The constructor reads each store through
 * loadStore, whose record layout depends on the store name and on
 * PersistentSettings.formatVersion. Mutators set a dirty flag, and the flush methods rewrite a
 * whole store through writeStore, which deletes the store and adds every record again. Bookmark
 * entries are packed by serializeEntry and checked by deserializeEntry, while the per-slot page
 * key/value lists live only in memory. Static state is reset by staticClinitSuperClone and cleared
 * by staticSuperCleaningRoutine.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import calrarel.CalraRel;

public final class SettingsStore {
	static {
		CalraRel.classLoaded("bg");
	}

	public Vector history = new Vector();

	public Vector favorites = new Vector();

	public Vector feeds = new Vector();

	public static int favoritesIndex = 0;

	/**
	 * Default kept when Favorites has no header records; the header stores it as a decimal string.
	 */
	public static int favoritesOffset = 16777215;

	public static String favoritesTitle = "";

	public static String savedPagePath = "/";

	public static Vector savedPages = new Vector();

	public static String pathSeparator = "/";

	public static byte lpkMode = 0;

	public static Vector lpkRecords = new Vector();

	public static byte dpromptsMode = 0;

	public static Vector dprompts = new Vector();

	public static int sidebarFirst = 0;

	public static Vector sidebarRecords = new Vector();

	public static int selectedFolder = -1;

	/**
	 * When false, loadRecords skips the history, favorites, feeds and sidebar stores and marks the
	 * first three dirty. Their next flushes then delete those stores, because writeStore leaves a
	 * store deleted when its list is empty.
	 */
	public static boolean loadOnStart = true;

	static boolean historyDirty = false;

	static boolean favoritesDirty = false;

	static boolean feedsDirty = false;

	/**
	 * Folder names: collected from favorites entries of kind 1, or in format 2 read from the
	 * FavFolders store as plain strings.
	 */
	Vector favFolders = new Vector();

	private void loadRecords() {
		if (loadOnStart) {
			loadStore("History", history);
			historyDirty = false;
			loadStore("Favorites", favorites);
			favoritesDirty = false;
			clearPages(THJava.activeSlot);
			loadStore("Feeds", feeds);
			feedsDirty = false;
			if (PersistentSettings.formatVersion == 2) {
				loadStore("FavFolders", favFolders);
			}
			loadStore("sbarRec", sidebarRecords);
		} else {
			historyDirty = true;
			favoritesDirty = true;
			feedsDirty = true;
		}
		if (THJava.hasFileConnection) {
			loadStore("Save Page", savedPages);
		}
		loadStore("lpk", lpkRecords);
		loadStore("dprompts", dprompts);
		if (PersistentSettings.formatVersion == 2) {
			// Old format kept folders in a separate store; merge them into favorites
			int size = favFolders.size();
			favoritesDirty = true;
			for (int i = 0; i < size; i++) {
				BookmarkEntry entry = new BookmarkEntry();
				entry.title = (String) favFolders.elementAt(i);
				entry.folder = entry.title;
				entry.url = "";
				entry.kind = 1;
				favorites.addElement(entry);
			}
			try {
				CalraRel.deleteRecordStore("FavFolders", "bg");
			} catch (Exception exception) {
			}
		} else {
			// In other formats, folders are kept inside favorites as kind-1 entries, and their
			// folder names are gathered here.
			for (int i = 0; i < favorites.size(); i++) {
				BookmarkEntry entry = (BookmarkEntry) favorites.elementAt(i);
				if (1 == entry.kind) {
					favFolders.addElement(entry.folder);
				}
			}
		}
	}

	SettingsStore() {
		MenuAdStore.syncRecords(null, true);
		loadRecords();
	}

	/**
	 * Reads every record of the named store into vector. RMS record ids start at 1, so the
	 * zero-based index is read as record index + 1. An exception ends the read and keeps what was
	 * added so far; the store is closed afterwards either way.
	 */
	private static void loadStore(String storeName, Vector vector) {
		RecordStore recordStore = null;
		try {
			recordStore = CalraRel.openRecordStore(storeName,
					true, "bg");
			int index = 0;
			int recordCount = recordStore.getNumRecords();
			// Layout: a marker record from format 3 on, then the saved-page path, then one UTF-8
			// string per saved page.
			if (storeName.equals("Save Page")) {
				if (THJava.hasFileConnection) {
					if (recordCount > 0) {
						if (PersistentSettings.formatVersion >= 3) {
							// Skip the format marker record
							recordStore.getRecord(1);
							index++;
						}
						byte[] record = recordStore
								.getRecord(index + 1);
						savedPagePath = (new String(record));
						index++;
					}
					while (index < recordCount) {
						vector.addElement((TextFont.fromUtf8Bytes(recordStore.getRecord(index + 1))));
						index++;
					}
				}
			} else if (storeName.equals("lpk")
					|| storeName.equals("dprompts")) {
				// The first record is a mode byte. Outside platform 4 the dprompts mode is
				// ignored, and index = recordCount skips every entry, so the vector stays empty.
				if (recordCount > 0) {
					byte[] record = recordStore
							.getRecord(1);
					if (storeName.equals("lpk")) {
						lpkMode = record[0];
					} else if (Resources.platform == 4) {
						dpromptsMode = record[0];
					} else {
						index = recordCount;
					}
					index++;
				}
				// Each entry spans three records: id byte, state byte and UTF-8 text. So 7 records
				// hold the mode byte and two entries.
				while (index < recordCount) {
					FontEntry fontEntry = new FontEntry();
					fontEntry.id = recordStore.getRecord(index + 1)[0];
					index++;
					fontEntry.state = recordStore
							.getRecord(index + 1)[0];
					index++;
					fontEntry.text = (TextFont.fromUtf8Bytes(recordStore.getRecord(index + 1)));
					index++;
					vector.addElement(fontEntry);
				}
			} else {
				// Two leading records hold decimal strings, e.g. "0" and "-1", for sidebarFirst
				// and selectedFolder.
				if (storeName.equals("sbarRec")) {
					if (recordCount > 0) {
						byte[] record = recordStore
								.getRecord(1);
						sidebarFirst = Integer
								.parseInt(new String(record));
						index++;
						record = recordStore.getRecord(2);
						selectedFolder = Integer
								.parseInt(new String(record));
						index++;
					}
				}
				if (storeName.equals("Favorites")) {
					// From format 4 on, Favorites starts with three header records: index, offset
					// and title. The pre-increments read records 1 to 3 and leave index at 3, so
					// entries start at record 4.
					if (PersistentSettings.formatVersion >= 4) {
						byte[] record = recordStore
								.getRecord(++index);
						favoritesIndex = Integer
								.parseInt(new String(record));
						record = recordStore.getRecord(++index);
						favoritesOffset = Integer
								.parseInt(new String(record));
						record = recordStore.getRecord(++index);
						favoritesTitle = TextFont.fromUtf8Bytes(record);
						// Trimming undoes the single space that writeStore writes for an empty
						// title.
						favoritesTitle = favoritesTitle.trim();
					}
				}
				while (index < recordCount) {
					byte[] record = recordStore
							.getRecord(index + 1);
					// Only FavFolders in format 2 holds plain strings; any other record is a
					// serialized entry. Entries that fail to decode or lack a url or title are
					// dropped.
					if ((PersistentSettings.formatVersion != 2)
							|| !storeName.equals("FavFolders")) {
						BookmarkEntry entry;
						if (((entry = deserializeEntry(record)) != null)
								&& (entry.url != null)
								&& (entry.title != null)) {
							vector.addElement(entry);
						}
					} else {
						vector.addElement((new String(record)));
					}
					index++;
				}
			}
		} catch (Exception exception) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * An entry with the same url is replaced by the new one and moved to the front; otherwise old
	 * entries are trimmed and the new entry goes in at the front. A null or empty url only marks
	 * history dirty. Titles over 256 characters are cut to 253 and "..." is added, giving 256.
	 */
	public final void addHistory(String title, String url, String storeName,
			byte[] contentBytes) {
		historyDirty = true;
		if ((url == null) || (url.length() == 0)) {
			return;
		}
		if (((title.length()) == 0) && (url != null)) {
			title = url;
		}
		if ((title.length()) > 256) {
			title = (title.substring(0, 253)) + "...";
		}
		int size = history.size();
		BookmarkEntry entry;
		(entry = new BookmarkEntry()).title = title;
		entry.url = url;
		entry.note = storeName;
		entry.data = contentBytes;
		entry.timestamp = Clock.getTime();
		try {
			int j;
			for (j = 0; j < size; j++) {
				if ((((BookmarkEntry) (history.elementAt(j))).url)
						.equals(url)) {
					history.removeElementAt(j);
					history.insertElementAt(entry, 0);
					break;
				}
			}
			if (j >= size) {
				// Size estimate: the new entry's character and byte counts plus the current total,
				// without the 9 that entrySize adds for each stored entry.
				int projectedSize = ((title != null) ? title.length() : 0)
						+ ((url != null) ? url.length() : 0)
						+ ((storeName != null) ? storeName.length() : 0)
						+ ((contentBytes != null) ? contentBytes.length : 0)
						+ historySize();
				// Drop the oldest entries while the history is over its size budget
				while ((projectedSize > 8192) && (size > 0)) {
					// Removing from the end drops the oldest entries, since new ones go in at
					// index 0. A projected 8300 minus an oldest entry of 150 gives 8150, which
					// ends the loop.
					projectedSize -= (entrySize((BookmarkEntry) (history
							.elementAt(size - 1))));
					history.removeElementAt(size - 1);
					size = history.size();
				}
				history.insertElementAt(entry, 0);
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Approximate footprint: string lengths in characters, data length in bytes, 2 for each null
	 * field, plus 9 fixed.
	 */
	private static int entrySize(BookmarkEntry entry) {
		int total = ((entry.title != null) ? entry.title.length() : 2)
				+ ((entry.url != null) ? entry.url.length() : 2)
				+ ((entry.note != null) ? entry.note.length() : 2)
				+ ((entry.data != null) ? entry.data.length : 2);
		total += 9;
		return total;
	}

	private int historySize() {
		int size = 0;
		int count = history.size();
		for (int i = 0; i < count; i++) {
			size += entrySize((BookmarkEntry) (history.elementAt(i)));
		}
		return size;
	}

	/**
	 * Writes only if something changed since the last load or flush.
	 */
	public final void flushHistory() {
		if (historyDirty) {
			writeStore("History", history);
			historyDirty = false;
		}
	}

	public static void flushSavedPages() {
		if (THJava.hasFileConnection) {
			writeStore("Save Page", SettingsStore.savedPages);
		}
	}

	public static void flushLpk() {
		writeStore("lpk", lpkRecords);
	}

	/**
	 * A full store returns false; freeStoreSpace(-1) is called, presumably to free space, and the
	 * write is tried once more without checking the result.
	 */
	public static void flushDprompts() {
		if (!writeStore("dprompts", dprompts)) {
			THJava.freeStoreSpace(-1);
			writeStore("dprompts", dprompts);
		}
	}

	public static void flushSidebar() {
		if (!writeStore("sbarRec", sidebarRecords)) {
			THJava.freeStoreSpace(-1);
			writeStore("sbarRec", sidebarRecords);
		}
	}

	/**
	 * Appends without checking for duplicates; no note or folder is set.
	 */
	public final void addFavorite(String title, String url, byte[] contentBytes) {
		favoritesDirty = true;
		BookmarkEntry entry;
		(entry = new BookmarkEntry()).title = title;
		entry.url = url;
		entry.data = contentBytes;
		entry.timestamp = Clock.getTime();
		favorites.addElement(entry);
	}

	public final void flushFavorites() {
		if (favoritesDirty) {
			if (!writeStore("Favorites", favorites)) {
				THJava.freeStoreSpace(-1);
				writeStore("Favorites", favorites);
				favoritesDirty = false;
			}
		}
	}

	public final void flushFeeds() {
		if (feedsDirty) {
			if (!writeStore("Feeds", feeds)) {
				THJava.freeStoreSpace(-1);
				writeStore("Feeds", feeds);
			}
		}
		// The flag is cleared whether or not the write succeeded.
		feedsDirty = false;
	}

	/**
	 * Sets the newest history entry to state 1, so history must not be empty. It then finds the
	 * feed with this url, stamps it with the current time and sets its state to 0. If no feed
	 * matches, feedNotFound is set.
	 */
	public final void markFeedVisited(String url) {
		((BookmarkEntry) (history.elementAt(0))).state = 1;
		int size = feeds.size();
		for (int j = 0; j < size; j++) {
			BookmarkEntry entry;
			if (url
					.equals((entry = (BookmarkEntry) (feeds
							.elementAt(j))).url)) {
				entry.timestamp = Clock.getTime();
				entry.state = 0;
				feedsDirty = true;
				return;
			}
		}
		feedNotFound = true;
	}

	/**
	 * Per-slot parallel arrays of page names and values; pageCounts gives how many pairs are used.
	 */
	public String[][] pageKeys = new String[THJava.sessionSlots][];

	public String[][] pageValues = new String[THJava.sessionSlots][];

	public int[] pageCounts = new int[THJava.sessionSlots];

	public boolean feedNotFound = false;

	public static String currentFolder = "";

	/**
	 * The arrays start at 3 and grow by 3 when full, so the fourth add copies 3 pairs into arrays
	 * of 6.
	 */
	public final void addPage(int index, String name, String value) {
		if (pageKeys[index] == null) {
			pageKeys[index] = new String[3];
			pageValues[index] = new String[3];
		} else if (pageCounts[index] == pageKeys[index].length) {
			String[] newKeys = new String[pageCounts[index] + 3];
			String[] newValues = new String[pageCounts[index] + 3];
			for (int i = 0; i < (pageCounts[index]); i++) {
				newKeys[i] = pageKeys[index][i];
				newValues[i] = pageValues[index][i];
			}
			pageKeys[index] = newKeys;
			pageValues[index] = newValues;
		}
		pageKeys[index][pageCounts[index]] = name;
		pageValues[index][pageCounts[index]] = value;
		pageCounts[index]++;
	}

	/**
	 * Also resets feedNotFound, which markFeedVisited sets.
	 */
	public final void clearPages(int index) {
		pageKeys[index] = null;
		pageValues[index] = null;
		pageCounts[index] = 0;
		feedNotFound = false;
	}

	public final void setFeedState(String url, int state) {
		int size = feeds.size();
		for (int j = 0; j < size; j++) {
			BookmarkEntry entry;
			if (url.equals((entry = (BookmarkEntry) (feeds
					.elementAt(j))).url)) {
				entry.state = (byte) state;
				feedsDirty = true;
				return;
			}
		}
	}

	/**
	 * Layout: four UTF strings (null written as empty), a kind byte, a short data length and the
	 * data bytes, a long timestamp, a state byte and an int counter. It ends with an int made by
	 * OR-ing the title and url hash codes. Returns null if writing throws.
	 */
	private static byte[] serializeEntry(BookmarkEntry entry) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(256);
			DataOutputStream dataStream = new DataOutputStream(outStream);
			dataStream.writeUTF((entry.title != null) ? entry.title : "");
			dataStream.writeUTF((entry.url != null) ? entry.url : "");
			dataStream.writeUTF((entry.note != null) ? entry.note : "");
			dataStream.writeUTF((entry.folder != null) ? entry.folder : "");
			dataStream.writeByte(entry.kind);
			if (entry.data == null) {
				dataStream.writeShort(0);
			} else {
				dataStream.writeShort(entry.data.length);
				dataStream.write(entry.data);
			}
			dataStream.writeLong(entry.timestamp);
			dataStream.writeByte(entry.state);
			dataStream.writeInt(entry.counter);
			// Checksum over title and url
			dataStream
					.writeInt(((entry.title != null) ? entry.title.hashCode()
							: 0)
							| ((entry.url != null) ? entry.url.hashCode() : 0));
			dataStream.flush();
			bytes = outStream.toByteArray();
			dataStream.close();
		} catch (Exception exception) {
		}
		return bytes;
	}

	/**
	 * Reads the fields in the order serializeEntry writes them, skipping those that older formats
	 * lack: folder and the check value before format 2, kind before 3, counter before 4. Input of
	 * 8 bytes or fewer returns null, and so does a check-value mismatch. If a read throws, the
	 * entry is returned with the fields filled so far.
	 */
	private static BookmarkEntry deserializeEntry(byte[] input) {
		if (input != null && input.length <= 8) {
			return null;
		}

		BookmarkEntry entry = new BookmarkEntry();

		try {
			DataInputStream dataStream = new DataInputStream(
					new ByteArrayInputStream(input));

			entry.title = dataStream.readUTF();
			entry.url = dataStream.readUTF();
			entry.note = dataStream.readUTF();

			if (PersistentSettings.formatVersion > 1) {
				entry.folder = dataStream.readUTF();
			} else {
				entry.folder = "";
			}

			if (PersistentSettings.formatVersion >= 4
					|| PersistentSettings.formatVersion > 2) {
				entry.kind = dataStream.readByte();
			} else {
				entry.kind = 0;
			}

			short dataLength;
			if ((dataLength = dataStream.readShort()) > 0) {
				entry.data = new byte[dataLength];
				dataStream.read(entry.data);
			}

			entry.timestamp = dataStream.readLong();
			entry.state = dataStream.readByte();

			if (PersistentSettings.formatVersion > 3) {
				entry.counter = dataStream.readInt();
			} else {
				entry.counter = 0;
			}

			if (PersistentSettings.formatVersion > 1) {
				long expectedSum = ((entry.title != null) ? entry.title
						.hashCode() : 0)
						| ((entry.url != null) ? entry.url.hashCode() : 0);
				if (dataStream.readInt() != expectedSum) {
					dataStream.close();
					return null;
				}
			}
			dataStream.close();
		} catch (Exception e) {
		}
		return entry;
	}

	/**
	 * Deletes the store, then recreates it and adds records in the layout loadStore reads. Returns
	 * false only on RecordStoreFullException; other errors are ignored and give true. Being static
	 * synchronized, all calls are serialized across every store.
	 */
	private static synchronized boolean writeStore(String storeName,
			Vector vector) {
		boolean success = true;

		try {
			CalraRel.deleteRecordStore(storeName,
					"bg");
		} catch (Exception e) {
		}

		// An empty list leaves the store deleted, which loadStore reads back as an empty list;
		// Save Page is still written so its path is kept.
		if ((vector.size() == 0) && (!(storeName.equals("Save Page")))) {
			return true;
		}

		RecordStore recordStore = null;
		try {
			recordStore = CalraRel.openRecordStore(storeName,
					true, "bg");
			int size = vector.size();
			if (storeName.equals("Save Page")) {
				if (THJava.hasFileConnection) {
					byte[] record = new byte[1];
					// Marker record that loadStore skips when the format is 3 or later.
					record[0] = 22;
					recordStore.addRecord(record, 0, record.length);
					record = savedPagePath.getBytes();
					recordStore.addRecord(record, 0, record.length);
					for (int i = 0; i < size; i++) {
						String element = vector.elementAt(i).toString();
						record = (TextFont.toUtf8Bytes(element));
						recordStore.addRecord(record, 0, record.length);
					}
				}
			} else if (storeName.equals("lpk")
					|| storeName.equals("dprompts")) {
				// One one-byte buffer is reused for each single-byte record; addRecord copies its
				// content into the store, so overwriting record[0] between adds keeps earlier
				// records intact.
				byte[] record = new byte[1];
				if (storeName.equals("lpk")) {
					record[0] = lpkMode;
				} else {
					record[0] = dpromptsMode;
				}
				recordStore.addRecord(record, 0, record.length);
				for (int i = 0; i < size; i++) {
					FontEntry fontEntry = (FontEntry) vector
							.elementAt(i);
					record[0] = fontEntry.id;
					recordStore.addRecord(record, 0, record.length);
					record[0] = fontEntry.state;
					recordStore.addRecord(record, 0, record.length);
					byte[] bytes = TextFont
							.toUtf8Bytes(fontEntry.text);
					recordStore.addRecord(bytes, 0, bytes.length);
				}
			} else {
				byte[] record;
				if (storeName.equals("sbarRec")) {
					record = String.valueOf(sidebarFirst).getBytes();
					recordStore.addRecord(record, 0, record.length);
					record = String.valueOf(selectedFolder).getBytes();
					recordStore.addRecord(record, 0, record.length);
				}
				if (storeName.equals("Favorites")) {
					record = String.valueOf(favoritesIndex).getBytes();
					recordStore.addRecord(record, 0, record.length);
					record = String.valueOf(favoritesOffset).getBytes();
					recordStore.addRecord(record, 0, record.length);
					// An empty title is stored as a single space.
					record = ((favoritesTitle.length()) == 0) ? TextFont
							.toUtf8Bytes(" ") : TextFont
							.toUtf8Bytes(favoritesTitle);
					recordStore.addRecord(record, 0, record.length);
				}
				for (int i = 0; i < size; i++) {
					record = serializeEntry((BookmarkEntry) (vector
							.elementAt(i)));
					recordStore.addRecord(record, 0, record.length);
				}
			}
		} catch (Exception e) {
			if (e instanceof RecordStoreFullException) {
				success = false;
			}
		}

		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return success;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bg");
		favoritesIndex = 0;
		favoritesOffset = 16777215;
		favoritesTitle = "";
		savedPagePath = "/";
		savedPages = new Vector();
		pathSeparator = "/";
		lpkMode = 0;
		lpkRecords = new Vector();
		dpromptsMode = 0;
		dprompts = new Vector();
		sidebarFirst = 0;
		sidebarRecords = new Vector();
		selectedFolder = -1;
		loadOnStart = true;
		historyDirty = false;
		favoritesDirty = false;
		feedsDirty = false;
		currentFolder = "";
	}

	/**
	 * Nulls the static references and zeros the flags; the lists stay null until
	 * staticClinitSuperClone recreates them.
	 */
	public static void staticSuperCleaningRoutine() {
		favoritesIndex = 0;
		favoritesOffset = 0;
		favoritesTitle = null;
		savedPagePath = null;
		savedPages = null;
		pathSeparator = null;
		lpkMode = 0;
		lpkRecords = null;
		dpromptsMode = 0;
		dprompts = null;
		sidebarFirst = 0;
		sidebarRecords = null;
		selectedFolder = 0;
		loadOnStart = false;
		historyDirty = false;
		favoritesDirty = false;
		feedsDirty = false;
		currentFolder = null;
	}

}
