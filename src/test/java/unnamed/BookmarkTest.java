package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import calrarel.Host;

/**
 * The bookmarks of WebClient, driven through the host by the keys of the phone: the main menu
 * opens them, the list's menus run their jobs and the record store keeps them.
 */
public class BookmarkTest extends WebClientDriver {

	/**
	 * Launches the browser and opens the bookmarks from its main menu.
	 */
	private void openBookmarks() throws Exception {
		launch();
		keys(-6, '1', '4');
	}

	private BookmarkScreen bookmarks() {
		return (BookmarkScreen) page().owner;
	}

	/**
	 * The titles of the rows of the list, "" for a row that is not a bookmark or a folder.
	 */
	private String titles() {
		Config list = page();
		StringBuffer titles = new StringBuffer();
		for (int i = 0; i < list.itemCount; i++) {
			titles.append(i == 0 ? "" : ",");
			if (list.types[i] == -120) {
				titles.append(((SaveState) list.cells.elementAt(list.links[i])).title.trim());
			}
		}
		return titles.toString();
	}

	/**
	 * Moves the focus down to the row with the key 8.
	 */
	private void focus(int row) throws Exception {
		for (int i = 0; i < 20 && page().selectedIndex != row; i++) {
			keys('8');
		}
		assertEquals(row, page().selectedIndex);
	}

	/**
	 * Chooses the text field at the row and types the text into the text box it opens.
	 */
	private void type(int row, final String text) throws Exception {
		focus(row);
		keys('5');
		enter(text);
	}

	private boolean dialogOpen() {
		return browser.currentScreen().editMode == 1;
	}

	/**
	 * New Folder of the Manage menu, saved with the name.
	 */
	private void newFolder(String name) throws Exception {
		keys(-6, '5', '2');
		type(1, name);
		keys(-6);
	}

	/**
	 * New Bookmark of the Manage menu, saved with the title and the address in the current
	 * folder.
	 */
	private void newBookmark(String title, String url) throws Exception {
		keys(-6, '5', '1');
		type(1, title);
		type(3, url);
		keys(-6);
	}

	private void relaunch() throws Exception {
		keys(-7);
		keys(-6, '5', -6);
		Host.waitForList();
		openBookmarks();
	}

	@Test
	public void zeroOpensAMenuAtTheRow() throws Exception {
		openBookmarks();
		focus(1);
		keys('0');
		MenuPanel menu = browser.currentScreen().lastHead;
		assertEquals(1, menu.activeState);
		assertTrue(menu.baseY > Browser2.viewportHeight >> 2);
		keys(-7);
		focus(2);
	}

	@Test
	public void listShowsTheDefaultBookmarks() throws Exception {
		openBookmarks();
		assertEquals("Portal Download,Example English Forum,Gmail,Google,", titles());
		keys(-7);
		assertNull(page().owner);
	}

	@Test
	public void folderOpensWithItsBookmarks() throws Exception {
		openBookmarks();
		newFolder("Work");
		focus(4);
		keys('5');
		assertEquals("/Work/", bookmarks().path);
		newBookmark("Local", "http://127.0.0.1/local");
		assertEquals("..,Local", titles());
		focus(0);
		keys('5');
		assertEquals("Portal Download,Example English Forum,Gmail,Google,Work,", titles());
	}

	/**
	 * Launches the browser with one bookmark to a page of the web server, and opens the bookmarks.
	 */
	private void openBookmarkOfSecondPage() throws Exception {
		launch();
		CacheEntry second = new CacheEntry();
		second.id = 1;
		second.title = "Second";
		second.url = site + "second.html";
		Vector entries = new Vector();
		entries.addElement(second);
		BookmarkScreen.saveStore(entries, 1);
		keys(-6, '1', '4');
		focus(0);
	}

	@Test
	public void bookmarkOpensItsPage() throws Exception {
		openBookmarkOfSecondPage();
		keys('5');
		shown("second.html");
		assertEquals(1, browser.stack.size());
	}

