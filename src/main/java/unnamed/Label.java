package unnamed;

import calrarel.CalraRel;

/**
 * An entry of a local list page (history, feeds, favorites): its text and what it opens.
 * linkType 0 is a link, 1 a feed, 5 a folder.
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

	void invalidate() {
		Canvas2.graphics.setFont(PageView.font(1, 0));
		Canvas2.graphics.drawString(text == null ? "" : text, left - parent.getX(), top - parent.getY(), 0);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Label");
		selected = null;
	}

	public static void staticSuperCleaningRoutine() {
		selected = null;
	}
}
