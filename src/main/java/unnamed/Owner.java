package unnamed;

import java.util.Vector;

/**
 * A block of a page: it holds the widgets and the nested blocks laid out in it, in page
 * coordinates. level 0 is the page's root; a nested block is linked after the block it is read
 * after, and next() walks back to it.
 */
class Owner extends Widget {
	Vector children = new Vector();
	private final Vector links = new Vector();
	private final Vector widgets = new Vector();
	private Owner previous;
	int level;
	int tagId;
	int headerMode;
	int mode;
	int scale;
	int depth;
	/** The height from the block's top to the bottom of its lowest child. */
	int contentHeight;
	ProgressBar progressBar;
	ProgressBar secondaryProgressBar;
	private int scrollX;
	private int scrollY;
	private int updates;

	Owner(int level, int x, int y, int w, int h, int tagId) {
		this.level = level;
		this.tagId = tagId;
		setBounds(x, y, w, h);
		contentHeight = h;
	}

	final Owner next() {
		return previous;
	}

	final void linkAfter(Owner block) {
		previous = block;
	}

	final void addChild(Widget item) {
		children.addElement(item);
		// PageView.invalidate reads the parent's scroll, so every child must come in through here.
		item.parent = this;
		// The content height only grows. bottom is inclusive, hence the +1: top 100 and bottom 149
		// give 50.
		contentHeight = Math.max(contentHeight, item.bottom - top + 1);
	}

	/** Keeps a nested block. */
	final void addLink(Widget block) {
		links.addElement(block);
	}

	/** Keeps a widget that is not a block. */
	final void addWidget(Widget item) {
		widgets.addElement(item);
	}

	/**
	 * The focus is cleared as well, so Painter never keeps focusing a widget this block has
	 * dropped.
	 */
	final void removeItem(Widget item) {
		links.removeElement(item);
		widgets.removeElement(item);
		if (Painter.pendingFocus == item) {
			Painter.pendingFocus = null;
		}
	}

	final void releaseTables() {
		children.trimToSize();
		links.trimToSize();
		widgets.trimToSize();
		// Every link must be an Owner, or this cast throws.
		for (int i = 0; i < links.size(); i++) {
			((Owner) links.elementAt(i)).releaseTables();
		}
	}

	/** The scroll of the block's content. */
	final int getX() {
		return scrollX;
	}

	final int getY() {
		return scrollY;
	}

	/**
	 * Paints the children that meet the region, in order. Widgets without a size, such as colour
	 * changes, are always run.
	 */
	final void draw(int x, int y, int w, int h) {
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Widget item = (Widget) children.elementAt(i);
			// right and bottom are inclusive. A widget with no width is always run, wherever it
			// lies.
			if (item.width() <= 0 || item.right >= x && item.left < x + w && item.bottom >= y && item.top < y + h) {
				if (item instanceof Owner) {
					((Owner) item).draw(x, y, w, h);
				} else {
					item.invalidate();
				}
			}
		}
	}

	void invalidate() {
		// The taller of the box and the content is used, so children below the box's height are
		// still painted.
		draw(left, top, width(), Math.max(height(), contentHeight));
	}

	void setVisible(boolean visible) {
		if (visible) {
			invalidate();
		}
	}

	/**
	 * Children are tried in order, and the first one that takes the point stops the search.
	 */
	boolean onPointer(int x, int y) {
		for (int i = 0; i < children.size(); i++) {
			if (((Widget) children.elementAt(i)).onPointer(x, y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The form data of the block: what each of its widgets describes, in order.
	 */
	String describe() {
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < children.size(); i++) {
			String part = ((Widget) children.elementAt(i)).describe();
			if (part != null) {
				data.append(part);
			}
		}
		return data.toString();
	}

	final String getFormData() {
		return describe();
	}

	/**
	 * Puts the text of the selected runs of the block on the clipboard, a space between runs.
	 */
	final void select(byte mode) {
		StringBuffer text = new StringBuffer();
		collectSelected(text);
		// When nothing is selected, the clipboard keeps its old text.
		if (text.length() > 0) {
			Painter.textBuffer = text.toString().trim();
		}
	}

	private void collectSelected(StringBuffer text) {
		for (int i = 0; i < children.size(); i++) {
			Widget item = (Widget) children.elementAt(i);
			if (item instanceof Owner) {
				((Owner) item).collectSelected(text);
			} else if (item instanceof PageView && THJava.instance.getCanvas().isSelected(item)) {
				text.append(TextFont.fromUtf8Bytes(((PageView) item).text).trim()).append(' ');
			}
		}
	}

	final void beginUpdate() {
		updates++;
	}

	final void endUpdate() {
		// Only the last endUpdate of nested begin/end pairs repaints. An unmatched extra call
		// clamps the count at 0.
		if (--updates <= 0) {
			updates = 0;
			THJava.instance.getCanvas().repaint();
		}
	}
}
