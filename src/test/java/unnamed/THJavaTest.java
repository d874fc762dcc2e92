package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import calrarel.CalraRel;
import calrarel.Host;
import gateway.Gateway;

/**
 * THJava's jobs, each tried as a new user would behind the licence check, through the gateway
 * stand-in and the test site.
 */
public class THJavaTest {

	private static Gateway gateway;
	private static String site;
	private THJava app;

	@BeforeClass
	public static void serve() throws Exception {
		Host.start();
		site = BehindCheck.serveSite();
		gateway = Gateway.start(0, site + "index.html");
	}

	/** Starts THJava for a new user and waits for the home page. */
	private THJava start() throws Exception {
		app = BehindCheck.start(gateway.address());
		waitForPage("Local Home");
		return app;
	}

	private static void waitForPage(final String title) throws InterruptedException {
		Host.waitFor(() -> Canvas2.currentPage != null && title.equals(Canvas2.currentPage.getTitle()) && (Input.flags[THJava.activeSlot] & 0x18) == 0
				&& Session.slots[THJava.activeSlot] == null);
	}

	private void key(int gameAction) throws InterruptedException {
		press(app.getCanvas().getKeyCode(gameAction));
	}

	private void softKey(int side) throws InterruptedException {
		press(side == 0 ? -6 : -7);
	}

	/** Paints the canvas into a frame of its size and gives the frame's pixels, row by row. */
	private int[] paint() {
		Painter canvas = app.getCanvas();
		Image frame = Image.createImage(canvas.width, canvas.height);
		canvas.paint(frame.getGraphics());
		int[] pixels = new int[canvas.width * canvas.height];
		frame.getRGB(pixels, 0, canvas.width, 0, 0, canvas.width, canvas.height);
		return pixels;
	}

	/** Presses the key on the display's event thread, between its paints, as the phone does. */
	private void press(final int code) throws InterruptedException {
		Host.onEventThread(() -> app.getCanvas().keyPressed(code));
	}

	private void command(int command) {
		app.handleCommand(THJava.activeSlot, command);
	}

	private static String lastRequest() {
		return gateway.requests.get(gateway.requests.size() - 1);
	}

	/** The text of the runs of the page, in order. */
	private static String pageText() {
		StringBuffer text = new StringBuffer();
		runs(Canvas2.currentPage.first, text);
		return text.toString();
	}

	private static void runs(Owner block, StringBuffer text) {
		for (Object item : block.children) {
			if (item instanceof Owner) {
				runs((Owner) item, text);
			} else if (item instanceof PageView) {
				text.append(TextFont.fromUtf8Bytes(((PageView) item).text)).append('|');
			}
		}
	}

	/** Moves the focus to the top, then down to the link or field with the text. */
	private void focus(String text) throws InterruptedException {
		for (Widget last = null; Painter.pendingFocus != null && last != Painter.pendingFocus;) {
			last = Painter.pendingFocus;
			key(Canvas.UP);
		}
		for (int i = 0; i < 20 && !(Painter.pendingFocus instanceof PageView && TextFont.fromUtf8Bytes(((PageView) Painter.pendingFocus).text).contains(text))
				&& !(Painter.pendingFocus instanceof Label && ((Label) Painter.pendingFocus).text.contains(text)); i++) {
			key(Canvas.DOWN);
		}
	}

	/** Opens the page of the test site by the address box, as a new user: the licence comes first. */
	private void open(String page, String title) throws Exception {
		command(28);
		for (char c : page.toCharArray()) {
			app.getCanvas().keyPressed(c);
		}
		command(90);
		if ((PersistentSettings.optionFlags & 1) == 0) {
			Host.waitFor(() -> Alert.current != null);
			softKey(0);
		}
		waitForPage(title);
	}

	private void choose(int action) throws Exception {
		choose(action, 0);
	}

