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
    private boolean checked;
    private String groupName;
    private int boxSize;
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

    CheckBox(int i, int j, int k, int l, byte nameBytes[], boolean initiallyChecked,
                    Owner callback, boolean checkBoxStyle, String s, int i1) {
        isCheckBox = checkBoxStyle;
        boxSize = l;
        groupName = TextFont.fromUtf8Bytes(nameBytes);
        checked = initiallyChecked;
        parent = callback;
        flags = (byte) i1;
        if (s != null && s.length() != 0) {
            // The label sits 6 px right of the box and is centred vertically against the font
            // height.
            label = new Label(i + k + 6, j + (Math.max(0, l - Resources.font.getHeight()) >> 1), 0, 0, null,
                    callback, "", s, null, false, false);
            label.layout();
            label.measure();
            // Flag value 0 trims the label.
            if (i1 == 0)
                label.trim();
            // The bounds are widened to include the label so taps on the text also toggle.
            setBounds(i, j, label.right - i, Math.max(l, label.preferredHeight()));
        } else {
            setBounds(i, j, k, l);
        }
    }


    final void invalidate() {
        Graphics graphics = Canvas2.graphics;
        int i = left - parent.getX();
        int j = top - parent.getY();
        if (isCheckBox) {
            int k = width();
            int l = boxSize;
            int i1 = graphics.getColor();
            // The box is centred vertically inside bounds that may be taller because of the label.
            int j1 = j + (height() - l >> 1);
            graphics.setColor(16777215);
            Painter.paintBox(i, j1, k, l, graphics);
            graphics.setColor(0);
            graphics.drawRect(i, j1, l - 1, l - 1);
            if (checked) {
                graphics.drawLine(i, j1, (i + l) - 1, (j1 + l) - 1);
                graphics.drawLine(i, (j1 + l) - 1, (i + l) - 1, j1);
            }
            graphics.setColor(i1);
        } else {
            graphics.drawRegion(checked ? onImage : offImage, 0, 0, 9, 9, 0,
                    i, listener != null ? j : j - 1, 0);
        }
        if (THJava.instance.getCanvas().pendingCount != 0
                && Painter.profiling)
            THJava.instance.getCanvas().notifyChanged(this, 0, null);
        if (label != null)
            label.invalidate();
    }

    final boolean onPointer(int i, int j) {
        if (contains(i, j)) {
            int k = 0;
            // Taps are swallowed but ignored while another slot has pending work.
            if ((k = Input.findSendingSlot()) >= 0 && k != THJava.activeSlot) {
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
                // Every element of this vector is cast to CheckBox, so the vector must hold only
                // check boxes or nulls.
                Vector vector = Canvas2.currentPage.frames;
                int l = vector.size();
                for (int i1 = 0; i1 < l; i1++) {
                    CheckBox other = (CheckBox) vector
                            .elementAt(i1);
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
            // The listener takes precedence; otherwise the change goes out as a map tag to the
            // active slot.
            if (listener != null)
                listener.itemChanged(this, 0);
            else
                THJava.send(THJava.activeSlot, toMapTag());
            return true;
        } else {
            return false;
        }
    }

    public final String getName() {
        if (groupName == null) {
            return "";
        } else {
            return groupName;
        }
    }

    public static void staticSuperCleaningRoutine() {
    }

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
