package unnamed;

/**
 * A rectangle: left and top are included, right and bottom are not, so the width is right - left.
 */
final class LayoutInfo {
	/**
	 * left and right are shorts, so x and x + w wrap outside -32768 to 32767; top and bottom do
	 * not.
	 */
	short left;
	short right;
	int top;
	int bottom;

	LayoutInfo() {
	}

	LayoutInfo(int x, int y, int w, int h) {
		setBounds(x, y, w, h);
	}

	final void setBounds(int x, int y, int w, int h) {
		left = (short) x;
		top = y;
		right = (short) (x + w);
		bottom = y + h;
	}

	final int width() {
		return right - left;
	}

	final int height() {
		return bottom - top;
	}
}
