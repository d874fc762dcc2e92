package unnamed;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * Moves a page cursor and its focused row over a Config's laid-out rows, scrolls the view to
 * follow it, and turns presses at the top edge into a request to go back.
 */
public final class Screen {

    static final int DISPLAY_ACTION = 0;
    static final int DISPLAY_CONTINUE = 1;
    static final int DISPLAY_BACK = 2;

    static final int DIRNUM_LEFT = 2;
    static final int DIRNUM_RIGHT = 5;
    static final int DIRNUM_UP = 1;
    static final int DIRNUM_DOWN = 6;
    /**
     * Sentinel for "no row". It serves as the row index, the row-scan end marker in rowJump and
     * the chosen-move index.
     */
    static final int FIRST_ITEM = -1;

    Browser2 profile = null;

    private byte mode = 0;

    int focusIndex = 0;

    private int anchorX = 0;

    private static long lastPressTime;
    private byte direction;
    private int barWidth = 0;

    private static int[] palette;

    // Moves the page cursor one step in the given direction; returns 0 if nothing changed,
    // 1 if the cursor or the view moved and 2 to go back in the history.
    private byte steer(Config item, int heading, int flags) {
        if (!item.hasCursor()) {
            return 0;
        }
        Config sc = getRawCurrentItem();
        int oldX = item.cursorX;
        int oldY = item.cursorY;
        boolean hittest;
        // A cursor outside the view is first re-centred on it. hittest remembers this, so a
        // re-centred cursor always makes the method return 1.
        if (!(hittest = AppConfig.pointInRect(item.cursorX, item.cursorY, item.viewX, item.viewY, item.viewWidth, item.viewHeight))) {
            item.cursorX = item.viewX + (item.viewWidth >>> 1);
            item.cursorY = item.viewY + (item.viewHeight >>> 1);
        }

        // On the top line, going back takes two presses. The first press moves the focus state to
        // 104, and for a button it also arms backArmed. A later press returns DISPLAY_BACK only
        // when the history holds at least two entries.
        if (item.cursorY == 0) {
            if ((flags == 1) && (heading == 1)) {
                return 0;
            }
            boolean isButton = sc.isButton();
            if (heading == 1) {
                if (isButton) {
                    if (item.focusState == 104) {
                        if (profile.history.size() < 2) {
                            return 0;
                        }
                        return DISPLAY_BACK;
                    }

                    if (sc.backArmed == 0) {
                        item.nextFocusState = 104;
                        sc.backArmed = 1;
                        return DISPLAY_CONTINUE;
                    } else {
                        return 0;
                    }
                } else {
                    if (item.focusState == 104) {
                        return 0;
                    } else {
                        item.nextFocusState = 104;
                        if (profile.history.size() < 2) {
                            return 0;
                        }
                        return DISPLAY_BACK;
                    }
                }
            } else if (heading == 6) {
                if (sc.isButton()) {
                    // Down from the 104 state on a button only arms it. Any other down press
                    // clears the arm and carries on as a normal move.
                    if ((sc.backArmed == 0) && (item.focusState == 104)) {
                        sc.backArmed = 1;
                        return DISPLAY_CONTINUE;
                    } else {
                        sc.backArmed = 0;
                    }
                }
            }
        }

        // Every other move disarms the pending back press. Leaving the 104 state takes one press
        // of its own, with the cursor left in place.
        sc.backArmed = 0;
        if (item.focusState == 104) {
            item.nextFocusState = 100;
            return DISPLAY_CONTINUE;
        }

        // Steps are fractions of the view. With a width of 240, stepH is 15, stepH2 is 30 and
        // scrollH is 30. Any exception below is caught and ignored, and the return value still
        // reflects whatever cursor change was made before it.
        try {
            int stepH = item.viewWidth >>> 4;
            int stepV = item.viewHeight >>> 4;
            int scrollH = item.viewWidth >>> 3;
            int scrollV = item.viewHeight >>> 3;
            int stepH2 = stepH << 1;
            int stepV2 = stepV << 1;
            boolean result = false;
            item.focusState = -1;

            // flags 1 skips the hit test entirely. Only the free step further down moves the
            // cursor, and it moves a double horizontal step.
            if (flags != 1) {
                int[] checkRect = new int[4];
                boolean ff = false;
                // Each candidate is {row index, x, y, width, height}.
                Vector<int[]> moves = new Vector<>(10);
                switch (flags) {
                    // flags 0 probes a strip two steps long ahead of the cursor. For up and left
                    // the strip ends at the cursor, for down and right it starts there. flags 2
                    // probes the single pixel under the cursor.
                    case 0:
                        switch (heading) {
                            case DIRNUM_UP:
                            case DIRNUM_DOWN:
                                checkRect[0] = item.cursorX;
                                checkRect[1] = item.cursorY + ((heading == DIRNUM_UP) ? -stepV2 : 0);
                                checkRect[2] = 2;
                                checkRect[3] = stepV2;
                                break;
                            case DIRNUM_LEFT:
                            case DIRNUM_RIGHT:
                                checkRect[0] = item.cursorX - ((heading == DIRNUM_LEFT) ? (stepH2) : 0);
                                checkRect[1] = item.cursorY;
                                checkRect[2] = stepH2;
                                checkRect[3] = 2;
                                break;
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        checkRect[0] = item.cursorX;
                        checkRect[1] = item.cursorY;
                        checkRect[2] = 1;
                        checkRect[3] = 1;
                        break;
                }
                int rowIdx = 0;
                while (rowIdx < (item.rowCount)) {
                    short rowX = (item.rowX[rowIdx]);
                    int rowY = (item.rowY[rowIdx]);
                    short rowW = (item.rowWidth[rowIdx]);
                    int rowH = (item.rowHeight[rowIdx]);
                    // Rows with zero width or height are never candidates.
                    if ((rowW != 0) && (rowH != 0)) {
                        // A wrapped row is tested as separate rectangles: its first line from the
                        // start x to the right margin, the block between, and its last line
                        // starting at the margin. The font value is read 12 bytes past the row's
                        // data offset.
                        if (((rowX < 0) && AppConfig.isWrappedRow(item.rowType[rowIdx], item.rowStyle[rowIdx]))) {
                            int itemPtr = item.rowOffset[rowIdx];
                            itemPtr += 4;
                            itemPtr += 8;
                            int th = AppConfig.fontHeight(AppConfig.readValue(item.data, itemPtr));
                            int cx = Math.abs(rowX);
                            // A negative rowJump moves the first line's start right by -rowJump-1
                            // pixels. For example, -5 adds 4.
                            if ((item.rowJump[rowIdx]) < 0) {
                                cx += ((-item.rowJump[rowIdx]) - 1);
                            }
                            int cy = Math.abs(rowY);
                            int cw = Math.abs(rowW);
                            int ch = Math.abs(rowH);
                            if (AppConfig.rectsIntersect(checkRect[0], checkRect[1], checkRect[2], checkRect[3], cx, cy, item.contentWidth - cx - (item.margin), th)) {
                                moves.addElement(new int[]{rowIdx, cx, cy, item.contentWidth - cx - (item.margin), th});
                            }

                            if ((ch - cy) > (th << 1)) {
                                int winx = item.margin;
                                int winy = cy + th + (item.lineSpacing);
                                int winw = item.contentWidth - (item.margin << 1);
                                int winh = th - ((cy + th));
                                if (AppConfig.rectsIntersect(checkRect[0], checkRect[1], checkRect[2], checkRect[3], winx, winy, winw, winh)) {
                                    moves.addElement(new int[]{rowIdx, winx, winy, winw, winh});
                                }

                            }

                            int cx2 = (item.margin);
                            int cy2 = ch;
                            int cw2 = cw - (item.margin);
                            int ch2 = th;
                            if (AppConfig.rectsIntersect(checkRect[0], checkRect[1], checkRect[2], checkRect[3], cx2, cy2, cw2, ch2)) {
                                moves.addElement(new int[]{rowIdx, cx2, cy2, cw2, ch2});
                            }

                        } else {
                            if (AppConfig.rectsIntersect(checkRect[0], checkRect[1], checkRect[2], checkRect[3], rowX, rowY, rowW, rowH)) {
                                // A type 14 row whose data byte has bit 0 set makes the scan jump
                                // to rowJump. The -1 offsets the rowIdx++ at the loop end, and a
                                // jump of FIRST_ITEM ends the scan.
                                if ((item.rowType[rowIdx] == 14) && ((item.data[item.rowOffset[rowIdx]] & 0x01) != 0)) {
                                    if ((item.rowJump[rowIdx]) == FIRST_ITEM) {
                                        break;
                                    }
                                    rowIdx = (item.rowJump[rowIdx]) - 1;
                                } else if ((AppConfig.isFocusableRow(item.rowType[rowIdx], item.rowStyle[rowIdx]))) {
                                    moves.addElement(new int[]{rowIdx, rowX, rowY, rowW, rowH});
                                }
                            } else if (item.rowType[rowIdx] == 14) {
                                if ((item.rowJump[rowIdx]) <= 0) {
                                    break;
                                }
                                rowIdx = (item.rowJump[rowIdx]) - 1;
                            }
                        }
                    }
                    rowIdx++;
                }

                int bestIndex = FIRST_ITEM;
                int minDist = Integer.MAX_VALUE;
                int rcMove = moves.size();

                // With flags 2 the last candidate in scan order gets the focus. With none, focus
                // is cleared and the state becomes 100. ff keeps the cursor where it is.
                if (flags == 2) {
                    if (rcMove > 0) {
                        int[] ia = (int[]) moves.elementAt(rcMove - 1);
                        item.focusedRow = ((short) ia[0]);
                        item.nextFocusState = 101;
                    } else {
                        item.focusedRow = (-1);
                        item.nextFocusState = 100;
                    }
                    ff = true;
                } else if (flags == 0) {
                    int[] ia;
                    // Candidates are checked from last to first. If the old cursor lies in a
                    // different row, that row is taken. If it lies in the focused row, the cursor
                    // steps within that row as long as it stays inside it. Other candidates
                    // compete on their distance from refX/refY.
                    for (int ind = rcMove - 1; ind >= 0; ind--) {
                        ia = (int[]) moves.elementAt(ind);
                        if (AppConfig.pointInRect(oldX, oldY, ia[1], ia[2], ia[3], ia[4])) {
                            if (ia[0] != item.focusedRow) {
                                item.focusedRow = ((short) ia[0]);
                                item.nextFocusState = 101;
                                bestIndex = ind;
                                break;
                            } else {
                                ff = false;
                                switch (heading) {
                                    case DIRNUM_UP: {
                                        int ny = item.cursorY - stepV;
                                        if (ny >= ia[2]) {
                                            item.cursorY = ny;
                                            ff = true;
                                        }
                                        break;
                                    }
                                    case DIRNUM_DOWN: {
                                        int ny2 = item.cursorY + stepV;
                                        if (ny2 <= (ia[2] + (ia[4]))) {
                                            item.cursorY = ny2;
                                            ff = true;
                                        }
                                        break;
                                    }
                                    case DIRNUM_LEFT: {
                                        int nx = item.cursorX - stepH;
                                        if (nx >= ia[1]) {
                                            item.cursorX = nx;
                                            ff = true;
                                        }
                                        break;
                                    }
                                    case DIRNUM_RIGHT: {
                                        int nx2 = item.cursorX + stepH;
                                        if (nx2 <= (ia[1] + (ia[3]))) {
                                            item.cursorX = nx2;
                                            ff = true;
                                        }
                                        break;
                                    }
                                }
                                if (ff) {
                                    item.nextFocusState = 101;
                                    break;
                                }
                            }
                        } else {
                            switch (heading) {
                                case DIRNUM_UP: {
                                    int d = item.refY - ia[2];
                                    if (d < minDist) {
                                        bestIndex = ind;
                                        minDist = d;
                                    }
                                    break;
                                }
                                case DIRNUM_DOWN: {
                                    int d = ia[2] - item.refY;
                                    if (d < minDist) {
                                        bestIndex = ind;
                                        minDist = d;
                                    }
                                    break;
                                }
                                case DIRNUM_LEFT: {
                                    int d = item.refX - (ia[1] + (ia[3]));
                                    if (d < minDist) {
                                        bestIndex = ind;
                                        minDist = d;
                                    }
                                    break;
                                }
                                case DIRNUM_RIGHT: {
                                    int d = item.refX - ia[1];
                                    if (d < minDist) {
                                        bestIndex = ind;
                                        minDist = d;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // The chosen row gets the focus. The cursor goes to the far end of the probe when
                // that point lies in the row. Otherwise it is placed just inside the row's near
                // edge and pulled to within 2 pixels of its sides.
                if ((ff == false) && (bestIndex != FIRST_ITEM) && (bestIndex < moves.size())) {
                    int[] ia = (int[]) moves.elementAt(bestIndex);
                    item.focusedRow = ((short) ia[0]);
                    item.nextFocusState = 101;
                    switch (heading) {
                        case DIRNUM_UP:
                            if (AppConfig.pointInRect(item.cursorX, checkRect[1], ia[1], ia[2], ia[3], ia[4])) {
                                item.cursorY = checkRect[1];
                            } else {
                                item.cursorY = ia[2] + 2;
                                if (ia[1] > item.cursorX) {
                                    item.cursorX = ia[1] + 2;
                                }
                                if ((ia[1] + (ia[3])) < item.cursorX) {
                                    item.cursorX = (ia[1] + (ia[3])) - 2;
                                }
                            }
                            break;
                        case DIRNUM_DOWN:
                            if (AppConfig.pointInRect(item.cursorX, checkRect[1] + checkRect[3], ia[1], ia[2], ia[3], ia[4])) {
                                item.cursorY = checkRect[1] + checkRect[3];
                            } else {
                                item.cursorY = (ia[2] + (ia[4])) - 3;
                                if (ia[1] > item.cursorX) {
                                    item.cursorX = ia[1] + 2;
                                }
                                if ((ia[1] + (ia[3])) < item.cursorX) {
                                    item.cursorX = (ia[1] + (ia[3])) - 2;
                                }
                            }
                            break;
                        case DIRNUM_LEFT:
                            if (AppConfig.pointInRect(checkRect[0], item.cursorY, ia[1], ia[2], ia[3], ia[4])) {
                                item.cursorX = checkRect[0];
                            } else {
                                item.cursorX = ia[1] + 2;
                                if (ia[2] > item.cursorY) {
                                    item.cursorY = ia[2];
                                }
                                if ((ia[2] + (ia[4])) < item.cursorY) {
                                    item.cursorY = (ia[2] + (ia[4]));
                                }
                            }
                            break;
                        case DIRNUM_RIGHT:
                            if (AppConfig.pointInRect(checkRect[0] + checkRect[2], item.cursorY, ia[1], ia[2], ia[3], ia[4])) {
                                item.cursorX = checkRect[0] + checkRect[2];
                            } else {
                                item.cursorX = (ia[1] + (ia[3])) - 2;
                                if (ia[2] > item.cursorY) {
                                    item.cursorY = ia[2];
                                }
                                if ((ia[2] + (ia[4])) < item.cursorY) {
                                    item.cursorY = (ia[2] + (ia[4]));
                                }
                            }
                            break;
                    }
                }

                if (ff || (bestIndex != FIRST_ITEM)) {
                    result = true;
                }
                moves.removeAllElements();
            }

            if ((flags != 2)) {
                // A move only counts if the cursor changed strictly in the heading's direction.
                // Otherwise focus is dropped and the cursor steps freely. A vertical step of 1 is
                // doubled to 2, and with a view under 16 high stepV is 0, so there is no vertical
                // movement.
                if (result && ((item.cursorX != oldX) || (item.cursorY != oldY)) && ((heading != DIRNUM_UP) || (item.cursorY < oldY)) && ((heading != DIRNUM_DOWN) || (item.cursorY > oldY)) && ((heading != DIRNUM_LEFT) || (item.cursorX < oldX)) && ((heading != DIRNUM_RIGHT) || (item.cursorX > oldX))) {
                    // moved
                } else {
                    item.focusedRow = (-1);
                    item.nextFocusState = 100;
                    if ((heading == DIRNUM_LEFT) || (heading == DIRNUM_RIGHT)) {
                        item.cursorX += ((heading == DIRNUM_LEFT) ? -1 : 1) * ((flags == 1) ? (stepH2) : stepH);
                    }
                    if ((heading == DIRNUM_UP) || (heading == DIRNUM_DOWN)) {
                        item.cursorY += ((heading == DIRNUM_UP) ? -1 : 1) * ((stepV == 1) ? (stepV2) : stepV);
                    }
                }
            }

            // The cursor is kept 4 pixels short of the content's right and bottom edges. The
            // bottom edge counts the view height when that is larger.
            int newVal = (item.contentWidth - 4);
            if (item.cursorX > newVal) {
                item.cursorX = newVal;
            } else if (item.cursorX < 0) {
                item.cursorX = 0;
            }

            newVal = Math.max(item.contentHeight, item.viewHeight) - 4;

            if (item.cursorY > newVal) {
                item.cursorY = newVal;
            } else if (item.cursorY < 0) {
                item.cursorY = 0;
            }

            // The view scrolls by the cursor's own movement. It does so when the cursor leaves the
            // view or comes within an eighth of the view of its leading edge, except near the
            // start or end of the content.
            switch (heading) {
                case DIRNUM_UP:
                    if ((item.cursorY < item.viewY) || ((item.cursorY > scrollV) && (item.cursorY < (item.viewY + scrollV)))) {
                        scrollVertically(item, item.cursorY - oldY);
                    }
                    break;
                case DIRNUM_DOWN:
                    if (!((item.cursorY < (item.viewY + item.viewHeight)) && ((item.cursorY >= (Math.max(item.contentHeight, item.viewHeight) - scrollV)) || (item.cursorY <= ((item.viewY + item.viewHeight) - scrollV))))) {
                        scrollVertically(item, item.cursorY - oldY);
                    }
                    break;
                case DIRNUM_LEFT:
                    if ((item.cursorX < item.viewX) || ((item.cursorX > scrollH) && (item.cursorX < (item.viewX + scrollH)))) {
                        scrollHorizontally(item, item.cursorX - oldX);
                    }
                    break;
                case DIRNUM_RIGHT:
                    if (!((item.cursorX < (item.viewX + item.viewWidth)) && ((item.cursorX >= (Math.max(item.contentWidth, item.viewWidth) - scrollH)) || (item.cursorX <= ((item.viewX + item.viewWidth) - scrollH))))) {
                        scrollHorizontally(item, item.cursorX - oldX);
                    }
                    break;
            }

            // For anchored rows, the first type -126 row holding the cursor is found, and type 16
            // rows skip their groups the same way type 14 rows do above. If the row edge the
            // cursor is heading toward lies outside the window, the view jumps horizontally to the
            // row's x. Which edge counts is set by a quarter of its width: with a width of 200,
            // the cursor must be 50 in from the opposite side.
            if ((flags != 1) && AppConfig.hasAnchoredRows(item)) {
                int j = (-1);
                int wx = (item.scrollX);
                int wy = (item.scrollY);
                short ww2 = (item.viewWidth);
                short wh2 = (item.viewHeight);

                for (int i = 0; i < item.rowCount; i++) {
                    byte it = item.rowType[i];
                    short ii = (item.rowX[i]);
                    int iy = (item.rowY[i]);
                    short iw = (item.rowWidth[i]);
                    int ih = (item.rowHeight[i]);
                    boolean warpOk;

                    if (it == 16) {
                        if ((item.data[item.rowOffset[i]] & 0x01) != 0) {
                            if ((item.rowJump[i]) != FIRST_ITEM) {
                                i = (item.rowJump[i]) - 1;
                                continue;
                            } else {
                                break;
                            }
                        }
                        warpOk = AppConfig.rectsIntersect(ii, iy, iw, ih, wx, wy, ww2, wh2);
                        if (!warpOk) {
                            if ((item.rowJump[i]) > 0) {
                                i = (item.rowJump[i]) - 1;
                                continue;
                            } else {
                                break;
                            }
                        }
                    }

                    if (it == -126) {
                        if (AppConfig.pointInRect(item.cursorX, item.cursorY, item.rowX[i], item.rowY[i], item.rowWidth[i], item.rowHeight[i])) {
                            j = i;
                            break;
                        }
                    }
                }

                if (j != FIRST_ITEM) {
                    boolean rockMoved = false;
                    short rx = (item.rowX[j]);
                    int ry = (item.rowY[j]);
                    short rw = (item.rowWidth[j]);
                    if (((heading == DIRNUM_UP) || (heading == DIRNUM_DOWN) || (heading == DIRNUM_LEFT))) {
                        if ((item.cursorX <= ((rx + rw) - (rw >> 2)))) {
                            if (!AppConfig.pointInRect(rx, ry, wx, wy, ww2, wh2)) {
                                rockMoved = true;
                            }
                        }
                    }
                    if ((heading == DIRNUM_UP) || (heading == DIRNUM_DOWN) || (heading == DIRNUM_RIGHT)) {
                        if ((item.cursorX >= (rx + (rw >> 2)))) {
                            if (!AppConfig.pointInRect(rx + rw, ry, wx, wy, ww2, wh2)) {
                                rockMoved = true;
                            }
                        }
                    }

                    if (rockMoved) {
                        nudgeTo(item, rx, item.scrollY);
                    }
                }
            }
        } catch (Exception e) {
        }
        // 0 only when the cursor started inside the view and ended where it began.
        if (hittest && (oldX == item.cursorX) && (oldY == item.cursorY)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Scrolls sc by my, held between 0 and the content height minus the visible height. For
     * example, 500 content and 200 visible allow up to 300, and shorter content allows 0. Returns
     * true only when scrollTop changed.
     */
    private static boolean scrollBy(Config sc, int my) {
        if (sc.isScrollable()) {
            int oldScrollY = sc.scrollTop;
            int ch2 = sc.visibleHeight(sc.viewHeight);
            int th2 = Math.max(sc.contentHeight, sc.visibleHeight(sc.viewHeight));

            sc.scrollTop += my;
            if (sc.scrollTop > (th2 - ch2)) {
                sc.scrollTop = th2 - ch2;
            } else if (sc.scrollTop < 0) {
                sc.scrollTop = 0;
            }

            if (oldScrollY != sc.scrollTop) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when scrolling is disabled, and DISPLAY_ACTION, also 0, when the item is not in
     * scroll mode. In scroll mode the first press only arms scrolling, and each later press
     * scrolls one scaled step.
     */
    private byte dispatchStep(Config item, int dirnum, int edge, int absStepH, int absStepV) {
        if (!Browser2.scrollEnabled) {
            return 0;
        }

        if (item.isScrollMode()) {
            // Up at the top goes back unless edge is 1 or the history holds fewer than two
            // entries.
            if (item.viewY == 0) {
                if (dirnum == DIRNUM_UP) {
                    if ((edge != 1) && (profile.history.size() >= 2)) {
                        item.scrollArmed = 0;
                        return DISPLAY_BACK;
                    } else {
                        return 0;
                    }
                }
            }
            if (item.scrollArmed == 0) {
                item.scrollArmed = 1;
                return DISPLAY_CONTINUE;
            } else {
                int stepH = item.scaleStep(absStepH);
                int stepV = item.scaleStep(absStepV);
                int deltaH = 0;
                int deltaV = 0;

                // A view above minViewY, or past the visible area, is pulled back in place of a
                // step.
                if (item.viewY < item.minViewY) {
                    item.scrollY = item.minViewY + stepV;
                    return DISPLAY_CONTINUE;
                } else if ((item.viewY + item.viewHeight) > (item.minViewY + item.visibleHeight(item.viewHeight))) {
                    item.scrollY = item.toScrollY(item.viewHeight - (item.viewHeight >>> 4) - item.bottomMargin(item.viewHeight));
                    return DISPLAY_CONTINUE;
                } else {
                    // 52 and 54 also scroll horizontally, with 52 moving left like DIRNUM_LEFT.
                    if ((dirnum == 52) || (dirnum == 54) || (dirnum == DIRNUM_LEFT) || (dirnum == DIRNUM_RIGHT)) {
                        deltaH += ((dirnum == 2) || (dirnum == 52) ? -1 : 1) * stepH;
                    }
                    if ((dirnum == DIRNUM_UP) || (dirnum == DIRNUM_DOWN)) {
                        deltaV += ((dirnum == DIRNUM_UP) ? -1 : 1) * stepV;
                    }
                    applyScroll(item, deltaH, deltaV);
                }
            }

            return DISPLAY_CONTINUE;

        }

        return DISPLAY_ACTION;
    }

    /**
     * Scrolls by a relative amount. nudgeTo takes an absolute target and turns it into the delta
     * from the current scrollX/scrollY.
     */
    public final void nudge(Config sc, int tx, int ty) {
        applyScroll(sc, tx, ty);
    }

    public final void nudgeTo(Config sc, int tx, int ty) {
        applyScroll(sc, tx - sc.scrollX, ty - sc.scrollY);
    }

    /**
     * Resets the statics. It must run before palette is read, because staticSuperCleaningRoutine
     * leaves palette null.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("au");
        lastPressTime = 0L;
        palette = new int[]{15398647, 14872055, 14149879, 14084087, 16777215, 6334422, 1586291, 2895156, 2500654, 2303275,
                2369068, 2763827, 3487552, 5921634};
        int[] SCROLL_BAR_COLOR = new int[]{13486537, 3552822, 16777215, 8553090, 8553090};
    }

    public static void staticSuperCleaningRoutine() {
        lastPressTime = 0L;
        palette = null;
    }
}
