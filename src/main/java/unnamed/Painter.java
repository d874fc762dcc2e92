package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;
import calrarel.FakeDisplay;

/**
 * The browser's canvas. From the top: the header with the title and, while a page loads, the load
 * bar; the page of the current slot, scrolled by origin; the overlay (alert or list) and the open
 * menus; the soft key bar, whose top is Resources.menuTop.
 */
public class Painter extends Canvas {
	/** The clipboard. */
	static String textBuffer;
	static String title;
	static String subtitle;
	/** The page widget that has the focus. */
	static Widget pendingFocus;
	/** The alert or list shown over the page. */
	static ActionWidget overlay;
	/** Set while a frame is drawn without the header and the soft key bar. */
	static boolean hideFrame;
	static boolean pickMode;
	static boolean backPressed;
	static boolean suppressScroll;
	static boolean paused;
	static boolean busy;
	static boolean repaintPending;
	static boolean forceRedraw;
	static boolean profiling;
	static boolean listActive;
	static int navMode;
	static int keyFlags;
	/** The height that the page scrolls over: its content height times trackLength / scaleBase. */
	static int scrollRange;
	static int trackLength;
	static int scaleBase;
	static int contentTop;
	static int capabilities;
	static int animFrame;
	static int iconWidth;
	static int padding;
	static int minSpacing;
	static ProgressBar progressBar;
	static ProgressBar secondaryProgressBar;

	int width;
	int height;
	/** The page point at the top left of the page view. */
	int originX;
	int originY;
	/** Where the page view starts on the screen. */
	int offsetX;
	int offsetY;
	int viewX;
	int viewY;
	int viewMode;
	int zoomLevel;
	int toolbarHeight;
	/** The height that the soft key bar may slide down to, less 4 px. */
	int contentHeight;
	int layoutMode;
	int pageWidth;
	int pendingCount;
	boolean dirty;
	boolean editing;
	boolean selecting;
	boolean smoothScroll;
	boolean suspended;
	Image bufferImage;
	Image backBuffer;
	Image linkIndex;
	Image defaultIcon;
	Image markerIcon;
	Image statusImage;
	Sprite bufferSprite;
	Widget selectionStart;
	Widget selectionEnd;
	TextFont currentCache;
	private CommandSink listener;
	private boolean painting;
	private boolean headerHidden;
	private int scrollStep;
	private int scrollStyle;
	private int highlight;

	static {
		CalraRel.classLoaded("Painter");
		staticInit();
	}

	private static void staticInit() {
		textBuffer = "";
		title = "";
		subtitle = "";
		pendingFocus = null;
		overlay = null;
		hideFrame = false;
		pickMode = false;
		navMode = 0;
		keyFlags = 0;
		scrollRange = 0;
		// The page scrolls over its content height in pixels.
		trackLength = 1;
		scaleBase = 1;
		contentTop = 0;
		capabilities = 0;
		animFrame = 0;
		iconWidth = 0;
		padding = 2;
		minSpacing = 8;
		progressBar = null;
		secondaryProgressBar = null;
	}

