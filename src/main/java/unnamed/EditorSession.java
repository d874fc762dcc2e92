package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * The text editor open over the page: the address editor (mode 0), search (2), a page form field
 * (4 text, 5 password) or the selection editor (6).
 */
final class EditorSession {
	static EditorSession active;
	int mode;
	int slot;
	boolean predictive;
	boolean hasSelection;
	/** Set while the editor holds text that the page has not taken yet. */
	boolean pending;
	int selectionStart = -1;
	int scrollX;
	private final StringBuffer text = new StringBuffer();
	private int cursor;
	private final int x;
	private final int y;
	private final int width;

	static {
		CalraRel.classLoaded("EditorSession");
		active = null;
	}

	/**
	 * Opens an editor whose line is at the top of the rectangle.
	 */
	EditorSession(int x, int y, int width, int height, int mode, int slot) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.mode = mode;
		this.slot = slot;
		active = this;
		if (TextEntry.active != null && mode != 0) {
			setText(TextFont.fromUtf8Bytes(TextEntry.active.text));
		} else if (mode == 2) {
			// The search starts from the text searched for last.
			setText(THJava.lastSearch);
		}
	}

	final String getText() {
		return text.toString();
	}

	final void setText(String value) {
		text.setLength(0);
		text.append(value == null ? "" : value);
		cursor = text.length();
		hasSelection = false;
		selectionStart = -1;
		pending = true;
		searchChanged();
	}

	/** The text of the search editor is the text searched for; a new one starts a new search. */
	private void searchChanged() {
		if (mode == 2) {
			THJava.lastSearch = getText();
			THJava.resetSearch();
		}
	}

	final int getCursor() {
		return cursor;
	}

	final void select(int start, int end) {
		selectionStart = start;
		cursor = Math.min(end, text.length());
		hasSelection = end > start;
	}

	/**
	 * Key 8 deletes the character before the cursor, or the selection.
	 */
	final void typeKey(int key) {
		if (key == 8) {
			if (hasSelection && selectionStart >= 0) {
				text.delete(selectionStart, cursor);
				cursor = selectionStart;
				hasSelection = false;
			} else if (cursor > 0) {
				text.deleteCharAt(--cursor);
			}
		} else {
			text.insert(cursor++, (char) key);
		}
		pending = true;
		searchChanged();
	}

	final boolean needsConfirm() {
		return mode != 0 && mode != 6;
	}

	/**
	 * Hands the text to the page field being edited.
	 */
	final void commit() {
		if (TextEntry.active != null) {
			TextEntry.active.commitText(getText(), false);
		}
		pending = false;
	}

	/**
	 * Ends the edit of a page field, handing the text on; submit also sends the form.
	 */
	final void submit(boolean close, boolean submitForm) {
		if (TextEntry.active != null) {
			TextEntry.active.commitText(getText(), submitForm);
		}
		pending = false;
		if (close) {
			THJava.closeEditor(mode);
		}
	}

	/**
	 * Ends an address or selection edit; an address is opened. With submit set, a field edited
	 * without its page field sends its form too.
	 */
	final void close(boolean submit) {
		String address = getText();
		THJava.closeEditor(mode);
		if (mode == 0 && address.length() > 0) {
			THJava.send(slot, Session.formatLocation(address));
		} else if (submit) {
			submit(false, true);
		}
	}

	/**
	 * Draws the line being edited, with the cursor.
	 */
	final void paint(Graphics g) {
		Font font = PageView.font(1, 0);
		// An editor of a page field is placed in the page view; the others on the screen.
		int offsetY = this == TextEntry.editor ? THJava.instance.getCanvas().offsetY : 0;
		int h = font.getHeight() + 4;
		g.setColor(0xffffff);
		g.fillRect(x, offsetY + y, width, h);
		g.setColor(0x0a2a55);
		g.drawRect(x, offsetY + y, width - 1, h - 1);
		g.setFont(font);
		String shown = mode == 5 ? "*****************".substring(0, Math.min(text.length(), 16)) : getText();
		int cursorX = font.substringWidth(shown, 0, Math.min(cursor, shown.length()));
		int shift = Math.max(0, cursorX - width + 8);
		g.setClip(x + 1, offsetY + y, width - 2, h);
		g.setColor(0);
		g.drawString(shown, x + 3 - shift, offsetY + y + 2, Graphics.TOP | Graphics.LEFT);
		g.drawLine(x + 3 - shift + cursorX, offsetY + y + 2, x + 3 - shift + cursorX, offsetY + y + h - 3);
		g.setClip(0, 0, THJava.instance.getCanvas().width, THJava.instance.getCanvas().height);
	}

	final void dismiss() {
		if (active == this) {
			active = null;
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("EditorSession");
		active = null;
	}

	public static void staticSuperCleaningRoutine() {
		active = null;
	}
}
