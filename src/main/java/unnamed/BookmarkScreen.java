/*
 * Keeps a bookmark tree as CacheEntry records in one flat Vector, `entries`, where each record has
 * an id, a parentId (-1 for the root), flags, a title and a url, and records with flag bit 1 act
 * as catalogs that hold other records. The current catalog is rendered into a Config through
 * LayoutBuilder. Edit and move forms get "ext:bmk-..." urls, and dispatch reads that url back to
 * decide how to apply the submitted form values. Every change goes through saveBookmarks, which
 * writes the whole list to PersistentStore slot A in a binary layout that readStore reads back in
 * the same order. In mode 4 the screen is embedded in the browser's current screen and reuses its
 * own config and mainMenu; in other modes each rebuild makes a fresh Config and pushes it onto its
 * own screen. prepareCommand saves the selected entry's hash and the scroll position before an
 * action, so that writeItems can restore them after openCatalog rebuilds the page.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class BookmarkScreen extends Container {

	private Region addCommand;
	private Region cancelCommand;
	private Region exitCommand;

	/**
	 * Set by every save; saveAndRefresh calls browser.bookmarksChanged only when this is true.
	 */
	private boolean modified;

	/**
	 * Holds bookmarks and catalogs of every level in one list; the hierarchy comes from parentId,
	 * and the order within the vector is the display order inside a catalog, which moveSibling and
	 * moveToEdge change.
	 */
	Vector entries;

	/**
	 * Id counter saved with the list; dispatch increments it before assigning, so with nextId 5
	 * the new entry gets id 6 and nextId stays 6. reload replaces it with the stored value, or 0
	 * when nothing is stored.
	 */
	private short nextId;

	/**
	 * Mode 4 means embedded; mode 2 uses the exit command, the dialogTexts title, and returns to
	 * the current page after an edit; any other value gets open/back commands and reloads the
	 * catalog after an edit.
	 */
	private int mode;

	private MenuPanel menu;

	/**
	 * Holds 1, 0 or -1 as set by prepareCommand; writeItems restores the saved selection and
	 * scroll only when it is 0 or -1.
	 */
	private byte pendingAction;

	/**
	 * Decoded import text gathered by appendData and consumed, then cleared, by importPending.
	 */
	private static StringBuffer pendingData;

	static {
		CalraRel.classLoaded("am");
		// staticClinitSuperClone repeats these two steps.
		pendingData = null;
	}

	public BookmarkScreen(Browser2 browser, Screen screen) {
		this(browser, screen, 2);
	}

	/**
	 * cancelCommand uses the same label as backCommand but is a separate Region; dispatch compares
	 * commands by identity, so the two lead to different handling.
	 */
	public BookmarkScreen(Browser2 browser, Screen screen, int mode) {
		super(browser, screen);
		this.addCommand = null;
		this.cancelCommand = null;
		this.exitCommand = null;
		this.modified = false;
		this.entries = new Vector();
		this.nextId = 1;
		this.mode = 0;
		this.menu = null;
		this.pendingAction = 0;
		this.mode = mode;
		this.openCommand = new Region(
				WebClient.bookmarkLabels[1], (short) -1);
		this.backCommand = new Region(
				WebClient.bookmarkLabels[2], (short) -1);
		this.addCommand = new Region(
				WebClient.bookmarkLabels[21], (short) -1);
		this.cancelCommand = new Region(
				WebClient.bookmarkLabels[2], (short) -1);
		// Mode 4 builds mainMenu and shows only the open command; setCommands then fills the right
		// spot with the browser's close command.
		if (mode == 4) {
			buildMenu();
			setCommands(this.openCommand, null);
		} else if (mode != 2) {
			buildMenu();
			setCommands(this.openCommand, this.backCommand);
		} else {
			// Mode 2 builds no mainMenu, so getMenu falls back to screen.cursor.
			this.exitCommand = new Region(
					WebClient.bookmarkLabels[24], (short) -1);
			setCommands(this.exitCommand, this.backCommand);
		}


		String[] labels = WebClient.bookmarkLabels;

		// This is the item menu that showMenu opens over a selected bookmark in embedded mode; its
		// byte codes match case labels in runActionWith.
		this.menu = new MenuPanel(10, -120, 1, this.browser);

		this.menu.addItem(labels[31], (byte) 6, null);
		this.menu.addItem(labels[8], (byte) 11, null);
		this.menu.addItem(labels[13], (byte) 12, null);
		this.menu.addItem(labels[9], (byte) 13, null);
		this.menu.addItem(labels[10], (byte) 14, null);
		// The returned item is passed as the parent argument to the next two additions, which
		// groups them under it.
		CacheEntry top = this.menu.addItem(labels[35], (byte) 0,
				null);
		this.menu.addItem(WebClient.mainMenuItems[72],
				(byte) 8, top);
		this.menu.addItem(WebClient.mainMenuItems[73],
				(byte) 9, top);
	}

	private final boolean isEmbedded() {
		if (this.mode == 4) {
			return true;
		}
		return false;
	}

	public final void setCommands(Region spot0, Region spot1) {
		// When embedded, the browser command goes straight to the host. The open command paired
		// with no right command, or with the close command, always gets the browser's close
		// command. Any other pair goes to the superclass. When not embedded, the pair is set on
		// the own screen, if there is one.
		if (isEmbedded()) {
			if (spot0 == this.browser.browserCommand) {
				getHost().setSpots(spot0, spot1);
			} else {
				if (spot0 == this.openCommand) {
					if (spot1 == null || spot1 == this.browser.closeCommand) {
						spot1 = this.browser.closeCommand;
					}
				}
				super.setCommands(spot0, spot1);
			}
		} else if (this.screen != null) {
			this.screen.setSpots(spot0, spot1);
		}
	}

	private final MenuPanel getMenu() {
		if (isEmbedded()) {
			// Embedded mode has its own mainMenu; otherwise the screen's cursor menu is used.
			return this.mainMenu;
		}
		return this.screen.cursor;
	}

	private final Screen getHost() {
		if (isEmbedded()) {
			// Embedded mode draws into whatever screen the browser currently shows.
			return this.browser.currentScreen();
		}
		return this.screen;
	}

	private Config getList() {
		// When embedded, the list is this container's own config; otherwise it is the screen's
		// current item, which showList pushed.
		if (isEmbedded()) {
			return this.config;
		}
		return getHost().getCurrentItem();
	}

	private final Config getListOrNew() {
		// Embedded mode rebuilds its single config in place; other modes build a new Config on
		// each page, which showList then adds to the screen.
		if (isEmbedded()) {
			return this.config;
		}
		return new Config();
	}

	private final void showList(Config newConfig) {
		// Only non-embedded mode stacks pages on the screen; embedded mode already draws its own
		// config.
		if (!isEmbedded()) {
			this.screen.addItem(newConfig);
		}
	}

	private final void resetListFocus() {
		// Clears the embedded config before a rebuild, so stale rows do not stay in it.
		if (isEmbedded()) {
			if (this.config != null) {
				this.config.clear(true);
			}
		}
	}

	// Remembers the selected entry and scroll position so the list can be restored after rebuilding.
	private void prepareCommand(int action) {
		// For a delete (12) the selected row is going away, so the search starts one row below it
		// and walks upward, skipping the row itself, until it finds a row whose entry still
		// exists; that row becomes the selection. With selectedIndex 3 it tries rows 4, 2, 1 and 0
		// in that order.
		CacheEntry selEntry = null;
		if (action == 12) {
			Config list = getList();
			int i = list.selectedIndex + 1;
			while (i >= 0) {
				if (i != list.selectedIndex) {
					SaveState state = entryAt(i);
					if (state != null) {
						selEntry = findById(state.level);
						if (selEntry != null) {
							list.selectedIndex = (short) i;
							break;
						}
					}
				}
				i--;
			}
		} else {
			SaveState state = getCurrentEntry();
			if (state != null) {
				selEntry = findById(state.level);
			}
		}
		// These actions rebuild the list. Forms and catalog openings (11, 21, 22, 1, 15) set
		// pendingAction 1, so writeItems does not restore the old selection; the others set 0.
		if (action == 11 || action == 21 || action == 22 || action == 1
				|| action == 13 || action == 14 || action == 12
				|| action == 15 || action == 2 || action == 3) {
			if (action == 11 || action == 21 || action == 22 || action == 1
					|| action == 53 || action == 15) {
				this.pendingAction = (byte) 1;
			} else {
				this.pendingAction = (byte) 0;
			}
			if (selEntry != null) {
				// writeItems compares each rebuilt row's hashCode with this value, so the same
				// CacheEntry object is selected again.
				selectedHash = selEntry.hashCode();
			}
			// The scroll position is always read from this container's own config, in both modes.
			pendingScrollY = this.config.scrollY;
		} else if (action == -7 || action == -6 || action == -1) {
			this.pendingAction = (byte) -1;
		}
	}

	private final void refreshHost() {
		if (!isEmbedded()) {
			this.screen.requestFullRepaint();
		}
	}

	public final void openRoot(Config config) {
		// Resets to the root catalog and reloads the entries from the store before rendering.
		goToRoot();
		openPage(config, "/", (short) -1);
	}

	public final void goToRoot() {
		this.currentFolderId = -1;
		reload();
	}

	public final void writeItems(Config config, LayoutBuilder layout) {
		int i;
		CacheEntry entry;
		config.formStyle = 0;
		// Rows are written in vector order, so the display order inside a catalog follows the
		// order in `entries`.
		config.setLayout(5);
		int size = this.entries.size();
		// Inside a catalog, the first row is a " .. " entry whose id is the parent of the current
		// folder; flags 3 include catalog bit 1. currentFolderId must name an existing entry here.
		if (this.currentFolderId != -1) {
			entry = new CacheEntry();
			entry.title = " .. ";
			entry.id = findById(this.currentFolderId).parentId;
			entry.parentId = this.currentFolderId;
			entry.flags = 3;
			layout.addEntry(entry);
		}
		for (i = 0; i < size; i++) {
			entry = (CacheEntry) this.entries.elementAt(i);
			int entryHash = entry.hashCode();
			if (entry.parentId == this.currentFolderId) {
				layout.addEntry(entry);
				// When a rebuilt row matches the saved hash and the action allows it, the row just
				// added (config.lastIndex) becomes selected, and the hash is cleared so it matches
				// only once.
				if (this.selectedHash == entryHash) {
					if (this.pendingAction == -1 || this.pendingAction == 0) {
						config.selectedIndex = config.lastIndex;
						this.selectedHash = 0;
					}
				}
			}
		}
		// The root page ends with a link row that carries an image.
		if (this.currentFolderId == -1) {
			byte[] iconUrl = AppConfig.toBytes(
					"ext:e:u:bsc");
			int imageIndex = layout.addImage(iconUrl, null, null, (byte) 1, (byte) 0);
			layout.addLink(null, null, AppConfig.toBytes(
					WebClient.bookmarkLabels[30]), imageIndex, 4, null, null);
		}
		final int viewHeight = config.viewHeight;
		if (this.pendingScrollY != -1) {
			if (config.selectedIndex != -1) {
				if (this.pendingAction == -1 || this.pendingAction == 0) {
					// For example, with selRealY 100, a row height of 20, viewHeight 200 and
					// lineSpacing 2: lineBound is 22 and selH is 180. A saved scroll of 50 is kept
					// because 50 < 122 and 230 > 100; a saved scroll of 130 is dropped because 130
					// >= 122.
					int selRealY = config.itemY[config.selectedIndex];
					int selH = viewHeight - config.itemHeight[config.selectedIndex];
					int lineBound = config.itemHeight[config.selectedIndex]
							+ LayoutBuilder.lineSpacing;
					// Restore the old scroll position only if the selected item stays visible.
					if (this.pendingScrollY < selRealY + lineBound
							&& this.pendingScrollY + selH > selRealY) {
						config.visibleY = (config.scrollY = this.pendingScrollY);
					}
					this.pendingScrollY = -1;
				}
			}
		}
		// In a catalog with nothing selected, row 1 (the first real entry after " .. ") is chosen
		// when it exists; otherwise row 0.
		if (config.selectedIndex == -1 && this.currentFolderId != -1) {
			if (config.itemCount > 1) {
				config.selectedIndex = (short) 1;
			} else {
				config.selectedIndex = (short) 0;
			}
		}
		// If the selected row lies partly outside visibleY to visibleY + viewHeight, the host
		// scrolls so the row's top or bottom meets the view edge; visibleY is then synced from
		// scrollY.
		if (!(config.selectedIndex == -1 || (
		    config.visibleY <= config.itemY[config.selectedIndex] && config.visibleY
		+ viewHeight >= config.itemY[config.selectedIndex]
		+ config.itemHeight[config.selectedIndex]))) {
			if (config.visibleY > config.itemY[config.selectedIndex]) {
				getHost().scrollOffset(config,
						config.itemY[config.selectedIndex]);
			} else {
				if (config.visibleY + viewHeight < config.itemY[config.selectedIndex]
						+ config.itemHeight[config.selectedIndex]) {
					getHost().scrollToLine(config,
							config.itemY[config.selectedIndex]
									+ config.itemHeight[config.selectedIndex]);
				}
			}
			config.visibleY = config.scrollY;
		}
		layout.newLine();
	}

	private void openPage(Config config, String path, short storeId) {
		// Builds the catalog page; the "ext:bmk" url and pageType 4 mark it as this screen's list.
		// Exceptions thrown while building are swallowed, which can leave the page partly filled.
		resetListFocus();
		this.path = path;
		this.currentFolderId = storeId;
		String[] labels = WebClient.bookmarkLabels;
		try {
			config.setUrl("ext:bmk");
			config.pageType = 4;
			LayoutBuilder layout = LayoutBuilder.create(config);
			layout.begin(0x200, 2);
			layout.openBody();
			String message;
			if (this.mode != 2) {
				message = labels[0] + " " + this.path;
			} else {
				message = WebClient.dialogTexts[13] + " "
						+ this.path;
			}
			layout.setTitle(message);
			writeItems(config, layout);
			layout.closeBody();
			layout.finish();
		} catch (Exception e) {
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Linear search that returns the first entry with this id, or null. Many callers dereference
	 * the result directly, so they rely on the id existing.
	 */
	public final CacheEntry findById(int id) {
		int n = entries.size();
		for (int i = 0; i < n; i++) {
			CacheEntry entry = (CacheEntry) entries.elementAt(i);
			if (entry.id == id) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Returns only direct children, in vector order; passing -1 returns the root entries.
	 */
	private CacheEntry[] childrenOf(int parentId) {
		int len = this.entries.size();
		Vector tempVec = new Vector();
		for (int i = 0; i < len; i++) {
			CacheEntry entry = (CacheEntry) this.entries
					.elementAt(i);
			if (entry.parentId == parentId) {
				tempVec.addElement(entry);
			}
		}
		CacheEntry[] children = new CacheEntry[tempVec.size()];
		tempVec.copyInto(children);
		return children;
	}

	/**
	 * Builds the "cl" select that dispatch reads back as the target catalog. The root option "-1"
	 * comes first. For example, with catalogs A (id 3) and B (id 7) and the current folder 7, the
	 * options are root, A and B, and selectedIndex is 2.
	 */
	private void writeCatalogList(LayoutBuilder layout) {
		Vector options = new Vector();
		options.addElement(LayoutBuilder.option(
				WebClient.bookmarkLabels[27], "-1", true));
		int optionsSize = this.entries.size();
		byte selectedIndex = (byte) 0;
		for (int i = 0; i < optionsSize; i++) {
			CacheEntry dir = (CacheEntry) this.entries
					.elementAt(i);
			if ((dir.flags & 1) == 1) {
				options.addElement(LayoutBuilder.option(dir.title,
						String.valueOf(dir.id), false));
				if (dir.id == this.currentFolderId) {
					selectedIndex = (byte) (options.size() - 1);
				}
			}
		}
		byte[] block = AppConfig.toBytes("cl");
		layout.addSelect(block, block, false, false, -1, selectedIndex, options,
				Browser2.choiceWidth);
	}

	private void sendEditRequest(Config config, int mode, byte[] title,
			byte[] content, int id) {
		String suffix;
		resetListFocus();
		String[] labels = WebClient.bookmarkLabels;
		try {
			suffix = null;
			String prefix = "ext:bmk";
			LayoutBuilder layout = LayoutBuilder.create(config);
			layout.begin(0x200, 2);
			layout.openBody();
			boolean singleTab = false;
			switch (mode) {
				case 4:
					// Same form as adding a bookmark, flagged with "w".
					singleTab = true;
					// Mode 4 becomes mode 0 and falls through, so it gets the add-bookmark form
					// plus the hidden "w" field added below.
					mode = 0;
				case 0:
					layout.setTitle(labels[17]);
					layout.addLabel(labels[19]);
					suffix = "-add-bookmark";
					break;
				case 1:
					layout.setTitle(labels[6]);
					layout.addLabel(labels[6]);
					suffix = "-add-catalog";
					break;
				case 2:
					layout.setTitle(labels[22]);
					layout.addLabel(labels[19]);
					suffix = "-mod-bookmark";
					break;
				case 3:
					layout.setTitle(labels[23]);
					layout.addLabel(labels[6]);
					suffix = "-mod-catalog";
					break;
				default:
					break;
			}
			config.setUrl(prefix + suffix);
			config.pageType = 4;
			config.setLayout(7);
			layout.newLine();
			byte[] fieldName = AppConfig.toBytes(new String("n"));
			layout.addTextField(fieldName, title, fieldName, 1, -1, 1024, 0, -1, false);
			// Only bookmark forms have a url field, and only the add form offers a catalog choice;
			// an edit keeps the entry's parent.
			if (mode == 0 || mode == 2) {
				layout.addLabel(labels[20]);
				layout.newLine();
				fieldName = AppConfig.toBytes(new String("v"));
				layout.addTextField(fieldName, content, fieldName, 1, -1, 1024, 0, -1, false);
				if (mode == 0) {
					layout.newLine();
					layout.addLabel(labels[18]);
					layout.newLine();
					writeCatalogList(layout);
				}
			}
			// Edit forms carry the id in a hidden field, because dispatch looks up the entry by
			// "i" and not by the selection.
			if (mode == 2 || mode == 3) {
				fieldName = AppConfig.toBytes("i");
				layout.addHidden(fieldName, AppConfig.toBytes(String.valueOf(id)), -1, fieldName);
			}
			if (singleTab) {
				fieldName = AppConfig.toBytes("w");
				layout.addHidden(fieldName, AppConfig.toBytes("1"), -1, fieldName);
			}
			layout.closeBody();
			layout.finish();
		} catch (Exception e) {
		}
	}

	public final void showRoot() {
		openCatalog((short) -1);
	}

	private void reloadCurrent() {
		openCatalog(this.currentFolderId);
	}

	private void openCatalog(short catalogId) {
		// Builds the path by walking parentIds up to the root, pushing titles onto a Stack and
		// then popping them so the outermost comes first. For C inside B inside A the path is
		// "/A/B/C/". The walk stops at a parent id that findById cannot resolve.
		this.currentFolderId = catalogId;
		short folderId = this.currentFolderId;
		String folderPath = "/";
		Stack stack = new Stack();
		while (folderId != -1) {
			CacheEntry catalog = this.findById(folderId);
			if (catalog == null) {
				break;
			}
			stack.push(catalog.title);
			folderId = catalog.parentId;
		}
		while (stack.size() != 0) {
			String name = (String) stack.pop();
			folderPath = folderPath + name + "/";
		}
		this.path = folderPath;
		Config config = getListOrNew();
		this.openPage(config, this.path, this.currentFolderId);
		this.showList(config);
		if (this.isEmbedded()) {
			this.setCommands(this.openCommand, null);
		} else if (this.mode != 2) {
			this.setCommands(this.openCommand, this.backCommand);
		} else {
			this.setCommands(this.exitCommand, this.backCommand);
		}
		this.getHost().requestFullRepaint();
	}

	/**
	 * Selects the first item that AppConfig.isSelectable accepts. If none is accepted the
	 * selection is left unchanged; a null config does nothing.
	 */
	private static void selectMatching(Config config) {
		int i = 0;
		while (config != null) {
			if (i >= config.itemCount) {
				return;
			}
			if (AppConfig.isSelectable(config.types[i], config.subtypes[i])) {
				config.selectedIndex = (short) i;
				return;
			}
			i++;
		}
	}

	public final void submitEdit(int mode, String name, String value) {
		byte[] origNameBytes;
		byte[] origValueBytes;
		origNameBytes = null;
		origValueBytes = null;
		// The form is prefilled only when both strings are given; otherwise both fields start
		// null. The id -1 means no existing entry.
		if (!(name == null || value == null)) {
			try {
				origNameBytes = AppConfig.toBytes(name);
				origValueBytes = AppConfig.toBytes(value);
			} catch (Exception e) {
			}
		}
		Config config = getListOrNew();
		sendEditRequest(config, mode, origNameBytes, origValueBytes, -1);
		showList(config);
		setCommands(this.addCommand, this.cancelCommand);
		selectMatching(config);
	}

	private final void submitAction(int mode) {
		submitEdit(mode, null, null);
	}

	/**
	 * Walks up the parents of currentId and returns true if candidateId is one of its ancestors;
	 * currentId itself does not count. With A(1) containing B(2) containing C(3), isDescendant(1,
	 * 3) checks 2, then 1, and returns true. currentId must exist.
	 */
	private final boolean isDescendant(int candidateId, int currentId) {
		boolean descendant = false;
		while (true) {
			CacheEntry current = findById(currentId);
			if (current.parentId != -1) {
				if (current.parentId == candidateId) {
					descendant = true;
					break;
				}
				currentId = current.parentId;
			} else {
				break;
			}
		}
		return descendant;
	}

	public final SaveState getCurrentEntry() {
		return entryAt(getList().selectedIndex);
	}

	private SaveState entryAt(int listIndex) {
		// A row of type -120 is a bookmark row; its SaveState sits in cells at links[listIndex],
		// and its level is passed to findById as the entry id.
		if (listIndex < 0) {
			return null;
		}
		Config config = getList();
		if (config.types[listIndex] != -120) {
			return null;
		}
		return (SaveState) config.cells.elementAt(config.links[listIndex]);
	}

	public static final void drawItem(GraphicsWrapper g, Config config,
			int rowIndex, Browser2 browser) {
		SaveState entry = (SaveState) config.cells
				.elementAt(config.links[rowIndex]);
		boolean isSelected = rowIndex == config.selectedIndex;
		short x = config.itemX[rowIndex];
		int y = config.itemY[rowIndex];
		int height = config.itemHeight[rowIndex];
		// width reserved for the icon in front of the text
		int iconW = 13;
		// Centres the 15-pixel icon in the row; a 21-pixel row puts it 3 pixels below y.
		int iconY = y + ((height - 15) >> 1);
		// The highlight covers only the area to the right of the icon.
		if (isSelected) {
			g.save();
			g.setColor(browser.colors[12]);
			g.fillRect(x + iconW + 2, y,
					config.itemWidth[rowIndex] - iconW - 2, height);
			g.restore();
		}
		Image icon = null;
		// Catalog rows use icon 23 when extras flag 2 is set and icon 22 otherwise; bookmark rows
		// use icon 24.
		if (entry.subtype == (byte) 1) {
			if (AppConfig.hasFlag(entry.extras[0], 2)) {
				icon = browser.getIcon(23);
			} else {
				icon = browser.getIcon(22);
				if (icon == null) {
				}
			}
		} else if (entry.subtype == (byte) 0) {
			icon = browser.getIcon(24);
		}
		if (icon != null) {
			g.drawImage(icon, x, iconY, 20);
		}
		int fg = browser.colors[isSelected ? 11 : 12];
		g.setColor(fg);
		// Titles that do not fit the width left after the icon are cut to the length fitLength
		// returns and get ".." appended.
		int length = AppConfig.fitLength(entry.title, (config.itemWidth[rowIndex] - iconW) - 2,
				config.fontSize);
		String text = length != entry.title.length() ? AppConfig.concat(
				entry.title.substring(0, length), "..") : entry.title;
		g.setFont(AppConfig.getFont(config.fontSize));
		g.drawText(text, x + iconW + 2, y, (config.itemWidth[rowIndex] - iconW) - 2,
				height, 1, 2, true);
	}

	public final void dispatch(Region command) {
		if (command == null) {
			return;
		}
		// The open command opens the menu. The back command closes the menu if it is open;
		// otherwise it goes up one catalog, or at the root saves and returns to the browser page.
		if (command == this.openCommand) {
			getMenu().open(getHost());
			getHost().requestFullRepaint();
			return;
		}
		if (command == this.backCommand) {
			if (getMenu() == null || getMenu().activeState != 1) {
				if (this.currentFolderId != -1) {
					openCatalog(findById(this.currentFolderId).parentId);
				} else {
					saveAndRefresh();
					this.browser.showCurrentPage();
				}
				return;
			}
			getMenu().close();
			getHost().requestFullRepaint();
			return;
		}
		if (command == this.addCommand) {
			Config config = getList();
			Hashtable values = AppConfig.getFormValues(config);
			CacheEntry entry = new CacheEntry();
			// Adding a bookmark: the parent comes from "cl", and a missing or non-numeric value
			// leaves it at -1. A non-catalog child of the target with the same title is replaced
			// in place through action 33.
			if (config.url.equals("ext:bmk-add-bookmark")) {
				String title = (String) values.get(new String("n"));
				String url = (String) values.get(new String("v"));
				Object singleTab = values.get("w");
				int catalogId = -1;
				try {
					catalogId = Integer.parseInt((String) values.get("cl"));
				} catch (Exception e) {
				}
				if (title == null || title.length() == 0 || url == null
						|| url.length() == 0) {
					this.browser
							.showAlert(WebClient.bookmarkLabels[29]);
					return;
				}
				entry.title = AppConfig.normalize(title);
				entry.url = AppConfig.normalize(url);
				entry.flags = 4;
				if (singleTab != null) {
					entry.flags |= 0x10;
				}
				this.nextId = (short) (this.nextId + 1);
				entry.id = this.nextId;
				entry.parentId = (short) catalogId;
				CacheEntry dup = findDuplicate(entry, entry.parentId);
				if (dup != null) {
					CacheEntry[] pair = new CacheEntry[2];
					pair[0] = dup;
					pair[1] = entry;
					runActionWith((byte) 33, pair);
					this.browser.showCurrentPage();
					return;
				}
				addEntry(entry);
			} else if (config.url.equals("ext:bmk-add-catalog")) {
				String title = (String) values.get("n");
				if (title == null || title.length() == 0) {
					this.browser
							.showAlert(WebClient.bookmarkLabels[29]);
					return;
				}
				entry.title = AppConfig.normalize(title);
				entry.url = "";
				entry.flags = 5;
				this.nextId = (short) (this.nextId + 1);
				entry.id = this.nextId;
				entry.parentId = this.currentFolderId;
				addEntry(entry);
			} else if (config.url.equals("ext:bmk-mod-bookmark")) {
				String title = (String) values.get("n");
				String content = (String) values.get("v");
				if (title == null || title.length() == 0 || content == null
						|| content.length() == 0) {
					this.browser
							.showAlert(WebClient.bookmarkLabels[29]);
					return;
				}
				// The hidden "i" field gives the id of the entry to change; the title is changed
				// in place, so the entry keeps its position and parent.
				entry = findById(Integer.parseInt((String) values.get("i")));
				entry.title = title;
				entry.url = content;
				saveBookmarks();
			} else if (config.url.equals("ext:bmk-mod-catalog")) {
				String title = (String) values.get("n");
				if (title == null || title.length() == 0) {
					this.browser
							.showAlert(WebClient.bookmarkLabels[29]);
					return;
				}
				entry = findById(Integer.parseInt((String) values.get("i")));
				entry.title = title;
				saveBookmarks();
			} else if (config.url.equals("ext:bmk-list-catalog")) {
				String id = (String) values.get("id");
				Object objCatalogId = values.get("catalog");
				if (objCatalogId != null) {
					String catalogId = (String) objCatalogId;
					int uniqueId = AppConfig.toInt(id);
					int catalogIdInt = AppConfig.toInt(catalogId);
					CacheEntry selEntry = findById(uniqueId);
					CacheEntry dup = findDuplicate(selEntry, catalogIdInt);
					if (dup != null && selEntry != dup) {
						CacheEntry[] pair = new CacheEntry[2];
						pair[0] = dup;
						pair[1] = selEntry;
						runActionWith((byte) 34, pair);
						this.browser.showCurrentPage();
						return;
					} else if (dup == null) {
						setParent(uniqueId, catalogIdInt);
						openCatalog((short) catalogIdInt);
						return;
					}
				} else {
					dispatch(this.cancelCommand);
				}
			}
			// After any form, modes other than 2 reload the current catalog; mode 2 notifies the
			// browser and returns to the current page.
			if (this.mode != 2) {
				reloadCurrent();
				return;
			}
			saveAndRefresh();
			this.browser.showCurrentPage();
			return;
		}
		if (command == this.cancelCommand) {
			if (this.mode != 2) {
				reloadCurrent();
				return;
			}
			saveAndRefresh();
			this.browser.showCurrentPage();
			return;
		}
		if (command == this.exitCommand) {
			// The exit command opens the selected row as a short press.
			openSelected(false);
			return;
		}
		if (command != null) {
			// Commands that are not this screen's own go to the host.
			getHost().processCommand(command);
		}
	}

	private final void saveAndRefresh() {
		refreshHost();
		if (this.modified) {
			this.browser.bookmarksChanged();
		}
	}

	public final void runAction(byte action) {
		runActionWith(action, null);
	}

	public final void runActionWith(byte action, Object argument) {
		// Action 12 prepares only after the deletion, so it searches for an entry that still
		// exists; action 34 prepares with -1 itself.
		if (!(action == 12 || action == 34)) {
			prepareCommand(action);
		}
		int vSize;
		int i;
		CacheEntry folder;
		switch (action) {
			case (byte) 1:
				handleKey(8);
				return;
			case (byte) 2:
				if (getList().selectedIndex >= 0) {
					moveToEdge(-1);
					reloadCurrent();
					return;
				}
				return;
			case (byte) 3:
				if (getList().selectedIndex >= 0) {
					moveToEdge(1);
					reloadCurrent();
					return;
				}
				return;
			case (byte) 4:
				// If the host's requestAction returns true, the action stops here.
				if (getHost().requestAction((byte) -120, action, null)) {
					return;
				}
				vSize = this.entries.size();
				// Removes every unlocked entry, walking from the end so removal does not shift the
				// indices still to be visited; entries with flag 8 stay.
				for (i = vSize - 1; i >= 0; i--) {
					folder = (CacheEntry) this.entries
							.elementAt(i);
					if (!isLocked(folder)) {
						this.entries.removeElementAt(i);
					}
				}
				this.saveBookmarks();
				openCatalog((short) -1);
				return;
			case (byte) 5:
				saveAndRefresh();
				this.browser.openExtension("u:bsc");
				return;
			case (byte) 6:
				if (getList().selectedIndex >= 0) {
					openSelected(true);
					return;
				}
				return;
			case (byte) 7:
				this.browser.sendKey((byte) 12);
				return;
			case (byte) 8:
				this.browser
						.openDefaultPage();
				return;
			case (byte) 9:
				// Sends the url of the selected entry.
				CacheEntry curItem = this.findById(this
						.getCurrentEntry().level);
				this.browser
						.sendLink(curItem.url);
				return;
			case (byte) 11:
				if (getList().selectedIndex < 0) {
					return;
				}
				try {
					SaveState current = this.getCurrentEntry();
					if (current == null || AppConfig.hasFlag(current.extras[0], 2)) {
						return;
					}
					// Subtype 0 (bookmark) maps to edit mode 2 and subtype 1 (catalog) to edit
					// mode 3. Entries with extras flag 2, flag 8 or flag 2 are not edited.
					int editMode = current.subtype + 2;
					byte[] titleBytes = AppConfig.toBytes(current.title);
					byte[] urlBytes = current.valueData;
					Config config = this.getListOrNew();
					CacheEntry bookmark = this.findById(current.level);
					if (bookmark == null) {
						return;
					} else if (isLocked(bookmark)) {
						return;
					} else if (AppConfig.hasFlag(
							bookmark.flags, 2)) {
						return;
					} else {
						this.sendEditRequest(config, editMode,
								titleBytes, urlBytes, current.level);
						this.showList(config);
						this.setCommands(this.addCommand, this.cancelCommand);
						selectMatching(config);
						return;
					}
				} catch (Exception e) {
					return;
				}
			case (byte) 12:
				if (getList().selectedIndex < 0) {
					return;
				}
				if (getHost().requestAction((byte) -120, action, null)) {
					return;
				}
				SaveState entryToDel = getCurrentEntry();
				if (entryToDel != null && !AppConfig.hasFlag(
						entryToDel.extras[0], 2)) {
					// deleteEntry removes the whole subtree of a catalog.
					this.deleteEntry(entryToDel.level);
					this.saveBookmarks();
				}
				prepareCommand(action);
				reloadCurrent();
				return;
			case (byte) 13:
				if (getList().selectedIndex >= 0) {
					moveSibling(-1);
					reloadCurrent();
					return;
				}
				return;
			case (byte) 14:
				if (getList().selectedIndex >= 0) {
					moveSibling(1);
					reloadCurrent();
					return;
				}
				return;
			case (byte) 15:
				if (getList().selectedIndex < 0) {
					return;
				}
				try {
					SaveState state = this.getCurrentEntry();
					int selId = state.level;
					CacheEntry entry = this.findById(state.level);
					if (entry == null) {
						return;
					} else if (isLocked(entry)) {
						return;
					} else if (AppConfig.hasFlag(
							entry.flags, 2)) {
						return;
					} else {
						Config config = getListOrNew();
						this.resetListFocus();
						String[] labels = WebClient.bookmarkLabels;
						int movedId = selId;
						try {
							String prefix = "ext:bmk";
							String suffix = "-list-catalog";
							LayoutBuilder layout = LayoutBuilder
									.create(config);
							// Each catalog becomes a "catalog" checkbox. The root choice "-1"
							// comes first and is checked by default, and the moved entry's own id
							// is never offered.
							layout.begin(0x200, 0);
							layout.openBody();
							layout.setTitle(labels[26]);
							config.setUrl(prefix + suffix);
							config.pageType = 4;
							config.formStyle = 0;
							config.setLayout(5);
							int catalogsSize = this.entries
									.size();
							byte[] catalogField = AppConfig.toBytes("catalog");
							layout.addCheckbox(catalogField, AppConfig.toBytes(String
									.valueOf("-1")), -1, true, 3, catalogField, false, false);
							layout.addIcon(AppConfig
											.toBytes("ext:li:22"),
									13, 15, false, -1, null);
							layout.addLabel(labels[27]);
							layout.newLine();
							CacheEntry movedEntry = this
									.findById(movedId);
							int index = 0;
							// Offer every catalog except the entry itself and, for a catalog, its own subcatalogs.
							while (index < catalogsSize) {
								folder = (CacheEntry) this.entries
										.elementAt(index);
								if (folder.id != movedId) {
									if ((folder.flags & 1) == 1) {
										if ((movedEntry.flags & 1) != 1) {
											layout.addCheckbox(catalogField, AppConfig.toBytes(String
															.valueOf(folder.id)), -1, false, 3, catalogField, false, false);
											layout.addIcon(AppConfig
															.toBytes("ext:li:22"),
													13, 15,
													false, -1, null);
											layout.addText(folder.title,
													-1);
											layout.newLine();
										} else if (!this.isDescendant(
														movedId, folder.id)) {
											layout.addCheckbox(catalogField, AppConfig.toBytes(String
															.valueOf(folder.id)), -1, false, 3, catalogField, false, false);
											layout.addIcon(AppConfig
															.toBytes("ext:li:22"),
													13, 15,
													false, -1, null);
											layout.addText(folder.title,
													-1);
											layout.newLine();
										}
									}
								}
								index++;
							}
							byte[] idKey = AppConfig.toBytes("id");
							// The moved id goes into a hidden field, so dispatch does not depend
							// on the selection when the form returns.
							layout.addHidden(idKey,
									AppConfig
											.toBytes(String
													.valueOf(movedId)),
									-1, idKey);
							layout.registerImage(
									"ext:li:22",
									this.browser
											.getIcon(22));
							layout.closeBody();
							layout.finish();
						} catch (Exception e) {
						}
						this.showList(config);
						this.setCommands(this.addCommand, this.cancelCommand);
						selectMatching(config);
						return;
					}
				} catch (Exception e) {
					return;
				}
			case (byte) 21:
				submitAction(0);
				return;
			case (byte) 22:
				submitAction(1);
				return;
			case (byte) 31:
				this.browser.sendKey((byte) 11);
				return;
			case (byte) 32:
				this.browser.sendKey((byte) 12);
				return;
			case (byte) 33:
				if (!getHost().requestAction((byte) -120, action, argument)) {
					// Puts the new entry at the old one's index, so the list position is kept
					// while the id changes to the new one.
					CacheEntry[] pair = (CacheEntry[]) argument;
					CacheEntry oldEntry = pair[0];
					CacheEntry newEntry = pair[1];
					int idx = this.entries.indexOf(oldEntry);
					this.entries.setElementAt(newEntry, idx);
					this.saveBookmarks();
					if (this.mode != 2) {
						this.reloadCurrent();
						return;
					}
					this.saveAndRefresh();
					this.browser.showCurrentPage();
					return;
				}
				return;
			case (byte) 34:
				if (!getHost().requestAction((byte) -120, action, argument)) {
					prepareCommand(-1);
					CacheEntry[] pair = (CacheEntry[]) argument;
					CacheEntry oldEntry = pair[0];
					CacheEntry movedEntry = pair[1];
					int oldParentId = oldEntry.parentId;
					// The moved entry takes the parent of the same-titled entry already in the
					// destination, and that entry is dropped, so the moved one replaces it.
					this.setParent(movedEntry.id, oldParentId);
					this.entries.removeElement(oldEntry);
					this.saveBookmarks();
					if (this.mode != 2) {
						// movedEntry now sits in the destination, so this opens the destination
						// catalog.
						this.openCatalog(movedEntry.parentId);
						return;
					}
					this.saveAndRefresh();
					this.browser.showCurrentPage();
					return;
				}
				return;
			default:
				return;
		}
	}

	private void addEntry(CacheEntry entry) {
		// New entries are appended, so they appear last in their catalog.
		this.entries.addElement(entry);
		saveBookmarks();
	}

	private void setParent(int childId, int newParentId) {
		// childId must exist; the change is saved at once.
		findById(childId).parentId = (short) newParentId;
		saveBookmarks();
	}

	private final void deleteEntry(int id) {
		// Removes depth-first, children before the parent. The locked and flag-2 check applies to
		// each entry on its own.
		CacheEntry entry = findById(id);
		if (entry != null && !isLocked(entry)
				&& !AppConfig.hasFlag(entry.flags,
						2)) {
			CacheEntry[] children = childrenOf(id);
			if (children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					deleteEntry(children[i].id);
				}
			}
			this.entries.removeElement(entry);
		}
	}

	private static final boolean isLocked(CacheEntry entry) {
		// Flag 8 marks an entry that cannot be moved, edited, deleted or exported; null counts as
		// not locked.
		if (entry != null) {
			return AppConfig.hasFlag(entry.flags,
					8);
		}
		return false;
	}

	private void moveSibling(int direction) {
		int i;
		CacheEntry sibling;
		CacheEntry selected = findById(getCurrentEntry().level);
		if (selected == null || isLocked(selected)) {
		} else {
			// Searches the vector from the entry in the given direction for the nearest unlocked
			// entry with the same parent and swaps the two. For [A, x, B] with A and B in one
			// catalog, moving B by -1 skips x and gives [B, x, A]. At either end nothing changes.
			int selIndex = this.entries.indexOf(selected);
			i = selIndex + direction;
			int vSize = this.entries.size();
			while (true) {
				if (i < 0) {
					return;
				} else if (i >= vSize) {
					return;
				} else {
					sibling = (CacheEntry) this.entries.elementAt(i);
					if (sibling.parentId == selected.parentId && sibling != selected
							&& !isLocked(sibling)) {
						this.entries.setElementAt(sibling, selIndex);
						this.entries.setElementAt(selected, i);
						saveBookmarks();
						return;
					}
					i += direction;
				}
			}
		}
	}

	private void moveToEdge(int edge) {
		CacheEntry selected = findById(getCurrentEntry().level);
		if (selected == null || isLocked(selected)) {
			return;
		}
		// Moves the entry to the start or end of the whole vector, which also makes it first or
		// last in its catalog.
		this.entries.removeElement(selected);
		if (edge == -1) {
			this.entries.insertElementAt(selected, 0);
		} else if (edge == 1) {
			this.entries.insertElementAt(selected, this.entries.size());
		}
		saveBookmarks();
	}

	public final void handleKey(int key) {
		boolean processed = false;
		MenuPanel menuToRoute;
		// Keys go first to an open main menu, then to the open item menu, then to the host's open
		// lastHead panel, and only then to the cases below.
		if ((menuToRoute = getMenu()) != null && menuToRoute.activeState == 1) {
			menuToRoute.handleKey(key);
			return;
		}
		if (this.menu != null && this.menu.activeState == 1) {
			this.menu.handleKey(key);
			return;
		}
		menuToRoute = getHost().lastHead;
		if (menuToRoute != null && menuToRoute.activeState == 1) {
			menuToRoute = getHost().lastHead;
			menuToRoute.handleKey(key);
			return;
		}
		switch (key) {
			// Key -8 deletes the selected bookmark row when embedded; embedded keys that find no
			// bookmark row are queued to the host.
			case -8: {
				boolean handled;
				if (!isEmbedded()) {
					handled = true;
				} else {
					Config list = getList();
					short selIndex = list.selectedIndex;
					if (selIndex < 0) {
						handled = false;
					} else if (list.types[selIndex] != -120) {
						handled = false;
					} else {
						runActionWith((byte) 12, null);
						handled = true;
					}
				}
				processed = !handled;
				getHost().requestFullRepaint();
				break;
			}
			case -7: {
				Region cmd = getHost().getRightSpot();
				if (cmd == this.cancelCommand) {
					prepareCommand(-1);
				}
				dispatch(cmd);
				break;
			}
			case -6: {
				Region command = getHost().getLeftSpot();
				if (command == this.addCommand) {
					prepareCommand(-1);
				}
				dispatch(command);
				break;
			}
			// 53, 48 and 49 match the MIDP Canvas key codes for 5, 0 and 1.
			case 8:
			case 53:
				processed = !openSelected(false);
				break;
			case 48:
				if (isEmbedded()) {
					Screen host = getHost();
					getList();
					host.openCell();
				}
				break;
			case 49:
				showMenu();
				break;
			default:
				processed = true;
				break;
		}
		// Keys this screen does not consume are queued to the host.
		if (processed) {
			getHost().queueCommand(key);
		}
	}

	private boolean openSelected(boolean isLongPress) {
		// Returns false when nothing is selected, the row is not a bookmark row, or
		// host.intersects rejects the list; otherwise the selection is acted on and true is
		// returned.
		Config list = getList();
		short selIndex;
		if ((selIndex = list.selectedIndex) < 0) {
			return false;
		}
		if (list.types[selIndex] != -120) {
			return false;
		}
		if (!getHost().intersects(list, -1, -1)) {
			return false;
		}
		byte type = list.subtypes[selIndex];
		SaveState entry = (SaveState) list.cells.elementAt(list.links[selIndex]);
		// A catalog row opens that catalog; prepareCommand is called with -1 when extras flags 2
		// and 1 are both set, and with 1 when only flag 1 is set.
		if (type == (byte) 1) {
			if (AppConfig.hasFlag(entry.extras[0], 2)
					&& AppConfig.hasFlag(entry.extras[0], 1)) {
				prepareCommand(-1);
			} else if (AppConfig.hasFlag(entry.extras[0], 1)) {
				prepareCommand(1);
			}
			openCatalog((short) entry.level);
		} else if (type == (byte) 0) {
			prepareCommand(53);
			short id = (short) entry.level;
			CacheEntry bmEntry = this.findById(id);
			// Flag 16 (set from the hidden "w" field or an imported "1") selects open mode 1
			// instead of -1.
			int openMode = AppConfig.hasFlag(bmEntry.flags,
					16) ? 1 : -1;
			// Embedded mode opens the url through the browser, with a long press using
			// openUrlWith. Other modes load a non-empty url only when the network is enabled.
			if (this.mode == 4) {
				if (isLongPress) {
					this.browser.openUrlWith((byte) 0, bmEntry.url, (byte) openMode,
							(byte) 1);
				} else {
					this.browser.openUrl(bmEntry.url, null, (byte) openMode);
				}
			} else if (bmEntry.url != null && bmEntry.url.length() > 0) {
				if (PersistentStore.networkEnabled) {
					this.browser.loadUrl(bmEntry.url, null, 1);
				}
			}
			this.refreshHost();
			this.browser.showCurrentPage();
		}
		return true;
	}

	private void saveBookmarks() {
		// Every change writes the whole list, not only the changed entry.
		this.modified = true;
		saveStore(this.entries, this.nextId);
	}

	public static boolean saveStore(Vector entries, int nextId) {
		if (!writeStore(entries, nextId)) {
			// Free storage space and try once more.
			WebClient.session.freeSpace(122880);
			// The retry's result is returned. 122880 bytes is 120 × 1024.
			return writeStore(entries, nextId);
		}
		return true;
	}

	/**
	 * Layout is an int entry count, a short nextId, then per entry a short id, short parentId,
	 * byte flags, UTF title and UTF url. readStore reads the same order, so both must change
	 * together. Any exception, such as a null title or url or a string too long for writeUTF,
	 * makes this return false.
	 * A store that takes no write makes it return false too.
	 */
	private static boolean writeStore(Vector entries, int nextId) {
		boolean saved = false;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int total = entries.size();
		try {
			out.writeInt(total);
			out.writeShort(nextId);
			for (int i = 0; i < total; i++) {
				CacheEntry bookmark = (CacheEntry) entries
						.elementAt(i);
				out.writeShort(bookmark.id);
				out.writeShort(bookmark.parentId);
				out.writeByte(bookmark.flags);
				out.writeUTF(bookmark.title);
				out.writeUTF(bookmark.url);
			}
			// The result is true only when putSlotA accepts the bytes; the streams are closed in
			// both paths.
			if (PersistentStore.putSlotA(bytes.toByteArray())) {
				saved = true;
			}
			try {
				out.close();
				bytes.close();
			} catch (Exception e) {
			}
		} catch (Throwable th) {
			try {
				out.close();
				bytes.close();
			} catch (Exception e) {
			}
		}
		return saved;
	}

	public final void reload() {
		loadNextId();
	}

	private void loadNextId() {
		this.nextId = readStore(this.entries);
	}

	private static short readStore(Vector entries) {
		// With no stored data it returns 0 and leaves entries untouched. entries is cleared only
		// after the header reads. If a read fails partway, the records read so far stay, along
		// with the header's nextId.
		byte[] buf = PersistentStore.getSlotA();
		short nextId = (short) 0;
		if (buf == null) {
			return nextId;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream in = new DataInputStream(bais);
		try {
			int total = in.readInt();
			nextId = in.readShort();
			entries.removeAllElements();
			int i = 0;
			while (i < total) {
				CacheEntry bookmark = new CacheEntry();
				bookmark.id = in.readShort();
				bookmark.parentId = in.readShort();
				bookmark.flags = in.readByte();
				bookmark.title = in.readUTF();
				bookmark.url = in.readUTF();
				entries.addElement(bookmark);
				i++;
			}
		} catch (Throwable th) {
		} finally {
			try {
				in.close();
				bais.close();
			} catch (Exception e) {
			}
		}
		return nextId;
	}

	private void buildMenu() {
		String[] labels = WebClient.bookmarkLabels;
		// Each byte code matches a case in runActionWith; the item with code 0 groups the six
		// items that follow it.
		this.mainMenu = new MenuPanel(10, -120, 0, this.browser);
		this.mainMenu.addItem(labels[8], (byte) 11, null);
		this.mainMenu.addItem(labels[13], (byte) 12, null);
		this.mainMenu.addItem(labels[9], (byte) 13, null);
		this.mainMenu.addItem(labels[10], (byte) 14, null);
		CacheEntry top = this.mainMenu.addItem(labels[7], (byte) 0, null);
		this.mainMenu.addItem(labels[5], (byte) 21, top);
		this.mainMenu.addItem(labels[6], (byte) 22, top);
		this.mainMenu.addItem(labels[33], (byte) 2, top);
		this.mainMenu.addItem(labels[34], (byte) 3, top);
		this.mainMenu.addItem(labels[11], (byte) 15, top);
		this.mainMenu.addItem(labels[14], (byte) 4, top);
		this.mainMenu.addItem(labels[30], (byte) 5, null);
		top = this.mainMenu.addItem(labels[35], (byte) 0, null);
		this.mainMenu.addItem(WebClient.mainMenuItems[72], (byte) 8, top);
		this.mainMenu.addItem(WebClient.mainMenuItems[73], (byte) 9, top);
		this.mainMenu.addItem(labels[2], (byte) 7, null);
	}

	// Decodes one chunk of imported bookmark text and appends it to the pending import data.
	public static void appendData(String data) {
		byte[] bookmarkData;
		// Empty input adds nothing, and any decode failure drops the chunk.
		if (!AppConfig.isEmpty(data)) {
			try {
				bookmarkData = AppConfig.decode(data.toCharArray());
				DecodingInputStream in = new DecodingInputStream(new ByteArrayInputStream(bookmarkData));
				// The limit is raised so the whole decoded stream is read.
				in.limit = Integer.MAX_VALUE;
				ByteCollector out = new ByteCollector();
				while (true) {
					int c = in.read();
					if (c == -1) {
						break;
					}
					out.write(c);
				}
				in.close();
				out.close();
				String text = AppConfig.toText(out.getBytes())
						.trim();
				if (pendingData == null) {
					pendingData = new StringBuffer(text);
				} else {
					// Chunks are joined with no separator; exportText ends every chunk with '`',
					// so its chunks rejoin into whole records.
					pendingData.append(text);
				}
			} catch (Exception e) {
			}
		}
	}

	// Records are separated by '`', fields by '|': id, parent id, title, url, direct flag.
	private static short parseEntries(String data, Vector entries, short nextId) {
		String[] records = AppConfig.split(data, "`");
		for (int i = 0; i < records.length; i++) {
			String idStr = null;
			String parentIdStr = null;
			String title = null;
			String content = null;
			String flags = null;
			// A record with fewer fields leaves the later ones null, because the array access
			// throws and is caught.
			String[] fields = AppConfig.split(records[i], "|");
			try {
				idStr = fields[0];
				parentIdStr = fields[1];
				title = fields[2];
				content = fields[3];
				flags = fields[4];
			} catch (Exception e) {
			}
			try {
				// Records with an empty id are skipped. The exported header record fails
				// parseShort and is dropped by the catch.
				if (!AppConfig.isEmpty(idStr)) {
					short id = Short.parseShort(idStr);
					short parentId;
					if (AppConfig.isEmpty(parentIdStr)) {
						parentId = (short) -1;
					} else {
						parentId = Short.parseShort(parentIdStr);
					}
					// nextId rises to the largest id or parent id seen. For ids 3 and 9 starting
					// from 1 it returns 9, so the next added bookmark gets 10.
					if (id > nextId || parentId > nextId) {
						nextId = (short) Math.max(id, parentId);
					}
					CacheEntry entry = new CacheEntry();
					entry.id = id;
					entry.parentId = parentId;
					entry.title = AppConfig.normalize(title);
					// A record with url text becomes a bookmark (flags 4); one without becomes a
					// catalog (flags 5).
					if (AppConfig.hasText(content)) {
						entry.url = AppConfig.normalize(content);
						entry.flags = 4;
					} else {
						entry.url = "";
						entry.flags = 5;
					}
					if ("1".equals(flags)) {
						entry.flags |= 0x10;
					}
					entries.addElement(entry);
				}
			} catch (Exception e) {
			}
		}
		return nextId;
	}

	public static final short addDefaults(Vector entries, short nextId) {
		String[] titles = new String[] { "Portal Download",
				"Example English Forum", "Gmail", "Google" };
		String[] urls = new String[] {
				"http://wap.example",
				"http://forum.example",

				"https://mail.google.com/mail/h/7bv776j6a3h1?&hl=en",
				"http://www.google.co.in/search?q=&num=20&hl=en&newwindow=1&safe=off&ie=UTF-8&start=0&sa=N" };
		// Ids are assigned with a post-increment, so starting from 1 the four entries get ids 1 to
		// 4 and the method returns 5.
		for (int i = 0; i < titles.length; i++) {
			CacheEntry entry = new CacheEntry();
			entry.title = AppConfig.normalize(titles[i]);
			entry.url = AppConfig.normalize(urls[i]);
			entry.flags = 0;
			short currentId = nextId;
			nextId++;
			entry.id = currentId;
			entries.addElement(entry);
		}
		return nextId;
	}

	public static boolean importPending() {
		// The store is overwritten with the imported entries only; it returns false when nothing
		// is pending or the write fails. pendingData is cleared unless a Throwable occurs first.
		boolean imported = true;
		try {
			if (pendingData == null || pendingData.length() <= 0) {
				imported = false;
			} else {
				Vector importedEntries = new Vector();
				imported = saveStore(importedEntries, parseEntries(
								pendingData.toString(), importedEntries,
								(short) 1));
				importedEntries.removeAllElements();
			}
			pendingData = null;
		} catch (Throwable th) {
			imported = false;
		}
		return imported;
	}

	// Exports the bookmarks as text chunks of about 10 KB each, with a header line first.
	public static final String[] exportText() {
		Vector entries = new Vector();
		readStore(entries);
		StringBuffer b = new StringBuffer();
		b.append("id|\u7236id|\u540d\u79f0|url|\u76f4\u8fde\u6807\u793a`");
		Vector out = new Vector(8);
		for (int i = 0; i < entries.size(); i++) {
			int j;
			CacheEntry entry = (CacheEntry) entries.elementAt(i);
			// Locked entries are not exported.
			if (!isLocked(entry)) {
				b.append(entry.id);
				b.append("|");
				if (entry.parentId == -1) {
					b.append("|");
				} else {
					b.append(entry.parentId).append("|");
				}
				// A '|' in a title becomes a fullwidth bar and a '|' in a url becomes %7C, so
				// neither can split the fields when parseEntries reads them back.
				// A '`' in a title becomes a fullwidth grave accent, so it cannot split the records.
				b.append(entry.title.replace('|', '\uff5c').replace('`', '\uff40'));
				b.append("|");
				if (AppConfig.hasText(entry.url) && (j = entry.url.indexOf('|')) != -1) {
					int start = 0;
					String content = entry.url;
					while (j != -1) {
						b.append(content.substring(start, j)).append(
								"%7C");
						start = j + 1;
						j = content.indexOf('|', start);
					}
					b.append(content.substring(start));
				} else {
					b.append(entry.url);
				}
				b.append("|");
				if (AppConfig.hasFlag(entry.flags,
						16)) {
					b.append("1");
				}
				b.append("`");
				// A chunk is cut only after a whole record, once it passes 10240 characters, so
				// records never span two chunks.
				if (b.length() > 10240) {
					out.addElement(b.toString());
					b.setLength(0);
					b = new StringBuffer();
				}
			}
		}
		if (b.length() > 0) {
			out.addElement(b.toString());
		}
		String[] result = new String[out.size()];
		out.copyInto(result);
		out.removeAllElements();
		return result;
	}

	public static Vector getUrls() {
		Vector bookMarks = new Vector();
		readStore(bookMarks);
		// Returns null when the store is empty; otherwise the urls of all entries, with catalogs
		// adding their empty url.
		if (bookMarks.size() <= 0) {
			return null;
		}
		Vector titles = new Vector();
		for (int i = 0; i < bookMarks.size(); i++) {
			titles.addElement(((CacheEntry) bookMarks
					.elementAt(i)).url);
		}
		return titles;
	}

	public final void showMenu() {
		// Only embedded mode shows the item menu, and only over a bookmark row.
		if (isEmbedded()) {
			Config list = getList();
			short selIndex = list.selectedIndex;
			if (selIndex >= 0) {
				if (list.types[selIndex] != -120) {
					return;
				} else {
					Screen host = getHost();
					host.showPanel(list, this.menu);
					getHost().requestFullRepaint();
					return;
				}
			}
		}
	}

	private CacheEntry findDuplicate(CacheEntry template, int catalogId) {
		// Looks for a non-catalog child of catalogId with the same title and returns the first one
		// in vector order; a null title returns null.
		if (template.title == null) {
			return null;
		}
		CacheEntry[] entries = childrenOf(catalogId);
		if (template.title == null || entries == null || entries.length <= 0) {
			return null;
		}
		for (int i = 0; i < entries.length; i++) {
			if (template.title
									.equals(entries[i].title)
					&& !AppConfig.hasFlag(
							entries[i].flags, 1)) {
				return entries[i];
			}
		}
		return null;
	}

	public static void staticClinitSuperClone() {
		// Repeats the static initializer's steps.
		CalraRel.classLoaded("am");
		pendingData = null;
	}

	public static void staticSuperCleaningRoutine() {
		// Discards any pending import.
		pendingData = null;
	}
}
