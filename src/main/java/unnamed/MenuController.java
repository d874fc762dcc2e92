package unnamed;

import java.util.Enumeration;

import calrarel.CalraRel;

/**
 * A local screen shown in place of the page: kind 0 private data, 1 a bookmark to add or edit, 3
 * settings, 4 a new folder and 5 a feed to edit. Its form holds the values being edited; Save
 * (navigate 1) keeps them and Cancel (navigate 2) drops them, and either shows the page again.
 */
public final class MenuController implements ItemListener {
	static MenuController active;
	static int kind;
	/** Markup to send when the screen closes. */
	static String pendingMarkup;
	boolean quick;
	boolean reloadPending;
	final MenuScreen screen = new MenuScreen();
	private Document previous;
	private String previousTitle;
	/** The entry being edited, or null for a new one. */
	private BookmarkEntry entry;
	private ListBox zones;
	private boolean secure;

	static {
		CalraRel.classLoaded("MenuController");
		active = null;
		kind = 0;
		pendingMarkup = "";
	}

	MenuController(int kind) {
		MenuController.kind = kind;
	}

	final void open() {
		active = this;
		Input.flags[THJava.activeSlot] |= 0x80;
		previous = Canvas2.currentPage;
		previousTitle = Painter.title;
		Painter canvas = THJava.instance.getCanvas();
		Document page = screen.document = new Document((byte) 2);
		page.insert(new Owner(0, 0, 0, canvas.getViewWidth(), 0, 0));
		boolean inList = (Input.flags[THJava.activeSlot] & 1) != 0 && Label.selected != null && Selector.current != null;
		if (kind == 1 || kind == 5) {
			if (inList && !quick && (kind == 5 || Selector.current.listMode == 2)) {
				entry = Selector.find(Selector.list(Selector.current.listMode), Label.selected.id, Label.selected.folder);
			}
			String title = entry != null ? entry.title : inList ? Label.selected.text : Canvas2.currentPage == null ? "" : Canvas2.currentPage.getTitle();
			String url = entry != null ? entry.url : inList ? Label.selected.url : Canvas2.currentPage == null ? "" : Canvas2.currentPage.getAddress();
			field(page, 292, title, false);
			field(page, 293, url, true);
		} else if (kind == 4) {
			field(page, 294, "", false);
		} else if (kind == 3) {
			caption(page, 290);
			// The zones 1 to 6, each ended by 0xFE.
			byte[] items = new byte[12];
			for (int i = 0; i < 6; i++) {
				items[i << 1] = (byte) ('1' + i);
				items[(i << 1) + 1] = (byte) 0xfe;
			}
			zones = new ListBox(4, next(page), 40, Resources.lineHeight, items, PersistentSettings.fontZone - 1, page.last, true);
			zones.listener = this;
			zones.font = Resources.font;
			page.insert(zones);
			secure = PersistentSettings.connectionMode == 1;
			CheckBox box = new CheckBox(4, next(page) + 4, 12, 12, TextFont.toUtf8Bytes("secure"), secure, page.last, true, Strings.get(291), 1);
			box.listener = this;
			page.insert(box);
		} else if (kind == 0) {
			caption(page, 295);
			for (Enumeration keys = PersistentSettings.entries == null ? null : PersistentSettings.entries.keys(); keys != null && keys.hasMoreElements();) {
				Label row = new Label(12, next(page), canvas.getViewWidth() - 14, Resources.lineHeight, null, page.last, "", PersistentSettings.getEntry(
						(String) keys.nextElement()).first, null, false, false);
				page.insert(row);
			}
		}
		page.first.contentHeight = next(page);
		Canvas2.currentPage = page;
		Painter.title = Strings.get(kind == 0 ? 31 : kind == 3 ? 71 : kind == 4 ? 0 : kind == 5 ? 151 : entry != null ? 124 : 125);
		Painter.scrollRange = page.first.contentHeight;
		Painter.pendingFocus = null;
		canvas.resetScroll();
		THJava.updateCommands();
		canvas.repaint();
	}

