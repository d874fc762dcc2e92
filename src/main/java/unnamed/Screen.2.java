package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Screen {
    AppProfile canvas = null;
    MenuPanel cursor = null;
    private Region focusItem = null;
    MenuPanel lastHead = null;
    private Hashtable cache = new Hashtable();
    private byte mode = 0;
    int focusIndex = 0;
    private int depth = 1;
    Container container = null;
    private Image icon = null;
    private short frame = 0;
    private byte flags = 0;
    private boolean dirty = false;
    private boolean dirty2 = false;
    private boolean dirty3 = false;
    private boolean active = false;
    private boolean animating = false;
    private int anchorX = 0;
    private int anchorY = 0;
    private static long lastPressTime;
    private int focusIndex2 = 0;
    private int gapSize = 0;
    private byte direction;
    private int barWidth = 0;
    private int barHeight = 0;
    private boolean flipped = false;
    private byte lastAction = -1;
    private Object tag = null;
    private byte busy = 0;
    public byte editMode = 0;
    private Task currentItem = null;
    private static int[] palette;

    /**
     * The press point is kept as the gesture anchor. focusIndex2 and gapSize hold the previous
     * pointer position for drag deltas.
     */
    public final void onPress(int x, int y) {
        lastPressTime = System.currentTimeMillis();
        flipped = false;
        dirty3 = false;
        active = false;
        animating = false;
        dirty = false;
        dirty2 = false;
        direction = 0;
        this.anchorX = x;
        focusIndex2 = x;
        this.anchorY = y;
        gapSize = y;

        if (editMode == 1) {
            if (RecordCodec.isInside(x, y, 0, AppProfile.editAreaTop, AppProfile.editAreaWidth, AppProfile.editAreaHeight)) {
                animating = true;
            }
            return;
        }

        // Open overlays take the press first, in this order: lastHead, then the layer, then the
        // canvas. dirty2 and dirty record which one had it, so the release is ignored.
        if (lastHead != null && lastHead.activeState == 1) {
            dirty2 = true;
            lastHead.handlePointerPress(x, y);
            markDirty(30);
            return;
        }

        MenuPanel layer;
        if ((layer = getLayer()) != null && layer.activeState == 1) {
            dirty = true;
            layer.handlePointerPress(x, y);
            markDirty(30);
            return;
        }

        if (canvas.handlePointer(x, y, 0)) return;

        if (y > AppProfile.contentTop && y < AppProfile.contentTop + AppProfile.contentHeight) {
            int sy = y;
            int sx = x;
            Screen self = this;
            Screen other = this;
            Task item = resolveItem(getRawCurrentItem());
            Task current;
            boolean mirrored = RecordCodec.hasFlag((current = self.getRawCurrentItem()).flags, 1);

            if (item != null && item != null) {
                // The vertical bar's hit strip is scrollBarSize + 8 px wide at the item's right
                // edge, to make it easier to hit. For mirrored items the y is shifted up by the
                // tab bar before hit testing.
                if (sy > item.top && sx > item.width - AppProfile.scrollBarSize - 8 && sx < item.width) {
                    if (mirrored) sy -= AppProfile.tabBarHeight;
                    self.handleFlick(sx, sy, (byte) 0);
                } else if (item.hasHorizontalScroll() && item.viewWidth < item.contentWidth && sx > item.left && sy > item.top + item.height - AppProfile.scrollBarSize - 8 && sy < item.top + item.height) {
                    self.handleFlick(sx, sy, (byte) 1);
                } else if (!mirrored || sy >= AppProfile.contentTop + AppProfile.tabBarHeight) {
                    self.animating = true;
                    if (!item.isLineMode()) {
                        RecordCodec.resetTracking();
                        RecordCodec.trackPointer(sx, sy, System.currentTimeMillis());
                        int scrollX = item.scrollX;
                        int scrollY = item.scrollY;
                        int contentX = scrollX + sx;
                        int contentY = scrollY + sy;
                        int localX = contentX - item.left;
                        int localY = contentY - item.top;
                        if (mirrored) {
                            localX -= current.left;
                            localY -= current.top;
                        }

                        int[] hits;
                        // The press selects at once so the element shows highlighted while held.
                        // Hits are tried last to first, the last selectable one wins, and a
                        // non-selectable hit clears the selection.
                        if ((hits = self.hitTestSlots(item, localX, localY)) != null) {
                            for (int k = hits.length - 1; k >= 0; k--) {
                                int slot;
                                if ((slot = hits[k]) != -1) {
                                    if (RecordCodec.isSelectable(item.elementTypes[slot], item.elementStates[slot])) {
                                        if (item.selectedElement != slot) item.selectedElement = (short) slot;
                                        break;
                                    }
                                    item.selectedElement = -1;
                                }
                            }
                            self.repaintIfCurrent();
                        }
                    }
                }
            }
            // Any press inside the content area stops auto-scrolling in both directions.
            AppProfile.autoScrollUp = false;
            AppProfile.autoScrollDown = false;
        }
    }

    public final void onRelease(int x, int y) {
        // The popup is hidden when the release falls outside the header band, or when it is
        // already showing.
        if (y >= AppProfile.headerBounds[1] || y <= AppProfile.headerBounds[0] || canvas.getPopup().isShowing()) {
            canvas.hidePopup();
        }
        animating = false;

        if (editMode == 1) {
            if (RecordCodec.isInside(x, y, 0, AppProfile.editAreaTop, AppProfile.editAreaWidth, AppProfile.editAreaHeight)) {
                int dx = x - currentItem.left;
                int dy = y - currentItem.top;
                dragSprite(currentItem, dx, dy, false);
            }
            if (y > AppProfile.softKeyBarBounds[0] && y < AppProfile.softKeyBarBounds[1]) {
                handleEdgeScroll(x, y);
            }
            flipped = false;
            markDirty(30);
            return;
        }

        // dirty and dirty2 mean the press went to an overlay panel. direction 1 means a swipe
        // already sent its page command, so this release must not also act as a tap or flick.
        if (dirty || dirty2 || direction == 1) {
            return;
        }

        // A release near the press point is a tap. Anything farther away is handled as a flick
        // below.
        if (RecordCodec.isNearPoint(x, y, anchorX, anchorY)) {
            if (y < AppProfile.contentTop) {
                if (canvas.handlePointer(x, y, 2)) return;
                if (y < AppProfile.headerBounds[1] && y > AppProfile.headerBounds[0] && !canvas.getPopup().isShowing()) {
                    canvas.tapHeader(x);
                    flipped = false;
                    return;
                }
            } else if (y > AppProfile.contentTop && y < AppProfile.contentTop + AppProfile.contentHeight) {
                if (canvas.handlePointer(x, y, 2)) return;
                if (x > AppProfile.screenWidth) {
                    flipped = false;
                } else {
                    int rowY = y;
                    int colX = x;
                    Screen self = this;
                    if (rowY >= AppProfile.contentTop && rowY <= AppProfile.contentTop + AppProfile.contentHeight && colX <= AppProfile.screenWidth) {
                        Screen other = self;
                        Task item = resolveItem(self.getRawCurrentItem());
                        Task current;
                        boolean mirrored = RecordCodec.hasFlag((current = self.getRawCurrentItem()).flags, 1);
                        if (item != null && item != null) {
                            if (mirrored && rowY < AppProfile.contentTop + AppProfile.tabBarHeight) {
                                Task target = current;
                                int px = colX;
                                Screen owner = self;
                                if (!self.isScrolling() && target.tabs != null && !owner.isScrolling()) {
                                    if (colX < 10) {
                                        owner.moveSelection(target, -1);
                                        owner.markDirty(30);
                                        flipped = false;
                                        return;
                                    }
                                    if (colX <= AppProfile.screenWidth - 10) {
                                        // Five tab columns between 12px margins; the middle one also takes the remainder
                                        int total;
                                        int regular;
                                        // Example: screenWidth 240 gives total 216, regular 43 and
                                        // middle span 44, so the columns start at x 12, 55, 98,
                                        // 142 and 185 and end at 228. A tap in the 10 to 12 px
                                        // margin or past 228 finds no column and does nothing.
                                        int lastSpan = (regular = (total = AppProfile.screenWidth - 24) / 5) + total % 5;
                                        int offset = 12;
                                        int col = 0;
                                        while (true) {
                                            if (col < 5) {
                                                if (px >= offset && px < offset + (col == 2 ? lastSpan : regular)) {
                                                    int k = 0;
                                                    while (true) {
                                                        // Columns count from the current tab's place in
                                                        // tabOrder, so column 0 keeps the current tab and
                                                        // column c picks the tab c positions later. Nothing
                                                        // changes when that position is past the end of
                                                        // tabOrder or names a tab the item does not have.
                                                        if (k >= owner.canvas.tabOrder.length) {
                                                            break;
                                                        }
                                                        if (owner.canvas.tabOrder[k] == target.currentTab) {
                                                            if (k + col < owner.canvas.tabOrder.length && owner.canvas.tabOrder[k + col] < target.tabs.size()) {
                                                                owner.selectTab(target, owner.canvas.tabOrder[k + col]);
                                                                owner.markDirty(30);
                                                            }
                                                            break;
                                                        }
                                                        k++;
                                                    }
                                                    flipped = false;
                                                    return;
                                                }
                                                offset += col == 2 ? lastSpan : regular;
                                                col++;
                                                continue;
                                            }
                                            flipped = false;
                                            return;
                                        }
                                    } else {
                                        owner.moveSelection(target, 1);
                                        owner.markDirty(30);
                                        flipped = false;
                                        return;
                                    }
                                }
                            } else if (colX <= AppProfile.screenWidth - AppProfile.scrollBarSize) {
                                current.focusArea = 0;
                                // A hold longer than 800 ms counts as a long press only if the
                                // pointer never strayed more than 20 px, since onDrag keeps
                                // flipped set once that happens.
                                boolean longPress = System.currentTimeMillis() - lastPressTime > 800L && !self.flipped;
                                if (item.isLineMode() && !longPress) {
                                    int localX = colX - item.left;
                                    int localY = rowY - item.top;
                                    // scale is 8.8 fixed point. Example: scale 512 (2x) maps
                                    // localX 100 to content x 50. The view is then centred on the
                                    // tapped point by taking half the view size off.
                                    int scaledX = (localX << 8) / item.scale;
                                    int contentY = item.toContentY(localY);
                                    self.nudgeTo(item, scaledX - (item.viewWidth >>> 1), contentY - (item.viewHeight >>> 1));
                                    item.markChanged();
                                    self.refreshSpots();
                                } else {
                                    int scrollX = item.scrollX;
                                    int scrollY = item.scrollY;
                                    int contentX = scrollX + colX;
                                    int contentY = scrollY + rowY;
                                    int localX = contentX - item.left;
                                    int localY = contentY - item.top;
                                    if (mirrored) {
                                        localX -= current.left;
                                        localY -= current.top;
                                    }
                                    self.dragSprite(item, localX, localY, longPress);
                                    item.lastTapX = localX;
                                    item.lastTapY = localY;
                                }
                                if (longPress) self.layoutPanel(item, null, colX, rowY, 2);
                                self.repaintIfCurrent();
                            }
                        }
                    }
                }
            } else if (y > AppProfile.softKeyBarBounds[0] && y < AppProfile.softKeyBarBounds[1]) {
                handleEdgeScroll(x, y);
            }
            flipped = false;
            return;
        }

        // Released away from the press point: scroll by the measured flick speed
        RecordCodec.trackPointer(x, y, System.currentTimeMillis());
        RecordCodec.computeVelocity();
        // Content scrolls against the finger's velocity, so a positive velocity scrolls by a
        // negative amount.
        int dirX = RecordCodec.velocityX > 0 ? -1 : 1;
        int dirY = RecordCodec.velocityY > 0 ? -1 : 1;
        int absX = Math.abs(RecordCodec.velocityX);
        int absY = Math.abs(RecordCodec.velocityY);
        if (absX > 120) absX = 120;
        if (absY > 150) absY = 150;
        // Speeds are capped at 120 (x) and 150 (y), then bent so fast flicks gain less. Example:
        // absX 100 gives stepX 60 + (20 >> 2) = 65 and deltaX 65*65/2 = 2112. absY 150 gives stepY
        // 87 and deltaY 3784.
        int stepX = absX > 80 ? 60 + (absX - 80 >> 2) : absX > 40 ? 40 + (absX - 40 >> 1) : absX;
        int stepY = absY > 100 ? 75 + (absY - 100 >> 2) : absY > 50 ? 50 + (absY - 50 >> 1) : absY;
        int deltaX = stepX * stepX >> 1;
        int deltaY = stepY * stepY >> 1;
        // A speed of 0 or 1 squares and halves to 0, so a near-still release does not scroll.
        if (deltaX == 0 && deltaY == 0) return;

        Screen self = this;
        Task item = resolveItem(getRawCurrentItem());
        int scrollY = deltaY * dirY;
        int scrollX = deltaX * dirX;
        Task item2 = item;
        Screen other = this;
        applyScroll(item2, scrollX, scrollY);
        repaintIfCurrent();
    }

    public final void onDrag(int x, int y) {
        if (editMode == 1) {
            if (animating) {
                int delta;
                // This works out to dy = gapSize - y. Example: moving the pointer from 300 to 280
                // gives dy 20.
                int upward = (delta = y - gapSize) < 0 ? 1 : 0;
                delta = Math.abs(delta) * (upward != 0 ? 1 : -1);
                Task current;
                Task item = current = currentItem;
                int dy = delta;
                int dx = 0;
                Task item2 = item;
                Screen self = this;
                applyScroll(item2, dx, dy);
            }
            focusIndex2 = x;
            gapSize = y;
            markDirty(30);
            return;
        }

        // flipped is sticky: once the pointer moves more than 20 px from the press point on either
        // axis, it stays set until the next press.
        flipped = flipped || Math.abs(x - anchorX) > 20 || Math.abs(y - anchorY) > 20;
        Screen self = this;
        Task item;
        boolean closed = (item = resolveItem(getRawCurrentItem())).isLineMode();

        if (dirty3) {
            int delta;
            if ((delta = y - gapSize) == 0) return;
            if (!closed && item.contentHeight <= item.viewHeight) return;
            if (closed && item.contentHeight <= item.pixelsToLines(item.viewHeight)) return;
            int track = item.height - barWidth;
            // The thumb's track is mapped onto the scrollable range. Example: contentHeight 1000,
            // viewHeight 200 and track 160 turn a 16 px drag into 16*800/160 = 80.
            int step = delta * (item.contentHeight - (closed ? item.pixelsToLines(item.viewHeight) : item.viewHeight)) / track;
            if (closed) {
                scrollBy(item, item.linesToPixels(step));
            } else {
                int amount = step;
                Task target = item;
                int dy = amount;
                int dx = 0;
                Task scrolled = item;
                Screen self2 = this;
                applyScroll(scrolled, dx, dy);
            }
        } else if (active) {
            int delta;
            if ((delta = x - focusIndex2) == 0) return;
            if (item.contentWidth <= item.viewWidth) return;
            int track = item.width - barHeight;
            int step = delta * (item.contentWidth - item.viewWidth) / track;
            Task target = item;
            int dy = 0;
            int dx = step;
            Task scrolled = item;
            Screen self2 = this;
            applyScroll(scrolled, dx, dy);
        } else if (animating) {
            // dy and dx are taken as previous minus current position, so the content follows the
            // finger.
            int dy = gapSize - y;
            int dx = focusIndex2 - x;
            if (closed) {
                scrollBy(item, item.pixelsToLines(dy));
            } else {
                int travelX = x - anchorX;
                int travelY = Math.abs(y - anchorY);
                // command is 55 for a rightward swipe and 57 for a leftward one. Setting direction
                // to 1 lets each gesture send only one of them.
                byte command = (byte) (travelX > 0 ? 55 : 57);
                swipe: {
                    // A wide horizontal swipe switches pages unless the content scrolls that way itself
                    if (Math.abs(travelX) > AppProfile.screenWidth >> 2 && travelY <= 40) {
                        if (canvas.handlePointer(x, y, 2)) return;
                        Screen self3 = this;
                        if (resolveItem(getRawCurrentItem()).canScroll() && resolveItem(getRawCurrentItem()).hasHorizontalScroll())
                            break swipe;
                        if (direction == 0) {
                            dispatchCommand(command, 0);
                            direction = 1;
                            return;
                        }
                    }
                }
                if (direction != 1) {
                    RecordCodec.trackPointer(x, y, System.currentTimeMillis());
                    int scrollDy = dy;
                    int scrollDx = dx;
                    Task item2 = item;
                    Screen self3 = this;
                    applyScroll(item2, scrollDx, scrollDy);
                }
            }
        }
        repaintIfCurrent();
        focusIndex2 = x;
        gapSize = y;
    }

    private void handleFlick(int x, int y, byte part) {
        // With no scrollbar drawn, presses in the bar strip are ignored. Content that already fits
        // also returns early.
        if (AppProfile.scrollBarSize <= 0) return;
        Screen self = this;
        Task item = resolveItem(getRawCurrentItem());

        if (part == 0) {
            boolean lineMode;
            if (!(lineMode = item.isLineMode()) && item.contentHeight <= item.viewHeight) return;
            if (lineMode && item.contentHeight <= item.pixelsToLines(item.viewHeight)) return;

            short top = item.top;
            short height = item.height;
            int total = lineMode ? item.linesToPixels(item.contentHeight) : item.contentHeight;
            int thumb;
            // The thumb length is height squared over the content length, but never under 10 px.
            // Example: height 200 and total 1000 give 40, and scrollY 400 places it at 400*160/800
            // = 80.
            if ((thumb = height * height / total) < 10) thumb = 10;
            int thumbPos = (lineMode ? item.lineTop(item.topLine) : item.scrollY) * (height - thumb) / (total - height);

            // Tapping the track above the thumb pages back (key 50 or one view of lines) and
            // tapping below it pages forward (key 56). Pressing on the thumb itself only arms
            // dirty3, so onDrag drags the thumb.
            if (y <= top + thumbPos) {
                if (lineMode) {
                    if (scrollBy(item, -item.pixelsToLines(item.viewHeight))) repaintIfCurrent();
                } else {
                    handleKeyScroll(0, 50, item);
                    repaintIfCurrent();
                }
            } else if (y >= top + thumbPos + thumb) {
                if (lineMode) {
                    if (scrollBy(item, item.pixelsToLines(item.viewHeight))) repaintIfCurrent();
                } else {
                    handleKeyScroll(0, 56, item);
                    repaintIfCurrent();
                }
            } else if (y >= top + thumbPos && y < top + thumbPos + thumb) {
                dirty3 = true;
            }
        }

        if (part == 1) {
            if (item.contentWidth <= item.viewWidth) return;
            short left = item.left;
            short width = item.width;
            short viewSpan = width;
            short viewSpan2 = width;
            int thumb;
            // Horizontal bar: keys 52 and 54 page left and right, and pressing the thumb arms
            // active for dragging.
            if ((thumb = width * viewSpan / item.contentWidth) < 10) thumb = 10;
            int thumbPos = item.scrollX * (viewSpan - thumb) / (item.contentWidth - viewSpan2);

            if (x <= left + thumbPos) {
                handleKeyScroll(0, 52, item);
                repaintIfCurrent();
            } else if (x >= left + thumbPos + thumb) {
                handleKeyScroll(0, 54, item);
                repaintIfCurrent();
            } else {
                active = true;
            }
        }
    }

    private final void dragSprite(Task item, int x, int y, boolean longPress) {
        int[] hits;
        // The first tap on an element selects it. Tapping the already-selected element again sends
        // command 8, unless the tap was a long press.
        if ((hits = hitTestSlots(item, x, y)) == null) return;
        for (int k = hits.length - 1; k >= 0; k--) {
            int slot;
            if ((slot = hits[k]) != -1 && RecordCodec.isSelectable(item.elementTypes[slot], item.elementStates[slot])) {
                if (item.selectedElement != slot) item.selectedElement = (short) slot;
                else if (!longPress) {
                    dispatchCommand(8, 0);
                    return;
                }
                return;
            }
        }
    }

    private final int[] hitTestSlots(Task item, int x, int y) {
        int[] hits = null;
        // Only elements in the visible index range from computeVisibleRange are tested. Type -125
        // and zero-sized elements are never hit.
        if (y > item.contentHeight) return null;
        short[] bounds;
        int k = (bounds = computeVisibleRange(item))[2];
        short last = bounds[3];
        Vector vector = new Vector(4);

        for (; k <= last; k++) {
            short ex = item.elementX[k];
            int ey = item.elementY[k];
            short ew = item.elementWidth[k];
            int eh = item.elementHeight[k];

            if (item.elementTypes[k] != -125 && ew != 0 && eh != 0) {
                if (ew > 0 && eh > 0) {
                    if (RecordCodec.isInside(x, y, ex, ey, ew, eh)) {
                        vector.addElement(new Integer(k));
                        // Unless the item collects all hits, the first hit ends the search. The
                        // result is null rather than empty when nothing is hit.
                        if (!RecordCodec.collectsAllHits(item)) break;
                    }
                } else {
                    // Negative sizes mark text that wraps over several lines
                    int lineHeight = RecordCodec.lineHeight(item.fontStyle);
                    int startX = -ex;
                    int startY = -ey;
                    int endX = -ew;
                    int endY = -eh;
                    int minX = 0;

                    if (item.elementOffsets[k] < 0) {
                        startX += minX = -item.elementOffsets[k];
                        endX -= item.elementOffsets[k];
                    }
                    if (item.elementOffsets[k] < 10000) {
                        minX -= 10000;
                        startX = -item.elementOffsets[k];
                        endX -= 10000;
                    }
                    // A wrapped element is hit on its first line at or right of startX, on its
                    // last line at or left of endX, or anywhere right of minX between them.
                    if (y <= endY + lineHeight && y >= startY) {
                        if (y >= startY - lineHeight && y <= endY && x > minX) {
                            vector.addElement(new Integer(k));
                        } else if (y >= startY && y <= startY + lineHeight && x >= startX) {
                            vector.addElement(new Integer(k));
                        } else if (y >= endY && y <= endY + lineHeight && x <= endX && x > minX) {
                            vector.addElement(new Integer(k));
                        }
                    }
                }
            }
        }

        if (vector.size() > 0) {
            hits = new int[vector.size()];
            int n = 0;
            while (n < hits.length) hits[n] = ((Integer) vector.elementAt(n++)).intValue();
        }
        vector.removeAllElements();
        return hits;
    }

    private void handleEdgeScroll(int x, int y) {
        if (y < AppProfile.softKeyBarBounds[0] && y > AppProfile.softKeyBarBounds[1]) return;
        // On the right half, taps within the label width + 2 px of the right edge send -7. On the
        // left half, the same width from the left edge sends -6. Each applies only while that soft
        // key has a label.
        if (x > AppProfile.screenWidth >> 1) {
            String label;
            if ((label = getSoftKeyLabel(-1)) != null) {
                int labelWidth = RecordCodec.textWidth(canvas.font, label);
                if (x > AppProfile.screenWidth - labelWidth - 2) dispatchCommand(-7, 0);
            }
        } else {
            String label;
            if ((label = getSoftKeyLabel(1)) != null && x < RecordCodec.textWidth(canvas.font, label) + 2)
                dispatchCommand(-6, 0);
        }
    }

    public final boolean isScrolling() {
        // Modes 1 and 3 both count as scrolling, and only mode 1 counts as panning.
        if (mode != 1 && mode != 3) return false;
        return true;
    }

    private boolean isPanning() {
        if (mode == 1) return true;
        return false;
    }

    public final void sendCommand(int code) {
        dispatchCommand(code, 0);
    }

    public final void dispatchCommand(int code, int arg) {
        Screen self = this;
        Task item;
        // While a tabbed item has focus on its tabs and no overlay is active, keys 2, 5, 52 and 54
        // are used up here. 5 and 54 move to the next tab, 2 and 52 to the previous one. Keys 8,
        // 49 and 53 open the tab panel. In edit mode, tab handling is skipped.
        if ((item = resolveItem(getRawCurrentItem())).isTabbed() && editMode != 1) {
            Screen owner = this;
            Task current = getRawCurrentItem();
            MenuPanel layer = owner.getLayer();
            int result = 0;

            if (current != null && current.isLoaded() && current.isShown() && current.tabs != null && (owner.lastHead == null || owner.lastHead.activeState != 1) && (layer == null || layer.activeState != 1)) {
                switch (code) {
                    case 2:
                    case 5:
                    case 52:
                    case 54:
                        if (current.focusArea == 1) {
                            if (!owner.isScrolling()) {
                                owner.moveSelection(current, code != 5 && code != 54 ? -1 : 1);
                                owner.canvas.refresh();
                            }
                            // With tab focus, the key counts as used even while scrolling blocks
                            // the move, so it never falls through to other handlers.
                            result = 1;
                        }
                        break;
                    case 8:
                    case 49:
                    case 53:
                        if (!owner.isScrolling() && current.focusArea == 1) {
                            owner.layoutPanel(current, null, -1, -1, 1);
                            owner.canvas.refresh();
                            result = 1;
                        }
                        break;
                }
            }

            if (result != 0) return;
        }

        // Keys go first to the container, then to the item's own key handler, and to dispatchKey
        // only if neither exists. While busy is 1, both handlers are bypassed.
        if (container != null && busy != 1) {
            container.handleKey(code);
            return;
        }
        if (item != null && item.hasKeyHandler() && busy != 1) {
            item.keyHandler.handleKey(code);
            return;
        }
        dispatchKey(code, arg);
    }

    public final void queueCommand(int code) {
        dispatchKey(code, 0);
    }
}