	/** Chooses the item with the action (after skipping as many) from the menu open, with the keys. */
	private void choose(int action, int skip) throws Exception {
		Field items = Menu.class.getDeclaredField("items");
		items.setAccessible(true);
		Field id = MenuItem.class.getDeclaredField("action");
		id.setAccessible(true);
		for (int i = 0; i < 20; i++) {
			Menu menu = Resources.activeMenu;
			Field selected = Menu.class.getDeclaredField("selectedIndex");
			selected.setAccessible(true);
			MenuItem item = ((MenuItem[]) items.get(menu))[selected.getInt(menu)];
			if (id.getInt(item) == action && skip-- == 0) {
				key(Canvas.FIRE);
				return;
			}
			key(Canvas.DOWN);
		}
		StringBuffer found = new StringBuffer();
		for (MenuItem item : (MenuItem[]) items.get(Resources.activeMenu)) {
			found.append(item == null ? "" : id.getInt(item) + " ");
		}
		throw new AssertionError("no menu item " + action + " in " + found + (Painter.pendingFocus instanceof Label ? ((Label) Painter.pendingFocus).text : Painter.pendingFocus));
	}

	/** Types into the text box open and takes it with OK. */
	private void typeInTextBox(String text) throws Exception {
		Host.waitFor(() -> Host.current() == ((TextBoxThread) THJava.TBH.owner).textBox);
		TextBoxThread box = (TextBoxThread) THJava.TBH.owner;
		box.textBox.setString(text);
		Field ok = TextBoxThread.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		box.commandAction(ok.get(box) != null ? (javax.microedition.lcdui.Command) ok.get(box) : THJava.cmdSelect, box.textBox);
	}

	@Test
	public void homePageComesFromTheGatewayBehindTheCheck() throws Exception {
		start();
		assertSame(app.getCanvas(), Host.current());
		String request = gateway.requests.get(gateway.requests.size() - 1);
		assertTrue(request, request.startsWith("<DFC 176 ") && request.endsWith("<ST>\r\n"));
		assertTrue(pageText(), pageText().startsWith("Welcome home|"));
		assertEquals(0, Input.flags[0] & 1);
		assertEquals(0, Input.history[0]);
		assertEquals("Menu", Resources.softkeys.leftText);

		// Drawn: the header, dark text on the page and the soft key bar.
		Painter canvas = app.getCanvas();
		int[] pixels = paint();
		int dark = 0;
		for (int y = canvas.offsetY; y < Resources.screenHeight; y++) {
			for (int x = 0; x < canvas.width; x++) {
				dark += (pixels[y * canvas.width + x] & 0xffffff) == 0 ? 1 : 0;
			}
		}
		assertTrue("text pixels " + dark, dark > 200);
		assertTrue((pixels[2 * canvas.width + 2] & 0xffffff) != 0xffffff);
	}

	@Test
	public void installedWidgetsAreKeptInTheirStore() throws Exception {
		start();
		// Offered (mode 0, picture width 16, version 2): widget 1, its title and description; then it
		// is selected (mode 3), the first widget installed, which makes the store; it loads again.
		readWidgets(0, 0x90, 0x82, 0, 0x81, 2, "Maps", 5, "Far", 0xff);
		readWidgets(3, 0, 0x81, 4, 0x81, 0xff);
		InstalledWidget.updateInstalled(1, false, null);
		assertEquals(1, InstalledWidget.installedWidgetCount);

		// The server's list of installed widgets (mode 1), the second with no description, is
		// stored whole.
		readWidgets(1, 0x90, 0x82, 0, 0x81, 2, "Maps", 5, "Far", 0, 0x82, 2, "News", 0xff);
		InstalledWidget.updateInstalled(1, false, null);
		assertEquals(2, InstalledWidget.installedWidgetCount);
	}