	Painter() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		contentHeight = height;
		pageWidth = width;
	}

	static void setCurrent(Displayable d) {
		FakeDisplay.getDisplay(THJava.instance).setCurrent(d);
	}

	/**
	 * Shows the canvas again after the display was taken over, drawing it afresh.
	 */
	static void reset() {
		flush();
		setCurrent(THJava.instance.getCanvas());
	}

	/**
	 * Drops what was drawn ahead, so the next frame is drawn from the page.
	 */
	static void flush() {
		if (THJava.instance != null && THJava.instance.getCanvas() != null) {
			THJava.instance.getCanvas().backBuffer = null;
			THJava.instance.getCanvas().dirty = true;
		}
	}

	static void fillRect(int x, int y, int w, int h, Graphics g) {
		g.fillRect(x, y, w, h);
	}

	/**
	 * Fills the box in the current colour with a grey frame, as fields are drawn.
	 */
	static void paintBox(int x, int y, int w, int h, Graphics g) {
		int color = g.getColor();
		g.fillRect(x, y, w, h);
		g.setColor(0xa0a0a0);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(color);
	}

	/** The screen the canvas draws on. */
	final Displayable getScreen() {
		return this;
	}

	/** The size of the page view. */
	final int getContentWidth() {
		return getViewWidth();
	}

	final int getContentHeight() {
		return getViewHeight();
	}

	/** A widget changed while the frame is being drawn: the frame is drawn again. */
	final void notifyChanged(Widget item, int change, Object detail) {
		repaint();
	}

	static int toAction(int gameAction) {
		return gameAction;
	}

	final int translateKey(int keyCode) {
		try {
			return getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	final void setListener(CommandSink listener) {
		this.listener = listener;
	}

	final void clearCommands() {
		// The soft keys are drawn by the canvas itself, so no lcdui commands are left to remove.
		repaint();
	}

	final void refreshCommands() {
		repaint();
	}

	final void refreshRim() {
		repaint();
	}

	final void beginPaint() {
		dirty = true;
	}

	final void setBusy(boolean busy) {
		painting = busy;
	}

	final boolean isBusy() {
		return painting;
	}

	final void endPaint() {
		if (painting) {
			repaint();
		}
	}

	final void initFonts() {
		Canvas2.initCaches();
		relayout(width, height, false);
	}

	/**
	 * Lays the header, the page view and the soft key bar out again for the size.
	 */
	final void relayout(int w, int h, boolean redraw) {
		width = w;
		height = h;
		contentHeight = h;
		pageWidth = w;
		THJava.scrollState = new Layout(w);
		offsetY = headerHidden ? 0 : Layout.headerHeight;
		Painter.contentTop = Layout.headerHeight - (-offsetY + originY);
		Resources.layout(this);
		if (redraw) {
			flush();
		}
		repaint();
	}

	protected void sizeChanged(int w, int h) {
		if (THJava.instance != null && Canvas2.currentCache != null) {
			relayout(w, h, true);
		}
	}

	final int getViewWidth() {
		return width;
	}

	/**
	 * The bottom of the page view: the top of the soft key bar when it rests.
	 */
	final int getViewHeight() {
		return Resources.softkeys != null ? Resources.screenHeight : height;
	}

	final int getAvailableWidth() {
		return width;
	}

	final int getAvailableHeight() {
		return height;
	}

	final int computeBytesPerPixel() {
		// Pixels are held as ARGB ints.
		return 4;
	}

	final void resetScroll() {
		originX = 0;
		originY = 0;
		viewX = 0;
		viewY = 0;
	}

	final void scrollTo(int x, int y) {
		int pageHeight = getViewHeight() - offsetY;
		originX = Math.max(0, Math.min(x, pageWidth - width));
		originY = Math.max(0, Math.min(y, scrollRange - pageHeight));
		repaint();
	}

	/**
	 * Sets how far the next scroll moves.
	 */
	final void scrollBy(int step) {
		scrollStep = step;
	}

	/**
	 * Scrolls one step in the direction of the game action: up, down, left or right.
	 */
	final void scroll(int direction) {
		if (direction == UP) {
			scrollTo(originX, originY - scrollStep);
		} else if (direction == DOWN) {
			scrollTo(originX, originY + scrollStep);
		} else if (direction == LEFT) {
			scrollTo(originX - scrollStep, originY);
		} else if (direction == RIGHT) {
			scrollTo(originX + scrollStep, originY);
		}
	}

	final void setScroll(int style) {
		scrollStyle = style;
	}

	final void setHighlight(int mode) {
		highlight = mode;
		if (mode == 0) {
			pendingFocus = null;
		}
	}

	final void navigate(int direction) {
		repaint();
	}

	final void releaseBuffers() {
		bufferImage = null;
		bufferSprite = null;
	}

	final void releaseResources() {
		releaseBuffers();
		flush();
	}

	final void refresh() {
		repaint();
	}

	final void notifyFocusChanged() {
		repaint();
	}

	final void toggleFullScreen() {
		headerHidden = !headerHidden;
		relayout(width, height, true);
	}

	final void showUpgrade() {
		Alert.show(Strings.get(58), Strings.get(42), 1, 0, 0, THJava.activeSlot);
	}

	/**
	 * Starts selecting text at the focused run, or at the first run in view; up and down then
	 * move the end of the selection. The left soft key offers what to do with it, the right one
	 * ends it.
	 */
	final void startSelection(int x, int y) {
		pickMode = true;
		selecting = true;
		Widget[] runs = focusable();
		selectionStart = pendingFocus instanceof PageView ? pendingFocus : null;
		for (int i = 0; selectionStart == null && i < runs.length; i++) {
			selectionStart = runs[i].bottom >= originY ? runs[i] : null;
		}
		selectionEnd = pendingFocus = selectionStart;
		Resources.softkeys.setCommand(Strings.get(19), 164, 0);
		Resources.softkeys.setCommand(Strings.get(20), 2, 1);
		repaint();
	}

	/** Whether the run is between the start and the end of the selection, in page order. */
	final boolean isSelected(Widget run) {
		if (!pickMode || selectionStart == null || selectionEnd == null) {
			return false;
		}
		int start = -1;
		int end = -1;
		int index = -1;
		Widget[] runs = focusable();
		for (int i = 0; i < runs.length; i++) {
			start = runs[i] == selectionStart ? i : start;
			end = runs[i] == selectionEnd ? i : end;
			index = runs[i] == run ? i : index;
		}
		return index >= Math.min(start, end) && index <= Math.max(start, end);
	}

	/**
	 * Puts the text of the selected page view on the clipboard.
	 */
	final void copySelection() {
		if (selectionStart instanceof PageView) {
			textBuffer = TextFont.fromUtf8Bytes(((PageView) selectionStart).text);
		}
		selecting = false;
	}

	final void sendKey(int keyCode) {
		keyPressed(keyCode);
	}

	public void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public void keyPressed(int keyCode) {
		if (THJava.instance == null || listener == null) {
			return;
		}
		int slot = THJava.activeSlot;
		if (keyCode == -6 || keyCode == -7) {
			listener.handleCommand(slot, Resources.softkeys.getSoftkeyId(keyCode == -6 ? 0 : 1));
			Selector.refresh();
			repaint();
			return;
		}
		if (keyCode == 13 && backPressed) {
			// Back on a fetched page comes here as key 13.
			backPressed = false;
			listener.handleCommand(slot, 113);
			return;
		}
		if (EventTask.handleKey(keyCode)) {
			return;
		}
		int action = translateKey(keyCode);
		if (Resources.activeMenu != null) {
			Resources.activeMenu.handleKey(action);
			Selector.refresh();
			repaint();
			return;
		}
		if (overlay != null) {
			overlay.handleKey(keyCode, true);
			repaint();
			return;
		}
		THJava.resetMenuHeight();
		if (EditorSession.active != null && (keyCode >= 32 && keyCode < 127 || keyCode == -8 || keyCode == 8)) {
			// Keys that give characters type into the editor; the clear key (and 8) deletes.
			EditorSession.active.typeKey(keyCode == -8 ? 8 : keyCode);
			THJava.updateCommands();
		} else if ((Input.flags[slot] & 0x400) != 0 && THJava.searchFound && (action == UP || action == DOWN)) {
			// Up and down go to the previous and the next match of the search.
			THJava.instance.findNext(action == DOWN);
		} else if (action == FIRE) {
			fire(slot);
		} else if (action == UP || action == DOWN) {
			move(action == DOWN ? 1 : -1);
		} else if (action == LEFT || action == RIGHT) {
			scrollBy(Resources.lineHeight);
			scroll(action);
		}
		THJava.startHideTimer();
		Selector.refresh();
		repaint();
	}

	/**
	 * Fire: in the search editor it searches, in another editor it opens the text box; on the page
	 * it opens the entry of a list (or drops the bookmark being moved on it), edits a text field,
	 * sets a check box or list, and sends a link, button or image to the server.
	 */
	private void fire(int slot) {
		Widget focus = pendingFocus;
		if ((Input.flags[slot] & 0x400) != 0) {
			listener.handleCommand(slot, 96);
		} else if (EditorSession.active != null) {
			listener.handleCommand(slot, 91);
		} else if (focus instanceof Label && THJava.movingBookmark && THJava.movedLabel != null) {
			// The bookmark being moved takes the place of a marker put before the entry chosen,
			// in its folder.
			BookmarkEntry chosen = Selector.find(Canvas2.data.favorites, ((Label) focus).id, ((Label) focus).folder);
			Selector.moveSource = Selector.find(Canvas2.data.favorites, THJava.movedLabel.id, THJava.movedLabel.folder);
			Selector.moveTarget = new BookmarkEntry();
			Selector.moveTarget.folder = chosen.folder;
			Canvas2.data.favorites.insertElementAt(Selector.moveTarget, Canvas2.data.favorites.indexOf(chosen));
			listener.handleCommand(slot, 143);
		} else if (focus instanceof Label && ((Label) focus).linkType == 6) {
			THJava.instance.showFolderPicker(focus);
		} else if (focus instanceof Label) {
			if (((Label) focus).linkType == 5) {
				listener.handleCommand(slot, 97);
				Selector.needsRefresh = true;
			} else {
				THJava.send(slot, Session.formatLocation(((Label) focus).url));
			}
		} else if (focus instanceof TextEntry) {
			TextEntry.active = (TextEntry) focus;
			new TextBoxThread((TextEntry) focus, slot).start();
		} else if (focus instanceof CheckBox || focus instanceof ListBox) {
			focus.onPointer(focus.left + focus.right >> 1, focus.top + focus.bottom >> 1);
		} else if (focus != null) {
			String markup = focus.handleCommand(focus instanceof PageView ? ((PageView) focus).id : 0, focus);
			if (markup.length() > 0) {
				THJava.send(slot, markup);
			}
		}
	}

	/** The widgets of the page that take the focus, in page order; while text is selected, its runs. */
	final Widget[] focusable() {
		Vector items = new Vector();
		if (Canvas2.currentPage != null && Canvas2.currentPage.first != null) {
			collect(Canvas2.currentPage.first, items);
		}
		Widget[] array = new Widget[items.size()];
		items.copyInto(array);
		return array;
	}

	private static void collect(Owner block, Vector items) {
		for (int i = 0; i < block.children.size(); i++) {
			Widget item = (Widget) block.children.elementAt(i);
			if (item instanceof Owner) {
				collect((Owner) item, items);
			} else if (pickMode ? item instanceof PageView : item instanceof Label && ((Label) item).linkType >= 0 || item instanceof TextEntry || item instanceof CheckBox || item instanceof ListBox
					|| item instanceof ImageLoader || item instanceof ImageItem || item instanceof PageView && item.flags == 1) {
				items.addElement(item);
			}
		}
	}

	/**
	 * Moves the focus to the next (1) or previous (-1) widget that takes it, when that one is in
	 * view or a line away; otherwise the page scrolls a line.
	 */
	private void move(int step) {
		Widget[] items = focusable();
		int pageHeight = getViewHeight() - offsetY;
		int index = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i] == pendingFocus) {
				index = i;
			}
		}
		if (index < 0) {
			for (index = step > 0 ? 0 : items.length - 1; index >= 0 && index < items.length && (items[index].bottom < originY || items[index].top > originY + pageHeight); index += step) {
			}
		} else {
			index += step;
		}
		if (index >= 0 && index < items.length && items[index].top < originY + pageHeight + Resources.lineHeight
				&& items[index].bottom > originY - Resources.lineHeight) {
			focus(items[index]);
		} else {
			scrollTo(originX, originY + step * Resources.lineHeight);
		}
	}

	/** Gives the widget the focus and scrolls it into view; while text is selected, it ends the selection. */
	final void focus(Widget item) {
		pendingFocus = item;
		if (pickMode) {
			selectionEnd = item;
		}
		if (item instanceof Label) {
			Label.selected = (Label) item;
			Canvas2.currentPage.focused = (Label) item;
		}
		int pageHeight = getViewHeight() - offsetY;
		if (item.bottom >= originY + pageHeight) {
			scrollTo(originX, item.bottom - pageHeight + 2);
		} else if (item.top < originY) {
			scrollTo(originX, item.top);
		}
	}

	protected void paint(Graphics g) {
		Canvas2.graphics = g;
		g.setClip(0, 0, width, height);
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		Document page = Canvas2.currentPage;
		int viewBottom = getViewHeight();
		if (page != null) {
			int dx = offsetX - originX;
			int dy = offsetY - originY;
			g.setClip(0, offsetY, width, viewBottom - offsetY);
			g.translate(dx, dy);
			g.setColor(0);
			page.drawRegion(originX, originY, width, viewBottom - offsetY);
			g.translate(-dx, -dy);
			g.setClip(0, 0, width, height);
		}
		if (!hideFrame) {
			paintHeader(g);
		}
		if (overlay != null) {
			overlay.paint(g);
		}
		for (Menu menu = Resources.rootMenu; menu != null; menu = menu.prevMenu) {
			menu.paint(g);
		}
		if (EditorSession.active != null) {
			EditorSession.active.paint(g);
		}
		THJava.instance.paintOverlay(g);
		if (!hideFrame && Resources.softkeys != null) {
			Resources.softkeys.paint(g);
		}
		dirty = false;
	}

	private void paintHeader(Graphics g) {
		if (offsetY <= 0) {
			return;
		}
		Clock.fillGradient(g, 0, 0, width, offsetY, 0x3a6ea5, 0x0a2a55, 0, 0, 0);
		g.setColor(0xffffff);
		g.setClip(2, 0, width - 4, offsetY);
		g.setFont(Resources.shortcutFont);
		g.drawString(title == null ? "" : title, 4, offsetY - Resources.shortcutFont.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, width, height);
		if (THJava.instance.progressBar != null) {
			THJava.instance.progressBar.paint(g);
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Painter");
		staticInit();
	}

	public static void staticSuperCleaningRoutine() {
		textBuffer = null;
		title = null;
		subtitle = null;
		pendingFocus = null;
		overlay = null;
		progressBar = null;
		secondaryProgressBar = null;
	}
}
