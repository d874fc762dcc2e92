package unnamed;

import calrarel.CalraRel;

/**
 * The layout of the header above the page for the current fonts: its height, and the bounds of
 * the load bar drawn over it.
 */
public final class Layout {
	/** Height of the header; the page starts below it. */
	static int headerHeight;

	/** The shift of the page content in the layout modes that lay the header over it. */
	static int offsetY;

	private final int width;

	static {
		CalraRel.classLoaded("Layout");
		headerHeight = 0;
		offsetY = 0;
	}

	Layout(int width) {
		this.width = width;
		// The header holds one line of the bar font, which ProgressBarPainter draws 3 px below
		// the bar top, plus a border.
		TextFont font = Canvas2.getFont(THJava.instance.getCanvas().height <= 150 ? 1 : 2, false);
		headerHeight = font.getHeight() + 8;
		offsetY = headerHeight;
	}

	/**
	 * The bounds of the load bar: the header less a 1 px margin.
	 */
	final LayoutInfo barBounds() {
		return new LayoutInfo(1, 1, width - 2, headerHeight - 2);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Layout");
		headerHeight = 0;
		offsetY = 0;
	}

	public static void staticSuperCleaningRoutine() {
		headerHeight = 0;
		offsetY = 0;
	}
}
