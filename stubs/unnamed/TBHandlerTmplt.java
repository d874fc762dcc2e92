package unnamed;

import javax.microedition.lcdui.TextBox;

import calrarel.FakeDisplay;

/**
 * Stand-in for the host's text template helper, chained to the TextBoxHandler; it has no
 * templates to keep, so SaveRms has nothing to write.
 */
final class TBHandlerTmplt {
	TextBox box;
	TextBoxHandler handler;

	TBHandlerTmplt(TextBox box, FakeDisplay display, TextBoxHandler handler, boolean show) {
		init(box, display, handler, show);
	}

	void init(TextBox box, FakeDisplay display, TextBoxHandler handler, boolean show) {
		this.box = box;
		this.handler = handler;
	}

	void SaveRms() {
	}
}
