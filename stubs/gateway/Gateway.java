package gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for THJava's gateway server, which cannot be had. It takes the markup that THJava
 * posts (unnamed.Session), fetches the pages asked for from a web server, lays them out for the
 * client's page view and fonts (the DFC tag) and answers in the form that the client reads: a packed
 * stream ("FFLC01", varint length) of messages (unnamed.Session.receive), kind 1 being a page of
 * tagged items (unnamed.Canvas2.readPage). It keeps what a server keeps for its client: the
 * history position, the links and form fields of the pages it sent (by the tag id of their block)
 * and the values entered. It answers the start (ST), addresses (url), clicks (mc), back, forward and
 * reload (GB, GF, RF), form input (EN/NT, lm/dm), the font zone (FZ, with the fonts of the zone),
 * the language (LN), the licence (EU) and the widget log (WG); files that are not pages are offered
 * for download, and tel: and sms: links are handed back to be dialled. It sends no menu links.
 */
public final class Gateway {
	private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
	private static final Pattern TOKEN = Pattern.compile("(?is)<(/?)(\\w+)([^>]*)>|([^<]+)");
	/** A click on the block with the tag id, and what follows it when it is a list box's choice. */
	private static final String CLICK = "<mc,-?\\d+,-?\\d+,-?\\d+,-?\\d+,(\\d+)>";
	private static final String CHOICE = "\\r\\n<(?:lm|dm),";
	private static final Pattern ATTRIBUTE = Pattern.compile("(?is)(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private final HttpServer server;
	private final String home;
	private final Map<String, String> strings = new HashMap<String, String>();
	private int width = 176;
	private final int[] advance = { 7, 8, 9 };
	private final int[] lineHeight = { 14, 16, 18 };
	private int zone = 1;
	private final List<String> history = new ArrayList<String>();
	private int position = -1;
	/** What each tag id of the pages sent stands for: a link, or a form field. */
	private final Map<Integer, Object> tags = new HashMap<Integer, Object>();
	private int nextTag = 1;
	/** The requests received, in order. */
	public final List<String> requests = new ArrayList<String>();

	/** A form control of a page sent: its form, name, kind and value. */
	private static final class Field {
		Map<String, String> form;
		List<Field> fields;
		String name;
		String type;
		String value;
		boolean checked;
		String[] options;
	}

	private Gateway(int port, String home) throws IOException {
		this.home = home;
		InputStream in = Gateway.class.getResourceAsStream("strings.txt");
		for (String line : new String(readAll(in), "UTF-8").split("\n")) {
			int equals = line.indexOf('=');
			if (equals > 0) {
				strings.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			}
		}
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

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String markup = new String(readAll(exchange.getRequestBody()), "UTF-8");
		synchronized (requests) {
			requests.add(markup);
		}
		// The device: page view width and height, the advance and line height of the small, medium
		// and large page fonts, then the font zone.
		Matcher device = Pattern.compile("<DFC (\\d+) (\\d+)((?: \\d+)*)>").matcher(markup);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (device.find()) {
			width = Integer.parseInt(device.group(1));
			String[] sizes = device.group(3).trim().split(" ");
			for (int i = 0; i + 1 < sizes.length && i < 6; i += 2) {
				advance[i / 2] = Integer.parseInt(sizes[i]);
				lineHeight[i / 2] = Integer.parseInt(sizes[i + 1]) + 2;
			}
			if (sizes.length > 6) {
				zone = Integer.parseInt(sizes[6]);
			}
			// A session starts: its status, a five-byte header, then the name the server knows the
			// user by; and the fonts of its zone.
			body.write(3);
			block(body, "S0001guest");
			fonts(body, "");
		}
		Matcher language = Pattern.compile("<LN 1 \\d+ (-?\\d+)>").matcher(markup);
		if (language.find()) {
			// Language 0 is the one this stand-in has; any other asks for it too.
			ByteArrayOutputStream pack = new ByteArrayOutputStream();
			number(pack, 300);
			for (int i = 0; i < 300; i++) {
				String text = strings.get(String.valueOf(i));
				byte[] bytes = (text == null ? "" : text).getBytes("UTF-8");
				number(pack, bytes.length);
				pack.write(bytes);
			}
			body.write(2);
			numbers(body, 0, 0);
			number(body, pack.size());
			pack.writeTo(body);
		}
		Matcher fontZone = Pattern.compile("<FZ,(\\d+),\\d+((?:,\\d+)*)>").matcher(markup);
		if (fontZone.find()) {
			zone = Math.max(1, Math.min(6, Integer.parseInt(fontZone.group(1))));
			fonts(body, fontZone.group(2) + ",");
			body.write(10);
			number(body, zone);
		}
		Matcher back = Pattern.compile("<FB (\\d+) \\d+>").matcher(markup);
		if (back.find() && Integer.parseInt(back.group(1)) < history.size()) {
			position = Integer.parseInt(back.group(1));
		}
		String current = position >= 0 ? history.get(position) : home;
		String target = null;
		boolean newEntry = true;
		Matcher url = Pattern.compile("<url,([^>]*)>").matcher(markup);
		// A click followed by a choice is a list box's choice (as in the form data after <FB i n>); each
		// is taken in the order sent, and the click that follows none is acted on.
		Matcher click = Pattern.compile(CLICK + "(?!" + CHOICE + ")").matcher(markup);
		Matcher entry = Pattern.compile("<EN,-?\\d+,-?\\d+,-?\\d+,-?\\d+,(\\d+)>\\r\\n<NT [0-9a-f]+ (.*)>\\r\\n", Pattern.DOTALL).matcher(markup);
		for (Matcher choice = Pattern.compile(CLICK + CHOICE + "(\\d+)>").matcher(markup); choice.find();) {
			Field field = (Field) tags.get(Integer.valueOf(choice.group(1)));
			if (field != null) {
				field.value = field.options[Integer.parseInt(choice.group(2))];
			}
		}
		Matcher widget = Pattern.compile("<WG (\\d)(?: -?\\d+ -?\\d+)?(?: (\\d+))?").matcher(markup);
		if (markup.contains("<EU>")) {
			body.write(4);
			block(body, strings.get("licence"));
		} else if (url.find()) {
			target = resolve(current, url.group(1));
			// A new font zone lays the same page out again.
			newEntry = !markup.contains("<FZ,");
		} else if (entry.find()) {
			Field field = (Field) tags.get(Integer.valueOf(entry.group(1)));
			field.value = entry.group(2);
		} else if (click.find() && tags.get(Integer.valueOf(click.group(1))) != null) {
			Object tag = tags.get(Integer.valueOf(click.group(1)));
			if (tag instanceof String) {
				target = (String) tag;
			} else if (((Field) tag).type.matches("submit|text|password")) {
				target = submit((Field) tag);
			} else if (((Field) tag).type.equals("radio")) {
				for (Field other : ((Field) tag).fields) {
					other.checked = other == tag || !other.type.equals("radio") && other.checked;
				}
			} else {
				((Field) tag).checked = !((Field) tag).checked;
			}
		} else if (widget.find()) {
			target = widgets(body, Integer.parseInt(widget.group(1)), widget.group(2));
		} else if (markup.contains("<ST>")) {
			history.clear();
			position = -1;
			target = home;
		} else if (markup.contains("<RF>") || markup.contains("<FZ,")) {
			target = current;
			newEntry = false;
		} else if (markup.contains("<GB>") && position > 0 || markup.contains("<GF>") && position + 1 < history.size()) {
			position += markup.contains("<GB>") ? -1 : 1;
			target = history.get(position);
			newEntry = false;
		}
		if (markup.contains("<KD>")) {
			// Private data: the values entered in forms.
			for (Object tag : tags.values()) {
				if (tag instanceof Field && ((Field) tag).type.matches("text|password")) {
					((Field) tag).value = "";
				}
			}
		}
		if (target != null) {
			page(body, target, newEntry);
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

	/** The sizes of the fonts of each font zone: small, medium, large. */
	private static final int[][] ZONES = { { 8, 9, 10 }, { 9, 10, 11 }, { 10, 11, 12 }, { 12, 14, 16 }, { 14, 16, 18 }, { 18, 21, 24 } };

	/**
	 * Sends the fonts of the zone that the client has not (its list, ",8,9,"): kind 11, the size and
	 * the record that it keeps them in.
	 */
	private void fonts(ByteArrayOutputStream out, String have) throws IOException {
		for (int size : ZONES[zone - 1]) {
			if (!have.contains("," + size + ",")) {
				byte[] font = font(size);
				out.write(11);
				number(out, size);
				number(out, font.length + 5);
				// A table of one entry, then the block's length and the block.
				out.write(new byte[] { 1, 0, 0, (byte) (font.length >> 8), (byte) font.length });
				out.write(font);
			}
		}
	}

	/**
	 * A font block of the size in pixels, in the form that the client draws (unnamed.TextFont): the
	 * size, byte metrics, ascent and descent at 8 and 9, a table of 256 glyph offsets at 14, then per
	 * glyph its top above the baseline, left, advance, width, height and its pixels, one bit each,
	 * rows padded to bytes. The glyphs of ASCII are drawn from the JDK's monospaced font; the other
	 * codes get the glyph of '?'.
	 */
	private static byte[] font(int size) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size * 2, size * 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, size));
		java.awt.FontMetrics metrics = g.getFontMetrics();
		int ascent = metrics.getAscent();
		ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
		int[] offsets = new int[256];
		for (char c = ' '; c < 127; c++) {
			g.setColor(java.awt.Color.BLACK);
			g.fillRect(0, 0, size * 2, size * 2);
			g.setColor(java.awt.Color.WHITE);
			g.drawString(String.valueOf(c), 0, ascent);
			int left = size * 2;
			int top = size * 2;
			int right = -1;
			int bottom = -1;
			for (int y = 0; y < size * 2; y++) {
				for (int x = 0; x < size * 2; x++) {
					if ((image.getRGB(x, y) & 0x808080) != 0) {
						left = Math.min(left, x);
						right = Math.max(right, x);
						top = Math.min(top, y);
						bottom = Math.max(bottom, y);
					}
				}
			}
			offsets[c] = 14 + 512 + glyphs.size();
			int w = right < 0 ? 0 : right - left + 1;
			int h = bottom < 0 ? 0 : bottom - top + 1;
			glyphs.write(right < 0 ? 0 : ascent - top);
			glyphs.write(right < 0 ? 0 : left);
			glyphs.write(metrics.charWidth(c));
			glyphs.write(w);
			glyphs.write(h);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x += 8) {
					int bits = 0;
					for (int b = 0; b < 8 && x + b < w; b++) {
						bits |= (image.getRGB(left + x + b, top + y) & 0x808080) != 0 ? 0x80 >> b : 0;
					}
					glyphs.write(bits);
				}
			}
		}
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		block.write(size);
		block.write(new byte[7], 0, 7);
		block.write(ascent);
		block.write(-metrics.getDescent());
		block.write(new byte[4], 0, 4);
		for (int c = 0; c < 256; c++) {
			int offset = offsets[c] != 0 ? offsets[c] : offsets['?'];
			block.write(offset >> 8);
			block.write(offset);
		}
		glyphs.writeTo(block);
		return block.toByteArray();
	}

	/**
	 * The widget log: 0 or 1 (a list is shown empty) sends the widgets on offer, the links of the
	 * site's widgets page (their text the title, their title attribute the description); 2 runs the
	 * widget with the id, whose page is returned; 3 installs it, which is confirmed.
	 */
	private String widgets(ByteArrayOutputStream out, int log, String id) throws IOException {
		List<String[]> offered = new ArrayList<String[]>();
		String page = new URL(new URL(home), "widgets.html").toString();
		Matcher token = TOKEN.matcher(fetch(page));
		String[] link = null;
		while (token.find()) {
			if (token.group(2) != null && token.group(2).equalsIgnoreCase("a")) {
				Map<String, String> attributes = attributes(token.group(3));
				link = token.group(1).isEmpty() && attributes.containsKey("href")
						? new String[] { new URL(new URL(page), attributes.get("href")).toString(), "", text(String.valueOf(attributes.get("title"))) }
						: null;
				if (link != null) {
					offered.add(link);
				}
			} else if (token.group(4) != null && link != null) {
				link[1] += text(token.group(4)).trim();
			}
		}
		if (log == 2) {
			return offered.get(Integer.parseInt(id) - 1)[0];
		} else if (log == 3) {
			// Mode 3: the widget with the id is now selected (tag 4).
			out.write(5);
			out.write(3);
			out.write(0);
			number(out, Integer.parseInt(id));
			out.write(4);
			number(out, 1);
			out.write(0xff);
			return null;
		}
		// Mode 0 (widgets on offer), the width of their pictures, the list version, then per
		// widget: 0 id, 1 kind, 2 title, 5 description; -1 ends.
		out.write(5);
		out.write(0);
		numbers(out, 16, 2);
		for (int i = 0; i < offered.size(); i++) {
			out.write(0);
			number(out, i + 1);
			out.write(1);
			number(out, 1);
			out.write(2);
			block(out, offered.get(i)[1]);
			out.write(5);
			block(out, offered.get(i)[2]);
		}
		out.write(0xff);
		return null;
	}

	/** The address that the form of the button sends its fields to, with their values. */
	private static String submit(Field button) throws IOException {
		StringBuffer query = new StringBuffer();
		for (Field field : button.fields) {
			boolean sent = field.type.matches("checkbox|radio") ? field.checked : !field.type.equals("submit") || field == button;
			if (sent && field.name != null) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(field.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(field.value == null ? "on" : field.value, "UTF-8"));
			}
		}
		String action = button.form.get("action");
		return action + (action.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * Answers with the page at the address: a number to dial for tel: and sms:, the widgets on offer
	 * for the site's widgets page, a download offer for what is not a page, else the page laid out as items: title, address, the root block, then
	 * blocks of runs of text (one per link, tagged with its id) and of form fields.
	 */
	private void page(ByteArrayOutputStream out, String address, boolean newEntry) throws IOException {
		if (address.startsWith("tel:") || address.startsWith("sms:")) {
			out.write(6);
			number(out, address.startsWith("sms:") ? 1 : 0);
			block(out, address.substring(4));
			return;
		}
		if (address.equals(new URL(new URL(home), "widgets.html").toString())) {
			widgets(out, 0, null);
			return;
		}
		String html;
		try {
			URLConnection connection = new URL(address).openConnection();
			String type = connection.getContentType() != null ? connection.getContentType() : URLConnection.guessContentTypeFromName(new URL(address).getPath());
			type = String.valueOf(type);
			if (!type.startsWith("text/html")) {
				out.write(7);
				block(out, address);
				block(out, address.substring(address.lastIndexOf('/') + 1));
				connection.getInputStream().close();
				return;
			}
			html = new String(readAll(connection.getInputStream()), "UTF-8");
		} catch (IOException e) {
			html = "<title>Not found</title>" + address + " could not be fetched.";
		}
		if (newEntry) {
			while (history.size() > position + 1) {
				history.remove(history.size() - 1);
			}
			history.add(address);
			position = history.size() - 1;
		}
		Matcher title = TITLE.matcher(html);
		String name = title.find() ? text(title.group(1)).trim() : address;
		html = TITLE.matcher(html).replaceAll("").replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		out.write(1);
		block(out, 3, name);
		block(out, 4, address);
		new Layout(out, address, html).run();
	}

	/** Lays one page out in lines of the font of the zone and writes its items. */
	private final class Layout {
		private final ByteArrayOutputStream out;
		private final String address;
		private final String html;
		private final int size = Math.min(2, (zone - 1) / 2);
		private final ByteArrayOutputStream items = new ByteArrayOutputStream();
		/** The pen, and the run of text gathered on the line from runX. */
		private int x = 2;
		private int y;
		private String run = "";
		private int runX;
		/** The tag id of the link the text is in (0 for none), and whether its block is open. */
		private int tag;
		private boolean open;
		/** The command id of a button that sends a password: its tag id. */
		private int command;
		private Map<String, String> form;
		private List<Field> fields = new ArrayList<Field>();
		private Field select;

		Layout(ByteArrayOutputStream out, String address, String html) {
			this.out = out;
			this.address = address;
			this.html = html;
		}

		void run() throws IOException {
			Matcher token = TOKEN.matcher(html);
			while (token.find()) {
				if (token.group(4) != null) {
					if (select != null) {
						select.options[select.options.length - 1] += text(token.group(4)).trim();
					} else {
						words(text(token.group(4)));
					}
					continue;
				}
				String name = token.group(2).toLowerCase();
				boolean end = !token.group(1).isEmpty();
				Map<String, String> attributes = attributes(token.group(3));
				if (name.equals("a")) {
					close();
					String href = attributes.get("href");
					tag = end || href == null ? 0 : remember(resolve(address, href));
				} else if (name.equals("form") && !end) {
					form = attributes;
					form.put("action", new URL(new URL(address), String.valueOf(attributes.get("action")).replace("null", "")).toString());
					fields = new ArrayList<Field>();
				} else if (name.equals("input") && form != null) {
					close();
					input(attributes);
				} else if (name.equals("select") && !end && form != null) {
					close();
					select = field(attributes, "select");
					select.options = new String[0];
				} else if (name.equals("option") && !end && select != null) {
					String[] options = new String[select.options.length + 1];
					System.arraycopy(select.options, 0, options, 0, select.options.length);
					options[options.length - 1] = "";
					select.options = options;
				} else if (name.equals("select") && select != null) {
					selectBox();
				} else if (name.matches("br|p|div|h\\d|li|tr|ul|ol|table|body|form")) {
					newLine();
				}
			}
			close();
			// The root block, then the items.
			out.write(0);
			numbers(out, 0, 0, 0, width, y + lineHeight[size], 0);
			items.writeTo(out);
			out.write(0xff);
		}

		private int remember(Object what) {
			tags.put(Integer.valueOf(nextTag), what);
			return nextTag++;
		}

		/** Writes the run gathered and ends the block of the text. */
		private void close() throws IOException {
			if (run.length() > 0) {
				items.write(1);
				numbers(items, runX, y, run.length() * advance[size], lineHeight[size], size, tag != 0 ? 4 : 0, tag != 0 ? 1 : 0, command);
				Gateway.block(items, run);
				x = runX + run.length() * advance[size];
			}
			run = "";
			open = false;
		}

		private void newLine() throws IOException {
			close();
			if (x > 2) {
				x = 2;
				y += lineHeight[size];
			}
		}

		/** Starts a block of the width and height at the pen, on the next line when it does not fit. */
		private void block(int w, int h, int id) throws IOException {
			if (x > 2 && x + w > width) {
				newLine();
			}
			items.write(0);
			numbers(items, 1, x, y, Math.min(w, width - x), h, id);
		}

		private void words(String text) throws IOException {
			for (String word : text.split("\\s+")) {
				if (word.isEmpty()) {
					continue;
				}
				String next = run.length() > 0 || x > 2 ? run + " " + word : word;
				if ((open ? runX : x) + next.length() * advance[size] > width - 2 && (run.length() > 0 || x > 2)) {
					newLine();
					next = word;
				}
				if (!open) {
					block(width - x, lineHeight[size], tag);
					items.write(2);
					number(items, tag != 0 ? 0x0000cc : 0x000000);
					open = true;
					runX = x;
				}
				run = next;
			}
		}

		private Field field(Map<String, String> attributes, String type) {
			Field field = new Field();
			field.form = form;
			field.fields = fields;
			field.name = attributes.get("name");
			field.type = type;
			field.value = attributes.get("value");
			field.checked = attributes.containsKey("checked");
			fields.add(field);
			return field;
		}

		private void input(Map<String, String> attributes) throws IOException {
			String type = String.valueOf(attributes.get("type")).toLowerCase().replace("null", "text");
			Field field = field(attributes, type);
			int h = lineHeight[size];
			if (type.equals("submit")) {
				int saved = tag;
				tag = remember(field);
				for (Field other : fields) {
					command = other.type.equals("password") ? tag : command;
				}
				words("[" + (field.value == null ? "Submit" : field.value) + "]");
				close();
				tag = saved;
				command = 0;
			} else if (type.matches("checkbox|radio")) {
				block(h, h, remember(field));
				items.write(6);
				numbers(items, x, y + 2, h - 4, h - 4);
				Gateway.block(items, String.valueOf(field.name));
				numbers(items, field.checked ? 1 : 0, type.equals("radio") ? 0 : 1);
				x += h + 2;
			} else if (type.matches("text|password")) {
				int w = Math.min(width - 4, 12 * advance[size]);
				block(w, h, remember(field));
				items.write(5);
				numbers(items, x, y, w, h, type.equals("password") ? 5 : 0);
				Gateway.block(items, String.valueOf(field.name));
				Gateway.block(items, field.value == null ? "" : field.value);
				x += w + 2;
			}
		}

		private void selectBox() throws IOException {
			int longest = 1;
			ByteArrayOutputStream options = new ByteArrayOutputStream();
			for (String option : select.options) {
				longest = Math.max(longest, option.length());
				// Each option ends with the byte 0xFE, which UTF-8 text never holds.
				options.write(option.getBytes("UTF-8"));
				options.write(0xfe);
			}
			select.value = select.options.length > 0 ? select.options[0] : "";
			int h = lineHeight[size];
			int w = Math.min(width - 4, longest * advance[size] + h + 4);
			block(w, h, remember(select));
			items.write(7);
			numbers(items, x, y, w, h, options.size());
			options.writeTo(items);
			numbers(items, 0, 1);
			x += w + 2;
			select = null;
		}
	}

	/** The address of the link on the page; tel: and sms: addresses stay as they are. */
	private static String resolve(String page, String href) throws IOException {
		return href.matches("(?i)(tel|sms):.*") ? href : new URL(new URL(page), href).toString();
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher attribute = ATTRIBUTE.matcher(text);
		while (attribute.find()) {
			String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
			attributes.put(attribute.group(1).toLowerCase(), text(value));
		}
		if (text.matches("(?is).*\\bchecked\\b.*")) {
			attributes.put("checked", "");
		}
		return attributes;
	}

	private static String fetch(String address) throws IOException {
		return new String(readAll(new URL(address).openStream()), "UTF-8");
	}

	private static String text(String html) {
		return html.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	private static void block(ByteArrayOutputStream out, int tag, String text) throws IOException {
		out.write(tag);
		block(out, text);
	}

	private static void block(ByteArrayOutputStream out, String text) throws IOException {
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
