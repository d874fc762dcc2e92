package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

// Modal menu item
final class MenuItem {

	private String label; // Text to display.
	private int action; // Action to perform, position in menu, etc.
	private Image icon; // Picture next to menu item
	private char shortcut = ' '; // Shortcut letter or digit
	public BookmarkEntry info = null; // Unique data, depending on action.

	private boolean showArrow = false; // Whether to draw the marker image on the right
	public Menu subMenu = null; // Menu to show if the item is selected
	MenuAdStore handler = null;

	static {
		CalraRel.classLoaded("ba");
	}

	// Constructor
	public MenuItem(int action, String label, char shortcut, BookmarkEntry info, Menu subMenu, Image icon, boolean showArrow, int infoType) {
		this.label = label;
		this.action = action;
		this.subMenu = subMenu;

		if (1 == infoType) {
			// A named icon replaces the icon that was passed in; if the image fails to load, the
			// default icon is used, except for action 24.
			if (null != info.iconName) icon = ImageLoader.load(info.iconName);

			if (null == icon && action != 24) icon = THJava.instance.getCanvas().defaultIcon;

			this.info = info;
			this.showArrow = showArrow;

		}

		this.icon = icon;
		this.shortcut = shortcut;
	}

	// Renders the item on screen, given location and size.
	public final void draw(int x, int y, int width, boolean isSelected, Graphics g, int menuWidth) {
		int textColor = 0;

		// If it's selected, draw a dark blue background around the item.
		if (isSelected) {
			g.setColor(0x171795);
			g.fillRect(x, y, width, Menu.itemHeight - 4);
			textColor = 0xFFFFFF;
		}

		int imageWidth = Painter.iconWidth;
		if (icon != null) {
			imageWidth = icon.getWidth();
			g.drawImage(icon, x + 1, y + Resources.iconOffsetY, 20);
		}

		// Draw the shortcut charater next to the icon, with a background.
		if (shortcut != ' ') {
			// The shortcut badge is at least as wide as the character plus 2 pixels, which also
			// widens the text indent.
			imageWidth = Math.max(imageWidth, Resources.shortcutFont.charWidth(shortcut) + 2);
			g.setColor(0x171795);
			g.fillRoundRect(x + 1, y, imageWidth, Menu.itemHeight - 4, 5, 5);
			g.setFont(Resources.shortcutFont);
			g.setColor(0);
			// The character is drawn twice, black one pixel right and down, then white, to give a
			// drop shadow.
			g.drawChar(shortcut, x + 1 + (imageWidth >> 1) + 1, y + 1, 17);
			g.setColor(0xFFFFFF);
			g.drawChar(shortcut, x + 1 + (imageWidth >> 1), y, 17);
			g.setFont(Resources.font);
		}

		g.setColor(textColor);

		if (Resources.activeMenu != null && Resources.activeMenu.customFont != null) {
			String text = Clock.truncateCustom(label, width - 2 - imageWidth, Resources.activeMenu.customFont, -1);
			Resources.activeMenu.customFont.drawString(g, text, x + 3 + imageWidth, y + Resources.activeMenu.customFont.getAscent());

		} else {
			// When there is a submenu, 5 pixels are kept free for the arrow.
			g.drawString(Clock.truncateText(label, menuWidth - 3 - imageWidth - ((subMenu != null) ? 5 : 0), g.getFont(), -1), x + 3 + imageWidth, y, 0);
		}

		// Draw the marker image on the right if requested.
		if (showArrow) g.drawImage(THJava.instance.getCanvas().markerIcon, x + width - 6 - THJava.instance.getCanvas().markerIcon.getWidth(), y + Resources.iconOffsetY, 20);

		// If it's a submenu, draw an arrow
		if (subMenu != null) {
			int arrowXCoord = x + width - 10, arrowYCoord = y + (Menu.itemHeight - 9) / 2;
			g.drawLine(arrowXCoord, arrowYCoord, arrowXCoord, arrowYCoord + 4);
			g.drawLine(arrowXCoord + 1, arrowYCoord + 1, arrowXCoord + 1, arrowYCoord + 3);
			g.drawLine(arrowXCoord + 2, arrowYCoord + 2, arrowXCoord + 2, arrowYCoord + 2);
		}
	}

	// Handles key input.
	public final void handleKey(int keyCode) {
		if (subMenu == null) { // No submenu; perform the action.
			if (keyCode == Canvas.FIRE) {
				// Storing the label as the current folder happens before the menu is closed, because
				// setMenu(null) may clear activeMenu.
				if (action == 131 && Resources.activeMenu != null) // Homepage
					SettingsStore.currentFolder = label;

				Resources.showMenu(null); // Close the menu.
				if (action == 35 && info != null) { // Go to URL

					if (THJava.hasFileConnection && (Input.flags[THJava.activeSlot] & 0x2000) != 0) THJava.instance.applyFontZone();

					THJava.send(THJava.activeSlot, new StringBuffer().append(Canvas2.getSessionPrefix()).append(Session.formatLocation(info.url)).toString());

				} else if (action == 147 && info != null) {
					SettingsStore.selectedFolder = SettingsStore.sidebarRecords.indexOf(info);
					if (Canvas2.currentPage != null && Canvas2.currentPage.focused != null) {
						Canvas2.currentPage.focused.parent.beginUpdate();
						// The element just before the focused one in its container is the one
						// redrawn, so the focused element must not be the first child.
						int index = Canvas2.currentPage.focused.parent.children
								.indexOf(Canvas2.currentPage.focused) - 1;
						((Widget)Canvas2.currentPage.focused.parent.children.elementAt(index)).invalidate();
						Canvas2.currentPage.focused.parent.endUpdate();
						THJava.updateCommands();
						THJava.instance.getCanvas().repaint();
					}
				} else if (action == 148) {
					if (handler != null) {
						handler.show(-1, info);
						THJava.updateCommands();
					}
				}
				// The generic action handler runs after the special cases above, for every action,
				// including 35, 147 and 148.
				THJava.instance.handleCommand(THJava.activeSlot, action); // Perform the action.
			}

		} else { // Open the submenu
			switch (keyCode) {
				case Canvas.RIGHT :
				case Canvas.FIRE :
					Resources.activeMenu.prevMenu = subMenu;
					Resources.activeMenu = subMenu;
					// When the submenu opens, a scroll still in progress is restarted at its
					// current offset.
					if (Resources.activeMenu.scroller.position != Resources.activeMenu.scroller.target)
						Resources.activeMenu.scrollTo(Resources.activeMenu.scroller, Resources.activeMenu.scroller.offset);
					break;
				default :
					break;
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ba");
	}

	public static void staticSuperCleaningRoutine() {}
}
