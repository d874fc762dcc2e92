package gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for THJava's gateway server, which cannot be had. It takes the markup that THJava
 * posts (unnamed.Session), fetches the page asked for from a web server, lays its text out for the
 * client's page view and font (the DFC tag), and answers in the form that the client reads: a packed
 * stream ("FFLC01", varint length) of messages, kind 1 being a page of tagged items
 * (unnamed.Canvas2.readPage). It knows the start request (ST, answered with the home page), the
 * address request (url) and reload (RF); it sends no fonts, strings or widgets.
 */
public final class Gateway {
	private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
	private static final Pattern TOKEN = Pattern.compile("(?is)<(/?)(\\w+)([^>]*)>|([^<]+)");
	private static final Pattern HREF = Pattern.compile("(?is)href\\s*=\\s*[\"']?([^\"'\\s>]+)");

	private final HttpServer server;
	private final String home;
	private String current;
	private int width = 176;
	private int advance = 8;
	private int lineHeight = 16;
	/** The requests received, in order. */
	public final List<String> requests = new ArrayList<String>();
	private Gateway(int port, String home) throws IOException {
		this.home = home;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/**
	 * Starts the stand-in on the port (0 for any free one); ST opens the home address.
	 */
	public static Gateway start(int port, String home) throws IOException {
		return new Gateway(port, home);
	}

	/** host:port of the stand-in, for serverHost. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Gateway gateway = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("gateway stand-in at " + gateway.address() + ", home " + args[1]);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String markup = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
		synchronized (requests) {
			requests.add(markup);
		}
		// The device: page view width and height, character advance and line height.
		Matcher device = Pattern.compile("<DFC (\\d+) (\\d+) (\\d+) (\\d+)>").matcher(markup);
		if (device.find()) {
			width = Integer.parseInt(device.group(1));
			advance = Integer.parseInt(device.group(3));
			lineHeight = Integer.parseInt(device.group(4)) + 2;
		}
		String target = null;
		Matcher url = Pattern.compile("<url,([^>]*)>").matcher(markup);
		if (url.find()) {
			target = current == null ? url.group(1) : new URL(new URL(current), url.group(1)).toString();
		} else if (markup.contains("<ST>")) {
			target = home;
		} else if (markup.contains("<RF>")) {
			target = current;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (target != null) {
			body.write(1);
			page(body, target);
		}
		body.write(0xff);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		answer.write("FFLC01".getBytes("ISO-8859-1"));
		number(answer, body.size());
		body.writeTo(answer);
		exchange.sendResponseHeaders(200, answer.size());
		OutputStream out = exchange.getResponseBody();
		answer.writeTo(out);
		out.close();
	}

	/**
	 * Fetches the page and writes it as items: title, address, the root block, then the text in
	 * lines of runs, links in blue and underlined.
	 */
	private void page(ByteArrayOutputStream out, String address) throws IOException {
		String html;
		try {
			html = new String(readAll(new URL(address).openStream()), "UTF-8");
			current = address;
		} catch (IOException e) {
			html = "<title>Not found</title>" + address + " could not be fetched.";
		}
		Matcher title = TITLE.matcher(html);
		String name = title.find() ? text(title.group(1)).trim() : address;
		html = TITLE.matcher(html).replaceAll("").replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		block(out, 3, name);
		block(out, 4, address);
		List<int[]> runs = new ArrayList<int[]>();
		List<String> texts = new ArrayList<String>();
		int columns = Math.max(1, (width - 4) / advance);
		int x = 0;
		int y = 0;
		boolean link = false;
		Matcher token = TOKEN.matcher(html);
		while (token.find()) {
			if (token.group(4) == null) {
				String tag = token.group(2).toLowerCase();
				if (tag.equals("a")) {
					link = token.group(1).isEmpty() && HREF.matcher(token.group(3)).find();
				} else if (tag.matches("br|p|div|h\\d|li|tr|ul|ol|table|title|body") && x > 0) {
					x = 0;
					y += lineHeight;
				}
				continue;
			}
			for (String word : text(token.group(4)).split("\\s+")) {
				if (word.isEmpty()) {
					continue;
				}
				if (x > 0 && x + 1 + word.length() > columns) {
					x = 0;
					y += lineHeight;
				}
				if (x > 0) {
					word = " " + word;
				}
				int last = runs.size() - 1;
				if (x > 0 && runs.get(last)[4] == (link ? 1 : 0)) {
					runs.get(last)[2] += word.length() * advance;
					texts.set(last, texts.get(last) + word);
				} else {
					runs.add(new int[] { 2 + x * advance, y, word.length() * advance, lineHeight, link ? 1 : 0 });
					texts.add(word);
				}
				x += word.length();
			}
		}
		out.write(0);
		numbers(out, 0, 0, 0, width, y + lineHeight, 0);
		for (int i = 0; i < runs.size(); i++) {
			int[] run = runs.get(i);
			if (i == 0 || runs.get(i - 1)[4] != run[4]) {
				out.write(2);
				number(out, run[4] == 1 ? 0x0000cc : 0x000000);
			}
			out.write(1);
			numbers(out, run[0], run[1], run[2], run[3], 1, run[4] == 1 ? 4 : 0, run[4]);
			byte[] bytes = texts.get(i).getBytes("UTF-8");
			number(out, bytes.length);
			out.write(bytes);
		}
		out.write(0xff);
	}

	private static String text(String html) {
		return html.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	private static void block(ByteArrayOutputStream out, int tag, String text) throws IOException {
		out.write(tag);
		byte[] bytes = text.getBytes("UTF-8");
		number(out, bytes.length);
		out.write(bytes);
	}

	private static void numbers(ByteArrayOutputStream out, int... values) {
		for (int value : values) {
			number(out, value);
		}
	}

	/** 7-bit groups, most significant first, the last byte with its high bit set. */
	private static void number(ByteArrayOutputStream out, int value) {
		int shift = 28;
		while (shift > 0 && value >>> shift == 0) {
			shift -= 7;
		}
		for (; shift > 0; shift -= 7) {
			out.write(value >>> shift & 0x7f);
		}
		out.write(value & 0x7f | 0x80);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			data.write(chunk, 0, n);
		}
		in.close();
		return data.toByteArray();
	}
}
