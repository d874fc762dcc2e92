package unnamed;

import calrarel.CalraRel;

/**
 * A local screen shown in place of the page: kind 0 private data, 1 and 2 bookmark editing, 3
 * settings, 4 and 5 folders. Its form holds the values being edited.
 */
final class MenuController {
	static MenuController active;
	static int kind;
	/** Markup to send when the screen closes. */
	static String pendingMarkup;
	boolean quick;
	boolean reloadPending;
	final MenuScreen screen = new MenuScreen();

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
		THJava.updateCommands();
	}

	final void close() {
		if (active == this) {
			active = null;
		}
		Input.flags[THJava.activeSlot] &= ~0x80;
		THJava.updateCommands();
	}

	/**
	 * Moves through the screen's rows; direction 1 opens the selected row, 2 goes back.
	 */
	final void navigate(Object row, int direction) {
		if (direction == 2) {
			close();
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
