package unnamed;

import javax.microedition.lcdui.TextBox;

import calrarel.FakeDisplay;

/**
 * The text box helper, which the app points at each new TextBox. The box already has its
 * TextBoxThread as listener, so the helper only keeps what it is given.
 */
final class TextBoxHandler {
	TextBox box;
	FakeDisplay display;
	Object owner;

	TextBoxHandler(TextBox box, FakeDisplay display, Object owner, boolean show) {
		init(box, display, owner, show);
	}

	/**
	 * Can be called again to repoint the helper at a new box.
	 */
	void init(TextBox box, FakeDisplay display, Object owner, boolean show) {
		this.box = box;
		this.display = display;
		this.owner = owner;
	}
}
