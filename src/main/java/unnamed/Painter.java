package unnamed;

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
class Painter extends Canvas {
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
	int maxPriority;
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
		maxPriority = width;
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
		maxPriority = w;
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
		originX = Math.max(0, Math.min(x, maxPriority - width));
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

	final void startSelection(int x, int y) {
		pickMode = true;
		selecting = true;
		selectionStart = pendingFocus;
		selectionEnd = pendingFocus;
		repaint();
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
		if (keyCode == -6 || keyCode == -7) {
			listener.handleCommand(THJava.activeSlot, Resources.softkeys.getSoftkeyId(keyCode == -6 ? 0 : 1));
			repaint();
			return;
		}
		if (keyCode == 13 && backPressed) {
			// Back on a fetched page comes here as key 13.
			backPressed = false;
			listener.handleCommand(THJava.activeSlot, 113);
			return;
		}
		if (EventTask.handleKey(keyCode)) {
			return;
		}
		int action = translateKey(keyCode);
		if (Resources.activeMenu != null) {
			Resources.activeMenu.handleKey(action);
			repaint();
			return;
		}
		if (overlay != null) {
			overlay.handleKey(keyCode, true);
			repaint();
			return;
		}
		THJava.resetMenuHeight();
		if (action == UP || action == DOWN || action == LEFT || action == RIGHT) {
			scrollBy(Resources.lineHeight);
			scroll(action);
		}
		THJava.startMemoryTimer();
		repaint();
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
