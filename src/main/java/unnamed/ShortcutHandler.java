package unnamed;

import calrarel.CalraRel;

/**
 * The shortcut screen: kind 1 lists the shortcuts, 0 adds one. pending holds the shortcut that
 * waits to be sent.
 */
public final class ShortcutHandler {
	static Object pending;

	static {
		CalraRel.classLoaded("ShortcutHandler");
		pending = null;
	}

	static void open(int kind, boolean show, Object shortcut) {
		// Only keeps the shortcut to send later.
		pending = shortcut;
	}

	static void send(Object shortcut, int command) {
		// A null shortcut sends nothing; otherwise its text goes to the active slot.
		if (shortcut != null) {
			THJava.send(THJava.activeSlot, shortcut.toString());
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ShortcutHandler");
		pending = null;
	}

	public static void staticSuperCleaningRoutine() {
		pending = null;
	}
}
