/*
 * Holds one color value and, whenever invalidate or setVisible is called with either argument,
 * sets it as the shared Canvas2 graphics color.
 */
package unnamed;

import calrarel.CalraRel;

final class ColorSwatch extends Widget {

	int color;

	static {
		CalraRel.classLoaded("ay");
	}

	ColorSwatch(int color) {
		this.color = color;
		reset();
	}

	final void setVisible(boolean on) {
		invalidate();
	}

	final void invalidate() {
		Canvas2.graphics.setColor(color);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ay");
	}

	public static void staticSuperCleaningRoutine() {}
}