	/** Where the next row of the screen goes. */
	private static int next(Document page) {
		int y = 4;
		for (int i = 0; i < page.first.children.size(); i++) {
			y = Math.max(y, ((Widget) page.first.children.elementAt(i)).bottom + 4);
		}
		return y;
	}

	private static void caption(Document page, int text) {
		page.insert(new Label(4, next(page), THJava.instance.getCanvas().getViewWidth() - 8, Resources.lineHeight, null, page.last, "", Strings.get(text), null,
				false, false));
	}

	private void field(Document page, int caption, String value, boolean second) {
		caption(page, caption);
		TextEntry field = new TextEntry();
		field.setBounds(4, next(page), THJava.instance.getCanvas().getViewWidth() - 8, Resources.lineHeight);
		field.text = TextFont.toUtf8Bytes(value == null ? "" : value);
		field.secondary = second;
		field.flags = 1;
		page.insert(field);
		if (second) {
			screen.form.secondValue = value;
		} else {
			screen.form.value = value;
		}
	}

	public final void itemChanged(Widget item, int change) {
		if (item instanceof CheckBox) {
			secure = !secure;
		}
		THJava.instance.getCanvas().repaint();
	}

	final void close() {
		if (active == this) {
			active = null;
		}
		Input.flags[THJava.activeSlot] &= ~0x80;
		if (Canvas2.currentPage == screen.document) {
			Canvas2.currentPage = previous;
			Painter.title = previousTitle;
			Painter.scrollRange = previous != null && previous.first != null ? previous.first.contentHeight : 0;
			Painter.pendingFocus = null;
			THJava.instance.getCanvas().resetScroll();
		}
		Selector.needsRefresh = true;
		if (pendingMarkup.length() > 0) {
			String markup = pendingMarkup;
			pendingMarkup = "";
			THJava.send(THJava.activeSlot, markup);
		}
		THJava.updateCommands();
	}

	/**
	 * Direction 1 keeps what the screen edits and closes it, 2 closes it.
	 */
	final void navigate(Object row, int direction) {
		if (direction == 1) {
			save();
		}
		if (active == this) {
			close();
		}
	}

	private void save() {
		String value = screen.form.value;
		String second = screen.form.secondValue;
		if (kind == 0) {
			PersistentSettings.entries = null;
			THJava.instance.handleCommand(THJava.activeSlot, 162);
		} else if ((kind == 1 || kind == 5) && entry != null) {
			entry.title = value;
			entry.url = second;
			SettingsStore.favoritesDirty |= kind == 1;
			SettingsStore.feedsDirty |= kind == 5;
		} else if (kind == 1) {
			Canvas2.data.addFavorite(value, second, null);
			((BookmarkEntry) Canvas2.data.favorites.lastElement()).folder = Selector.expandedId;
		} else if (kind == 4 && value != null && value.length() > 0) {
			BookmarkEntry folder = new BookmarkEntry();
			folder.title = value;
			folder.folder = value;
			folder.url = "";
			folder.kind = 1;
			Canvas2.data.favorites.addElement(folder);
			Canvas2.data.favFolders.addElement(value);
			SettingsStore.favoritesDirty = true;
			if (Label.selected != null && Label.selected.linkType == 0 && Selector.current != null && Selector.current.listMode == 2) {
				SettingsStore.currentFolder = value;
				THJava.moveToFolder();
			}
		} else if (kind == 3) {
			PersistentSettings.connectionMode = (byte) (secure ? 1 : 0);
			if (zones.selectedIndex + 1 != PersistentSettings.fontZone) {
				THJava.instance.changeZoom("", zones.selectedIndex);
			}
			PersistentSettings.save();
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("MenuController");
		active = null;
		kind = 0;
		pendingMarkup = "";
	}

	public static void staticSuperCleaningRoutine() {
		active = null;
		kind = 0;
		pendingMarkup = null;
	}
}
