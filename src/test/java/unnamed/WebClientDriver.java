package unnamed;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import calrarel.Host;

/**
 * What WebClient's tests share: the web server of the test pages, the launch through the host with
 * fresh record stores, and the keys, taps and text that the user gives, run on the display's event
 * thread. A test class extends it and keeps only its tests.
 */
public abstract class WebClientDriver {

	static final int UP = -1;
	static final int DOWN = -2;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int MENU = -6;

	static String site;

	WebClient app;

	Browser2 browser;

	@BeforeClass
	public static void serve() throws Exception {
		site = PageServer.start();
	}

	@Before
	public void freshStores() {
		Host.deleteStores("A", "B");
	}

	@After
	public void exit() {
		Host.exit(app);
	}

	void launch() throws Exception {
		app = (WebClient) Host.launch("WebClient");
		Host.waitFor(() -> Host.current() == WebClient.session);
		browser = WebClient.session;
	}

	void keys(final int... codes) throws Exception {
		Host.onEventThread(() -> {
			for (int code : codes) {
				browser.keyPressed(code);
			}
		});
	}

	void tap(final int x, final int y) throws Exception {
		Host.onEventThread(() -> {
			browser.pointerPressed(x, y);
			browser.pointerReleased(x, y);
		});
	}

	/**
	 * The item the current screen shows: the page, or a list such as the bookmarks.
	 */
	Config page() {
		return browser.currentScreen().getCurrentItem();
	}

	/**
	 * Waits until the tab shows the page at the path, laid out.
	 */
	Config shown(final String path) throws Exception {
		Host.waitFor(() -> page().url != null && page().url.endsWith(path) && page().data != null && browser.currentScreen().editMode == 0);
		return page();
	}

	/**
	 * Types the text into the text box shown, and OK.
	 */
	void enter(final String text) throws Exception {
		Host.waitFor(() -> Host.current() instanceof TextBox);
		Host.onEventThread(() -> {
			TextBox box = (TextBox) Host.current();
			box.setString(text);
			browser.commandAction(browser.okCommand, box);
		});
	}

	/**
	 * Opens the address of the test pages by Menu, Open, Enter URL.
	 */
	Config open(String path) throws Exception {
		keys(MENU, '1', '2');
		enter(site + path);
		return shown(path);
	}
}
