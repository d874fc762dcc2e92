package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

/**
 * A download into the phone's files (FileHandle), run on its own thread, or a task on them:
 * action 0 chooses the folder, 2 downloads, 4 starts a failed download again, 7 stops every
 * download and exits. state 0 is a download running, 1 a failed one, 3 a finished and 4 a
 * cancelled one.
 */
final class Downloader implements Runnable {
	static Vector downloads;
	static boolean paused;
	static String directory;
	static String pendingName;
	/** The address offered for download, waiting for its name; null saves the page shown. */
	static String pendingUrl;
	static int selectedIndex;
	int state;
	Connection connection;
	long position;
	String inputText;
	private String url;
	private long size;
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
		pendingUrl = null;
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
	 * The downloads for the list screen: each name with how far it is.
	 */
	static String[] listNames() {
		String[] names = new String[downloads.size()];
		for (int i = 0; i < names.length; i++) {
			Downloader download = (Downloader) downloads.elementAt(i);
			names[i] = download.inputText + (download.state == 3 ? " (100%)" : download.state == 0 && download.size > 0 ? " (" + download.position * 100 / download.size + "%)"
					: download.state == 0 ? " (" + download.position + ")" : " (-)");
		}
		return names;
	}

	/**
	 * The server offers the file at the address: its name is asked for, then it is downloaded.
	 */
	static void offer(String url, String name, int slot) {
		pendingUrl = url;
		TextBoxThread box = new TextBoxThread(2, slot);
		box.textBox.setString(name);
		if (SettingsStore.savedPagePath.equals("/")) {
			browse((byte) 0, slot);
		}
		box.start();
	}

	/**
	 * Chooses the folder that downloads and saved pages go to: the first root of the phone's
	 * files.
	 */
	static void browse(byte mode, int slot) {
		String[] roots = new FileHandle().listRoots();
		if (roots.length > 0) {
			SettingsStore.savedPagePath = "file:///" + roots[0];
			setDirectory(SettingsStore.savedPagePath);
			SettingsStore.flushSavedPages();
			if (pendingUrl == null) {
				new TextBoxThread(2, slot).start();
			}
		}
	}

	/**
	 * Starts the download of the offered file, or of the page shown, under the name given; a saved
	 * page is listed with its file.
	 */
	static void applyName(int slot) {
		Downloader download = new Downloader(2, (byte) 0, slot);
		download.inputText = pendingName;
		download.url = pendingUrl != null ? pendingUrl : Canvas2.currentPage.getAddress();
		if (pendingUrl == null) {
			SettingsStore.savedPages.addElement(pendingName);
			SettingsStore.savedPages.addElement(directory + pendingName);
			SettingsStore.flushSavedPages();
		}
		pendingUrl = null;
		downloads.addElement(download);
		new Thread(download).start();
	}

	static void cancel(int slot) {
		pendingName = null;
		pendingUrl = null;
	}

	public final void run() {
		if (action == 7) {
			for (int i = 0; i < downloads.size(); i++) {
				((Downloader) downloads.elementAt(i)).state = 4;
			}
			THJava.exiting = true;
			new EventTask(10).run();
		} else if (action == 4) {
			Downloader failed = (Downloader) downloads.elementAt(selectedIndex);
			failed.state = 0;
			failed.position = 0L;
			new Thread(failed).start();
		} else if (action == 2) {
			download();
		}
	}

	private void download() {
		FileHandle file = null;
		try {
			HttpConnection http = (HttpConnection) (connection = Connector.open(UrlQuery.QueryTheUrl(url)));
			size = http.getLength();
			InputStream in = http.openInputStream();
			file = new FileHandle(directory + inputText, Connector.READ_WRITE);
			if (!file.exists()) {
				file.createFile();
			}
			OutputStream out = file.openOutput();
			byte[] chunk = new byte[1024];
			for (int n; state == 0 && (n = in.read(chunk)) > 0; position += n) {
				out.write(chunk, 0, n);
				THJava.instance.getCanvas().repaint();
			}
			out.close();
			in.close();
			state = state == 0 ? 3 : state;
		} catch (Exception e) {
			state = state == 0 ? 1 : state;
		}
		try {
			connection.close();
			file.closeFile();
		} catch (Exception e) {
		}
		connection = null;
		THJava.instance.getCanvas().repaint();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Downloader");
		staticInit();
	}

	public static void staticSuperCleaningRoutine() {
		downloads = null;
		directory = null;
		pendingName = null;
		pendingUrl = null;
	}
}
