package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A text field of a page form. inputType 4 and 5 are fields that submit the form, 5 hides its
 * text.
 */
final class TextEntry extends Widget {
	/** The field being edited, and its editor. */
	static TextEntry active;
	static EditorSession editor;
	byte[] text = new byte[0];
	int inputType;
	boolean multiline;
	int maxLength;
	/** Set on the second field of a two-field local form. */
	boolean secondary;
	String name;

	static {
		CalraRel.classLoaded("TextEntry");
		active = null;
		editor = null;
	}

	final int getWidth() {
		return width();
	}

	final int getHeight() {
		return height();
	}

	/**
	 * Takes the text the user entered.
	 */
	final void commitText(String text, boolean submit) {
		this.text = TextFont.toUtf8Bytes(text);
		updateLayout();
	}

	final void updateLayout() {
		THJava.instance.getCanvas().repaint();
	}

	void invalidate() {
		Graphics g = Canvas2.graphics;
		int x = left - parent.getX();
		int y = top - parent.getY();
		int color = g.getColor();
		g.setColor(0xffffff);
		g.fillRect(x, y, width(), height());
		g.setColor(0x808080);
		g.drawRect(x, y, width() - 1, height() - 1);
		g.setColor(0);
		String text = TextFont.fromUtf8Bytes(this.text);
		if (inputType == 5) {
			text = "*****************".substring(0, Math.min(text.length(), 16));
		}
		g.setFont(PageView.font(1, 0));
		g.drawString(text, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("TextEntry");
		active = null;
		editor = null;
	}

	public static void staticSuperCleaningRoutine() {
		active = null;
		editor = null;
	}
}
