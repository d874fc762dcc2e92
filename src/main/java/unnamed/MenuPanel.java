/*
 * Builds and runs a nested pop-up menu drawn over a Screen. Entries are CacheEntry nodes that
 * addItem links into circular, doubly linked sibling rings under a root node, and every node is
 * also kept in items so that clear can unlink them all. open attaches the menu to a screen and
 * focuses the first enabled top-level row. paint then draws one column for each level, from the
 * top level down to the focused entry, and writes each drawn row's rectangle back onto its node.
 * handlePointerPress hit-tests those stored rectangles, while handleKey moves the focus, enters or
 * leaves submenus, or closes the menu and hands the chosen action or id to the canvas;
 * updateColumn re-evaluates which rows are enabled whenever a column is entered.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * menuType steers labelling, enabling and dispatch. Type -125 shows no number prefix, selects rows
 * through keypadChars and reports entry ids to the current screen. Types 0 and 1 draw glyph boxes.
 * Types 0 and up send a leaf's action with sendKey, and the other negative types send it with
 * runCommandWith.
 */
final public class MenuPanel {
    /**
     * Every entry created by addItem, in creation order; clear uses it to break the links of all
     * nodes.
     */
    private Vector items = null;
    private Browser2 canvas = null;
    /**
     * Screen the menu is open on. open sets it, updateColumn and its helpers read it, and close
     * resets it to null, so those methods need an open menu.
     */
    private Screen menuHost = null;
    /**
     * Left and right spots the host showed before open; close hands both back to the host.
     */
    Region savedLeftSpot = null;
    Region savedRightSpot = null;
    /**
     * Key characters for type -125 menus: a key's index in this string is the row it selects, so
     * '0' picks the first row and '#' the twelfth.
     */
    private static String keypadChars;
    /**
     * Kept as a byte, so constructor values must fit in -128..127; the code compares it with
     * values such as -125, -120, 0 and 1.
     */
    private byte menuType = 0;
    /**
     * Read only by recordAction: for type -120, a zero variant selects channel 0 and any other
     * value selects channel 2.
     */
    private byte variant = 0;
    /**
     * 1 between open and close, 0 otherwise; handleKey and clear check it before calling close.
     */
    byte activeState = 0;
    /**
     * Parent of all top-level entries (addItem with a null parent). It is never drawn: paint and
     * handlePointerPress stop climbing when they reach it, and navigate closes the menu instead of
     * moving to it.
     */
    private CacheEntry rootNode = null;
    /**
     * Focused entry. Its sibling ring is the active column, and the chain of its parents decides
     * which columns paint draws.
     */
    private CacheEntry currentNode = null;
    /**
     * Set by updateColumn when no row in the current column is enabled. While it is true,
     * handleKey accepts only back and close, and moveToSelectable does nothing, so that method's
     * search loop never runs over a ring with no enabled row.
     */
    private boolean noneSelectable = false;
    /**
     * Starting position copied into menuX and menuY on each paint; -1 lets paintColumn choose the
     * position from the layout mode.
     */
    int baseX = -1;
    int baseY = -1;
    /**
     * Running pen position shared by the paintColumn calls of one paint: each column uses it as
     * its origin and leaves it where the next column should start.
     */
    private int menuX = -1;
    private int menuY = -1;
    /**
     * Makes the key hint in handleKey one-shot: it is cleared the first time a hint is shown and
     * never set again in this class.
     */
    private boolean helpPending = true;
    /**
     * Minimum column width. It starts at 60, and each paintColumn overwrites it with the width of
     * a fixed sample string in the current font before using it.
     */
    public static int measuredWidth;

    static {
        // Same assignments as staticClinitSuperClone, which can run them again after
        // staticSuperCleaningRoutine has cleared them.
        CalraRel.classLoaded("ap");
        keypadChars = "0123456789*#";
        measuredWidth = 60;
    }

    /**
     * Defaults to room for 40 entries and menu type 0.
     */
    public MenuPanel(Browser2 canvas) {
        this(40, 0, canvas);
    }

    /**
     * The initial capacity only sizes the vector, which still grows as items are added; the root's
     * label is never painted.
     */
    public MenuPanel(int capacity, int menuType, int variant, Browser2 canvas) {
        this.items = new Vector(capacity);
        this.rootNode = new CacheEntry();
        this.canvas = canvas;
        this.menuType = (byte)menuType;
        this.variant = (byte)variant;
        this.rootNode.label = "root";
    }

    /**
     * Uses variant 0, which matters only for type -120 statistics.
     */
    public MenuPanel(int capacity, int menuType, Browser2 canvas) {
        this(capacity, menuType, 0, canvas);
    }

    /**
     * Same as the four-argument form with id 0.
     */
    public final CacheEntry addItem(String label, byte action, CacheEntry parent) {
        return this.addItem(label, 0, action, parent);
    }

    /**
     * Appends a new entry at the end of parent's sibling ring, or of the top level when parent is
     * null, and returns it so callers can pass it as the parent of deeper entries.
     */
    public final CacheEntry addItem(String label, int id, byte action, CacheEntry parent) {
        CacheEntry entry = new CacheEntry();
        entry.label = label;
        entry.id = id;
        entry.action = action;
        // A null parent means a top-level row. The root is substituted so that every entry has a
        // non-null parent, which siblingsOf, paintColumn and hitTest rely on when they read
        // parent.firstChild.
        if (parent == null) {
            parent = this.rootNode;
        }

        entry.parent = parent;
        // Walks forward to the tail, the node whose next is the first child, and splices the entry
        // between tail and head. Example: with ring A→B→A, adding C sets B.next=C, C.prev=B,
        // C.next=A and A.prev=C.
        if (parent.firstChild != null) {
            CacheEntry scan = parent.firstChild;

            do {
                if (scan.next == scan.parent.firstChild) {
                    scan.next = entry;
                    parent.firstChild.prev = entry;
                    entry.prev = scan;
                    entry.next = parent.firstChild;
                    break;
                }

                scan = scan.next;
            } while(true);
        } else {
            // The first child forms a ring of one that points at itself both ways, so every ring
            // walk in this class ends back at firstChild.
            parent.firstChild = entry;
            entry.next = entry;
            entry.prev = entry;
        }

        this.items.addElement(entry);
        return entry;
    }

