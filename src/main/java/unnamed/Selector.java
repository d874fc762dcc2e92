package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

/**
 * The local list shown in the slot (listMode 0 history, 1 feeds, 2 favorites) and the state of
 * its selection, and the lookups in the stored lists.
 */
final class Selector {
	static Selector current;
	/** The address field of the list page. */
	static TextEntry lastEntry;
	static boolean listDirty;
	static boolean needsRefresh;
	static String expandedId;
	static String caption;
	/** The bookmark being moved and the one it moves onto. */
	static BookmarkEntry moveSource;
	static BookmarkEntry moveTarget;
	int listMode;

	static {
		CalraRel.classLoaded("Selector");
		staticInit();
	}

	private static void staticInit() {
		current = null;
		lastEntry = null;
		listDirty = false;
		needsRefresh = false;
		expandedId = "";
		caption = "";
		moveSource = null;
		moveTarget = null;
	}

	/**
	 * The entry with the title in the folder ("" or null for the top level), or null.
	 */
	static BookmarkEntry find(Vector list, String title, String folder) {
		String in = folder == null ? "" : folder;
		for (int i = 0; i < list.size(); i++) {
			BookmarkEntry entry = (BookmarkEntry) list.elementAt(i);
			if (entry.title != null && entry.title.equals(title) && in.equals(entry.folder == null ? "" : entry.folder)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The entry of the kind that stands for the folder, or null.
	 */
	static BookmarkEntry findFolder(String folder, Vector list, int kind) {
		for (int i = 0; i < list.size(); i++) {
			BookmarkEntry entry = (BookmarkEntry) list.elementAt(i);
			if (entry.kind == kind && folder.equals(entry.folder)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Marks the list (0 history, 1 feeds, 2 favorites) to be built again when it shows.
	 */
	static void reload(int listMode) {
		listDirty = true;
		needsRefresh = true;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Selector");
		staticInit();
	}

	public static void staticSuperCleaningRoutine() {
		current = null;
		lastEntry = null;
		expandedId = null;
		caption = null;
		moveSource = null;
		moveTarget = null;
	}
}
