package unnamed;

import java.util.Vector;

import javax.microedition.io.Connection;

import calrarel.CalraRel;

/**
 * A download or a file browse, run on its own thread; state 3 marks a finished download and 4 a
 * cancelled one.
 */
final class Downloader implements Runnable {
	static Vector downloads;
	static boolean paused;
	static String directory;
	static String pendingName;
	static int selectedIndex;
	int state;
	Connection connection;
	long position;
	String inputText;
	private final int action;
	private final byte mode;
	private final int slot;

	static {
		CalraRel.classLoaded("Downloader");
		staticInit();
	}

	private static void staticInit() {
		downloads = new Vector();
		paused = false;
		directory = "/";
		pendingName = null;
		selectedIndex = 0;
	}

	Downloader(int action, byte mode, int slot) {
		this.action = action;
		this.mode = mode;
		this.slot = slot;
	}

	static void setDirectory(String path) {
		directory = path;
	}

	/**
	 * The names of the downloads, for the list screen.
	 */
	static String[] listNames() {
		String[] names = new String[downloads.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Downloader) downloads.elementAt(i)).inputText;
		}
		return names;
	}

	/**
	 * Opens the file browser on the directory.
	 */
	static void browse(byte mode, int slot) {
		new Thread(new Downloader(0, mode, slot)).start();
	}

	static void applyName(int slot) {
		if (selectedIndex < downloads.size()) {
			((Downloader) downloads.elementAt(selectedIndex)).inputText = pendingName;
		}
	}

	static void cancel(int slot) {
		pendingName = null;
	}

	public final void run() {
		// Downloads and browsing need the file connection, which this device has not.
		if (action == 7 || !THJava.hasFileApi) {
			state = 3;
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Downloader");
		staticInit();
	}

	public static void staticSuperCleaningRoutine() {
		downloads = null;
		directory = null;
		pendingName = null;
	}
}
