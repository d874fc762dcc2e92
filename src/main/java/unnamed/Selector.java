package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

/**
 * The local list shown in the slot (listMode 0 history, 1 feeds, 2 favorites) and the state of
 * its selection, and the lookups in the stored lists.
 */
public final class Selector {
	static Selector current;
	/** The address field of the list page. */
	static TextEntry lastEntry;
	static boolean listDirty;
	static boolean needsRefresh;
	/** The folder of the favorites that is open. */
	static String expandedId;
	static String caption;
	/** The bookmark being moved and the one it moves onto. */
	static BookmarkEntry moveSource;
	static BookmarkEntry moveTarget;
	/** The folder chosen in the folder picker when the favorites were last shown. */
	private static int shownFolder;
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
		shownFolder = -1;
	}

	Selector(int listMode) {
		this.listMode = listMode;
	}

	/**
	 * The entry with the title in the folder ("" or null for the top level), or null.
	 */
	static BookmarkEntry find(Vector list, String title, String folder) {
		String inFolder = folder == null ? "" : folder;
		for (int i = 0; i < list.size(); i++) {
			BookmarkEntry entry = (BookmarkEntry) list.elementAt(i);
			if (entry.title != null && entry.title.equals(title) && inFolder.equals(entry.folder == null ? "" : entry.folder)) {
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

	/** The stored list that the list mode shows. */
	static Vector list(int listMode) {
		return listMode == 0 ? Canvas2.data.history : listMode == 1 ? Canvas2.data.feeds : Canvas2.data.favorites;
	}

	/**
	 * Deletes from the list shown: 0 the selected entry, 1 every entry (favorites of kind 2 stay),
	 * 2 the entries of the open folder; the list is then shown again.
	 */
	static void deleteEntries(int what) {
		if (current == null) {
			return;
		}
		Vector list = list(current.listMode);
		for (int i = list.size() - 1; i >= 0; i--) {
			BookmarkEntry entry = (BookmarkEntry) list.elementAt(i);
			if (what == 0 && Label.selected != null ? entry == find(list, Label.selected.id, Label.selected.folder)
					: what == 1 ? entry.kind != 2 : what == 2 && expandedId.equals(entry.folder) && entry.kind != 1) {
				list.removeElementAt(i);
				if (entry.kind == 1) {
					Canvas2.data.favFolders.removeElement(entry.folder);
				}
			}
		}
		SettingsStore.historyDirty |= current.listMode == 0;
		SettingsStore.feedsDirty |= current.listMode == 1;
		SettingsStore.favoritesDirty |= current.listMode == 2;
		listDirty = true;
		needsRefresh = true;
	}

	/**
	 * The list page of the list mode: a row per entry, and for favorites the folder picker and the
	 * folders, with the entries of the open folder under it.
	 */
	static Document build(int listMode) {
		current = new Selector(listMode);
		Painter canvas = THJava.instance.getCanvas();
		Document page = new Document((byte) 1);
		Owner root = new Owner(0, 0, 0, canvas.getViewWidth(), 0, 0);
		page.insert(root);
		int row = PageView.font(1, 0).getHeight() + 4;
		int y = 2;
		Vector list = list(listMode);
		if (listMode == 2) {
			// The folder picker: the folders, the top level first; the one chosen opens. Its row
			// shows the folder open, then the button that opens the picker.
			Vector folders = SettingsStore.sidebarRecords;
			folders.removeAllElements();
			BookmarkEntry top = new BookmarkEntry();
			top.title = Strings.get(159);
			top.folder = "";
			folders.addElement(top);
			for (int i = 0; i < list.size(); i++) {
				if (((BookmarkEntry) list.elementAt(i)).kind == 1) {
					folders.addElement(list.elementAt(i));
				}
			}
			if (SettingsStore.selectedFolder != shownFolder && SettingsStore.selectedFolder >= 0 && SettingsStore.selectedFolder < folders.size()) {
				expandedId = ((BookmarkEntry) folders.elementAt(SettingsStore.selectedFolder)).folder;
			}
			shownFolder = SettingsStore.selectedFolder;
			int width = canvas.getViewWidth();
			page.insert(new Label(2, y, width - 24, row, null, root, "", expandedId.length() > 0 ? expandedId : top.title, null, false, false));
			Label picker = new Label(width - 20, y, 18, row, null, root, "", "...", null, false, false);
			picker.linkType = 6;
			page.insert(picker);
			y += row;
		}
		for (int i = 0; i < list.size(); i++) {
			BookmarkEntry entry = (BookmarkEntry) list.elementAt(i);
			String folder = entry.folder == null ? "" : entry.folder;
			if (listMode == 2 && entry.kind != 1 && folder.length() > 0 && !folder.equals(expandedId)) {
				continue;
			}
			Label label = new Label();
			int indent = listMode == 2 && entry.kind != 1 && folder.length() > 0 ? 12 : 2;
			label.setBounds(indent, y, canvas.getViewWidth() - indent - 2, row);
			label.linkType = listMode == 2 && entry.kind == 1 ? 5 : listMode == 1 ? 1 : 0;
			label.text = label.linkType == 5 ? (folder.equals(expandedId) ? "- " : "+ ") + entry.title : entry.title;
			label.url = entry.url;
			label.id = entry.title;
			label.folder = folder;
			page.insert(label);
			y += row;
		}
		root.contentHeight = y + 2;
		listDirty = false;
		needsRefresh = false;
		return page;
	}

	/**
	 * Shows the list page of the slot again after its lists changed, keeping the selected entry.
	 */
	static void refresh() {
		if ((needsRefresh || current != null && current.listMode == 2 && SettingsStore.selectedFolder != shownFolder) && current != null
				&& (Input.flags[THJava.activeSlot] & 0x81) == 1) {
			Label selected = Label.selected;
			Session.openHome(current.listMode, false);
			Widget[] rows = THJava.instance.getCanvas().focusable();
			for (int i = 0; selected != null && i < rows.length; i++) {
				if (((Label) rows[i]).id.equals(selected.id) && String.valueOf(((Label) rows[i]).folder).equals(String.valueOf(selected.folder))) {
					THJava.instance.getCanvas().focus(rows[i]);
				}
			}
		}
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
