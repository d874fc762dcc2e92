/*
 * A list or drop-down selector whose items come from a byte array of UTF-8 strings, each ending in
 * a 0xFE byte. invalidate paints either a scrolling list with the selected row highlighted or a
 * one-line box with an arrow button. It draws through Graphics when font is set, and through a
 * cached TextFont otherwise. onPointer opens a Popup for choosing when the widget is touched, and
 * describe reports the widget's tag, its mode and the selected index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class ListBox extends Widget {

    // Fields
    boolean dropDown;
    /**
     * Item strings in the order they appear in the byte array; selectedIndex indexes into it.
     */
    Vector items;
    /**
     * In drop-down mode a non-empty list reads items at this index, so the index must be in range.
     */
    short selectedIndex;
    ItemListener listener;
    TextFont itemFont;
    byte anchorRow;
    /**
     * When set, painting uses Graphics fills and strings instead of paintBox and the TextFont.
     */
    Font font;

    // Constructor
    public ListBox(int x, int y, int w, int h, byte itemData[], int selected,
                   Owner owner, boolean isDropDown) {
        items = new Vector();
        itemFont = Canvas2.currentCache;
        font = null;
        dropDown = isDropDown;
        if (itemData != null)
            splitItems(itemData);
        setBounds(x, y, w, h);
        selectedIndex = (short) selected;
        parent = owner;
        flags = 1;
        listener = null;
        font = null;
        anchorRow = -1;
    }

    // Split items separated by 0xFE bytes
    private void splitItems(byte[] data) {
        // Bytes after the last 0xFE are dropped: {'a', FE, FE, 'b', FE} gives "a", "", "b", while
        // {'a', FE, 'b'} gives only "a".
        int start = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == (byte) 0xfe) {
                String item = "";
                if (i > start) {
                    // A decoding failure leaves the item empty.
                    try { item = new String(data, start, i - start, "UTF-8"); } catch (Exception _ex) { }
                }
                // An empty entry stays as an empty item, so the indexes match the server's.
                items.addElement(item);
                start = i + 1;
            }
        }
    }

    final void invalidate() {
        Graphics g = Canvas2.graphics;
        // Row heights and text come from font 0 of Canvas2, not from itemFont.
        TextFont cache = Canvas2.getFont(0, false);
        int x = left - parent.getX();
        int y = top - parent.getY();
        int w = width();
        int h = height();
        // The caller's color is restored at the end.
        int savedColor = g.getColor();
        if (font != null)
            g.setFont(font);

        if (!dropDown) {
            // List mode
            g.setColor(16777215); // white background
            if (font != null)
                g.fillRect(x, y, w, h);
            else
                Painter.paintBox(x, y, w, h, g);
            g.setColor(8363449);
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(16185078);
            Canvas2.saveClip();
            g.clipRect(x, y, w, h);

            int numItems = items.size();
            // Rows that fit are counted from the height h, with one font line per
            // row.
            int visibleItems = h / cache.getHeight();
            int scrollOffset = 0;
            // Once the selection passes the first page, it is scrolled to sit about mid-box.
            // Example: 5 visible rows, selection 7 gives offset 7-5+2+1 = 5. The clamp keeps the
            // offset between 0 and numItems-visibleItems, where the last row shows the last item.
            if (selectedIndex >= visibleItems)
                scrollOffset = (selectedIndex - visibleItems) + (visibleItems / 2) + 1;
            scrollOffset = Math.max(Math.min(scrollOffset, numItems - visibleItems), 0);

            int row = 0;
            // Rows from the offset to the end are drawn, and the clip cuts off those below the
            // box.
            for (int idx = scrollOffset; idx < numItems; idx++) {
                String item = (String) items.elementAt(idx);
                int color = 0;
                int yPos = row * cache.getHeight();
                if (selectedIndex == idx) {
                    g.setColor(3238597);
                    if (font != null)
                        g.fillRect(x + 1, (y + 1) + yPos, w - 3, 9);
                    else
                        Painter.paintBox(x + 1, (y + 1) + yPos, w - 3, cache.getHeight() + 1, g);
                    color = 16777215;
                }
                g.setColor(color);
                if (font != null)
                    g.drawString(item, x + 3, (y + 1) + yPos, 20);
                else
                    cache.drawString(g, item, x + 3, (y + 1) + yPos + cache.getAscent());
                row++;
            }
            Canvas2.restoreClip();
        } else {
            // Drop-down mode
            String text = "";
            // An empty list shows a single space.
            if (items.size() > 0)
                text = (String) items.elementAt(selectedIndex);
            else
                text = " ";
            g.setColor(16777215);
            if (font != null)
                g.fillRect(x, y, w, h);
            else
                Painter.paintBox(x, y, w, h, g);
            g.setColor(8363449);
            g.drawRect(x, y, w - 1, h - 1);
            // The right square, h wide, holds the arrow button; text is clipped to w-h so it never
            // runs under it.
            g.drawLine((x + w) - h, y, (x + w) - h, (y + h) - 1);
            // The button fills the right square with a 1 px inset.
            Clock.drawButton(g, (x + 1 + w) - h, y + 1, h - 2, h - 2, -3947581, -11842738, 0, 0, 0);
            Clock.drawButtonFace(Canvas2.graphics, (x + w) - h + 1, y + 1, h - 2, h - 2);
            Canvas2.saveClip();
            g.clipRect(x, y, w - h, h);
            g.setColor(0);
            if (font != null)
                g.drawString(text, x + 2, y + 1, 20);
            else
                cache.drawString(g, text, x + 2, (y + 1) + cache.getAscent());
            Canvas2.restoreClip();
        }

        if (THJava.instance.getCanvas().pendingCount != 0
                && Painter.profiling)
            THJava.instance.getCanvas().notifyChanged(this, 0, null);
        g.setColor(savedColor);
    }

    final boolean onPointer(int x, int y) {
        int slot = 0;
        // While another slot is sending, the touch is swallowed without opening anything.
        if ((slot = Input.findSendingSlot()) >= 0 && slot != THJava.activeSlot) {
            return true;
        }
        // A pending session request also swallows the touch.
        if (Session.requestPending) {
            return true;
        }
        // While the painter is busy, or the touch is outside the box, false leaves the touch to
        // other widgets.
        if (!Painter.busy && contains(x, y)) {
            new Popup(this, THJava.activeSlot).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, a drop-down with index 3 gives its tag followed by "<dm,3>\r\n".
     */
    final String describe() {
        return (new StringBuffer()).append(toMapTag())
                .append(dropDown ? "<dm," : "<lm,").append(selectedIndex)
                .append(">\r\n").toString();
    }

    public static void staticSuperCleaningRoutine() {
    }

    public static void staticClinitSuperClone() {
        // Repeats the static initialisation's class-load call.
        CalraRel.classLoaded("cy");
    }

    static {
        CalraRel.classLoaded("cy");
    }
}
