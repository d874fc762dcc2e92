package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list over the page. Its tag tells what the list is for (19 options, 24 links, 31 bookmarks,
 * 32 downloads, 148 menu-ad choices); its left soft key chooses the selected row, its right soft
 * key closes it.
 */
final class Popup extends ActionWidget {
	private final String[] items;
	private final String title;
	private final int slot;
	/** Text that goes with the list, such as the page text a prompt is about. */
	String data;
	/** The menu-ad store whose entries the list offers. */
	MenuAdStore adStore;
	private boolean full;

	Popup(String[] items, String title, int selected, int tag, int slot) {
		this.items = items == null ? new String[0] : items;
		this.title = title;
		this.selectedIndex = selected;
		this.slot = slot;
		setTag(tag);
	}

	final void show() {
		saveState();
		Painter.overlay = this;
		Resources.softkeys.setCommand(Strings.get(45), 9001, 0);
		Resources.softkeys.setCommand(Strings.get(20), 9002, 1);
		THJava.instance.getCanvas().repaint();
	}

	/**
	 * Shows the list over the whole page view.
	 */
	final void showFull() {
		full = true;
		show();
	}

	final void close() {
		if (Painter.overlay == this) {
			onHide();
		}
	}

	void onCommand(int command) {
		if (Painter.overlay != this) {
			return;
		}
		if (command == 9001 && adStore != null && selectedIndex < items.length) {
			close();
			adStore.show(selectedIndex, null);
		} else if (command == 9002) {
			close();
		}
	}

	boolean handleKey(int keyCode, boolean pressed) {
		int action = mapKeyCode(keyCode);
		if (action == 1 && selectedIndex > 0) {
			selectedIndex--;
		} else if (action == 6 && selectedIndex < items.length - 1) {
			selectedIndex++;
		} else if (action == 8) {
			onCommand(9001);
		}
		return true;
	}

	void paint(Graphics g) {
		Font font = Resources.font;
		int row = font.getHeight() + 2;
		int h = full ? THJava.instance.getCanvas().getViewHeight() : Math.min((items.length + 1) * row + 6,
				THJava.instance.getCanvas().getViewHeight());
		int y = THJava.instance.getCanvas().getViewHeight() - h;
		int w = width();
		g.setColor(0xf0f0f0);
		g.fillRect(0, y, w, h);
		g.setColor(0x0a2a55);
		g.drawRect(0, y, w - 1, h - 1);
		g.setFont(Resources.shortcutFont);
		g.drawString(title == null ? "" : title, 3, y + 2, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);
		for (int i = 0; i < items.length && (i + 2) * row < h; i++) {
			int top = y + 4 + (i + 1) * row;
			if (i == selectedIndex) {
				g.setColor(0x171795);
				g.fillRect(2, top, w - 4, row);
				g.setColor(0xffffff);
			} else {
				g.setColor(0);
			}
			g.drawString(items[i] == null ? "" : items[i], 5, top + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
