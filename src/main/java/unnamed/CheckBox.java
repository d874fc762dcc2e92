/*
 * A form control drawn either as a square check box or as a 9x9 radio-button image, with an
 * optional text Label to its right. The constructor sizes the widget so that it covers both the
 * box and the label. invalidate paints on Canvas2.graphics relative to the parent's origin.
 * onPointer toggles a check box, or selects a radio button and clears the others whose groupName
 * matches in Canvas2.currentPage.checkBoxes. It then reports the change to the listener, or sends
 * toMapTag to the active slot.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

// Check box or radio button widget
final class CheckBox extends Widget {

    static {
        CalraRel.classLoaded("da");
    }

    // Instance fields
    boolean isCheckBox;
    /**
     * Radio buttons only become true through onPointer and are set false when another button of
     * their group is chosen.
     */
    private boolean checked;
    /**
     * Decoded from UTF-8 bytes; radio buttons with equal names form one group.
     */
    private String groupName;
    /**
     * Side length of the drawn check box, taken from the constructor's height.
     */
    private int boxSize;
    /**
     * Null when no text was given; otherwise it is painted after the box in invalidate.
     */
    private Label label;
    ItemListener listener;

    // Static fields
    private static Image offImage = Image.createRGBImage(new int[] {
            16777215, 16777215, -10066330, -16777216, -16777216, -16777216,
            -10066330, 16777215, 16777215, 16777215, -16777216, -10066330,
            -1, -1, -1, -5723923, -12303190, 16777215, -10066330,
            -10066330, -1, -1, -1, -1, -1, -5723923, -5723923,
            -16777216, -1, -1, -1, -1, -1, -1, -1, -12303190,
            -16777216, -1, -1, -1, -1, -1, -1, -1, -12303190,
            -16777216, -1, -1, -1, -1, -1, -1, -1, -12303190,
            -10066330, -10066330, -1, -1, -1, -1, -1, -5723923, -5723923,
            16777215,

            -16777216, -10066330, -1, -1, -1, -5723923, -12303190,
            16777215, 16777215, 16777215, -5723923, -12303190, -12303190,
            -12303190, -5723923, 16777215, 16777215
    }, 9, 9, true);

    /**
     * Both images are 9x9 ARGB with alpha processing on (the true argument); invalidate draws this
     * one when a radio button is checked and offImage otherwise.
     */
    private static Image onImage = Image.createRGBImage(new int[] {
            16777215, 16777215, -10066330, -16777216, -16777216, -16777216,
            -10066330, 16777215, 16777215, 16777215, -16777216, -10066330,
            -1, -1, -1, -5723923, -12303190, 16777215, -10066330,
            -10066330, -1, -1, -1, -1, -1, -5723923, -5723923,
            -16777216, -1, -1, -10066330, -16777216, -10066330, -1,
            -1, -12303190, -16777216, -1, -1, -16777216, -16777216,
            -16777216, -1, -1, -12303190, -16777216, -1, -1, -10066330,
            -16777216, -10066330, -1, -1, -12303190, -10066330,
            -10066330, -1, -1, -1, -1, -1, -5723923, -5723923, 16777215,

            -16777216, -10066330, -1, -1, -1, -5723923, -12303190,
            16777215, 16777215, 16777215, -5723923, -12303190, -12303190,
            -12303190, -5723923, 16777215, 16777215
    }, 9, 9, true);

    CheckBox(int x, int y, int w, int h, byte nameBytes[], boolean initiallyChecked,
                    Owner owner, boolean checkBoxStyle, String text, int itemFlags) {
        isCheckBox = checkBoxStyle;
        boxSize = h;
        groupName = TextFont.fromUtf8Bytes(nameBytes);
        checked = initiallyChecked;
        parent = owner;
        flags = (byte) itemFlags;
        if (text != null && text.length() != 0) {
            // The label starts 6 px right of the box and is centred vertically when the box is
            // taller than a font line: with h 20 and a font height of 14 the offset is (20-14)>>1
            // = 3, and a taller font gives 0.
            label = new Label(x + w + 6, y + (Math.max(0, h - Resources.font.getHeight()) >> 1), 0, 0, null,
                    owner, "", text, null, false, false);
            label.layout();
            label.measure();
            // Only a zero itemFlags trims the label.
            if (itemFlags == 0)
                label.trim();
            // The widget spans from x to the label's right edge, and its height is the larger of
            // the box and the label.
            setBounds(x, y, label.right - x, Math.max(h, label.preferredHeight()));
        } else {
            setBounds(x, y, w, h);
        }
    }


    final void invalidate() {
        Graphics graphics = Canvas2.graphics;
        // Drawing positions are the widget's bounds minus the parent's origin.
        int x = left - parent.getX();
        int y = top - parent.getY();
        if (isCheckBox) {
            int w = width();
            int size = boxSize;
            int color = graphics.getColor();
            // Subtraction binds tighter than the shift, so the box is centred: with a height of 20
            // and a size of 12, boxY is y + 4.
            int boxY = y + (height() - size >> 1);
            graphics.setColor(16777215);
            // The full widget width is filled white first, so the old mark is cleared before
            // redrawing.
            Painter.paintBox(x, boxY, w, size, graphics);
            graphics.setColor(0);
            // drawRect with size-1 covers exactly size pixels on each side.
            graphics.drawRect(x, boxY, size - 1, size - 1);
            if (checked) {
                // The checked mark is an X drawn between opposite corners.
                graphics.drawLine(x, boxY, (x + size) - 1, (boxY + size) - 1);
                graphics.drawLine(x, (boxY + size) - 1, (x + size) - 1, boxY);
            }
            graphics.setColor(color);
        } else {
            // The radio image is drawn one pixel higher when there is no listener.
            graphics.drawRegion(checked ? onImage : offImage, 0, 0, 9, 9, 0,
                    x, listener != null ? y : y - 1, 0);
        }
        // While profiling with changes pending, the canvas is told that this widget was repainted.
        if (THJava.instance.getCanvas().pendingCount != 0
                && Painter.profiling)
            THJava.instance.getCanvas().notifyChanged(this, 0, null);
        if (label != null)
            label.invalidate();
    }

    final boolean onPointer(int x, int y) {
        if (contains(x, y)) {
            int slot = 0;
            // While another slot is sending, the touch is swallowed (true) and nothing changes.
            if ((slot = Input.findSendingSlot()) >= 0 && slot != THJava.activeSlot) {
                return true;
            }
            if (isCheckBox) {
                checked = !checked;
                invalidate();
            } else {
                // Selecting a RadioButton. Deselect the other buttons in this
                // group.
                if (checked)
                    return true;
                // Same-name buttons are cleared. When parent.mode is 0, every box on the page is
                // repainted one by one; otherwise the parent repaints once after the loop.
                Vector boxes = Canvas2.currentPage.checkBoxes;
                int count = boxes.size();
                for (int i = 0; i < count; i++) {
                    CheckBox other = (CheckBox) boxes
                            .elementAt(i);
                    if (other != null) {
                        if (other.groupName.equals(groupName))
                            other.checked = false;
                        if (parent.mode == 0)
                            other.invalidate();
                    }
                }

                checked = true;
                if (parent.mode != 0)
                    parent.invalidate();
                else
                    invalidate();
            }
            // A listener takes the change in place of the message to the active slot.
            if (listener != null)
                listener.itemChanged(this, 0);
            else
                THJava.send(THJava.activeSlot, toMapTag());
            // True tells the caller that the touch was consumed.
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null name is reported as an empty string.
     */
    public final String getName() {
        if (groupName == null) {
            return "";
        } else {
            return groupName;
        }
    }

    /**
     * There is no static state to clear.
     */
    public static void staticSuperCleaningRoutine() {
    }

    /**
     * Rebuilds the two radio images, as the static initialisation does.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("da");
        offImage = Image.createRGBImage(new int[] {
                16777215, 16777215, -10066330, -16777216, -16777216, -16777216,
                -10066330, 16777215, 16777215, 16777215, -16777216, -10066330,
                -1, -1, -1, -5723923, -12303190, 16777215, -10066330,
                -10066330, -1, -1, -1, -1, -1, -5723923, -5723923,
                -16777216, -1, -1, -1, -1, -1, -1, -1, -12303190,
                -16777216, -1, -1, -1, -1, -1, -1, -1, -12303190,
                -16777216, -1, -1, -1, -1, -1, -1, -1, -12303190,
                -10066330, -10066330, -1, -1, -1, -1, -1, -5723923, -5723923,
                16777215,

                -16777216, -10066330, -1, -1, -1, -5723923, -12303190,
                16777215, 16777215, 16777215, -5723923, -12303190, -12303190,
                -12303190, -5723923, 16777215, 16777215
        }, 9, 9, true);
        onImage = Image.createRGBImage(new int[] {
                16777215, 16777215, -10066330, -16777216, -16777216, -16777216,
                -10066330, 16777215, 16777215, 16777215, -16777216, -10066330,
                -1, -1, -1, -5723923, -12303190, 16777215, -10066330,
                -10066330, -1, -1, -1, -1, -1, -5723923, -5723923,
                -16777216, -1, -1, -10066330, -16777216, -10066330, -1,
                -1, -12303190, -16777216, -1, -1, -16777216, -16777216,
                -16777216, -1, -1, -12303190, -16777216, -1, -1, -10066330,
                -16777216, -10066330, -1, -1, -12303190, -10066330,
                -10066330, -1, -1, -1, -1, -1, -5723923, -5723923, 16777215,

                -16777216, -10066330, -1, -1, -1, -5723923, -12303190,
                16777215, 16777215, 16777215, -5723923, -12303190, -12303190,
                -12303190, -5723923, 16777215, 16777215
        }, 9, 9, true);
    }
}
