package unnamed;

import calrarel.CalraRel;

/**
 * An entry of a local list page (history, feeds, favorites): its text and what it opens.
 * linkType 0 is a link, 1 a feed, 5 a folder, 6 the button of the folder picker; below 0 a caption.
 */
final class Label extends Widget {
	/** The entry that has the focus on the list. */
	static Label selected;
	int linkType;
	String url;
	String id;
	String folder;
	String text;

	static {
		CalraRel.classLoaded("Label");
		selected = null;
	}

	Label() {
	}

	/**
	 * A caption at the point, such as the text of a check box; layout and measure size it to its
	 * text.
	 */
	Label(int x, int y, int w, int h, Object icon, Owner parent, String id, String text, String url, boolean link, boolean wrap) {
		setBounds(x, y, w, h);
		this.parent = parent;
		this.id = id;
		this.text = text;
		this.url = url;
		linkType = link ? 0 : -1;
	}

	final void layout() {
		setBounds(left, top, width(), preferredHeight());
	}

	final void measure() {
		setRight(PageView.font(1, 0).stringWidth(text) + 4);
	}

	final void trim() {
		text = text.trim();
		measure();
	}

	final int preferredHeight() {
		return PageView.font(1, 0).getHeight() + 4;
	}

	void invalidate() {
		if (this == Painter.pendingFocus) {
			Canvas2.graphics.setColor(0xc8dcff);
			Canvas2.graphics.fillRect(left - parent.getX(), top - parent.getY(), width(), height());
		}
		Canvas2.graphics.setColor(linkType == 5 ? 0x804000 : linkType < 0 ? 0 : 0x0000cc);
		Canvas2.graphics.setFont(PageView.font(1, 0));
		Canvas2.graphics.drawString(text == null ? "" : text, left - parent.getX() + 2, top - parent.getY() + 2, 0);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Label");
		selected = null;
	}

	public static void staticSuperCleaningRoutine() {
		selected = null;
	}
}
