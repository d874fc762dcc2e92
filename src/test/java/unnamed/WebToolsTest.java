package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import calrarel.Host;

/**
 * WebClient's tools, as its user reaches them: the camera upload, the shortcuts, full screen, page
 * details, copy, the download manager, the file manager and Save As.
 */
public class WebToolsTest extends WebClientDriver {

	@Before
	public void launchIt() throws Exception {
		launch();
	}

	@Test
	public void photoOfTheCameraIsUploadedWithItsForm() throws Exception {
		open("camera.html");
		keys(DOWN, FIRE);
		Host.waitFor(() -> Host.current() instanceof PlayerCanvas && ((PlayerCanvas) Host.current()).state == 12);
		final PlayerCanvas camera = (PlayerCanvas) Host.current();
		camera.keyPressed(PlayerCanvas.KEY_NUM5);
		Host.waitFor(() -> Host.current() == browser);
		PageServer.lastBody = null;
		keys(DOWN, FIRE);
		Host.waitFor(() -> PageServer.lastBody != null);
		String body = new String(PageServer.lastBody, "ISO-8859-1");
		assertTrue(body, body.startsWith("------------izQ290kHh6g3Yn2IeyJCoc\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"UC_Photo_0.png\"\r\nContent-Type: image/png\r\n\r\n"));
		int png = body.indexOf("\u0089PNG");
		DataInputStream header = new DataInputStream(new ByteArrayInputStream(PageServer.lastBody, png + 16, 8));
		assertEquals(camera.getWidth(), header.readInt());
		assertEquals(camera.getHeight(), header.readInt());
		assertTrue(body.endsWith("\r\n------------izQ290kHh6g3Yn2IeyJCoc--\r\n"));
	}