	/** Hands InstalledWidget a widget message packed as the gateway sends it; texts go as blocks. */
	private static void readWidgets(Object... parts) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String) {
				body.write(0x80 | ((String) part).length());
				body.write(((String) part).getBytes());
			} else {
				body.write((Integer) part);
			}
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		packed.write(new byte[] { 'F', 'F', 'L', 'C', '0', '1', (byte) (0x80 | body.size()) });
		body.writeTo(packed);
		DataReader reader = new DataReader(new ByteArrayInputStream(packed.toByteArray()));
		new Thread(reader).start();
		InstalledWidget.readWidgets(reader);
	}

	@Test
	public void aLoginKeptAtTheFirstSaveIsReadAtTheNextStart() throws Exception {
		start();
		PersistentSettings.saveField("3", "ann", "secret");
		PersistentSettings.save();
		app = BehindCheck.restart(gateway.address());
		Host.waitFor(() -> Canvas2.currentPage != null && Resources.softkeys != null);
		assertEquals("ann", PersistentSettings.getEntry("3").first);
		assertEquals("secret", PersistentSettings.getEntry("3").second);
	}

	@Test
	public void aCutMenuLinkRecordLeavesTheMenuWhole() throws Exception {
		start();
		byte[] link = menuLink("Shops", site + "news.html", 7);
		MenuAdStore.syncRecords(java.util.Arrays.copyOf(link, link.length - 1), false);
		softKey(0);
		assertNotNull(Resources.activeMenu);
		choose(17);
	}

	@Test
	public void aTextSentOrRefusedLeavesNoConnectionOpen() throws Exception {
		start();
		int open = org.microemu.cldc.sms.Connection.open;
		new SmsSender("5550100", "Hi").run();
		new SmsSender("", "Hi").run();
		assertEquals(open, org.microemu.cldc.sms.Connection.open);
	}

	@Test
	public void anAddressTypedInTheBoxOpensAndALinkIsFollowed() throws Exception {
		start();
		command(28);
		key(Canvas.FIRE);
		typeInTextBox("news.html");
		// A new user accepts the licence first; the address then opens.
		Host.waitFor(() -> Alert.current != null);
		assertEquals("<EU>\r\n", lastRequest().substring(0, 6));
		softKey(0);
		waitForPage("News");
		assertTrue(lastRequest(), lastRequest().contains("<url,news.html>"));
		focus("Home");
		key(Canvas.FIRE);
		waitForPage("Local Home");
		assertTrue(lastRequest(), lastRequest().contains("<mc,"));
		assertEquals(2, Input.history[0] & 0xffff);
	}

	@Test
	public void backForwardReloadStopAndHome() throws Exception {
		start();
		open("news.html", "News");
		open("weather.html", "Weather");
		int requests = gateway.requests.size();
		softKey(1);
		softKey(1);
		waitForPage("Local Home");
		command(4);
		waitForPage("News");
		assertEquals(requests, gateway.requests.size());
		// Refresh reloads the page shown, not the one the gateway served last, and keeps the
		// pages after it: Tools still offers Forward.
		softKey(0);
		choose(-1, 1);
		choose(7);
		Host.waitFor(() -> gateway.requests.size() > requests);
		waitForPage("News");
		assertTrue(lastRequest().contains("<RF>"));
		softKey(0);
		choose(-1, 1);
		choose(4);
		waitForPage("Weather");
		command(5);

		// Stop while the page loads: the soft keys are set again when the menu closes, and the
		// right one stops. The load ends, the page stays and no error takes its keys.
		command(5);
		waitForPage("Local Home");
		command(28);
		for (char c : "slow.html".toCharArray()) {
			app.getCanvas().keyPressed(c);
		}
		command(90);
		Host.waitFor(() -> ProgressBarPainter.active[0]);
		softKey(0);
		softKey(1);
		assertEquals(Strings.get(27), Resources.softkeys.rightText);
		softKey(1);
		Host.waitFor(() -> !ProgressBarPainter.active[0] && Session.slots[0] == null);
		Thread.sleep(500);
		assertEquals("Local Home", Canvas2.currentPage.getTitle());
		assertNull(Painter.overlay);

		command(8);
		assertEquals(1, Input.flags[0] & 1);
		assertEquals(2, Selector.current.listMode);
	}

	@Test
	public void tabsOpenSwitchAndClose() throws Exception {
		start();
		open("index.html", "Local Home");
		focus("news");
		app.getCanvas().keyPressed('#');
		key(Canvas.UP);
		assertEquals(2, THJava.slotCount);
		assertEquals(1, THJava.activeSlot);
		waitForPage("News");

		app.getCanvas().keyPressed('#');
		key(Canvas.RIGHT);
		assertEquals(0, THJava.activeSlot);
		assertEquals("Local Home", Canvas2.currentPage.getTitle());

		app.getCanvas().keyPressed('#');
		key(Canvas.DOWN);
		assertEquals(1, THJava.slotCount);
		assertEquals(1, THJava.activeSlot);
		assertEquals("News", Canvas2.currentPage.getTitle());

		// Only the tab left is reached.
		app.getCanvas().keyPressed('#');
		key(Canvas.RIGHT);
		app.getCanvas().keyPressed('#');
		key(Canvas.LEFT);
		assertEquals(1, THJava.activeSlot);
		assertEquals("News", Canvas2.currentPage.getTitle());
	}

	@Test
	public void historyFavoritesAndFeedsListTheirEntries() throws Exception {
		start();
		open("news.html", "News");
		Canvas2.data.addFavorite("Weather", site + "weather.html", null);
		BookmarkEntry feed = new BookmarkEntry();
		feed.title = "Site news";
		feed.url = site + "news.html";
		Canvas2.data.feeds.addElement(feed);

		command(24);
		assertEquals(0, Selector.current.listMode);
		key(Canvas.DOWN);
		assertEquals("News", Label.selected.text);
		command(8);
		focus("Weather");
		assertEquals("Weather", Label.selected.text);
		key(Canvas.FIRE);
		waitForPage("Weather");
		command(102);
		key(Canvas.DOWN);
		assertEquals(1, Label.selected.linkType);
		key(Canvas.FIRE);
		waitForPage("News");
	}

	@Test
	public void bookmarksAreAddedFiledMovedAndDeleted() throws Exception {
		start();
		open("news.html", "News");
		softKey(0);
		choose(98);
		softKey(0);
		Canvas2.data.addFavorite("Weather", site + "weather.html", null);
		command(8);
		assertEquals(2, Canvas2.data.favorites.size());
		assertEquals("News", ((BookmarkEntry) Canvas2.data.favorites.elementAt(0)).title);

		// A new folder for the bookmark focused, from the folder menu.
		focus("News");
		softKey(0);
		choose(-1);
		choose(130);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		typeInTextBox("Trips");
		softKey(0);
		BookmarkEntry news = Selector.find(Canvas2.data.favorites, "News", "Trips");
		assertNotNull(news);
		assertEquals("Trips", SettingsStore.currentFolder);

		// Weather moves into the folder, before its entry; then it is deleted there.
		focus("Weather");
		softKey(0);
		choose(136);
		focus("Trips");
		key(Canvas.FIRE);
		assertNotNull(Selector.find(Canvas2.data.favorites, "Weather", "Trips"));
		assertEquals(3, Canvas2.data.favorites.size());

		// The folder picker opens the folder.
		focus("...");
		key(Canvas.FIRE);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertEquals("Trips", Selector.expandedId);
		focus("Weather");
		softKey(0);
		choose(105);
		softKey(0);
		assertNull(Selector.find(Canvas2.data.favorites, "Weather", "Trips"));
		assertTrue(SettingsStore.favoritesDirty);
	}

	@Test
	public void findInPageGoesToTheNextAndPreviousMatch() throws Exception {
		start();
		softKey(0);
		choose(-1, 1);
		choose(103);
		for (char c : "the".toCharArray()) {
			app.getCanvas().keyPressed(c);
		}
		key(Canvas.FIRE);
		assertTrue(THJava.searchFound);
		assertEquals(0, app.resultIndex);
		PageView first = (PageView) app.searchResults.elementAt(0);
		assertEquals(1, first.highlighted);
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		assertTrue(app.resultIndex > 0);
		key(Canvas.UP);
		key(Canvas.UP);
		assertEquals(0, app.resultIndex);
		assertEquals("the", THJava.lastSearch);
	}

	@Test
	public void textIsCopiedAndPasted() throws Exception {
		start();
		command(156);
		key(Canvas.DOWN);
		softKey(0);
		choose(36);
		String[] runs = pageText().split("\\|");
		assertEquals(runs[0] + " " + runs[1], THJava.getClipboard());
		assertFalse(Painter.pickMode);
		command(28);
		softKey(0);
		choose(37);
		assertEquals(runs[0] + " " + runs[1], EditorSession.active.getText());
	}

	@Test
	public void settingsZoomAndLanguageAreKeptAfterExit() throws Exception {
		start();
		open("news.html", "News");
		assertEquals("New Tab", Strings.get(289));
		// Zoom in: # then 2; the server lays the page out for zone 2.
		app.getCanvas().keyPressed('#');
		app.getCanvas().keyPressed('2');
		Host.waitFor(() -> PersistentSettings.fontZone == 2);
		assertTrue(lastRequest(), lastRequest().startsWith("<FZ,2,"));
		waitForPage("News");

		// The settings, from the options: text size 3 and the secure connection.
		softKey(0);
		choose(17);
		key(Canvas.FIRE);
		assertEquals(3, MenuController.kind);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		softKey(0);
		assertEquals(1, PersistentSettings.connectionMode);
		Host.waitFor(() -> PersistentSettings.fontZone == 3);
		waitForPage("News");
		command(20);
		Host.waitForList();

		// The next start has them without asking the server.
		int requests = gateway.requests.size();
		app = BehindCheck.restart(gateway.address());
		Host.waitFor(() -> Canvas2.currentPage != null && Resources.softkeys != null);
		assertEquals(3, PersistentSettings.fontZone);
		assertEquals("New Tab", Strings.get(289));
		assertEquals(requests, gateway.requests.size());
	}

	@Test
	public void theMenuShowsItsItemsAndTheMenuLinks() throws Exception {
		start();
		MenuAdStore.syncRecords(menuLink("Shops", site + "news.html", 7), false);
		softKey(0);
		choose(148);
		Host.waitFor(() -> Alert.current != null);
		softKey(0);
		waitForPage("News");
		assertTrue(lastRequest(), lastRequest().contains("<SID 1 7>\r\n<url," + site + "news.html>"));
		softKey(0);
		choose(-1);
		assertSame(Resources.activeMenu, Resources.rootMenu.prevMenu);
	}

	private static byte[] menuLink(String title, String url, int id) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(new byte[] { 0, 0, 0, 1, (byte) 0x81, (byte) 0x81 });
		data.write(0x80 | title.length());
		data.write(title.getBytes());
		data.write(url.length() >> 7);
		data.write(0x80 | url.length() & 0x7f);
		data.write(url.getBytes());
		data.write(0x80 | id);
		return data.toByteArray();
	}

	@Test
	public void widgetsAreOfferedInstalledAndRun() throws Exception {
		start();
		open("links.html", "Contact");
		focus("Widgets");
		key(Canvas.FIRE);
		Host.waitFor(() -> Painter.overlay != null && Painter.overlay.getTag() == 35);
		key(Canvas.FIRE);
		Host.waitFor(() -> InstalledWidget.pendingWidgets[0].selected);
		assertTrue(lastRequest(), lastRequest().startsWith("<WG 3 1>"));
		key(Canvas.FIRE);
		waitForPage("Weather");
		assertTrue(lastRequest(), lastRequest().startsWith("<WG 2 "));
	}

	@Test
	public void aNumberIsTextedAndCalled() throws Exception {
		start();
		open("links.html", "Contact");
		focus("Text us");
		key(Canvas.FIRE);
		Host.waitFor(() -> Host.current() instanceof Form);
		Form form = (Form) Host.current();
		assertEquals("5550100", ((TextField) form.get(0)).getString());
		((TextField) form.get(1)).setString("See " + site);
		int sent = org.microemu.cldc.sms.Connection.outbox.size();
		Field dialer = CallDialer.class.getDeclaredField("instance");
		dialer.setAccessible(true);
		((CallDialer) dialer.get(null)).commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), form);
		Host.waitFor(() -> org.microemu.cldc.sms.Connection.outbox.size() > sent);
		assertEquals("5550100: See " + site, org.microemu.cldc.sms.Connection.outbox.lastElement());
		Host.waitFor(() -> Alert.current != null && Strings.get(212).equals(Alert.current.text));
		softKey(0);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			focus("Call us");
			key(Canvas.FIRE);
			Host.waitFor(() -> printed.toString().contains("tel:5550199"));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void aFileIsDownloadedAndListed() throws Exception {
		start();
		open("links.html", "Contact");
		focus("Notes");
		key(Canvas.FIRE);
		typeInTextBox("trip.txt");
		Host.waitFor(() -> Downloader.downloads.size() == 1 && ((Downloader) Downloader.downloads.elementAt(0)).state == 3);
		FileHandle file = new FileHandle(Downloader.directory + "trip.txt", Connector.READ);
		InputStream in = file.openInput();
		byte[] data = new byte[(int) file.getFileSize()];
		in.read(data);
		in.close();
		file.deleteFile();
		file.closeFile();
		assertEquals("Notes for the trip: bring a map.\n", new String(data));
		command(167);
		assertEquals(32, Painter.overlay.getTag());
	}

	@Test
	public void formFieldsGoToTheServerAndLoginsAreRememberedOnAsking() throws Exception {
		start();
		// After a link and a local Back each request carries the page's form data too.
		focus("Today's news");
		key(Canvas.FIRE);
		Host.waitFor(() -> Alert.current != null);
		softKey(0);
		waitForPage("News");
		softKey(1);
		waitForPage("Local Home");
		open("forms.html", "Log in");
		key(Canvas.DOWN);
		assertTrue(Painter.pendingFocus instanceof TextEntry);
		key(Canvas.FIRE);
		typeInTextBox("ann");
		Host.waitFor(() -> lastRequest().contains("<NT 3 ann>"));
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		typeInTextBox("secret");
		Host.waitFor(() -> lastRequest().contains("<NT 6 secret>") && Session.slots[0] == null);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		Host.waitFor(() -> lastRequest().contains("<mc,") && Session.slots[0] == null);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		Host.waitFor(() -> Painter.overlay instanceof Popup);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		Host.waitFor(() -> lastRequest().contains("<dm,1>") && Session.slots[0] == null);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		// The privacy prompt: the details are kept on Save, and the form is sent.
		Host.waitFor(() -> Alert.current != null && Strings.get(256).equals(Alert.current.text));
		softKey(0);
		waitForPage("Welcome");
		assertEquals("/welcome.html?user=ann&password=secret&remember=on&lang=Deutsch", BehindCheck.lastAddress);
		Pair login = (Pair) PersistentSettings.entries.elements().nextElement();
		assertEquals("ann", login.first);
		assertEquals("secret", login.second);

		command(191);
		softKey(0);
		assertNull(PersistentSettings.entries);
		Host.waitFor(() -> lastRequest().contains("<KD>"));
	}

	@Test
	public void exitAsksWhileADownloadRuns() throws Exception {
		start();
		Downloader running = new Downloader(2, (byte) 0, 0);
		Downloader.downloads.addElement(running);
		command(20);
		assertEquals(37, Alert.current.getTag());
		assertSame(app.getCanvas(), Host.current());
		softKey(0);
		Host.waitForList();
		assertEquals(4, running.state);
		assertTrue(PersistentSettings.loaded || RecordStoreHas("propertiesus"));
	}

	private static boolean RecordStoreHas(String name) {
		for (String store : javax.microedition.rms.RecordStore.listRecordStores()) {
			if (store.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anUnreachableGatewayShowsAnErrorAndEndsTheLoad() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		BehindCheck.start("127.0.0.1:" + closed.getLocalPort());
		Host.waitFor(() -> Alert.current != null);
		assertSame(Alert.current, Painter.overlay);
		assertEquals(Strings.get(53), Alert.current.text);
		Host.waitFor(() -> !ProgressBarPainter.active[0] && (Input.flags[0] & 0x18) == 0 && Session.slots[0] == null);
		assertFalse(Session.connected);
		assertEquals(-1, Input.findSendingSlot());
	}

	@Test
	public void theHostsListKeepsTheCheck() throws Exception {
		THJava before = THJava.instance;
		PrintStream out = CalraRel.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		CalraRel.out = new PrintStream(printed, true);
		try {
			Host.choose("THJava");
			Thread.sleep(500);
		} finally {
			CalraRel.out = out;
		}
		// The host supplies none of the properties the check asks for, so it starts nothing.
		assertSame(before, THJava.instance);
		assertTrue(Host.current() instanceof List);
		assertTrue(printed.toString(), printed.size() > 0);
	}

	@Test
	public void charactersNoFontHoldsTakeTheDefaultGlyphAndFontSetsAreDeletedByTheirPack() throws Exception {
		start();
		// A renderer made before another font is retained.
		TextFont font = Canvas2.getFont(0, false);
		TextFont.retainFont();
		assertEquals(font.measureString("\u0000"), font.measureString("\u4e00"));

		// Language pack 5 is not loaded; pack 6 is, but its fonts are not stored.
		SettingsStore.lpkRecords.addElement(pack(5, 0));
		SettingsStore.lpkRecords.addElement(pack(6, 1));
		Canvas2.resetFonts();
		font = Canvas2.getFont(0, false);
		assertEquals(font.measureString("\u0000"), font.measureString("\u4e00"));

		// Pack 6's font set, the row after the built-in one, is deleted.
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("FontDatalpk69", true);
		store.addRecord(new byte[] { 0 }, 0, 1);
		store.closeRecordStore();
		TextFont.deleteFontSet(-1);
		assertFalse(RecordStoreHas("FontDatalpk69"));
	}

	private static FontEntry pack(int id, int state) {
		FontEntry pack = new FontEntry();
		pack.id = (byte) id;
		pack.state = (byte) state;
		return pack;
	}

	@Test
	public void aLongHistoryMenuDrawsItsThumbInItsScrollBar() throws Exception {
		start();
		for (int i = 0; i < 12; i++) {
			Canvas2.data.addHistory("Page " + i, site + "news.html?" + i, null, null);
		}
		command(34);
		Field bar = Menu.class.getDeclaredField("scrollBar");
		bar.setAccessible(true);
		ProgressBar track = (ProgressBar) bar.get(Resources.activeMenu);
		int[] pixels = paint();
		assertEquals(0x606060, pixels[(track.bounds.top + 1) * app.getCanvas().width + track.startX + 3] & 0xffffff);
	}

	@Test
	public void aListWiderThanHighShowsItsLastItemSelected() throws Exception {
		start();
		Painter canvas = app.getCanvas();
		int row = Canvas2.getFont(0, false).getHeight();
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		for (int i = 0; i < 10; i++) {
			items.write(("Item " + i).getBytes());
			items.write(0xfe);
		}
		// Four rows high, nearly as wide as the screen; the last of ten items is selected.
		Document page = Canvas2.currentPage;
		ListBox list = new ListBox(2, 2, canvas.width - 10, 4 * row + 2, items.toByteArray(), 9, page.last, false);
		page.insert(list);
		int[] pixels = paint();
		int x = canvas.width - 14 + canvas.offsetX - canvas.originX;
		int y = 3 + 3 * row + row / 2 + canvas.offsetY - canvas.originY;
		assertEquals(3238597, pixels[y * canvas.width + x] & 0xffffff);
	}

	@Test
	public void theFullScreenBoxTakesALongSearchAndAPasteUpToItsSize() throws Exception {
		start();
		command(156);
		key(Canvas.DOWN);
		softKey(0);
		choose(36);
		String copied = THJava.getClipboard();
		// Find in Page with more text than the box holds, then the full-screen box.
		softKey(0);
		choose(-1, 1);
		choose(103);
		char[] text = new char[3000];
		java.util.Arrays.fill(text, 'a');
		EditorSession.active.setText(new String(text));
		command(91);
		Host.waitFor(() -> THJava.TBH != null && Host.current() == ((TextBoxThread) THJava.TBH.owner).textBox);
		TextBoxThread box = (TextBoxThread) THJava.TBH.owner;
		int size = box.textBox.getMaxSize();
		assertEquals(new String(text, 0, size), box.textBox.getString());
		box.textBox.setString(new String(text, 0, size - 2));
		box.commandAction(THJava.cmdPaste, box.textBox);
		assertEquals(new String(text, 0, size - 2) + copied.substring(0, 2), box.textBox.getString());

		// A box for a name of kind 8 only closes on OK while the secondary mode is off.
		assertTrue(THJava.hasFileApi);
		TextBoxThread name = new TextBoxThread(8, THJava.activeSlot);
		name.start();
		Host.waitFor(() -> Host.current() == name.textBox);
		Field ok = TextBoxThread.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		name.commandAction((javax.microedition.lcdui.Command) ok.get(name), name.textBox);
		Host.waitFor(() -> Host.current() == app.getCanvas());
	}

	@Test
	public void packedStreamsEndWithTheirLengthOrTheirData() throws Exception {
		byte[] packed = { 'F', 'F', 'L', 'C', '0', '1', (byte) 0x83, 7, 8, 9, 10 };
		DataReader reader = new DataReader(new ByteArrayInputStream(packed));
		new Thread(reader).start();
		assertEquals(7, reader.readByte());
		byte[] rest = new byte[2];
		reader.readFully(rest);
		assertEquals(9, rest[1]);
		assertEquals(-1, reader.readByte());

		byte[] cut = { 'F', 'F', 'L', 'C', '0', '1', 0x01, (byte) 0x80, 5 };
		reader = new DataReader(new ByteArrayInputStream(cut));
		new Thread(reader).start();
		assertEquals(5, reader.readByte());
		assertEquals(-1, reader.readByte());

		reader = new DataReader(new ByteArrayInputStream(new byte[] { 'X', 'F', 'L', 'C', '0', '1', (byte) 0x81, 5 }));
		new Thread(reader).start();
		assertEquals(-1, reader.readByte());
	}
}