    /**
     * Clears all stored geometry first, so nodes in columns that are not drawn keep x = -1 and
     * hitTest skips them. It then paints one column per level, from the top-level column down to
     * the one holding currentNode.
     */
    public final void paint(GraphicsWrapper gw) {
        this.resetGeometry(this.rootNode);
        this.menuX = this.baseX;
        this.menuY = this.baseY;
        Stack stack = new Stack();
        // With no focus yet, the first top-level entry is used; this expects at least one item to
        // exist.
        if (this.currentNode == null) {
            this.currentNode = this.rootNode.firstChild;
        }

        // Pushes currentNode and each ancestor below the root. Example: focus X inside top-level T
        // gives stack [X, T], so T's column is popped and painted first, then X's.
        CacheEntry cursor = this.currentNode;

        do {
            stack.push(cursor);
        } while((cursor = cursor.parent) != null && cursor != this.rootNode);

        // Only the last column popped, the one that contains currentNode, is painted as active.
        while(stack.size() != 0) {
            this.paintColumn((CacheEntry)stack.pop(), gw, stack.size() == 0);
        }
    }

    /**
     * Paints the sibling ring that contains focused, sizes and places it from menuX/menuY, and
     * records each drawn row's rectangle on its node for hitTest. It leaves menuX/menuY at the
     * spot where the next, deeper column should start.
     */
    private final void paintColumn(CacheEntry focused, GraphicsWrapper gw, boolean active) {
        if (focused == null) {
            return;
        }

        CacheEntry child = focused.parent.firstChild;
        Vector visibleChildren = new Vector(8);
        int fontId;
        // Row height starts at font height + 2 and is raised by one more below, so rows end up
        // font height + 3 pixels tall.
        int lineHeight = AppConfig.fontHeight(fontId = AppConfig.fontIdOf(gw.getFont())) + 2;
        int focusedIndex = 99999;
        int w = 0;
        // Room reserved for the "n." prefix, measured on a sample prefix.
        int dotWidth = AppConfig.stringWidth(fontId, "9.");
        // Room for the glyph boxes drawn at the right of type 0 and 1 rows that have glyphs: the
        // width of two box characters plus 7 pixels.
        int arrowWidth = AppConfig.stringWidth(fontId, "\u56fd\u56fd") + 7;

        // Measures every sibling. The column is as wide as its widest row, counting the prefix,
        // the glyph boxes and 7 pixels for the submenu triangle.
        do {
            int cw = AppConfig.stringWidth(fontId, child.label);
            if (this.menuType != -125) {
                cw += dotWidth;
            }

            if ((this.menuType == 0 || this.menuType == 1) && OptionTable.glyphsFor(child.action) != null) {
                cw += arrowWidth;
            }

            if (child.firstChild != null) {
                cw += 7;
            }

            if (w < cw) {
                w = cw;
            }

            // focusedIndex is the index of the focused row within the column.
            if (child == focused) {
                focusedIndex = visibleChildren.size();
            }
            visibleChildren.addElement(child);
        } while((child = child.next) != focused.parent.firstChild);

        // Floor on the column width, taken from a fixed sample string and stored in the static
        // measuredWidth.
        measuredWidth = AppConfig.stringWidth(fontId, "\u7f2c\u7f2c\u7f2c ");
        if (w < measuredWidth) {
            w = measuredWidth;
        }

        // 10 pixels of horizontal padding, then the final row height.
        w += 10;
        lineHeight++;
        int rows = visibleChildren.size();
        int totalHeight = lineHeight * rows;
        // Compact, non-touch layout: columns grow leftward from the right edge, and the usable
        // height is 10 pixels shorter.
        boolean useScrollFlag = Browser2.compactLayout && !Browser2.isTouchDevice();
        int maxHeight = useScrollFlag ? Browser2.screenDims[0] - 10
                : Browser2.screenDims[0];
        // Example: font height 12 gives lineHeight 15, and 20 rows need 300 pixels. On a 240-pixel
        // screen needScroll is true, maxRows is 16, visibleRows is 15 and visibleHeight is 240;
        // the extra row is split between the two arrow strips.
        boolean needScroll = totalHeight > maxHeight;
        int maxRows = maxHeight / lineHeight;
        int visibleRows = rows;
        int visibleHeight = totalHeight;

        if (needScroll) {
            visibleRows = maxRows - 1;
            visibleHeight = (visibleRows + 1) * lineHeight;
            // Marks the ring's parent so that hitTest also treats the half-row bands above and
            // below the rows as scroll arrows.
            focused.parent.baseFlag = 1;
        }

        // Compact layout: the first column starts at anchorOffsets[1] against the right edge. Each
        // further column moves left by its own width minus 2, overlapping its parent by 2 pixels,
        // and keeps the y of the parent's highlighted row, pulled up if its bottom would pass 4
        // pixels above the screen bottom.
        if (useScrollFlag) {
            if (this.menuY == -1) {
                this.menuY = Browser2.anchorOffsets[1];
            } else if (this.menuY + visibleHeight > Browser2.screenDims[0] - 4) {
                this.menuY = Browser2.screenDims[0] - 4 - visibleHeight;
            }

            this.menuX = this.menuX == -1
                    ? Browser2.screenWidth - w - 1
                    : this.menuX - (w - 2);
        } else {
            // Standard layout: the first column sits on the screen bottom at x = 1. Each further
            // column starts at the parent's highlighted row and 2 pixels left of the parent's
            // right edge, a position set at the end of this method.
            if (this.menuY == -1) {
                this.menuY = Browser2.screenDims[0] - visibleHeight;
            } else if (this.menuY + visibleHeight > Browser2.screenDims[0] - 4) {
                this.menuY = Browser2.screenDims[0] - 4 - visibleHeight;
            }

            if (this.menuX == -1) {
                this.menuX = 1;
            }
        }

        // Keeps the column inside the screen horizontally and below its top edge; the branches
        // above already applied the bottom limit.
        if (this.menuX < 0) {
            this.menuX = 0;
        }

        if (this.menuX + w > Browser2.screenWidth) {
            this.menuX = Browser2.screenWidth - w;
        }

        if (this.menuY < 0) {
            this.menuY = 0;
        }

        // Snapshot of the canvas palette. The indexes used below pair an active colour with an
        // inactive one: 0/4 fill, 1/11 inner border, 2/12 outer border, 7/8 normal text and
        // arrows, 5/13 disabled text and 6/26 focused text.
        int[] paintColors = new int[]{
                this.canvas.colors[2],
                this.canvas.colors[3],
                this.canvas.colors[4],
                this.canvas.colors[5],
                this.canvas.colors[45],
                this.canvas.colors[46],
                this.canvas.colors[67],
                this.canvas.colors[68],
                this.canvas.colors[69],
                this.canvas.colors[70],
                this.canvas.colors[71],
                this.canvas.colors[72],
                this.canvas.colors[73],
                this.canvas.colors[130],
                this.canvas.colors[131],
                this.canvas.colors[132],
                this.canvas.colors[169],
                this.canvas.colors[170],
                this.canvas.colors[171],
                this.canvas.colors[172],
                this.canvas.colors[173],
                this.canvas.colors[174],
                this.canvas.colors[175],
                this.canvas.colors[176],
                this.canvas.colors[177],
                this.canvas.colors[178],
                this.canvas.colors[103],
                this.canvas.colors[179],
                this.canvas.colors[180],
                this.canvas.colors[181],
                this.canvas.colors[182],};

        // active chooses the colours of the current column over those of its ancestors.
        gw.graphics.setColor(active ? paintColors[0] : paintColors[4]);
        // The background goes first, then the inner and outer borders over it. visibleHeight
        // already includes the space for the arrows.
        gw.graphics.fillRect(this.menuX, this.menuY, w, visibleHeight);
        gw.graphics.setColor(active ? paintColors[1] : paintColors[11]);
        gw.graphics.drawRect(this.menuX + 1, this.menuY + 1, w - 2, visibleHeight - 2);
        gw.graphics.setColor(active ? paintColors[2] : paintColors[12]);
        gw.graphics.drawRect(this.menuX, this.menuY, w, visibleHeight);
        // y of the highlighted row, where the next column is placed
        int selectedY = this.menuY;
        // Stays 0 when the whole ring fits, so every row is drawn.
        int startIndex = 0;
        // Up arrow: a four-line triangle in the top half-row, pointing up. The rows then start
        // half a row lower.
        if (needScroll) {
            int arrowX = this.menuX + (w >> 1);
            int arrowY = this.menuY + (lineHeight >> 2);
            gw.setColor(active ? paintColors[7] : paintColors[8]);
            gw.graphics.drawLine(arrowX, arrowY, arrowX, arrowY);
            gw.graphics.drawLine(arrowX - 1, arrowY + 1, arrowX + 1, arrowY + 1);
            gw.graphics.drawLine(arrowX - 2, arrowY + 2, arrowX + 2, arrowY + 2);
            gw.graphics.drawLine(arrowX - 3, arrowY + 3, arrowX + 3, arrowY + 3);
            this.menuY += lineHeight >> 1;
            // Shows a window that ends on the focused row once that row passes the first
            // visibleRows. Example: focusedIndex 12 and 8 visible rows give rows 5 to 12.
            startIndex = focusedIndex - (visibleRows - 1) > 0 ? focusedIndex - (visibleRows - 1) : 0;
        }

        // character code of the row number, starting at '1'
        int numberChar = startIndex + 49;

        // Draws visibleRows rows starting at startIndex; rows outside the window keep x = -1 from
        // resetGeometry.
        for (int index = startIndex; index < visibleRows + startIndex; index++) {
            CacheEntry item;
            (item = (CacheEntry) visibleChildren.elementAt(index)).x = (short) this.menuX;
            // Every drawn row stores the same x and width, which lets hitTest check the x range on
            // any single row.
            item.y = (short) this.menuY;
            item.width = (short) w;
            item.height = (short) lineHeight;
            boolean current;
            // Only an enabled focused row gets the highlight frame and updates selectedY; a
            // disabled focused row is drawn without one.
            if ((current = index == focusedIndex) && item.enabled) {
                selectedY = this.menuY;
                gw.save();
                gw.drawIconFrame(new int[]{
                        paintColors[3],
                        paintColors[27],
                        paintColors[28],
                        paintColors[29],
                        paintColors[30]
                }, this.menuX + 2, this.menuY + 2, w - 3, lineHeight - 3, false);
                gw.restore();
            }

            if (!item.enabled) {
                gw.setColor(active ? paintColors[5] : paintColors[13]);
            } else if (current) {
                gw.setColor(active ? paintColors[6] : paintColors[26]);
            } else {
                gw.setColor(active ? paintColors[7] : paintColors[8]);
            }

            // Prefixes the row number. The character code comes from numberChar, so the first row
            // reads "1." and the value rises by one per row.
            String label = this.menuType != -125 ? AppConfig.formatLabel(new String(new byte[]{(byte) numberChar, 46}), item.label) : item.label;
            // Text is inset 4 pixels from the column's left and 2 from the row's top.
            gw.drawText(label, this.menuX + 4, this.menuY + 2, w - 3, lineHeight - 3, 1, 2, false);
            char[] glyphs;
            // Glyph boxes for types 0 and 1: one small box per character that OptionTable returns
            // for the action. The first box starts two box widths plus 6 pixels left of the
            // column's right edge, and each next box sits 3 pixels after the previous one.
            if ((this.menuType == 0 || this.menuType == 1) && (glyphs = OptionTable.glyphsFor(item.action)) != null) {
                int boxWidth = AppConfig.charWidth(fontId, '\u56fd');
                int boxHeight = lineHeight - 5;
                int left = this.menuX + w - (boxWidth << 1) - 6;
                int top = this.menuY + 3;
                int[] boxColors = new int[3];
                // Fill, top highlight line and character colours come in threes: 23-25 for
                // disabled rows, 20-22 for the focused row, 17-19 otherwise.
                if (!item.enabled) {
                    boxColors[0] = paintColors[23];
                    boxColors[1] = paintColors[24];
                    boxColors[2] = paintColors[25];
                } else if (current) {
                    boxColors[0] = paintColors[20];
                    boxColors[1] = paintColors[21];
                    boxColors[2] = paintColors[22];
                } else {
                    boxColors[0] = paintColors[17];
                    boxColors[1] = paintColors[18];
                    boxColors[2] = paintColors[19];
                }

                for (int i = 0; i < glyphs.length; i++) {
                    gw.setColor(boxColors[0]);
                    gw.graphics.fillRect(left + 1, top + 1, boxWidth - 2, boxHeight - 2);
                    gw.drawBox(left, top, boxWidth, boxHeight, 0, false);
                    gw.setColor(boxColors[1]);
                    gw.graphics.drawLine(left + 1, top + 1, left + boxWidth - 2, top + 1);
                    gw.setColor(boxColors[2]);
                    gw.drawText(new String(glyphs, i, 1), left, top, boxWidth, boxHeight, 2, 2, false);
                    left += boxWidth + 3;
                }
            }

            // Advanced once per drawn row, so the prefix follows the row's index in the ring
            // rather than its place in the scrolled window.
            numberChar++;
            // Rows with children get a small right-pointing triangle just inside the right edge.
            // The focused row's triangle uses the focused-text colour even in inactive columns.
            if (item.firstChild != null) {
                int tipX = this.menuX + w - 6 + 3;
                int tipY = this.menuY + (lineHeight >> 1);
                gw.save();
                if (current) {
                    gw.setColor(paintColors[6]);
                } else {
                    gw.setColor(active ? paintColors[7] : paintColors[8]);
                }

                gw.graphics.fillTriangle(tipX, tipY, tipX - 4, tipY - 4, tipX - 4, tipY + 4);
                gw.restore();
            }

            // After the loop, menuY sits just below the last drawn row, which is where the down
            // arrow goes.
            this.menuY += lineHeight;
        }

        // Down arrow: mirrors the up arrow and points downward.
        if (needScroll) {
            int arrowX = this.menuX + (w >> 1);
            int arrowY = this.menuY + (lineHeight >> 2);
            gw.setColor(active ? paintColors[7] : paintColors[8]);
            gw.graphics.drawLine(arrowX, arrowY, arrowX, arrowY);
            gw.graphics.drawLine(arrowX - 1, arrowY - 1, arrowX + 1, arrowY - 1);
            gw.graphics.drawLine(arrowX - 2, arrowY - 2, arrowX + 2, arrowY - 2);
            gw.graphics.drawLine(arrowX - 3, arrowY - 3, arrowX + 3, arrowY - 3);
        }

        // The next column always starts at the y of the highlighted row. Only the standard layout
        // moves x right; the compact layout lets the next column compute its x from this one's
        // left edge.
        if (useScrollFlag) {
            this.menuY = selectedY;
        } else {
            this.menuY = selectedY;
            this.menuX += w - 2;
        }

        visibleChildren.removeAllElements();
    }

