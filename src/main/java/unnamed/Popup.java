package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list over the page. Its tag tells what the list is for (19 options, 21 saved pages, 24 the
 * page's links, 31 bookmarks, 32 downloads, 148 menu-ad choices; 34 installed, 35 offered and 36
 * failed widgets), or it offers the items of a list field of the page. Its left soft key chooses
 * the selected row, its right soft key closes it.
 */
final class Popup extends ActionWidget {
	/** The commands of the options: settings, full screen, fast scrolling, setup, video, private data, upgrade, retry. */
	private static final int[] OPTIONS = { 31, 14, 153, 133, 149, 191, 18, 140 };
	private String[] items;
	private final String title;
	private final int slot;
	/** Text that goes with the list, such as the page text a prompt is about. */
	String data;
	/** The menu-ad store whose entries the list offers. */
	MenuAdStore adStore;
	private boolean full;
	private InstalledWidget[] widgets;
	private int widgetCount;
	private ListBox field;

	Popup(String[] items, String title, int selected, int tag, int slot) {
		this.items = items == null ? new String[0] : items;
		this.title = title;
		this.selectedIndex = selected;
		this.slot = slot;
		setTag(tag);
	}

	/**
	 * A list of widgets (tag 34, 35 or 36) over the whole page view.
	 */
	Popup(InstalledWidget[] widgets, int count, int tag, int slot) {
		this(new String[0], tag == 34 ? Strings.get(279) : "", 0, tag, slot);
		setWidgets(widgets, count);
		full = true;
	}

	/**
	 * The items of a list field, to choose one.
	 */
	Popup(ListBox field, int slot) {
		this(new String[field.items.size()], "", field.selectedIndex, 0, slot);
		field.items.copyInto(items);
		this.field = field;
	}

	final void setWidgets(InstalledWidget[] widgets, int count) {
		this.widgets = widgets;
		this.widgetCount = count;
		selectedIndex = Math.max(0, Math.min(selectedIndex, count - 1));
		THJava.instance.getCanvas().repaint();
	}

	/**
	 * The widget list's own command: 177 installs the selected widget, or runs it once it is
	 * installed, closing the list.
	 */
	final void runCommand(int command) {
		if (command == 177 && selectedIndex < widgetCount) {
			if (widgets[selectedIndex].selected) {
				close();
			}
			InstalledWidget.logWidget(widgets[selectedIndex], widgets[selectedIndex].selected ? 2 : 3);
		}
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
		int tag = getTag();
		if (command == 9001 && widgets != null) {
			if (selectedIndex < widgetCount) {
				widgets[selectedIndex].handleInput(this);
			}
		} else if (command == 9001 && tag == 32) {
			THJava.instance.handleCommand(slot, 145);
		} else if (command == 169 && tag == 32) {
			Downloader.downloads.removeElementAt(selectedIndex);
		} else if (command == 127 && tag == 32) {
			items = Downloader.listNames();
			selectedIndex = Math.max(0, Math.min(selectedIndex, items.length - 1));
		} else if (command == 9001 && selectedIndex < items.length) {
			close();
			if (adStore != null) {
				adStore.show(selectedIndex, null);
			} else if (field != null) {
				field.selectedIndex = (short) selectedIndex;
				if (field.listener != null) {
					field.listener.itemChanged(field, 0);
				} else {
					THJava.send(slot, field.describe());
				}
			} else if (tag == 19) {
				THJava.instance.handleCommand(slot, OPTIONS[selectedIndex]);
			} else if (tag == 24) {
				THJava.send(slot, Session.formatLocation(Canvas2.data.pageValues[slot][selectedIndex]));
			} else if (tag == 31) {
				THJava.send(slot, Session.formatLocation(((BookmarkEntry) Canvas2.data.favorites.elementAt(selectedIndex)).url));
			}
		} else if (command == 9002) {
			close();
			if (tag == 31) {
				// Back to the text box, with the text typed there.
				THJava.instance.handleCommand(slot, 91);
			}
		}
	}

	boolean handleKey(int keyCode, boolean pressed) {
		int action = mapKeyCode(keyCode);
		int count = widgets != null ? widgetCount : items.length;
		if (action == Canvas.UP && selectedIndex > 0) {
			selectedIndex--;
		} else if (action == Canvas.DOWN && selectedIndex < count - 1) {
			selectedIndex++;
		} else if (action == Canvas.FIRE) {
			THJava.instance.handleCommand(slot, 9001);
		}
		return true;
	}

	void paint(Graphics g) {
		Font font = Resources.font;
		int row = font.getHeight() + 2;
		int viewHeight = THJava.instance.getCanvas().getViewHeight();
		int h = full ? viewHeight - THJava.instance.getCanvas().offsetY : Math.min((items.length + 1) * row + 6, viewHeight);
		int y = viewHeight - h;
		int w = width();
		g.setColor(0xf0f0f0);
		g.fillRect(0, y, w, h);
		g.setColor(0x0a2a55);
		g.drawRect(0, y, w - 1, h - 1);
		g.setFont(Resources.shortcutFont);
		g.drawString(title == null ? "" : title, 3, y + 2, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);
		int top = y + 4 + row;
		if (widgets != null) {
			g.setClip(0, top, w, y + h - top);
			for (int i = Math.max(0, selectedIndex - 1); i < widgetCount && top < y + h; i++) {
				widgets[i].layout(w, (byte) 1, getTag());
				widgets[i].paint(g, top, i == selectedIndex, getTag());
				top += widgets[i].height;
			}
			g.setClip(0, 0, w, THJava.instance.getCanvas().height);
			return;
		}
		int first = Math.max(0, selectedIndex - (h - row - 6) / row + 1);
		for (int i = first; i < items.length && top + row <= y + h; i++, top += row) {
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
