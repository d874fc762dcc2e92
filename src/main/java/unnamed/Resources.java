package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * The chrome around the page: the soft key bar at the bottom, its fonts and sizes, and the menus
 * that open above it. The one instance, softkeys, holds the labels and command ids of the two soft
 * keys.
 */
public final class Resources {
	static Resources softkeys;
	static Font font;
	static Font shortcutFont;
	/** The fonts of the widget lists: their text and their titles. */
	static Font normalFont;
	static Font titleFont;
	/** The height of a menu row and of the soft key bar. */
	static int lineHeight;
	static int offsetX;
	static int scrollPadding;
	static int iconOffsetY;
	/** The lowest point that a menu may reach. */
	static int maxY;
	/** The top of the soft key bar; it slides down from screenHeight while the page is read. */
	static int menuTop;
	/** The top of the soft key bar when it rests. */
	static int screenHeight;
	static int inputMode;
	/** Where the clock is drawn in the resting bar. */
	static int clockX;
	static int clockY;
	/** The menu that takes the keys; its parents are linked from rootMenu through prevMenu. */
	static Menu activeMenu;
	static Menu rootMenu;
	static String activeMessage;
	/** The device family; nothing sets it, and 4 would keep the stored download prompt mode. */
	static int platform;

	String leftText = "";
	String rightText = "";
	private int leftId;
	private int rightId;

	static {
		CalraRel.classLoaded("Resources");
		staticInit();
	}

	private static void staticInit() {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		shortcutFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		normalFont = font;
		titleFont = shortcutFont;
		lineHeight = font.getHeight() + 4;
		offsetX = 2;
		scrollPadding = 0;
		iconOffsetY = 0;
		inputMode = 0;
		activeMenu = null;
		rootMenu = null;
		activeMessage = null;
	}

	Resources() {
		softkeys = this;
		layout(THJava.instance.getCanvas());
	}

	/**
	 * Puts the resting soft key bar at the bottom of the canvas.
	 */
	static void layout(Painter canvas) {
		screenHeight = canvas.height - lineHeight;
		menuTop = screenHeight;
		maxY = screenHeight;
		clockY = screenHeight;
		clockX = (canvas.width - font.stringWidth("00:00")) >> 1;
	}

	/**
	 * Shows a label on the left (side 0) or right soft key; pressing it sends the command.
	 */
	final void setCommand(String label, int command, int side) {
		if (side == 0) {
			leftText = label;
			leftId = command;
		} else {
			rightText = label;
			rightId = command;
		}
		if (THJava.instance != null && THJava.instance.getCanvas() != null) {
			THJava.instance.getCanvas().repaint();
		}
	}

	final int getSoftkeyId(int side) {
		return side == 0 ? leftId : rightId;
	}

	/**
	 * Shows the menu, or closes the open ones when it is null.
	 */
	static void showMenu(Menu menu) {
		activeMenu = menu;
		rootMenu = menu;
		if (menu != null) {
			menu.prevMenu = null;
		}
		if (THJava.instance != null && THJava.instance.getCanvas() != null) {
			THJava.instance.getCanvas().repaint();
		}
	}

	static boolean isBusy() {
		return activeMenu != null;
	}

	/**
	 * Gives the key to the open menu; key 8 chooses its selected row.
	 */
	final void handleKey(int key, Painter canvas) {
		if (activeMenu != null) {
			activeMenu.handleKey(key);
		}
		canvas.repaint();
	}

	final void paint(Graphics g) {
		Painter canvas = THJava.instance.getCanvas();
		int top = menuTop;
		Clock.fillGradient(g, 0, top, canvas.width, lineHeight, 0x505050, 0x101010, 0, 0, 0);
		g.setFont(font);
		g.setColor(0xffffff);
		if (leftText != null) {
			g.drawString(leftText, 3, top + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (rightText != null) {
			g.drawString(rightText, canvas.width - 3, top + 2, Graphics.TOP | Graphics.RIGHT);
		}
		EventTask.drawClock(g);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Resources");
		staticInit();
	}

	public static void staticSuperCleaningRoutine() {
		softkeys = null;
		font = null;
		shortcutFont = null;
		normalFont = null;
		titleFont = null;
		activeMenu = null;
		rootMenu = null;
		activeMessage = null;
	}
}