    /**
     * Turns a tap into menu actions by testing columns from the innermost outward and reusing
     * handleKey, so taps and keys share one path. A tap that no column claims closes the menu.
     */
    public final void handlePointerPress(int x, int y) {
        if (this.currentNode == null) {
            return;
        }

        // Index 0 holds currentNode, followed by its ancestors below the root, so the innermost
        // column is tested first.
        Vector hierarchy = new Vector();
        CacheEntry cursor = this.currentNode;

        do {
            hierarchy.addElement(cursor);
        } while((cursor = cursor.parent) != null && cursor != this.rootNode);

        int result = -1;
        // Drops columns until one reports a non-negative result. hitTest returns -1 when the point
        // lies outside that column or on no drawn row.
        while (hierarchy.size() != 0 && (result = this.hitTest((CacheEntry) hierarchy.elementAt(0), x, y)) < 0) {
            hierarchy.removeElementAt(0);
        }

        hierarchy.removeAllElements();

        if (result == -1) {
            this.close();
            return;
        }
        // The arrow strips become the keys that handleKey treats as stepping through enabled rows:
        // 1 moves to the previous one and 6 to the next.
        if (result == 998) {
            this.handleKey(1);
            return;
        }
        if (result == 999) {
            this.handleKey(6);
            return;
        }
        // For 1000, hitTest has already moved currentNode to the tapped row, so key 8 activates
        // it. Results 1001 and 10001 leave the menu as it is.
        if (result == 1000) {
            this.handleKey(8);
        }
    }