	@Test
	public void openInBackOpensItsPageInATab() throws Exception {
		openBookmarkOfSecondPage();
		keys('1', '1');
		Host.waitFor(() -> browser.stack.size() == 2 && ((Screen) browser.stack.elementAt(1)).getCurrentItem().data != null);
		assertTrue(page().owner instanceof BookmarkScreen);
		keys('3');
		shown("second.html");
	}

	@Test
	public void shareBySmsSendsTheAddressToTheNumberGiven() throws Exception {
		openBookmarkOfSecondPage();
		java.lang.reflect.Field hint = Browser2.class.getDeclaredField("hint");
		hint.setAccessible(true);
		int sent = org.microemu.cldc.sms.Connection.outbox.size();
		for (String number : new String[] { "", "5550123" }) {
			keys(-6, '7', '2');
			Host.waitFor(() -> Host.current() instanceof Form);
			Host.onEventThread(() -> {
				Form form = (Form) Host.current();
				((TextField) form.get(0)).setString(number);
				browser.commandAction(new Command(WebClient.dialogTexts[25], Command.OK, 1), form);
			});
			Host.waitFor(() -> WebClient.dialogTexts[number.isEmpty() ? 50 : 48].equals(hint.get(browser)));
		}
		assertEquals(sent + 1, org.microemu.cldc.sms.Connection.outbox.size());
		assertEquals("5550123: " + site + "second.html", org.microemu.cldc.sms.Connection.outbox.lastElement());
	}

	@Test
	public void newBookmarkGoesToTheChosenFolder() throws Exception {
		openBookmarks();
		newFolder("Work");
		keys(-6, '5', '1');
		type(1, "Local");
		type(3, "http://127.0.0.1/local");
		focus(5);
		keys('5');
		Host.waitFor(new Host.Check() {
			public boolean ok() {
				return Host.current() instanceof List;
			}
		});
		Host.onEventThread(new Runnable() {
			public void run() {
				List folders = (List) Host.current();
				folders.setSelectedIndex(1, true);
				browser.commandAction(List.SELECT_COMMAND, folders);
			}
		});
		keys(-6);
		CacheEntry work = (CacheEntry) bookmarks().entries.elementAt(4);
		CacheEntry local = (CacheEntry) bookmarks().entries.lastElement();
		assertEquals("http://127.0.0.1/local", local.url);
		assertEquals(work.id, local.parentId);
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		openBookmarks();
		keys(-6, '5', '1');
		type(1, "No address");
		keys(-6);
		assertTrue(dialogOpen());
		assertEquals(4, bookmarks().entries.size());
	}

	@Test
	public void editChangesTitleAndAddress() throws Exception {
		openBookmarks();
		focus(1);
		keys(-6, '1');
		type(1, "Forum");
		type(3, "http://127.0.0.1/forum");
		keys(-6);
		CacheEntry forum = (CacheEntry) bookmarks().entries.elementAt(1);
		assertEquals("Forum", forum.title);
		assertEquals("http://127.0.0.1/forum", forum.url);
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		openBookmarks();
		focus(1);
		keys(-6, '2');
		assertTrue(dialogOpen());
		keys(-7);
		assertEquals(4, bookmarks().entries.size());
		keys(-6, '2', -6);
		assertEquals("Portal Download,Gmail,Google,", titles());
		assertEquals(1, page().selectedIndex);
	}

	@Test
	public void deleteAllAsksFirst() throws Exception {
		openBookmarks();
		focus(0);
		keys(-6, '5', '6');
		assertTrue(dialogOpen());
		keys(-6);
		assertEquals("", titles());
	}

	@Test
	public void moveDownPassesTheNextSibling() throws Exception {
		openBookmarks();
		focus(1);
		keys(-6, '4');
		assertEquals("Portal Download,Gmail,Example English Forum,Google,", titles());
		assertEquals(2, page().selectedIndex);
	}

