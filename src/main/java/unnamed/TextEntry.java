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
	 * Takes the text the user entered. A field of a local screen keeps it in the screen's form; a
	 * field of a page sends it to the server (EN names the field, NT carries the text, its length
	 * in hex), and with submit set also clicks it, which sends the form.
	 */
	final void commitText(String text, boolean submit) {
		this.text = TextFont.toUtf8Bytes(text);
		if (MenuController.active != null) {
			if (secondary) {
				MenuController.active.screen.form.secondValue = text;
			} else {
				MenuController.active.screen.form.value = text;
			}
		} else {
			THJava.send(THJava.activeSlot, new StringBuffer().append(toEntryTag()).append("<NT ").append(Integer.toHexString(text.length())).append(' ')
					.append(text).append(">\r\n").append(submit ? toMapTag() : "").toString());
		}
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
		g.setColor(this == Painter.pendingFocus ? 0x0000cc : 0x808080);
		g.drawRect(x, y, width() - 1, height() - 1);
		g.setColor(0);
		String text = TextFont.fromUtf8Bytes(this.text);
		if (inputType == 5) {
			text = "*****************".substring(0, Math.min(text.length(), 16));
		}
		g.setFont(PageView.font(1, 0));
		Canvas2.saveClip();
		g.clipRect(x + 1, y, width() - 2, height());
		g.drawString(text, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		Canvas2.restoreClip();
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
