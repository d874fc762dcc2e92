package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Time, text fitting and gradient helpers shared by the screens.
 */
public final class Clock {
	/** Set while a media player holds the device. */
	static boolean busy;

	static String platform;

	static {
		CalraRel.classLoaded("Clock");
		busy = false;
		platform = System.getProperty("microedition.platform");
	}

	static long getTime() {
		return System.currentTimeMillis();
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Copies len bytes to dest and returns the length of the result; the bytes are copied
	 * unchanged in both directions.
	 */
	static int crypt(byte[] src, int offset, int len, byte[] dest, int destOffset, boolean encrypt) {
		System.arraycopy(src, offset, dest, destOffset, len);
		return len;
	}

	/**
	 * Cuts text to the width, ending it with "..." when it is cut; ellipsisWidth below 0 measures
	 * the "..." itself.
	 */
	static String truncateText(String text, int width, Font font, int ellipsisWidth) {
		if (text == null || font.stringWidth(text) <= width) {
			return text;
		}
		if (ellipsisWidth < 0) {
			ellipsisWidth = font.stringWidth("...");
		}
		int end = text.length();
		while (end > 0 && font.substringWidth(text, 0, end) + ellipsisWidth > width) {
			end--;
		}
		return text.substring(0, end) + "...";
	}

	static String truncateCustom(String text, int width, TextFont font, int ellipsisWidth) {
		if (text == null || font.measureString(text) <= width) {
			return text;
		}
		if (ellipsisWidth < 0) {
			ellipsisWidth = font.measureString("...");
		}
		int fit = font.fitChars(text, width - ellipsisWidth);
		return text.substring(0, Math.max(fit, 0)) + "...";
	}

	/**
	 * Adds the lines of the text wrapped at spaces to the width to the vector and returns it; a word
	 * wider than the width is cut.
	 */
	static Vector wrapText(String text, int width, Font font, Vector lines) {
		String rest = text.trim();
		while (rest.length() > 0) {
			String line = fitLine(rest, width, font, 0);
			int space = rest.lastIndexOf(' ', line.length());
			if (line.length() < rest.length() && space > 0) {
				line = rest.substring(0, space);
			}
			lines.addElement(line);
			rest = rest.substring(line.length()).trim();
		}
		return lines;
	}

	/**
	 * The longest start of the text that fits the width (at least one character), followed by
	 * "..." when it is cut and ellipsisWidth is below 0.
	 */
	static String fitLine(String text, int width, Font font, int ellipsisWidth) {
		if (ellipsisWidth < 0) {
			return truncateText(text, width, font, ellipsisWidth);
		}
		int end = text.length();
		while (end > 1 && font.substringWidth(text, 0, end) > width) {
			end--;
		}
		return text.substring(0, end);
	}

	/** A frame of two lines, light above and left, dark below and right. */
	static void drawFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xffffff);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 1);
		g.setColor(0x404040);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
	}

	/** A button: a gradient from the first colour to the second in a frame. */
	static void drawButton(Graphics g, int x, int y, int w, int h, int fromColor, int toColor, int unusedA, int unusedB, int direction) {
		fillGradient(g, x, y, w, h, fromColor, toColor, unusedA, unusedB, direction);
		drawFrame(g, x, y, w, h);
	}

	/** The face of a drop-down button: an arrow pointing down. */
	static void drawButtonFace(Graphics g, int x, int y, int w, int h) {
		g.setColor(0);
		int size = Math.max(1, w / 4);
		for (int i = 0; i < size; i++) {
			g.drawLine(x + w / 2 - size + i, y + h / 2 - size / 2 + i, x + w / 2 + size - i, y + h / 2 - size / 2 + i);
		}
	}

	/**
	 * Fills the rectangle with a gradient from the first colour to the second, top to bottom for
	 * direction 0 and left to right otherwise. The two arguments before the direction are 0 at
	 * every call and not used.
	 */
	static void fillGradient(Graphics g, int x, int y, int w, int h, int fromColor, int toColor, int unusedA, int unusedB, int direction) {
		int steps = direction == 0 ? h : w;
		for (int i = 0; i < steps; i++) {
			int r = mix(fromColor >> 16 & 0xff, toColor >> 16 & 0xff, i, steps);
			int gr = mix(fromColor >> 8 & 0xff, toColor >> 8 & 0xff, i, steps);
			int b = mix(fromColor & 0xff, toColor & 0xff, i, steps);
			g.setColor(r, gr, b);
			if (direction == 0) {
				g.drawLine(x, y + i, x + w - 1, y + i);
			} else {
				g.drawLine(x + i, y, x + i, y + h - 1);
			}
		}
	}

	private static int mix(int from, int to, int step, int steps) {
		return steps <= 1 ? from : from + (to - from) * step / (steps - 1);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Clock");
		busy = false;
		platform = System.getProperty("microedition.platform");
	}

	public static void staticSuperCleaningRoutine() {
		busy = false;
		platform = null;
	}
}
