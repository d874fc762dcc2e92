package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import calrarel.CalraRel;

/**
 * The form that asks for private data to store for a page command, and the app's decoder of its
 * hidden strings.
 */
public final class FormScreen {
	/** What the open choice alert is about: 0 none, 1 memory, 2 private data. */
	static int mode;
	int id;
	private final String title;

	static {
		CalraRel.classLoaded("FormScreen");
		mode = 0;
	}

	FormScreen(int id, String title, String text, int slot) {
		this.id = id;
		// A null title takes string 127 from Strings instead.
		this.title = title != null ? title : Strings.get(127);
	}

	final Displayable getScreen() {
		return new Form(title);
	}

	static void reset() {
		mode = 0;
	}

	static void close() {
		Painter.setCurrent(THJava.instance.getCanvas());
	}

	/**
	 * The app's decoder of its hidden strings. It is no working decoder: it gives the bytes back
	 * as a String, unchanged.
	 */
	static String Handler1(byte[] hidden) {
		return new String(hidden);
	}

	/**
	 * Does what the static initializer does, so the class can be put back to its loaded state
	 * without reloading it.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("FormScreen");
		mode = 0;
	}

	public static void staticSuperCleaningRoutine() {
		mode = 0;
	}
}
