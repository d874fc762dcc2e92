package calrarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Starts the suite once per test run in MicroEmulator without a window, and chooses apps from its
 * list as a user would.
 */
public class Host {

	public static synchronized CalraRel start() throws InterruptedException {
		if (CalraRel.host == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--impl", "com.siemens.mp.io.file.FileSystem", "calrarel.CalraRel" });
		}
		waitFor(new Check() {
			public boolean ok() {
				return CalraRel.host != null && current() == CalraRel.host.list;
			}
		});
		// What the host queued on the event thread when an app ended has run after this.
		onEventThread(new Runnable() {
			public void run() {
			}
		});
		return CalraRel.host;
	}

	/**
	 * Runs the events on the display's event thread, between its paints, and waits for them.
	 */
	public static void onEventThread(final Runnable events) throws InterruptedException {
		final boolean[] done = new boolean[1];
		Display.getDisplay(CalraRel.host).callSerially(new Runnable() {
			public void run() {
				events.run();
				done[0] = true;
			}
		});
		waitFor(new Check() {
			public boolean ok() {
				return done[0];
			}
		});
	}

	/**
	 * Chooses the app from the host's list and returns it once its start has run.
	 */
	public static FakeMIDlet launch(String name) throws InterruptedException {
		choose(name);
		waitFor(new Check() {
			public boolean ok() {
				return current() != CalraRel.host.list;
			}
		});
		return CalraRel.host.app;
	}

	/**
	 * Shows the host's list and chooses the app from it, as a user would, and returns at once.
	 */
	public static void choose(String name) throws InterruptedException {
		if (CalraRel.host != null) {
			Display.getDisplay(CalraRel.host).setCurrent(CalraRel.host.list);
		}
		CalraRel host = start();
		for (int i = 0; i < host.list.size(); i++) {
			if (host.list.getString(i).equals(name)) {
				host.list.setSelectedIndex(i, true);
			}
		}
		host.commandAction(List.SELECT_COMMAND, host.list);
	}

	/**
	 * Makes the app started behind its check the host's current one, as if the host had launched
	 * it, so that its exit shows the host's list again.
	 */
	public static void adopt(FakeMIDlet app) {
		CalraRel.host.app = app;
	}

	/**
	 * Starts the suite in MicroEmulator's window instead, for a try by hand.
	 */
	public static CalraRel startWindow() throws InterruptedException {
		org.microemu.app.Main.main(new String[] { "--appclassloader", "system", "--impl", "com.siemens.mp.io.file.FileSystem", "calrarel.CalraRel" });
		waitFor(new Check() {
			public boolean ok() {
				return CalraRel.host != null && current() == CalraRel.host.list;
			}
		});
		return CalraRel.host;
	}

	/**
	 * Waits until the host shows its list with no app running.
	 */
	public static void waitForList() throws InterruptedException {
		waitFor(new Check() {
			public boolean ok() {
				return CalraRel.host.app == null && current() == CalraRel.host.list;
			}
		});
	}

	/**
	 * Pauses the suite and resumes it, as the phone does around a call.
	 */
	public static void pause() {
		CalraRel.host.pauseApp();
	}

	public static void resume() {
		CalraRel.host.startApp();
	}

	/**
	 * Ends the app as its own exit does, unless it has ended already.
	 */
	public static void exit(FakeMIDlet app) {
		if (app != null && CalraRel.host.app == app) {
			app.destroyApp(true);
			app.notifyDestroyed();
		}
	}

	/**
	 * Deletes the suite's record stores of these names, where they exist.
	 */
	public static void deleteStores(String... names) {
		for (String name : names) {
			try {
				javax.microedition.rms.RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
				// none yet
			}
		}
	}

	public static Displayable current() {
		return Display.getDisplay(CalraRel.host).getCurrent();
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Waits up to ten seconds for the check to pass, and fails the test if it does not.
	 */
	public static void waitFor(Check check) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			try {
				if (check.ok()) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
