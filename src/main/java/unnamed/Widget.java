/*
 * Rectangle widget with inclusive bounds inside an Owner parent, plus empty hooks that subclasses
 * can override. right and bottom hold the last covered coordinate. toMapTag and toEntryTag write
 * the widget's centre, relative to the parent, as text tags. handleCommand looks the command up on
 * Canvas2.currentPage, compares it with the pair stored under the command's id, and either returns
 * the command text with a map tag or shows a choice alert and returns an empty string.
 */
package unnamed;

import calrarel.CalraRel;

class Widget {
    Owner parent;
    byte flags = 0;
    /**
     * Left and right are cut to 16 bits.
     */
    short left;
    int top;
    short right;
    int bottom;

    static {
        CalraRel.classLoaded("dj");
    }

    /**
     * A right and bottom of -1, with left and top of 0, give width() and height() of 0 and a
     * contains() that matches no point.
     */
    final void reset() {
        this.left = (short) 0;
        this.top = 0;
        this.right = (short) -1;
        this.bottom = -1;
    }

    /**
     * For example, setBounds(10, 20, 100, 50) gives left 10, right 109, top 20 and bottom 69, so
     * width() is 100 and height() is 50.
     */
    final void setBounds(int l, int t, int w, int h) {
        this.left = (short) l;
        this.top = t;
        this.right = (short) ((this.left + w) - 1);
        this.bottom = (this.top + h) - 1;
    }

    /**
     * Takes a width, not a coordinate: with left 10, setRight(30) gives right 39.
     */
    final void setRight(int r) {
        this.right = (short) ((this.left + r) - 1);
    }

    final void setBottom(int b) {
        this.bottom = (this.top + b) - 1;
    }

    final int width() {
        return (this.right - this.left) + 1;
    }

    final int height() {
        return (this.bottom - this.top) + 1;
    }

    void invalidate() {
    }

    void setVisible(boolean v) {
    }

    boolean onPointer(int device, int action) {
        return false;
    }

    /**
     * Position relative to the parent's origin, less the header height, with parentTop reduced by the
     * header when headerMode is on. Requires a non-null parent.
     */
    final String toMapTag() {
        int parentTop = this.parent.top;
        if (this.parent.headerMode != 0) {
            parentTop -= Layout.headerHeight;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(Canvas2.getSessionPrefix()).append("<mc,");
        // The shift applies to the sum, since + binds tighter than >>. For left 10, right 109 and
        // parent left 0, the x value is 59.
        sb.append((this.left + this.right >> 1) - this.parent.left).append(",");
        // For top 20, bottom 69, a header height of 16 and parent top 0, the y value is 44 - 16 -
        // 0 = 28.
        sb.append(((((this.top + this.bottom) >> 1) - Layout.headerHeight) - parentTop)).append(",");
        sb.append(this.parent.left).append(",");
        sb.append(parentTop).append(",");
        sb.append(this.parent.tagId).append(">\r\n");
        return sb.toString();
    }

    /**
     * Same coordinates as toMapTag, tagged EN and without the session prefix.
     */
    final String toEntryTag() {
        int parentTop = this.parent.top;
        if (this.parent.headerMode != 0) {
            parentTop -= Layout.headerHeight;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<EN,").append((this.left + this.right >> 1) - this.parent.left).append(",");
        sb.append(((((this.top + this.bottom) >> 1) - Layout.headerHeight) - parentTop)).append(",");
        sb.append(this.parent.left).append(",");
        sb.append(parentTop).append(",");
        sb.append(this.parent.tagId).append(">\r\n");
        return sb.toString();
    }

    String describe() {
        // Owner subclasses are expected to override this method. One that does not recurses
        // with no end.
        return this instanceof Owner ? ((Owner) this).describe() : null;
    }

    final boolean contains(int x, int y) {
        return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
    }

    // Builds the command text; a command whose pair is new or changed asks for confirmation first
    public final String handleCommand(int commandId, Widget focusedChild) {
        // Stays empty when a confirmation alert is shown. THJava then holds focusTarget,
        // pendingAlert and commandPrefix, and the alert carries command ids 160 and 161.
        String result = "";
        Pair pair = new Pair("", "", (byte) 0);
        StringBuffer commandResult = new StringBuffer();
        Session.commandSent = true;

        // Entries are keyed by the id's decimal text, so command 42 checks the key "42". Id 0
        // skips the lookup and returns just the map tag.
        if (commandId != 0 && !PersistentSettings.hasEntry("" + commandId)) {
            THJava.commandIsNew = true;
            // The alert needs a successful lookup with both pair strings non-empty.
            if (Canvas2.currentPage.lookupCommand(commandId, pair, commandResult)
                && !pair.second.equals("") && pair.second.length() > 0
                && !pair.first.equals("") && pair.second.length() > 0) {
                THJava.focusTarget = focusedChild;
                THJava.pendingAlert = pair;
                THJava.commandPrefix = commandResult.toString();
                Alert.showChoice(Strings.get(58), Strings.get(256),
                         Strings.get(51), 160,
                         Strings.get(20), 161,
                         THJava.activeSlot);
            } else {
                if (!pair.second.equals("")) {
                    // When this branch runs with a non-empty second string, bit 2048 of the active
                    // slot's input flags is set.
                    Input.flags[THJava.activeSlot] |= 2048;
                }
                result = commandResult.toString() + this.toMapTag();
            }
        } else {
            THJava.commandIsNew = false;
            if (commandId != 0 && Canvas2.currentPage.lookupCommand(commandId, pair, commandResult)) {
                // Not null, because this branch needs hasEntry to have been true for a non-zero
                // id.
                Pair cachedPair = PersistentSettings.getEntry("" + commandId);
                // An unchanged pair skips the alert. A changed pair with both strings set shows an
                // alert with different texts from the one for a new command.
                if (!cachedPair.first.equals(pair.first) || !cachedPair.second.equals(pair.second)) {
                    if (!pair.second.equals("") && pair.second.length() != 0
                        && !pair.first.equals("") && pair.second.length() != 0) {
                        THJava.focusTarget = focusedChild;
                        THJava.pendingAlert = pair;
                        THJava.commandPrefix = commandResult.toString();
                        Alert.showChoice(Strings.get(58), Strings.get(259),
                                 Strings.get(260), 160,
                                 Strings.get(20), 161,
                                 THJava.activeSlot);
                        return result;
                    }
                    pair.second.equals("");
                    result = commandResult.toString() + this.toMapTag();
                    return result;
                }
                pair.second.equals("");
                result = commandResult.toString() + this.toMapTag();
            } else {
                pair.second.equals("");
                result = commandResult.toString() + this.toMapTag();
            }
        }
        return result;
    }

    /**
     * Repeats the static initializer's call; there is no static state to reset.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dj");
    }

    public static void staticSuperCleaningRoutine() {}
}
