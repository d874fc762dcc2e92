package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import calrarel.CalraRel;
import calrarel.Host;
import gateway.Gateway;

public class THJavaTest {

	private static Gateway gateway;

	@BeforeClass
	public static void serve() throws Exception {
		Host.start();
		gateway = Gateway.start(0, BehindCheck.serveSite() + "index.html");
	}

	private static String text(Widget item) {
		return TextFont.fromUtf8Bytes(((PageView) item).text).trim();
	}

	@Test
	public void homePageComesFromTheGatewayBehindTheCheck() throws Exception {
		final THJava app = BehindCheck.start(gateway.address());
		Host.waitFor(() -> ProgressBarPainter.active[0]);
		Host.waitFor(() -> Canvas2.currentPage != null && "Local Home".equals(Canvas2.currentPage.getTitle()) && !ProgressBarPainter.active[0]);
		assertSame(app.getCanvas(), Host.current());
		String request = gateway.requests.get(gateway.requests.size() - 1);
		assertTrue(request, request.startsWith("<DFC 176 ") && request.endsWith("<ST>\r\n"));

		Vector runs = Canvas2.currentPage.first.children;
		Vector texts = new Vector();
		PageView link = null;
		for (int i = 0; i < runs.size(); i++) {
			if (runs.elementAt(i) instanceof PageView) {
				texts.addElement(text((Widget) runs.elementAt(i)));
				if (((PageView) runs.elementAt(i)).flags == 1) {
					link = (PageView) runs.elementAt(i);
				}
			}
		}
		assertEquals("Welcome home", texts.firstElement());
		assertEquals("Today's news", text(link));
		assertEquals(0, Input.flags[0] & 1);
		assertEquals(0, Input.history[0]);
		assertEquals("Menu", Resources.softkeys.leftText);
		assertEquals(1, Resources.softkeys.getSoftkeyId(0));

		// Drawn: the header, dark text on the page and the soft key bar.
		Painter canvas = app.getCanvas();
		Image frame = Image.createImage(canvas.width, canvas.height);
		canvas.paint(frame.getGraphics());
		int[] pixels = new int[canvas.width * canvas.height];
		frame.getRGB(pixels, 0, canvas.width, 0, 0, canvas.width, canvas.height);
		int dark = 0;
		for (int y = canvas.offsetY; y < Resources.screenHeight; y++) {
			for (int x = 0; x < canvas.width; x++) {
				dark += (pixels[y * canvas.width + x] & 0xffffff) == 0 ? 1 : 0;
			}
		}
		assertTrue("text pixels " + dark, dark > 200);
		assertTrue((pixels[2 * canvas.width + 2] & 0xffffff) != 0xffffff);
		assertTrue((pixels[(canvas.height - 2) * canvas.width + 2] & 0xffffff) != 0xffffff);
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
