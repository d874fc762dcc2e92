package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.misc.PublicKeys;
import unnamed.HandlerUI;

/**
 * The suite's one real MIDlet. It lists the apps it hosts, runs the chosen one and shows the list
 * again when the app ends. Its static members are what the apps call in place of the platform's
 * own: record stores, resources, images, the console, and the first look at commands and keys.
 */
public class CalraRel extends MIDlet implements CommandListener, Runnable {

	/**
	 * The apps in the list, by class name in package unnamed.
	 */
	static final String[] APPS = { "pinger", "WebClient", "THJava" };

	public static PrintStream out = System.out;

	static CalraRel host;

	/**
	 * The names that the apps' classes registered, each once, in first-seen order.
	 */
	static final Vector loaded = new Vector();

	List list;

	FakeMIDlet app;

	/**
	 * Set when an app has ended and the classes recorded so far were cleaned; the next launch
	 * initialises them again before it creates the app.
	 */
	private boolean cleaned;

	public CalraRel() {
		host = this;
		list = new List("Apps", List.IMPLICIT, APPS, null);
		list.setCommandListener(this);
	}

	protected void startApp() {
		if (app == null) {
			Display.getDisplay(this).setCurrent(list);
		} else {
			app.startApp();
			HandlerUI.resume(app);
		}
	}

	protected void pauseApp() {
		if (app != null) {
			app.pauseApp();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (app != null) {
			app.destroyApp(unconditional);
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			launch(list.getString(list.getSelectedIndex()));
		}
	}

	/**
	 * Creates the app, then runs its startApp and its startPoint once.
	 */
	void launch(String name) {
		try {
			if (cleaned) {
				String[] names = recorded();
				for (int i = 0; i < names.length; i++) {
					ClassManager.reinitClass(names[i]);
				}
				cleaned = false;
			}
			app = (FakeMIDlet) Class.forName("unnamed." + name).newInstance();
			app.startApp();
			app.startPoint();
		} catch (Throwable t) {
			// An app whose start fails is not running.
			app = null;
			out.println(t);
		}
	}

	void appExited(FakeMIDlet a) {
		if (app == a) {
			app = null;
			Display.getDisplay(this).setCurrent(list);
			// The classes are cleaned once the list shows, so that no paint of the app runs on them.
			Display.getDisplay(this).callSerially(this);
		}
	}

	/**
	 * Cleans the classes recorded so far, unless an app was launched in the meantime.
	 */
	public void run() {
		if (app == null && !cleaned) {
			String[] names = recorded();
			for (int i = 0; i < names.length; i++) {
				ClassManager.cleanClass(names[i]);
			}
			cleaned = true;
		}
	}

	private static String[] recorded() {
		synchronized (loaded) {
			String[] names = new String[loaded.size()];
			loaded.copyInto(names);
			return names;
		}
	}

	public static void classLoaded(String name) {
		synchronized (loaded) {
			if (!loaded.contains(name)) {
				loaded.addElement(name);
			}
		}
	}

	public static RecordStore openRecordStore(String name, boolean create, String owner) throws RecordStoreException {
		return RecordStore.openRecordStore(name, create);
	}

	public static RecordStore openRecordStore(String name, boolean create, int authmode, boolean writable, String owner) throws RecordStoreException {
		return RecordStore.openRecordStore(name, create, authmode, writable);
	}

	public static void deleteRecordStore(String name, String owner) throws RecordStoreException {
		RecordStore.deleteRecordStore(name);
	}

	public static String[] listRecordStores(String owner) {
		return RecordStore.listRecordStores();
	}

	public static Image createImage(String path, String owner) throws IOException {
		return Image.createImage(path);
	}

	public static InputStream getResourceAsStream(Class c, String path, String owner) {
		return c.getResourceAsStream(path);
	}

	/**
	 * The host has no commands of its own, so every command goes on to the app.
	 */
	public static boolean previewCommandAction(CommandListener l, Command c, Displayable d) {
		return false;
	}

	public static void globalKeyPressed(PublicKeys canvas, int keyCode) {
		canvas.__keyPressed(keyCode);
	}

	public static void globalKeyRepeated(PublicKeys canvas, int keyCode) {
		canvas.__keyRepeated(keyCode);
	}

	public static void globalKeyReleased(PublicKeys canvas, int keyCode) {
		canvas.__keyReleased(keyCode);
	}
}
