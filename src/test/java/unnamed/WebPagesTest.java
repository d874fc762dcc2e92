package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import calrarel.Host;

/**
 * WebClient's pages, as its user opens and uses them, from the web server on this machine.
 */
public class WebPagesTest extends WebClientDriver {

	@Before
	public void launchIt() throws Exception {
		launch();
	}

	private static int row(Config page, String text) {
		for (int i = 0; i < page.count; i++) {
			if (text.equals(text(page, i))) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String text(Config page, int row) {
		if (!AppConfig.matches(page.types[row], page.subtypes[row])) {
			return null;
		}
		return new String((char[]) page.textLines.elementAt(AppConfig.readInt(page.data, page.dataOffsets[row] + 16))).trim();
	}

	private static int recordInt(Config page, int row, int field) {
		return AppConfig.readInt(page.data, page.dataOffsets[row] + 4 * field);
	}

	private String selectedText() {
		return text(page(), page().selectedIndex);
	}

	private int[] paint() throws Exception {
		final Image image = Image.createImage(browser.getWidth(), browser.getHeight());
		Host.onEventThread(() -> browser.paint(image.getGraphics()));
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	@Test
	public void enterUrlShowsThePageRendered() throws Exception {
		int counted = Browser2.totalBytesRead;
		Config page = open("index.html");
		assertTrue(Browser2.totalBytesRead > counted + 500);
		assertEquals("Local Start", page.title);
		int heading = row(page, "Welcome home");
		assertEquals(0x0000cc, recordInt(page, heading, 1));
		assertEquals(6, recordInt(page, heading, 3));
		int note = row(page, "Small green note.");
		assertEquals(0x008000, recordInt(page, note, 1));
		assertEquals(0, recordInt(page, note, 3));
		assertEquals(0xcc0000, recordInt(page, row(page, "Large red text"), 1));
		int centred = row(page, "Centred on yellow");
		assertTrue(page.xs[centred] > 3 * LayoutBuilder.margin);
		assertEquals(11, page.types[centred - 1]);
		assertEquals(0xffff00, recordInt(page, centred - 1, 0));
		assertEquals(LayoutBuilder.margin, page.xs[row(page, "The end.")]);
		assertEquals(4, page.types[row(page, "Second page")]);
		row(page, "\u25c7First item");
		assertEquals(4, recordInt(page, row(page, "Head"), 3) & 4);
		assertTrue(page.ys[row(page, "Cell A")] > page.ys[row(page, "Head")]);
		assertEquals(page.ys[row(page, "Cell A")], page.ys[row(page, "Cell B")]);
		assertTrue(page.ys[row(page, "Cell C")] > page.ys[row(page, "Cell A")]);
		Host.waitFor(() -> {
			Config loaded = page();
			for (int i = 0; i < loaded.count; i++) {
				if (loaded.types[i] == 4 && loaded.subtypes[i] == 6 && loaded.widths[i] == 40 && loaded.heights[i] == 20) {
					int[] pixels = paint();
					int at = (loaded.ys[i] + Browser2.contentTop + 10) * browser.getWidth() + loaded.xs[i] + 20;
					return (pixels[at] & 0xffffff) == 0xdc1e1e;
				}
			}
			return false;
		});
	}

	@Test
	public void pageLoadingShowsItsRingInTheMiddleOfThePage() throws Exception {
		keys(MENU, '1', '2');
		enter(site + "slow/second.html");
		Host.waitFor(() -> page().url != null && page().url.endsWith("slow/second.html") && page().data == null);
		final Config page = page();
		int[] pixels = paint();
		// The ring's top dot stands at its middle column, on the ring's top edge.
		int x = page.x + ((page.width - 40) >> 1) + 14;
		int y = page.y;
		while (y < page.y + page.height && (pixels[y * browser.getWidth() + x] & 0xffffff) == (Browser2.focusColor & 0xffffff)) {
			y++;
		}
		assertEquals(page.y + ((page.height - 40 - 5 - Browser2.labelHeight) >> 1), y);
		shown("slow/second.html");
	}

	@Test
	public void fieldTextLongerThanTheEditBoxIsEditedCutToIt() throws Exception {
		open("note.html");
		keys(DOWN, FIRE);
		Host.waitFor(() -> Host.current() instanceof TextBox);
		String text = ((TextBox) Host.current()).getString();
		assertEquals(browser.maxLength, text.length());
		assertTrue(text.startsWith("0123456789"));
	}

	@Test
	public void linkGoesOnAfterABoldWordInIt() throws Exception {
		Config page = open("links.html");
		assertEquals(page.links[row(page, "Second bold")], page.links[row(page, "page")]);
		assertEquals(-1, page.links[row(page, "after")]);
	}

	@Test
	public void linkOpensItsPageAndBackAndForwardReturn() throws Exception {
		open("index.html");
		keys(DOWN);
		assertEquals("Second page", selectedText());
		keys(FIRE);
		shown("second.html");
		keys('7');
		shown("index.html");
		keys('9');
		shown("second.html");
	}

	@Test
	public void historyListOpensAVisitedPage() throws Exception {
		open("index.html");
		open("second.html");
		keys(MENU, '1', '6');
		Host.waitFor(() -> page().records != null && page().records.size() == 2);
		assertEquals(site + "second.html", page().records.elementAt(0));
		keys(DOWN, DOWN, FIRE);
		shown("index.html");
	}

	@Test
	public void reloadFetchesThePageAgain() throws Exception {
		open("second.html");
		int before = PageServer.hits.get("/second.html");
		keys('*');
		Host.waitFor(() -> PageServer.hits.get("/second.html") == before + 1);
		shown("second.html");
		assertEquals(2, browser.currentScreen().items.size());
	}

	@Test
	public void startPageOpensTheSiteOfTheSettings() throws Exception {
		Browser2.siteUrl = site + "second.html";
		keys('0');
		shown("second.html");
	}

	@Test
	public void tabsOpenInBackSwitchCloseAndNew() throws Exception {
		open("index.html");
		keys(DOWN, MENU, '2', '5');
		Host.waitFor(() -> browser.stack.size() == 2);
		assertTrue(page().url.endsWith("index.html"));
		keys('3');
		shown("second.html");
		keys(-8);
		Host.waitFor(() -> browser.stack.size() == 1);
		shown("index.html");
		keys(MENU, '2', '4', '1');
		Host.waitFor(() -> browser.stack.size() == 2 && page().url == null);
	}

	@Test
	public void formSendsItsValuesByGetAndPost() throws Exception {
		open("form.html");
		keys(DOWN, FIRE);
		enter("Bob & Co");
		keys(DOWN, DOWN, FIRE);
		Host.waitFor(() -> Host.current() instanceof List);
		Host.onEventThread(() -> {
			List options = (List) Host.current();
			options.setSelectedIndex(0, true);
			browser.commandAction(List.SELECT_COMMAND, options);
		});
		keys(DOWN, FIRE, DOWN, DOWN, FIRE, DOWN, FIRE);
		shown("echo?name=Bob+%26+Co&secret=pw&color=r&news=yes&size=l&token=t1&go=Send");
		assertEquals("GET name=Bob+%26+Co&secret=pw&color=r&news=yes&size=l&token=t1&go=Send", PageServer.lastForm);
		keys('7');
		shown("form.html");
		keys(DOWN, DOWN, FIRE);
		Host.waitFor(() -> "POST word=posted".equals(PageServer.lastForm));
		shown("echo");
	}

	@Test
	public void metaRefreshReplacesThePage() throws Exception {
		open("refresh.html");
		shown("second.html");
		assertEquals(2, browser.currentScreen().items.size());
	}

	@Test
	public void findInPageSelectsTheTextAndScrollsToIt() throws Exception {
		open("long.html");
		keys(MENU, '3', '6');
		enter("needle");
		Host.waitFor(() -> selectedText() != null && selectedText().indexOf("needle") != -1);
		Host.waitFor(() -> page().scrollY > 0);
	}

	@Test
	public void keysAndPointerScrollThePage() throws Exception {
		final Config page = open("long.html");
		keys(DOWN);
		Host.waitFor(() -> page.scrollY == page.viewHeight / 4);
		keys(RIGHT);
		Host.waitFor(() -> page.scrollY > page.viewHeight);
		final int scrolled = page.scrollBase;
		Host.onEventThread(() -> {
			browser.pointerPressed(80, 150);
			browser.pointerDragged(80, 170);
			browser.pointerDragged(80, 190);
			browser.pointerReleased(80, 190);
		});
		Host.waitFor(() -> page.scrollBase < scrolled);
	}

	@Test
	public void shortPageWithoutLinksKeepsAnsweringItsKeys() throws Exception {
		open("index.html");
		keys(MENU, '1', '2');
		enter(site + "echo?w=1");
		shown("echo?w=1");
		keys(DOWN, UP, '2', '8');
		keys('7');
		shown("index.html");
	}

	@Test
	public void pageThatCannotLoadShowsTheErrorWithBackAndRetry() throws Exception {
		open("index.html");
		Config error = open("missing.html");
		assertEquals(WebClient.errorMessages[0], error.title);
		row(error, WebClient.errorMessages[2] + 404);
		keys(DOWN, DOWN, FIRE);
		Host.waitFor(() -> PageServer.hits.get("/missing.html") == 2);
		shown("missing.html");
		keys(DOWN, FIRE);
		shown("index.html");
	}

	@Test
	public void pageOfAServerThatIsNotThereShowsTheErrorCode() throws Exception {
		keys(MENU, '1', '2');
		enter("http://127.0.0.1:1/");
		Host.waitFor(() -> WebClient.errorMessages[0].equals(page().title));
		String failure = text(page(), 1);
		assertTrue(failure, failure.startsWith(WebClient.errorMessages[1]));
	}

	@Test
	public void tapOnALinkOpensIt() throws Exception {
		final Config page = open("second.html");
		final int link = row(page, "Home");
		Host.onEventThread(() -> {
			int x = page.xs[link] + 4;
			int y = page.ys[link] + Browser2.contentTop + 4;
			browser.pointerPressed(x, y);
			browser.pointerReleased(x, y);
		});
		shown("index.html");
	}

	@Test
	public void tokenizerClosesWhatTheHtmlLeavesOpen() throws Exception {
		HtmlTokenizer tokenizer = new HtmlTokenizer();
		tokenizer.setInput(new java.io.ByteArrayInputStream("<div><p>a<p>b<ul><li>c<li>d<br></div>e</span>".getBytes("UTF-8")), null);
		Vector events = new Vector();
		do {
			tokenizer.next();
			int type = tokenizer.getEventType();
			events.addElement(type == 2 ? "<" + tokenizer.getName() : type == 3 ? "/" + tokenizer.getName() : type == 4 ? tokenizer.getText() : "$");
		} while (tokenizer.getEventType() != 1);
		assertEquals("[<div, <p, a, /p, <p, b, /p, <ul, <li, c, /li, <li, d, <br, /br, /li, /ul, /div, e, $]", events.toString());
	}

	@Test
	public void linksResolveAgainstThePage() {
		String page = "http://h.example/a/b/c.html?x=1";
		assertEquals("http://h.example/a/d.html", UrlUtil.resolve(page, "../d.html"));
		assertEquals("http://h.example/a/b/e.html", UrlUtil.resolve(page, "./e.html"));
		assertEquals("http://h.example/f", UrlUtil.resolve(page, "/f"));
		assertEquals("http://h.example/a/b/c.html?q=2", UrlUtil.resolve(page, "?q=2"));
		assertEquals("http://g.example/h", UrlUtil.resolve(page, "//g.example/h"));
		assertEquals("http://h.example/a/b/c.html?x=1#top", UrlUtil.resolve(page, "#top"));
	}

	@Test
	public void styleRulesReachTheirElementsThroughTheirAncestors() {
		CssParser css = new CssParser();
		css.parseStyleSheet("/* x */ ul li, .menu a { color: red } #top p { font-size: large } div.box { background: #00f url(x.png) }");
		java.util.Stack tags = new java.util.Stack();
		java.util.Stack ids = new java.util.Stack();
		java.util.Stack classes = new java.util.Stack();
		tags.push(new String[] { "ul" });
		ids.push(null);
		classes.push(null);
		assertEquals(1, CssParser.matchRules("li", ids, classes, tags, css.rules).size());
		assertEquals(0, CssParser.matchRules("p", ids, classes, tags, css.rules).size());
		tags.push(new String[] { "div" });
		ids.push(new String[] { "#top" });
		classes.push(new String[] { ".menu" });
		assertEquals(1, CssParser.matchRules("a", ids, classes, tags, css.rules).size());
		assertEquals(1, CssParser.matchRules("p", ids, classes, tags, css.rules).size());
		assertEquals(0x0000ff, CssParser.getInt("div.box", css.rules, CssParser.BACKGROUND));
		assertEquals(-1, CssParser.parseColor("#12"));
	}
}
