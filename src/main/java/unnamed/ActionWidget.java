/*
 * Base overlay widget that covers the whole canvas view and offers empty hooks for painting, keys,
 * focus, hit tests, layout and updates. mapKeyCode turns a raw key code into a Canvas game action
 * according to the THJava input modes. saveState and onHide work as a pair around Painter.overlay
 * and the soft keys. saveState stacks the current overlay in next and records both soft key labels
 * and ids, and onHide puts those back and repaints.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

class ActionWidget extends Widget {
    /**
     * Overlay that was showing when saveState ran; onHide makes it the overlay again.
     */
    ActionWidget next = null;
    int leftId = 0;
    int rightId = 0;
    /**
     * Captured by saveState; null means onHide leaves that soft key as it is.
     */
    String leftLabel = null;
    String rightLabel = null;
    int scrollOffset = 0;
    public int selectedIndex = 0;
    public int focusIndex = 0;
    public boolean active = false;

    static {
        CalraRel.classLoaded("dh");
    }

    /**
     * Fills the view: a 240 by 320 view gives left 0, right 239, top 0, bottom 319.
     */
    ActionWidget() {
        setBounds(0, 0, THJava.instance.getCanvas().getViewWidth(), THJava.instance.getCanvas().getViewHeight());
    }

    void paint(Graphics g) {
    }

    /**
     * Later rules win. With touch input, key -8 maps to FIRE and other keys are translated;
     * without it, digits, star and pound get no game action. An unmapped code, or one whose lookup
     * throws IllegalArgumentException, comes back unchanged, so KEY_NUM5 returns 53.
     */
    static int mapKeyCode(int keyCode) {
        int gameAction = 0;
        try {
            if (THJava.touchInput) {
                if (keyCode == -8) {
                    gameAction = Canvas.FIRE;
                } else {
                    gameAction = Painter.toAction(THJava.instance.getCanvas().translateKey(keyCode));
                }
            } else if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND) {
                gameAction = THJava.instance.getCanvas().getGameAction(keyCode);
            }
        } catch (IllegalArgumentException e) {
        }
        if (gameAction == 0) {
            gameAction = keyCode;
        }
        // With enterKeyFires and no touch input, codes 10 and 13 become FIRE even if a game action
        // was already found.
        if (THJava.enterKeyFires && !THJava.touchInput) {
            if (keyCode == 10 || keyCode == 13) {
                gameAction = Canvas.FIRE;
            }
        }
        if (THJava.selectKeyFires && keyCode == -5) {
            gameAction = Canvas.FIRE;
        }
        return gameAction;
    }

    int getHitIndex() {
        return -1;
    }

    boolean handleKey(int keyCode, boolean pressed) {
        return false;
    }

    void setFocus(int index) {
    }

    boolean hitTest(int x, int y) {
        return false;
    }

    void resetSelection(int x, int y) {
        selectedIndex = 0;
    }

    void onShow() {
    }

    void onHide() {
        // Any exception ends the method quietly and skips the steps after it, such as the repaint.
        try {
            Painter.overlay = null;
            // A hidden alert hands Alert.current over to the next alert in the chain, or clears
            // it.
            if (this instanceof Alert) {
                if (Alert.current.next instanceof Alert) {
                    Alert.current = (Alert) Alert.current.next;
                } else {
                    Alert.current = null;
                }
            }
            // Restores the labels and ids read by saveState, the left one to slot 0 and the right
            // one to slot 1.
            if (leftLabel != null) {
                Resources.softkeys.setCommand(leftLabel, leftId, 0);
            }
            if (rightLabel != null) {
                Resources.softkeys.setCommand(rightLabel, rightId, 1);
            }
            // Restores the widget stacked by saveState(), or starts the hide timer when none was
            // stacked.
            if (next == null) {
                THJava.startHideTimer();
            } else {
                Painter.overlay = next;
            }
            if (THJava.touchInput || THJava.selectKeyFires) {
                THJava.instance.getCanvas().refreshCommands();
            }
            THJava.instance.getCanvas().repaint();
        } catch (Exception e) {
        }
    }

    /**
     * Call this before showing the widget, since it takes over the overlay slot.
     */
    final void saveState() {
        THJava.updateCommands();
        next = Painter.overlay;
        Painter.overlay = null;
        leftLabel = Resources.softkeys.leftText;
        rightLabel = Resources.softkeys.rightText;
        leftId = Resources.softkeys.getSoftkeyId(0);
        rightId = Resources.softkeys.getSoftkeyId(1);
    }

    /** The kind of overlay, told apart by the commands that handle it. */
    int taskType = 0;

    final void setTag(int tag) {
        this.taskType = tag;
    }

    int getTag() {
        return taskType;
    }

    /**
     * Takes each command before the app handles it; 9001 and 9002 are the overlay's soft keys.
     */
    void onCommand(int command) {
    }

    void onLayout() {
    }

    void onUpdate() {
    }

    /**
     * Repeats the static initializer's call; there is no static state to reset.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dh");
    }

    public static void staticSuperCleaningRoutine() {}
}