    // 998/999: scroll arrows above/below, 1000: enabled item hit, 1001: disabled item hit
    private final int hitTest(CacheEntry entry, int x, int y) {
        if (entry == null) {
            return -1;
        }

        // Besides the codes listed above, -1 means a miss and 10001 means an arrow strip of a
        // column whose entry's own submenu is also drawn.
        int hitId = -1;
        CacheEntry first = entry.parent.firstChild;
        CacheEntry scan = first;
        // Rejects points beside the column. The check is skipped when the first ring node was not
        // drawn (its x is still -1), and the drawn rows are then tested one by one below.
        if (first.x >= 0 && (x < scan.x || x > scan.x + scan.width)) {
            return -1;
        }

        // paintColumn sets baseFlag to 1 on the parent when the ring needed scrolling.
        boolean scrolled = entry.parent.baseFlag == 1;
        boolean firstRow = true;
        // Arrow strips are half a font height tall, measured with the canvas's font id.
        int halfRow = AppConfig.fontHeight(this.canvas.fontId) >> 1;

        do {
            if (scan.x >= 0) {
                if (scrolled) {
                    // firstRow is true only for the first drawn row, so the up strip is the band
                    // just above the top of the window.
                    if (firstRow && y >= scan.y - halfRow && y < scan.y) {
                        // If this column's entry has its own child column drawn, the strip is
                        // reported as 10001, which handlePointerPress ignores, instead of as a
                        // scroll arrow.
                        if (entry.firstChild != null && entry.firstChild.x >= 0) {
                            return 10001;
                        }
                        return 998;
                    }

                    // A drawn row whose next node was not drawn ends the window, and the band just
                    // below it is the down strip.
                    if (scan.next.x < 0 && y >= scan.y + scan.height && y < scan.y + scan.height + halfRow) {
                        if (entry.firstChild != null && entry.firstChild.x >= 0) {
                            return 10001;
                        }
                        return 999;
                    }

                    firstRow = false;
                }

                // A hit on an enabled row focuses that row and clears noneSelectable so that
                // handleKey will act on it.
                if (AppConfig.contains(x, y, scan.x, scan.y, scan.width, scan.height)) {
                    if (scan.enabled) {
                        hitId = 1000;
                        this.currentNode = scan;
                        this.noneSelectable = false;
                        return hitId;
                    }
                    return 1001;
                }
            }
        } while ((scan = scan.next) != first);

        return hitId;
    }

