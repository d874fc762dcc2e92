package unnamed;

import javax.microedition.lcdui.TextBox;

import calrarel.FakeDisplay;

/**
 * The text template helper, chained to the TextBoxHandler and pointed at each new TextBox. It
 * keeps no templates, so SaveRms has nothing to write.
 */
final class TBHandlerTmplt {
	TextBox box;
	TextBoxHandler handler;

	TBHandlerTmplt(TextBox box, FakeDisplay display, TextBoxHandler handler, boolean show) {
		init(box, display, handler, show);
	}

	/**
	 * Keeps only the box and handler, so calling init again repoints the helper at a new box.
	 */
	void init(TextBox box, FakeDisplay display, TextBoxHandler handler, boolean show) {
		this.box = box;
		this.handler = handler;
	}

	void SaveRms() {
	}
}