	@Test
	public void moveToBottomPutsItLast() throws Exception {
		openBookmarks();
		focus(0);
		keys(-6, '5', '4');
		assertEquals("Example English Forum,Gmail,Google,Portal Download,", titles());
	}

	@Test
	public void moveToFolderPutsItInTheFolder() throws Exception {
		openBookmarks();
		newFolder("Work");
		focus(0);
		keys(-6, '5', '5');
		focus(2);
		keys('5', -6);
		assertEquals("/Work/", bookmarks().path);
		assertEquals("..,Portal Download", titles());
	}

	@Test
	public void moveOverTheSameNameInAFolderReplacesItInTheStore() throws Exception {
		openBookmarks();
		newFolder("Work");
		focus(4);
		keys('5');
		newBookmark("Gmail", "http://127.0.0.1/mail");
		focus(0);
		keys('5');
		focus(2);
		keys(-6, '5', '5');
		focus(2);
		keys('5', -6);
		assertTrue(dialogOpen());
		keys(-6);
		relaunch();
		focus(3);
		keys('5');
		assertEquals("..,Gmail", titles());
	}

	@Test
	public void sameNameAsksBeforeOverwriting() throws Exception {
		openBookmarks();
		newBookmark("Gmail", "http://127.0.0.1/mail");
		assertTrue(dialogOpen());
		keys(-6);
		assertEquals("Portal Download,Example English Forum,Gmail,Google,", titles());
		assertEquals("http://127.0.0.1/mail", ((CacheEntry) bookmarks().entries.elementAt(2)).url);
	}

	@Test
	public void addBookmarkTakesThePage() throws Exception {
		launch();
		Config page = browser.getContainer();
		page.title = "Local page";
		page.url = "http://127.0.0.1/page";
		keys(-6, '1', '5');
		keys(-6);
		assertEquals("Portal Download,Example English Forum,Gmail,Google,Local page,", titles());
	}

	@Test
	public void changesStayAfterExit() throws Exception {
		openBookmarks();
		newFolder("Work");
		focus(3);
		keys(-6, '5', '3');
		relaunch();
		assertEquals("Google,Portal Download,Example English Forum,Gmail,Work,", titles());
	}

	@Test
	public void importTakesWhatExportGave() throws Exception {
		openBookmarks();
		newFolder("Work|Home");
		String[] chunks = BookmarkScreen.exportText();
		keys(-6, '5', '6', -6);
		for (int i = 0; i < chunks.length; i++) {
			BookmarkScreen.appendData(java.util.Base64.getEncoder().encodeToString(chunks[i].getBytes("UTF-8")));
		}
		assertTrue(BookmarkScreen.importPending());
		relaunch();
		assertEquals("Portal Download,Example English Forum,Gmail,Google,Work\uff5cHome,", titles());
	}

	@Test
	public void longListScrollsToTheFocus() throws Exception {
		launch();
		Vector entries = new Vector();
		for (int i = 0; i < 15; i++) {
			CacheEntry entry = new CacheEntry();
			entry.id = (short) (i + 1);
			entry.title = "Bookmark " + i;
			entry.url = "http://127.0.0.1/" + i;
			entries.addElement(entry);
		}
		BookmarkScreen.saveStore(entries, 15);
		keys(-6, '1', '4');
		focus(12);
		Config list = page();
		assertTrue(list.scrollBase > 0);
		assertTrue(list.itemY[12] + list.itemHeight[12] <= list.scrollBase + list.viewHeight);
	}

	@Test
	public void deletingAFolderDeletesWhatItHolds() throws Exception {
		openBookmarks();
		newFolder("Work");
		focus(4);
		keys('5');
		newBookmark("Local", "http://127.0.0.1/local");
		focus(0);
		keys('5');
		focus(4);
		keys(-6, '2', -6);
		Vector entries = bookmarks().entries;
		assertEquals(4, entries.size());
	}
}