    /**
     * Central input handler. Every branch that does not return early ends with refresh, and most
     * of them also flag a full repaint.
     */
    public final void handleKey(int key) {
        // With nothing focused, the only effect is closing an open menu.
        if (this.currentNode == null) {
            if (this.activeState == 1) {
                this.close();
            }
            return;
        }

        boolean redraw = true;
        // With no enabled row in the column, only keys 2 and 42, which go back one column, and -7,
        // which closes, have any effect.
        if (this.noneSelectable) {
            if (key == 2 || key == 42) {
                this.navigate(-1);
                this.noneSelectable = false;
            }

            if (-7 == key) {
                this.close();
                this.noneSelectable = false;
            }
        } else if (Assets.isMenuKey(key)) {
            // Menus other than -125 use 42 to go back and 35 to enter a submenu; every other menu
            // key selects a row by its character.
            if (this.menuType != -125 && (key == 35 || key == 42)) {
                this.navigate(key == 42 ? -1 : 1);
            } else {
                Vector siblings = siblingsOf(this.currentNode);
                int idx;
                // The key is looked up as a character code. Example: key 51 ('3') gives index 3 in
                // keypadChars for type -125, the fourth row, and index 2 in "123456789" otherwise,
                // the third row, labelled "3.". Keys not in the string or beyond the ring's size
                // return without a refresh.
                if ((idx = this.menuType == -125 ? keypadChars.indexOf(key) : "123456789".indexOf(key)) == -1 || idx >= siblings.size()) {
                    return;
                }

                CacheEntry selected;
                // Disabled rows cannot be chosen by number; the method returns without a refresh.
                if (!(selected = (CacheEntry) siblings.elementAt(idx)).enabled) {
                    return;
                }

                this.currentNode = selected;
                // Type -125 closes first and then reports the row's id to the current screen with
                // sendCommand.
                if (this.menuType == -125) {
                    this.close();
                    this.canvas.currentScreen().sendCommand(this.currentNode.id);
                } else {
                    // Other types record the action. A leaf closes the menu and dispatches the
                    // action; a row with children opens its submenu instead.
                    byte action = this.currentNode.action;
                    this.recordAction(action);
                    if (this.currentNode.firstChild == null) {
                        this.close();
                        // Action -128 closes the menu without dispatching anything; the activation
                        // path below follows the same rule.
                        if (action != -128) {
                            if (this.menuType >= 0) {
                                this.canvas.sendKey(action);
                            } else {
                                this.canvas.runCommandWith(this.menuType, action, null);
                            }
                        }
                    } else {
                        this.navigate(1);
                    }
                }

                siblings.removeAllElements();
            }
        } else {
            // Keys outside the menu-key set.
            switch (key) {
                case -7:
                    this.close();
                    break;
                // Activation keys. Type -125 uses queueCommand here, not sendCommand as in the
                // number path.
                case -6:
                case 8:
                case 53:
                    if (this.currentNode != null && this.currentNode.enabled) {
                        if (this.menuType == -125) {
                            this.close();
                            this.canvas.currentScreen().queueCommand(this.currentNode.id);
                            break;
                        }

                        byte action = this.currentNode.action;
                        this.recordAction(action);
                        if (this.currentNode.firstChild == null) {
                            this.close();
                            if (action != -128) {
                                if (this.menuType >= 0) {
                                    this.canvas.sendKey(action);
                                } else {
                                    this.canvas.runCommandWith(this.menuType, action, null);
                                }

                                // Type 0 only: the first activation of an action listed in
                                // helpKeys shows the matching hint, and after that no more hints
                                // are shown.
                                if (this.menuType == 0) {
                                    if (this.helpPending) {
                                        // helpKeys[i] pairs with WebClient.keyHints[i], so the two
                                        // arrays must stay in the same order.
                                        int[] helpKeys = new int[]{
                                                1,
                                                11,
                                                12,
                                                14,
                                                23,
                                                21,
                                                4,
                                                28,
                                                13};
                                        boolean inList = false;
                                        int hintIndex = -1;

                                        for (int i = 0; i < helpKeys.length; i++) {
                                            if (action == helpKeys[i]) {
                                                inList = true;
                                                hintIndex = i;
                                                break;
                                            }
                                        }

                                        if (inList) {
                                            this.canvas.showHint(WebClient.keyHints[hintIndex]);
                                            this.helpPending = false;
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        // Activating a row that has children enters its submenu.
                        this.navigate(1);
                    }
                    break;
                // Keys 1/50 and 6/56 step to the previous or next enabled sibling and wrap around
                // the ring. They set repaint flag 16 themselves, so the full-repaint flag is
                // skipped; 5/54 does the same when entering a submenu.
                case 1:
                case 50:
                    this.moveToSelectable(-1);
                    redraw = false;
                    break;
                // Keys 2/52 leave the column, or close the menu at the top level.
                case 2:
                case 52:
                    this.navigate(-1);
                    break;
                case 5:
                case 54:
                    this.navigate(1);
                    redraw = false;
                    break;
                case 6:
                case 56:
                    this.moveToSelectable(1);
                    redraw = false;
                    break;
                default:
                    break;
            }
        }

        // Flag value 30 includes the 16 that the movement helpers set, plus further bits.
        if (redraw) {
            this.canvas.repaintFlags |= 30;
        }

        this.canvas.refresh();
    }

    /**
     * Reports the chosen action to UsageStats as a key code. Types 0, 1 and -124 use channel 0
     * for type 0 and 2 otherwise. Type -120 picks the channel from variant. Type -125, other types
     * and unlisted actions send nothing.
     */
    private void recordAction(byte action) {
        switch (this.menuType) {
            case -125:
                return;
            case -124:
            case 0:
            case 1: {
                // Every case of the inner switch returns, so control never falls through from this
                // group into case -120.
                int channel = this.menuType == 0 ? 0 : 2;
                switch (action) {
                    case -127:
                        UsageStats.record(channel, 51);
                        return;
                    case -104:
                        UsageStats.record(channel, 33);
                        return;
                    case -103:
                        UsageStats.record(channel, 86);
                        return;
                    case -100:
                        UsageStats.record(channel, 32);
                        return;
                    case 1:
                        UsageStats.record(channel, 1);
                        return;
                    case 2:
                        UsageStats.record(channel, 3);
                        return;
                    case 4:
                        UsageStats.record(channel, 2);
                        return;
                    case 5:
                        UsageStats.record(channel, 4);
                        return;
                    case 7:
                        UsageStats.record(channel, 47);
                        return;
                    case 8:
                        UsageStats.record(channel, 5);
                        return;
                    case 10:
                        UsageStats.record(channel, 48);
                        return;
                    case 11:
                        UsageStats.record(channel, 16);
                        return;
                    case 12:
                        UsageStats.record(channel, 17);
                        return;
                    case 13:
                        UsageStats.record(channel, 15);
                        return;
                    case 14:
                        UsageStats.record(channel, 18);
                        return;
                    case 21:
                        UsageStats.record(channel, 84);
                        return;
                    case 22:
                        UsageStats.record(channel, 85);
                        return;
                    case 23:
                        UsageStats.record(channel, 8);
                        return;
                    case 24:
                        UsageStats.record(channel, 13);
                        return;
                    case 25:
                        UsageStats.record(channel, 14);
                        return;
                    case 28:
                        UsageStats.record(channel, 10);
                        return;
                    case 30:
                        UsageStats.record(channel, 20);
                        return;
                    case 33:
                        UsageStats.record(channel, 24);
                        return;
                    case 34:
                        UsageStats.record(channel, 21);
                        return;
                    case 35:
                        UsageStats.record(channel, 23);
                        return;
                    case 36:
                        UsageStats.record(channel, 28);
                        return;
                    case 37:
                        UsageStats.record(channel, 42);
                        return;
                    case 38:
                        UsageStats.record(channel, 22);
                        return;
                    case 39:
                        UsageStats.record(channel, 46);
                        return;
                    case 44:
                        UsageStats.record(channel, 6);
                        return;
                    case 45:
                        UsageStats.record(channel, 26);
                        return;
                    case 47:
                        UsageStats.record(channel, 27);
                        return;
                    case 48:
                        UsageStats.record(channel, 30);
                        return;
                    case 52:
                        UsageStats.record(channel, 89);
                        return;
                    case 54:
                        UsageStats.record(channel, 45);
                        return;
                    case 56:
                        UsageStats.record(channel, 99);
                        return;
                    case 57:
                        UsageStats.record(channel, 100);
                        return;
                    case 58:
                        UsageStats.record(channel, 101);
                        return;
                    case 61:
                        UsageStats.record(channel, 29);
                        return;
                    case 63:
                        UsageStats.record(channel, 25);
                        return;
                    case 65:
                        UsageStats.record(channel, 35);
                        return;
                    case 66:
                        UsageStats.record(channel, 36);
                        return;
                    case 67:
                        UsageStats.record(channel, 38);
                        return;
                    case 68:
                        UsageStats.record(channel, 34);
                        return;
                    case 69:
                        UsageStats.record(channel, 50);
                        return;
                    case 72:
                        UsageStats.record(channel, 87);
                        return;
                    case 73:
                        UsageStats.record(channel, 88);
                        return;
                    case 102:
                        UsageStats.record(channel, 19);
                        return;
                    default:
                        return;
                }
            }
            case -120: {
                int channel = this.variant == 0 ? 0 : 2;
                switch (action) {
                    case 2:
                        UsageStats.record(channel, 60);
                        return;
                    case 3:
                        UsageStats.record(channel, 61);
                        return;
                    case 4:
                        UsageStats.record(channel, 62);
                        return;
                    case 5:
                        UsageStats.record(channel, 65);
                        return;
                    case 6:
                        UsageStats.record(channel, 10);
                        return;
                    case 11:
                        UsageStats.record(channel, 54);
                        return;
                    case 12:
                        UsageStats.record(channel, 55);
                        return;
                    case 13:
                        UsageStats.record(channel, 52);
                        return;
                    case 14:
                        UsageStats.record(channel, 53);
                        return;
                    case 15:
                        UsageStats.record(channel, 59);
                        return;
                    case 21:
                        UsageStats.record(channel, 56);
                        return;
                    case 22:
                        UsageStats.record(channel, 57);
                        return;
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    /**
     * Moves one level: 1 enters currentNode's submenu, and -1 returns to the parent column or
     * closes the menu at the top level. Any other direction, or a missing focus, does nothing.
     */
    private void navigate(int direction) {
        if (direction != -1 && direction != 1 || this.currentNode == null) {
            return;
        }

        if (direction == 1) {
            if (this.currentNode.firstChild != null) {
                this.currentNode = this.currentNode.firstChild;
            }

            // Re-evaluates the column now holding currentNode and moves the focus to its first
            // enabled row. On a leaf, this resets the focus within the same column.
            this.updateColumn();
            this.canvas.repaintFlags |= 16;
            return;
        }

        // Going up keeps the parent column's enabled states from when it was entered, because
        // updateColumn is not run again.
        if (direction == -1 && this.currentNode.parent != null) {
            if (this.currentNode.parent != this.rootNode) {
                this.currentNode = this.currentNode.parent;
                return;
            }

            // The parent is the root, so leaving the top level closes the whole menu.
            this.close();
            this.canvas.repaintFlags |= 30;
        }
    }

    /**
     * Moves the focus to the next (1) or previous (-1) enabled sibling, wrapping around the ring.
     */
    private void moveToSelectable(int direction) {
        if (this.noneSelectable) {
            return;
        }
        if (direction != -1 && direction != 1 || this.currentNode == null) {
            return;
        }
        // Always moves at least once, so with a single enabled row the focus goes around the ring
        // and back to that row.
        do {
            if (direction == 1) {
                this.currentNode = this.currentNode.next;
            } else if (direction == -1) {
                this.currentNode = this.currentNode.prev;
            }
        } while(!this.currentNode.enabled);
        this.canvas.repaintFlags |= 16;
    }

    /**
     * Needs a prior open, since it uses menuHost; afterwards menuHost stays null until the next
     * open.
     */
    public final void close() {
        this.activeState = 0;
        // Gives the host back the spots saved by open.
        this.menuHost.setSpots(this.savedLeftSpot, this.savedRightSpot);
        // Clears the host's lastHead only if it still points at this menu.
        if (this.menuHost.lastHead == this) {
            this.menuHost.lastHead = null;
        }

        this.menuHost = null;
    }

    /**
     * Order matters: menuHost must be set before updateColumn, which reads it, and the spots are
     * saved before the right spot is replaced with the canvas's default options.
     */
    public final void open(Screen screen) {
        this.menuHost = screen;
        // Each open starts at the first top-level entry and drops any earlier focus; this expects
        // at least one top-level item.
        this.currentNode = this.rootNode.firstChild;
        this.savedLeftSpot = screen.resolveLeftSpot();
        this.savedRightSpot = screen.resolveRightSpot();
        screen.setSpots(this.savedLeftSpot, this.canvas.defaultOptions);
        this.activeState = 1;
        this.updateColumn();
    }

    /**
     * Recursively sets every node's rectangle under entry to -1, following firstChild and then
     * next until the ring returns to its parent's first child. The -1 values mark rows as not
     * drawn for hitTest and paintColumn.
     */
    private final void resetGeometry(CacheEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry.firstChild != null) {
            this.resetGeometry(entry.firstChild);
        }

        // The root is not in a ring (its next stays null), which is why next is checked before its
        // parent is read.
        if (entry.next != null && entry.next != entry.parent.firstChild) {
            this.resetGeometry(entry.next);
        }

        entry.width = -1;
        entry.height = -1;
        entry.y = -1;
        entry.x = -1;
    }

    /**
     * Empties the menu so it can be filled again with addItem: closes it if open, cuts the label,
     * next, firstChild and parent links of every entry, and detaches the top level from the root.
     */
    public final void clear() {
        if (this.activeState == 1) {
            this.close();
        }

        for(int i = 0; i < this.items.size(); ++i) {
            CacheEntry entry = (CacheEntry)this.items.elementAt(i);
            entry.label = null;
            entry.next = null;
            entry.firstChild = null;
            entry.parent = null;
        }

        this.items.removeAllElements();
        this.rootNode.firstChild = null;
        this.activeState = 0;
    }

    /**
     * Returns a new vector holding the whole ring that contains entry, starting at its parent's
     * first child, in the same order as paintColumn's rows. entry must have a parent.
     */
    private static Vector siblingsOf(CacheEntry entry) {
        Vector vector = new Vector(10);
        CacheEntry item = entry.parent.firstChild;

        do {
            vector.addElement(item);
        } while ((item = item.next) != entry.parent.firstChild);

        return vector;
    }

    /**
     * Recomputes enabled for every row of the focused column according to menuType, then focuses
     * the first enabled row, or sets noneSelectable when none is enabled. Types not listed keep
     * their rows' previous enabled values.
     */
    private final void updateColumn() {
        Vector vector = siblingsOf(this.currentNode);
        // The host's current item, possibly null; types -125, -120, 0 and 1 use it.
        Config infoItem = this.menuHost.getCurrentItem();

        for(int i = 0; i < vector.size(); ++i) {
            CacheEntry entry = (CacheEntry)vector.elementAt(i);
            switch(this.menuType) {
                case -126:
                    entry.enabled = true;
                    switch(entry.action) {
                        case 1:
                        case 3:
                        case 5:
                            // Type -126: actions 1, 3 and 5 need non-empty keyData or stateCode 2.
                            if (this.canvas.keyData.length() <= 0 && this.canvas.stateCode != 2) {
                                entry.enabled = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case -125:
                    this.updateItemEnabled(entry, infoItem);
                    break;
                case -122: {
                    entry.enabled = true;
                    // Type -122 reads the state of the focused cell's painter. State -2 disables
                    // actions 1, 3, 10, 11, 12 and 13; action 10 is also off in states 1 and 3,
                    // and actions 11 and 12 in states -1 and 0.
                    byte state = ((CellPainter)this.canvas.focusCell.painter).getState();
                    switch(entry.action) {
                        case 1:
                        case 3:
                        case 13:
                            if (state == -2) {
                                entry.enabled = false;
                            }
                            break;
                        case 10:
                            if (state == -2 || state == 1 || state == 3) {
                                entry.enabled = false;
                            }
                            break;
                        case 11:
                            if (state == -2 || state == -1 || state == 0) {
                                entry.enabled = false;
                            }
                            break;
                        case 12:
                            if (state == -2 || state == -1 || state == 0) {
                                entry.enabled = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Type -121: actions 0 and 102 need a selection in the screen's shape painter, 3
                // needs items, and 103 is disabled when the record under the current item's cursor
                // has a reserved name.
                case -121:
                    entry.enabled = true;
                    switch(entry.action) {
                        case 0:
                        case 102:
                            if (!((ShapePainter)this.canvas.currentScreen().container).hasSelection()) {
                                entry.enabled = false;
                            }
                            break;
                        case 3:
                            if (!((ShapePainter)this.canvas.currentScreen().container).hasItems()) {
                                entry.enabled = false;
                            }
                            break;
                        case 103: {
                            Config item = this.canvas.currentScreen().getCurrentItem();
                            short cursor = item.selectedIndex;
                            short recordIndex = item.indexes[cursor];
                            if (AppConfig.isReserved(((SaveState)item.records.elementAt(recordIndex)).name)) {
                                entry.enabled = false;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case -120: {
                    entry.enabled = true;
                    // cursor is -1 when there is no current item. folder is the BookmarkScreen
                    // entry found by the current entry's level, and it stays null unless the
                    // current item belongs to a BookmarkScreen with a current entry.
                    short cursor = infoItem == null ? (short) -1 : infoItem.selectedIndex;
                    BookmarkScreen bookmarks = null;
                    CacheEntry folder = null;
                    SaveState currentEntry;
                    if (infoItem != null && infoItem.owner instanceof BookmarkScreen && (currentEntry = (bookmarks = (BookmarkScreen)infoItem.owner).getCurrentEntry()) != null) {
                        folder = bookmarks.findById(currentEntry.level);
                    }

                    switch(entry.action) {
                        // Actions 2 and 13 need a folder and at least 2 rows. A nested folder
                        // (parentId not -1) also needs cursor 2 or more, and a top-level one
                        // cursor 1 or more.
                        case 2:
                        case 13:
                            if (folder == null || infoItem.count <= 1 || folder.parentId == -1 && cursor <= 0 || folder.parentId != -1 && cursor <= 1) {
                                entry.enabled = false;
                            }
                            break;
                        // Example for actions 3 and 14 with count 5: in a top-level folder the
                        // cursor must be at most 2, and in a nested one at most 3.
                        case 3:
                        case 14:
                            if (folder == null || infoItem.count <= 1 || cursor >= infoItem.count - 1 && folder.parentId != -1 || cursor >= infoItem.count - 2 && folder.parentId == -1) {
                                entry.enabled = false;
                            }
                            break;
                        // Action 4 needs a BookmarkScreen with at least one entry.
                        case 4:
                            if (bookmarks == null || bookmarks.entries.size() <= 0) {
                                entry.enabled = false;
                            }
                            break;
                        // Actions 6, 8 and 9 need a cursor and a folder whose flags lack bit 1.
                        case 6:
                        case 8:
                        case 9:
                            if (cursor == -1 || folder == null || AppConfig.hasFlag(folder.flags, 1)) {
                                entry.enabled = false;
                            }
                            break;
                        // Action 7 needs a host without content where findNextIndex(-1) finds an
                        // index.
                        case 7:
                            if (this.menuHost.hasContent() || this.menuHost.findNextIndex(-1) == -1) {
                                entry.enabled = false;
                            }
                            break;
                        // Actions 11, 12 and 15 need a folder and at least one row.
                        case 11:
                        case 12:
                        case 15:
                            if (folder == null || infoItem.count <= 0) {
                                entry.enabled = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Types 0 and 1 share one rule set. A row is disabled while its setting already
                // holds (fontSize for 56-58, currentLevel for 65-70, controlScheme for 72-73) or
                // when the host or current item lacks what the action needs.
                case 0:
                case 1: {
                    Config activeItem = infoItem;
                    entry.enabled = true;
                    switch(entry.action) {
                        // Action -104 waits until the host reports its current item as ready.
                        case -104:
                            if (!this.menuHost.isCurrentItemReady()) {
                                entry.enabled = false;
                            }
                            break;
                        // Action 8 needs at least one entry in Browser2.history.
                        case 8:
                            if (Browser2.history.size() <= 0) {
                                entry.enabled = false;
                            }
                            break;
                        // Actions 11 and 12 need a host without content where findNextIndex finds
                        // an index in the matching direction.
                        case 11:
                            if (this.menuHost.hasContent() || this.menuHost.findNextIndex(1) == -1) {
                                entry.enabled = false;
                            }
                            break;
                        case 12:
                            if (this.menuHost.hasContent() || this.menuHost.findNextIndex(-1) == -1) {
                                entry.enabled = false;
                            }
                            break;
                        case 14:
                            if (this.menuHost.hasContent() || activeItem == null || activeItem.target == null) {
                                entry.enabled = false;
                            }
                            break;
                        // Actions 21, 22, 24 and 25 need more than one entry on the canvas stack.
                        case 21:
                        case 22:
                        case 24:
                        case 25:
                            if (this.canvas.stack.size() <= 1) {
                                entry.enabled = false;
                            }
                            break;
                        // Action 28 needs the current item's first selected field to be a String
                        // that UrlUtil accepts as an embedded URL.
                        case 28: {
                            Object[] fields;
                            String selectedUrl = (fields = Screen.readSelectedFields(activeItem)) != null && fields[0] instanceof String ? (String)fields[0] : null;
                            if (selectedUrl == null || !UrlUtil.isEmbeddedUrl(selectedUrl)) {
                                entry.enabled = false;
                            }
                            break;
                        }
                        // Actions 31 and 63 need a URL that contains neither "ext:" nor
                        // "command/".
                        case 31:
                        case 63: {
                            String url;
                            if (activeItem == null || (url = activeItem.url) == null || url.indexOf("ext:") != -1 || url.indexOf("command/") != -1) {
                                entry.enabled = false;
                            }
                            break;
                        }
                        // Action 36 needs an editable selected field, and the item must be in mode
                        // 0 or else meet all of these: nonzero imageQuality, no flag 8, a host
                        // that is not scrolling, and a field value greater than the screen width
                        // minus the scroll bar.
                        case 36:
                            if (activeItem != null && activeItem.selectedIndex != -1) {
                                short cursor = activeItem.selectedIndex;
                                byte key = activeItem.keys[cursor];
                                byte mode = activeItem.modes[cursor];
                                short value = activeItem.values[cursor];
                                if (AppConfig.isEditable(key, mode) && (activeItem.mode == 0 || PersistentStore.imageQuality != 0
                                        && !AppConfig.hasFlag(activeItem.flags, 8)
                                        && !this.menuHost.isScrolling() && value > Browser2.screenWidth - Browser2.scrollBarWidth)) {
                                    break;
                                }
                                entry.enabled = false;
                                break;
                            }

                            entry.enabled = false;
                            break;
                        // Action 47 needs a selected field that is editable or selectable.
                        case 47:
                            if (activeItem != null && activeItem.selectedIndex != -1) {
                                byte key = activeItem.keys[activeItem.selectedIndex];
                                byte mode = activeItem.modes[activeItem.selectedIndex];
                                if (!AppConfig.isEditable(key, mode) && !AppConfig.isSelectable(key, mode)) {
                                    entry.enabled = false;
                                }
                                break;
                            }

                            entry.enabled = false;
                            break;
                        // Action 48 needs a selected field and a URL that does not start with
                        // "ext:".
                        case 48:
                            if (activeItem == null || activeItem.url == null || activeItem.selectedIndex == -1 || activeItem.url.startsWith("ext:")) {
                                entry.enabled = false;
                            }
                            break;
                        case 56:
                            if (PersistentStore.fontSize == 2) {
                                entry.enabled = false;
                            }
                            break;
                        case 57:
                            if (PersistentStore.fontSize == 1) {
                                entry.enabled = false;
                            }
                            break;
                        case 58:
                            if (PersistentStore.fontSize == 0) {
                                entry.enabled = false;
                            }
                            break;
                        // Action 61 needs nonzero imageQuality and an editable selected field.
                        case 61:
                            if (PersistentStore.imageQuality != 0 && activeItem != null && activeItem.selectedIndex != -1) {
                                if (!AppConfig.isEditable(activeItem.keys[activeItem.selectedIndex], activeItem.modes[activeItem.selectedIndex])) {
                                    entry.enabled = false;
                                }
                                break;
                            }

                            entry.enabled = false;
                            break;
                        // Action 64 uses the same test as action 14.
                        case 64:
                            if (this.menuHost.hasContent() || activeItem == null || activeItem.target == null) {
                                entry.enabled = false;
                            }
                            break;
                        case 65:
                            if (PersistentStore.currentLevel == 0) {
                                entry.enabled = false;
                            }
                            break;
                        case 66:
                            if (PersistentStore.currentLevel == 1) {
                                entry.enabled = false;
                            }
                            break;
                        case 67:
                            if (PersistentStore.currentLevel == 2) {
                                entry.enabled = false;
                            }
                            break;
                        case 68:
                            if (PersistentStore.currentLevel == 3) {
                                entry.enabled = false;
                            }
                            break;
                        case 70:
                            if (PersistentStore.currentLevel == 4) {
                                entry.enabled = false;
                            }
                            break;
                        case 72:
                            if (PersistentStore.controlScheme == 0) {
                                entry.enabled = false;
                            }
                            break;
                        case 73:
                            if (PersistentStore.controlScheme == 1) {
                                entry.enabled = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // The focus goes to the first enabled row in ring order, even when the previous focus was
        // still enabled.
        boolean found = false;

        for(int i = 0; i < vector.size(); ++i) {
            if (((CacheEntry)vector.elementAt(i)).enabled) {
                this.currentNode = (CacheEntry)vector.elementAt(i);
                found = true;
                break;
            }
        }

        this.noneSelectable = !found;
        vector.removeAllElements();
    }

    /**
     * Type -125 rules, keyed by entry id rather than action. A row starts enabled, and only the
     * listed ids can turn it off.
     */
    private final void updateItemEnabled(CacheEntry entry, Config config) {
        entry.enabled = true;
        // The first group of ids is enabled only when the host's screenKind is at most 0, it is
        // not scrolling, config is null or has no value, and editMode is not 1.
        switch(entry.id) {
            case -1021:
            case -1020:
            case -1013:
            case -1012:
            case -1011:
            case -1009:
            case -1006:
            case -1005:
            case -1003:
            case -1002:
            case -1001:
                if (this.menuHost.screenKind <= 0 && !this.menuHost.isScrolling() && (config == null || !config.hasValue()) && this.menuHost.editMode != 1) {
                    return;
                }
                entry.enabled = false;
                return;
            // Id -1008 is also turned off when Browser2.hasStack() is false; in that case the
            // early return below keeps it off even when the shared test passes.
            case -1008:
                if (!Browser2.hasStack()) {
                    entry.enabled = false;
                }
                if (this.menuHost.screenKind <= 0 && !this.menuHost.isScrolling() && (config == null || !config.hasValue()) && this.menuHost.editMode != 1) {
                    return;
                }
                break;
            // Ids -1007 and -1004 need more than one entry on the canvas stack.
            case -1007:
            case -1004:
                if (this.canvas.stack.size() <= 1) {
                    break;
                }
                return;
            default:
                return;
        }

        entry.enabled = false;
    }

    /**
     * Repeats the static initializer's assignments; staticSuperCleaningRoutine undoes them.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ap");
        keypadChars = "0123456789*#";
        measuredWidth = 60;
    }

    /**
     * Clears the static state. keypadChars must be set again, for example by
     * staticClinitSuperClone, before any type -125 key lookup.
     */
    public static void staticSuperCleaningRoutine() {
        keypadChars = null;
        measuredWidth = 0;
    }

}
