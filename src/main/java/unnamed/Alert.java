package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A message over the page with up to two soft keys. The left key (9001) and the right key (9002)
 * close it and send their commands.
 */
final class Alert extends ActionWidget {
	/** The alert shown; an alert shown over another one links to it through next. */
	static Alert current;
	/** False keeps the alert open: none of its keys closes it. */
	boolean closable = true;
	private final String title;
	final String text;
	private final int leftCommand;
	private final int rightCommand;
	private final int slot;
	Label label;

	static {
		CalraRel.classLoaded("Alert");
		current = null;
	}

	private Alert(String title, String text, String left, int leftCommand, String right, int rightCommand, int slot) {
		this.title = title;
		this.text = text;
		this.leftLabel = left;
		this.rightLabel = right;
		this.leftCommand = leftCommand;
		this.rightCommand = rightCommand;
		this.slot = slot;
	}

	/**
	 * Type 3 asks: OK sends the left command, Cancel the right one. Other types only tell, and OK
	 * sends the left command.
	 */
	static Alert show(String title, String text, int type, int leftCommand, int rightCommand, int slot) {
		return open(new Alert(title, text, Strings.get(48), leftCommand, type == 3 ? Strings.get(20) : "", rightCommand, slot));
	}

	static Alert showChoice(String title, String text, String left, int leftCommand, String right, int rightCommand, int slot) {
		return open(new Alert(title, text, left, leftCommand, right, rightCommand, slot));
	}

	static Alert showForLabel(String title, String text, int type, int leftCommand, int rightCommand, Label label, int slot) {
		Alert alert = show(title, text, type, leftCommand, rightCommand, slot);
		alert.label = label;
		return alert;
	}

	private static Alert open(Alert alert) {
		alert.next = current;
		current = alert;
		Painter.overlay = alert;
		Resources.softkeys.setCommand(alert.leftLabel, 9001, 0);
		Resources.softkeys.setCommand(alert.rightLabel, 9002, 1);
		return alert;
	}

	/**
	 * Closes the shown alert and shows the one under it, if any.
	 */
	static void dismiss() {
		if (current == null) {
			return;
		}
		current = current.next instanceof Alert ? (Alert) current.next : null;
		Painter.overlay = current;
		if (current != null) {
			Resources.softkeys.setCommand(current.leftLabel, 9001, 0);
			Resources.softkeys.setCommand(current.rightLabel, 9002, 1);
		} else {
			THJava.updateCommands();
			Resources.softkeys.setCommand(Strings.get(19), 1, 0);
		}
		THJava.instance.getCanvas().repaint();
	}

	void onCommand(int command) {
		if (this != current || !closable || command != 9001 && command != 9002) {
			return;
		}
		dismiss();
		int next = command == 9001 ? leftCommand : rightCommand;
		if (next != 0) {
			THJava.instance.handleCommand(slot, next);
		}
	}

	void paint(Graphics g) {
		Font font = Resources.font;
		int w = width() - 16;
		Vector lines = new Vector();
		String rest = text == null ? "" : text;
		while (rest.length() > 0) {
			int end = rest.length();
			while (end > 1 && font.substringWidth(rest, 0, end) > w - 8) {
				int space = rest.lastIndexOf(' ', end - 1);
				end = space > 0 ? space : end - 1;
			}
			lines.addElement(rest.substring(0, end).trim());
			rest = rest.substring(end).trim();
		}
		int h = (lines.size() + 1) * font.getHeight() + 12;
		int x = 8;
		int y = Math.max(4, (THJava.instance.getCanvas().getViewHeight() - h) >> 1);
		g.setColor(0xf0f0f0);
		g.fillRect(x, y, w, h);
		g.setColor(0x0a2a55);
		g.drawRect(x, y, w - 1, h - 1);
		g.setFont(Resources.shortcutFont);
		g.drawString(title == null ? "" : title, x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);
		g.setColor(0);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), x + 4, y + 8 + (i + 1) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Alert");
		current = null;
	}

	public static void staticSuperCleaningRoutine() {
		current = null;
	}
}
