package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import calrarel.Host;

public class WebClientTest extends WebClientDriver {

	private boolean menuOpen() {
		MenuPanel menu = browser.currentScreen().getLayer();
		return menu != null && menu.activeState == 1;
	}

	@Test
	public void menuSoftKeyByPointerOpensMainMenu() throws Exception {
		launch();
		tap(2, browser.getHeight() - 4);
		assertTrue(menuOpen());
		tap(2, Browser2.contentTop + 2);
		assertTrue(!menuOpen());
	}

	@Test
	public void historyEntryFollowsTheHistory() throws Exception {
		launch();
		keys(-6, '1', '6');
		assertTrue(menuOpen());
		Browser2.history.addElement("http://127.0.0.1/");
		keys(-7, -6, '1', '6');
		assertTrue(!menuOpen());
	}

	@Test
	public void fontSizeIsSavedAndReadAfterExit() throws Exception {
		launch();
		keys(-6, '4', '2', '1');
		assertEquals(2, browser.fontId);
		keys(-6, '5', -6);
		Host.waitForList();
		PersistentStore.staticClinitSuperClone();
		launch();
		assertEquals(2, PersistentStore.fontSize);
		assertEquals(2, browser.fontId);
	}

	@Test
	public void themeChangesThePaintedColours() throws Exception {
		launch();
		keys(-6, '4', '3', '3');
		final Image image = Image.createImage(browser.getWidth(), browser.getHeight());
		Host.onEventThread(new Runnable() {
			public void run() {
				browser.paint(image.getGraphics());
			}
		});
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, browser.getHeight() - 2, 1, 1);
		assertEquals(LevelTable.levels[2][LevelTable.BAR], pixel[0] & 0xffffff);
	}

	@Test
	public void restoreDefaultResetsTheSettings() throws Exception {
		launch();
		keys(-6, '4', '3', '1', -6, '4', '2', '3');
		keys(-6, '4', '5', -6);
		assertEquals(4, browser.theme);
		assertEquals(1, browser.fontId);
	}

	@Test
	public void clearHistoryEmptiesIt() throws Exception {
		launch();
		Browser2.history.addElement("http://127.0.0.1/");
		keys(-6, '4', '6', -6);
		assertEquals(0, Browser2.history.size());
	}

	@Test
	public void resumeReturnsToTheBrowser() throws Exception {
		launch();
		Host.pause();
		final Form call = new Form("");
		app.display.setCurrent(call);
		Host.waitFor(new Host.Check() {
			public boolean ok() {
				return Host.current() == call;
			}
		});
		Host.resume();
		Host.waitFor(new Host.Check() {
			public boolean ok() {
				return Host.current() == browser;
			}
		});
	}

	@Test
	public void exitAsksFirst() throws Exception {
		launch();
		keys(-6, '5');
		assertEquals(1, browser.currentScreen().editMode);
		keys(-7, -6, '5', -6);
		Host.waitForList();
	}
}
