package unnamed;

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

	static {
		CalraRel.classLoaded("EditorSession");
		active = null;
	}

	/**
	 * Opens an editor over the rectangle; drawing it is left to the text entry screens.
	 */
	EditorSession(int x, int y, int width, int height, int mode, int slot) {
		this.mode = mode;
		this.slot = slot;
		if (TextEntry.active != null && mode != 0) {
			setText(TextFont.fromUtf8Bytes(TextEntry.active.text));
		}
		active = this;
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
	 * Ends an address or selection edit; with go set the address is opened.
	 */
	final void close(boolean go) {
		String address = getText();
		THJava.closeEditor(mode);
		if (go && mode == 0 && address.length() > 0) {
			THJava.send(slot, Session.formatLocation(address));
		}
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