	private String dialogText() throws Exception {
		java.lang.reflect.Field shown = Screen.class.getDeclaredField("dialogItem");
		shown.setAccessible(true);
		Config dialog = (Config) shown.get(browser.currentScreen());
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < dialog.textLines.size(); i++) {
			text.append(new String((char[]) dialog.textLines.elementAt(i)));
		}
		return text.toString().replace(" ", "");
	}

	@Test
	public void hashAndAKeyRunTheShortcutFullScreenWhichIsKept() throws Exception {
		int titleBar = Browser2.titleBarHeight;
		assertTrue(titleBar > 0);
		keys('#', '8');
		Host.waitFor(() -> Browser2.titleBarHeight == 0 && Browser2.contentTop == 0);
		assertTrue(AppConfig.readFlag(Browser2.fullScreenKey));
		exit();
		Host.waitForList();
		launch();
		assertTrue(app.fullScreenMode);
		assertEquals(0, Browser2.titleBarHeight);
		keys('#', '8');
		Host.waitFor(() -> Browser2.titleBarHeight == titleBar);
	}

	@Test
	public void pageDetailsShowTheAddressesOfThePageAndTheLink() throws Exception {
		open("index.html");
		keys(DOWN, '#', '7');
		Host.waitFor(() -> browser.currentScreen().editMode == 1);
		String details = dialogText();
		assertTrue(details, details.indexOf((WebClient.dialogTexts[56] + "LocalStart").replace(" ", "")) != -1);
		assertTrue(details, details.indexOf((WebClient.dialogTexts[55] + site + "second.html").replace(" ", "")) != -1);
	}

	@Test
	public void shortcutOfAnIdlePageRunsWithALinkFocused() throws Exception {
		open("index.html");
		keys(DOWN, '#', '6');
		Host.waitFor(() -> (site + "second.html").equals(browser.keyData));
	}

	@Test
	public void noImageLaysThePageOutWithoutItsImagesAndNormalWithThem() throws Exception {
		open("index.html");
		Host.waitFor(() -> PageServer.hits.get("/red.png") != null);
		int images = PageServer.hits.get("/red.png");
		int pages = PageServer.hits.get("/index.html");
		keys('#', '*');
		Host.waitFor(() -> PageServer.hits.get("/index.html") == pages + 1);
		shown("index.html");
		Thread.sleep(300);
		assertEquals(images, (int) PageServer.hits.get("/red.png"));
		assertEquals(-1, imageRow());
		keys('#', '*');
		Host.waitFor(() -> PageServer.hits.get("/index.html") == pages + 2 && PageServer.hits.get("/red.png") == images + 1 && imageRow() != -1);
	}

	/**
	 * The row of the page's image red.png (40 by 20) laid out at its size, or -1.
	 */
	private int imageRow() {
		Config page = page();
		for (int i = 0; i < page.count; i++) {
			if (page.types[i] == 4 && page.widths[i] == 40 && page.heights[i] == 20) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void copiedLinkIsPastedIntoAField() throws Exception {
		open("index.html");
		keys(DOWN, MENU, '3', '1');
		Host.waitFor(() -> (site + "second.html").equals(browser.keyData));
		open("form.html");
		keys(DOWN, FIRE);
		Host.waitFor(() -> Host.current() instanceof TextBox);
		Host.onEventThread(() -> {
			TextBox box = (TextBox) Host.current();
			box.setString("");
			browser.commandAction(browser.helpCommand, box);
		});
		assertEquals(site + "second.html", ((TextBox) Host.current()).getString());
	}

	/**
	 * The folder of the phone's files where the tests save, and a file the test saved.
	 */
	private static final java.io.File root = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/c");

	private static java.io.File saved(String name) {
		java.io.File file = new java.io.File(root, name);
		file.deleteOnExit();
		return file;
	}

	private int fileRow(String name) {
		Config list = page();
		for (int i = 0; i < list.records.size(); i++) {
			if (name.equals(((SaveState) list.records.elementAt(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Steps down the file manager's list to the entry.
	 */
	private void choose(String name) throws Exception {
		Host.waitFor(() -> browser.currentScreen().container instanceof ShapePainter && fileRow(name) != -1);
		int row = fileRow(name);
		for (int i = 0; i < row; i++) {
			keys(DOWN);
		}
		Host.waitFor(() -> page().selectedIndex == row);
	}

	/**
	 * Saves the page shown with Save As, under the name, into the folder c/.
	 */
	private void saveAs(String name) throws Exception {
		saved(name).delete();
		keys(MENU, '3', '7');
		shown("ext:save-as");
		keys(DOWN, FIRE);
		enter(name);
		keys(DOWN, FIRE);
		choose("c/");
		keys(FIRE);
		Host.waitFor(() -> "/c/".equals(((ShapePainter) browser.currentScreen().container).path));
		keys(MENU, '3');
		shown("ext:save-as");
		keys(DOWN, FIRE);
	}

	@Test
	public void pageSavedWithSaveAsIsListedByTheFileManager() throws Exception {
		open("second.html");
		saveAs("saved-second.html");
		shown("second.html");
		Host.waitFor(() -> saved("saved-second.html").length() > 0);
		keys(MENU, '3', '2');
		choose("c/");
		keys(FIRE);
		choose("saved-second.html");
		keys(MENU, -7, MENU);
		assertEquals(1, browser.currentScreen().lastHead.activeState);
	}

	@Test
	public void downloadManagerListsTheDownloadAndDownloadsItAgain() throws Exception {
		open("index.html");
		saveAs("saved-index.html");
		Host.waitFor(() -> saved("saved-index.html").length() > 0 && !browser.downloads().isHidden());
		int fetched = PageServer.hits.get("/index.html");
		keys(MENU, '3', '3');
		Host.waitFor(() -> browser.currentScreen().container instanceof CellPainter && browser.downloads().getState() == 3);
		keys(MENU, '1');
		Host.waitFor(() -> browser.currentScreen().editMode == 1);
		assertTrue(dialogText().endsWith("/c/saved-index.html" + WebClient.downloadLabels[17].replace(" ", "") + ":" + saved("saved-index.html").length()
				+ WebClient.downloadLabels[18].replace(" ", "") + ":" + saved("saved-index.html").length()));
		keys(-7);
		Host.waitFor(() -> browser.currentScreen().editMode == 0);
		keys(MENU);
		assertEquals(1, browser.currentScreen().lastHead.activeState);
		keys('4');
		Host.waitFor(() -> PageServer.hits.get("/index.html") == fetched + 1 && browser.downloads().getState() == 3);
		keys(MENU, '5');
		Host.waitFor(() -> browser.downloads().getState() == -2);
	}

	@Test
	public void exitWarnsOfADownloadGoingOn() throws Exception {
		open("slow/second.html");
		saveAs("saved-slow.html");
		keys(MENU, '5');
		Host.waitFor(() -> browser.currentScreen().editMode == 1);
		assertTrue(dialogText().startsWith(WebClient.fileLabels[40].replace(" ", "")));
		keys(-7);
		Host.waitFor(() -> !browser.downloads().isHidden());
	}

	/**
	 * Writes the file into c/, opens the upload form and chooses the file for its file field.
	 */
	private void chooseUpload(String name) throws Exception {
		java.nio.file.Files.write(saved(name).toPath(), "file body".getBytes("UTF-8"));
		open("upload.html");
		keys(DOWN, FIRE);
		choose("c/");
		keys(FIRE);
		choose(name);
		keys(FIRE);
		shown("upload.html");
	}

	@Test
	public void fileChosenInTheFileManagerIsUploadedWithItsForm() throws Exception {
		chooseUpload("upload-me.txt");
		PageServer.lastBody = null;
		keys(DOWN, FIRE);
		Host.waitFor(() -> PageServer.lastBody != null);
		String body = new String(PageServer.lastBody, "UTF-8");
		assertTrue(body, body.indexOf("name=\"doc\"; filename=\"upload-me.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nfile body\r\n") != -1);
	}

	@Test
	public void fileGoneBeforeTheFormIsSentShowsTheFailure() throws Exception {
		chooseUpload("upload-gone.txt");
		saved("upload-gone.txt").delete();
		keys(DOWN, FIRE);
		Host.waitFor(() -> WebClient.errorMessages[0].equals(page().title));
	}
}
