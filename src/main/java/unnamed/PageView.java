package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A run of text that the server placed on the page. A run with flags 1 is a link.
 */
final class PageView extends Widget {
	byte[] text;
	/** 1 while the run shows a search match. */
	int highlighted;
	int id;
	/** The font size (0 small to 2 large) and style (1 bold, 2 italic, 4 underline). */
	private final int size;
	private final int style;

	PageView(int x, int y, int w, int h, int size, int style, byte[] text) {
		setBounds(x, y, w, h);
		this.size = size;
		this.style = style;
		this.text = text;
	}

	/**
	 * The device font of a size and style; the server lays the page out for its metrics
	 * (Canvas2.getDeviceInfo).
	 */
	static Font font(int size, int style) {
		// style & 7 keeps the bold, italic and underline bits. Any size other than 0 or 1 is
		// large.
		return Font.getFont(Font.FACE_PROPORTIONAL, style & 7, size == 0 ? Font.SIZE_SMALL : size == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
	}

	void invalidate() {
		Graphics g = Canvas2.graphics;
		// Page coordinates become view coordinates by taking off the block's scroll. parent must
		// be set.
		int x = left - parent.getX();
		int y = top - parent.getY();
		int color = g.getColor();
		if (highlighted != 0 || this == Painter.pendingFocus || THJava.instance.getCanvas().isSelected(this)) {
			// A search match is shown in yellow, even when the run is also focused or selected.
			g.setColor(highlighted != 0 ? 0xffff66 : 0xc8dcff);
			g.fillRect(x, y, width(), height());
			g.setColor(color);
		}
		g.setFont(font(size, style));
		g.drawString(TextFont.fromUtf8Bytes(text), x, y, Graphics.TOP | Graphics.LEFT);
	}

	final void refresh() {
		THJava.instance.getCanvas().repaint();
	}
}
