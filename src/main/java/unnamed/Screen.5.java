package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Screen {

    Browser2      canvas     = null;
    Screen        parentController = null;
    MenuPanel     lastHead   = null;

    Vector        items;
    private Hashtable cache  = new Hashtable();
    ResourceLoader cursor2   = null;

    private byte  mode       = 0;
    byte          busyCount  = 0;
    String        title      = null;
    int           focusIndex = 0;
    private Image icon       = null;
    private byte  flags      = 0;
    private boolean dirty3   = false;
    private boolean active   = false;
    private static long lastPressTime;
    private int   gapSize    = 0;
    private byte  direction;
    private int   barWidth   = 0;
    private int   barHeight  = 0;
    private Object lastTarget = null;
    private byte  activeIndex = -1;
    private Object tag       = null;
    public  byte  editMode   = 0;
    private Config currentItem = null;
    private static int[] palette;

    // Decodes the record of an entry of kind 4: two texts, a type byte and two short values.
    public static final Object[] readEntryFields(Config config, int index) {
        // Returns null when nothing is selected or the entry is not of kind 4.
        if (index == -1) return null;
        if (config.kinds[index] != 4) return null;
        Object[] values = new Object[5];
        int offset = config.offsets[index];
        try {
            config.ensureLoaded();
            // The record starts 7 bytes past the stored offset, then holds the type byte, two
            // texts each led by a 2-byte length, and two 2-byte values.
            int pos = AppConfig.readOffset(config.store, offset);
            pos += 7;
            byte tagByte = config.bytes[pos];
            pos++;
            values[1] = new Byte(tagByte);
            StringBuffer buffer = new StringBuffer(512);
            int len = AppConfig.readShort(config.bytes, pos);
            pos += 2;
            AppConfig.readText(config.bytes, pos, len, buffer);
            values[0] = buffer.toString();
            buffer.setLength(0);
            // The second text starts directly after the first text's bytes.
            int pos2 = pos + len;
            int len2 = AppConfig.readShort(config.bytes, pos2);
            pos2 += 2;
            AppConfig.readText(config.bytes, pos2, len2, buffer);
            values[2] = buffer.toString();
            buffer.setLength(0);
            int pos3 = pos2 + len2;
            // The cast sign-extends, so a stored 0xFFFF is returned as -1.
            short x = (short) AppConfig.readShort(config.bytes, pos3);
            pos3 += 2;
            values[3] = new Integer(x);
            short y = (short) AppConfig.readShort(config.bytes, pos3);
            values[4] = new Integer(y);
        } catch (Exception e) {
        } catch (Throwable e) {
            Throwable error = e;
            throw e;
        }
        return values;
    }

    public static void shiftEntries(Config config, int index, int delta) {
        try {
            int pos = index;
            while (pos > 0 && AppConfig.canSwap(config, pos, pos - 1)) pos--;
            while (true) {
                // Stops at the first entry that is not selectable, even inside the chain.
                if (pos == -1 || !AppConfig.isSelectable(config.kinds[pos], config.modes[pos])) return;
                int offset = config.offsets[pos];
                offset += 4;
                if (config.store != null) {
                    AppConfig.writeSpan(config.store, offset, delta);
                }
                // The post-increment runs before the right operand is read, so this tests the pair
                // (pos, pos + 1) and leaves pos advanced by one. The loop stops after the last
                // entry of the chain.
                if (!AppConfig.canSwap(config, pos++, pos)) break;
            }
        } catch (Exception e) {
        }
    }

    public static Object[] readSelectedFields(Config config) {
        return readEntryFields(config, config.selected);
    }


    private void toggleSelection(Config config) {
        short slot = config.orders[config.selected];
        Entry entry;
        // Only an entry that is neither enabled nor already selected is changed; otherwise nothing
        // happens, not even a repaint.
        if ((entry = (Entry) config.entries.elementAt(slot)) != null && !entry.enabled && !entry.selected) {
            entry.selected = true;
            int size = config.entries.size();
            // deselect the other entries of the same group
            for (int i = 0; i < size; i++) {
                Entry other;
                if ((other = (Entry) config.entries.elementAt(i)).type == 12
                        && other.subtype == 3 && i != slot && other.level == entry.level
                        && AppConfig.isSameKey(entry.keyData, other.keyData)) {
                    other.selected = false;
                }
            }
            if (entry.extra) {
                canvas.notify(null, config, AppConfig.buildCommands(config));
            }
            repaintIfCurrent();
        }
    }


    public final void setSelectedName(String name) {
        Screen screen = this;
        Config config;
        short selected = (config = resolveItem(getRawCurrentItem())).selected;
        // Assumes a selection exists; with selected at -1 the array access throws.
        short slot = config.orders[selected];
        ((Entry) config.entries.elementAt(slot)).name = name;
    }


    // Moves the selection one step in the given direction, scrolling when the target lies off screen.
    private void adjustScrollIndex(Config config, int direction, int allowMove) {
        // Nothing to navigate: no entries, no items and no history.
        if (config.count <= 0 && !config.hasEntries()
                && canvas.history.size() <= 0) {
            return;
        }
        int sel = config.selected;
        int moved = 0;
        int tried = 0;
        int found = 0;
        short viewSize = config.viewSize;
        int multi = canvas.history.size() > 1 ? 1 : 0;
        Config current = null;
        int hasCurrent = 0;
        int span = AppConfig.spanOf(
                AppConfig.firstOf(config.head) != null ? config.head : canvas.defaultSpan);
        if (config.hasEntries()) {
            hasCurrent = (current = getRawCurrentItem()).isOpen() && current.isReady() ? 1
                    : 0;
        }
        // Moving up while the list is not full, at the top or with the current item flagged, and
        // with more than one history entry. The key is then handed to the canvas further down
        // instead of moving inside this list.
        int stuck = !config.isFull()
                && (config.scrollPos == 0 || current != null
                        && current.flag == 1)
                && multi != 0 && direction == -1 ? 1 : 0;
        try {
            AppConfig.pause(5L);
            if (hasCurrent != 0) {
                // With nothing selected, the first downward press only sets the current item's
                // flag and consumes the key.
                if (current.flag == 0 && sel == -1 && direction == 1) {
                    current.flag = 1;
                    return;
                }
                if (multi == 0 && current.flag == 1 && sel == -1
                        && direction == -1) {
                    return;
                }
            }
            // With nothing selected, start from the first or last entry, depending on direction,
            // whose kind is neither 11 nor 14.
            if (sel < 0 && stuck == 0
                    && (hasCurrent == 0 || current.flag != 1 || direction != -1)) {
                tried = 1;
                if (direction == 1) {
                    for (int k = 0; k < config.count; k++) {
                        if (config.kinds[k] != 11
                                && config.kinds[k] != 14) {
                            sel = k;
                            break;
                        }
                    }
                } else {
                    for (int k = config.count - 1; k >= 0; k--) {
                        if (config.kinds[k] != 11
                                && config.kinds[k] != 14) {
                            sel = k;
                            break;
                        }
                    }
                }
            }
            do {
                scan:
                {
                    if (config.count == 0 || sel == -1) break scan;
                    int abs = Math.abs(config.positions[sel]);
                    choose:
                    {
                        int k;
                        // An entry's bottom edge. With a non-negative position it is position plus
                        // size. With a negative position it is |size| plus one line span. The
                        // entry counts as above the view when that edge is before scrollPos.
                        if ((config.positions[sel] >= 0 ? config
                                .positions[sel] + config.sizes[sel] : Math
                                .abs(config.sizes[sel]) + span) < config.scrollPos) {
                            k = -1;
                        } else {
                            if (abs <= config.scrollPos + viewSize) break choose;
                            k = 1;
                        }
                        if (found == 0) {
                            tried = 1;
                            if (direction == 1) {
                                for (int j = 0; j <= config.count - 1; j++) {
                                    if (intersects(config, j, -1)
                                            && config.kinds[j] != 11
                                            && config.kinds[j] != 14
                                            && config.sizes[j] != 0
                                            && config.weights[j] != 0
                                            && (k != -1 || j > sel)) {
                                        sel = j;
                                        break;
                                    }
                                }
                            } else {
                                for (int j = config.count - 1; j >= 0; j--) {
                                    if (intersects(config, j, -1)
                                            && config.kinds[j] != 11
                                            && config.kinds[j] != 14
                                            && config.sizes[j] != 0
                                            && config.weights[j] != 0
                                            && (k != 1 || j < sel)) {
                                        sel = j;
                                        break;
                                    }
                                }
                            }
                            // Back up to the first entry of a chain; tried is reset so that the
                            // move counts as made.
                            while (AppConfig
                                    .canSwap(config, sel, sel - direction)) {
                                sel -= direction;
                                tried = 0;
                            }
                            if (tried == 0 && sel != config.selected) {
                                config.selected = (short) sel;
                                return;
                            }
                        }
                    }
                    // k is the edge to search from: the current entry's bottom when moving down,
                    // its top when moving up. j is its horizontal span, used to prefer the same
                    // column.
                    int k = 0;
                    int j = 0;
                    if (config.count != 0 && allowMove == 1
                            && config.selected >= 0) {
                        int best;
                        if ((best = config.positions[config.selected]) > 0) {
                            if (direction == 1) {
                                k = best
                                        + config.sizes[config.selected];
                            } else {
                                k = best;
                            }
                            j = config.spans[config.selected];
                        } else {
                            if (direction == 1) {
                                k = Math.abs(config.sizes[config.selected]);
                            } else {
                                k = Math.abs(best);
                            }
                            j = Math.abs(config.spans[config.selected]);
                        }
                    }
                    int best = -1;
                    int bestGap = -1;
                    int bestDist = -1;
                    while (sel >= 0 && sel <= config.count - 1) {
                        if (config.count != 0) {
                            byte kind = config.kinds[sel];
                            byte kindMode = config.modes[sel];
                            short span2 = config.spans[sel];
                            int pos = config.positions[sel];
                            short weight = config.weights[sel];
                            int size = config.sizes[sel];
                            if (tried++ > 0
                                    && AppConfig.isFocusable(kind, kindMode)
                                    && weight != 0 && size != 0) {
                                if (allowMove == 0 || found != 0) break scan;
                                int spanAbs = Math.abs(span2);
                                if (direction == 1) {
                                    int abs2;
                                    if ((abs2 = Math.abs(pos)) >= k) {
                                        // Candidates are compared only while they share the first
                                        // row edge found (bestGap). The first entry on a different
                                        // row ends the search with the closest match so far.
                                        if (abs2 == bestGap || bestGap == -1) {
                                            int abs3;
                                            // A candidate whose horizontal span is within 4 of the
                                            // current entry's span is taken at once as the same
                                            // column.
                                            if ((abs3 = Math
                                                    .abs(spanAbs - j)) < 5) {
                                                break scan;
                                            }
                                            if (abs3 < bestDist
                                                    || bestDist == -1) {
                                                bestDist = abs3;
                                                bestGap = abs2;
                                                best = sel;
                                            } else {
                                                sel = best;
                                                break scan;
                                            }
                                        } else {
                                            sel = best;
                                            break scan;
                                        }
                                    }
                                } else {
                                    int pos2;
                                    if ((pos2 = pos > 0 ? pos + size : Math
                                            .abs(size)) < k) {
                                        if (pos2 == bestGap
                                                || bestGap == -1) {
                                            int abs2;
                                            if ((abs2 = Math
                                                    .abs(spanAbs - j)) < 5) {
                                                break scan;
                                            }
                                            if (abs2 < bestDist
                                                    || bestDist == -1) {
                                                bestDist = abs2;
                                                bestGap = pos2;
                                                best = sel;
                                            } else {
                                                sel = best;
                                                break scan;
                                            }
                                        } else {
                                            sel = best;
                                            break scan;
                                        }
                                    }
                                }
                            }
                            // Empty body: sel moves in the given direction past every entry
                            // chained to the current one, so a chain is stepped over as a unit.
                            while (AppConfig.canSwap(config, sel,
                                    sel += direction))
                                ;
                        }
                    }
                    if (best != -1 && sel != best && allowMove == 1) {
                        sel = best;
                    }
                }
                found = 0;
                if (sel >= 0 && sel <= config.count - 1) {
                    if (hasCurrent != 0)
                        current.flag = 0;
                    break;
                }
                if (hasCurrent != 0) {
                    if (direction == -1) {
                        if (config.selected != -1) {
                            if (config.scrollPos != 0) {
                                config.scrollBase = 0;
                                config.scrollPos = 0;
                                return;
                            }
                            current.flag = 1;
                            config.selected = -1;
                            config.lastCursor = -1;
                            return;
                        }
                        if (multi != 0 && config.selected == -1)
                            current.flag = 0;
                        else if (multi == 0 && config.selected == -1)
                            current.flag = 1;
                    } else if (current.flag == 1 && config.count > 0)
                        current.flag = 0;
                }
                // Hand the move to the canvas as key 8 and clear this list's selection.
                if (stuck != 0 && config != currentItem) {
                    config.lastCursor = -1;
                    config.selected = -1;
                    canvas.sendKey((byte) 8, false);
                    return;
                }
                // The content is not fully laid out yet, so scroll a quarter view instead of
                // wrapping. A viewSize of 200 gives a 50 step.
                if (!config.isFull()) {
                    int step = (viewSize >> 2) * direction;
                    Config config2 = config;
                    int amount = step;
                    int zero = 0;
                    Config config3 = config;
                    Screen screen = this;
                    applyScroll(config3, zero, amount);
                    return;
                }
                // wrap the selection around to the other end
                ensureVisible(config);
                found = 1;
                // Wraps an index that ran off either end. With count 10, sel 10 becomes 0 and sel
                // -1 becomes 9.
                sel = (sel + config.count) % config.count;
                config.selected = (short) sel;
                moved = 1;
            } while (found != 0);
            if (moved != 0) {
                if (AppConfig.isFocusable(config.kinds[sel], config.modes[sel]))
                    config.selected = (short) sel;
                return;
            }
            int abs = Math.abs(config.positions[sel]);
            int end;
            if ((end = config.positions[sel] + config.sizes[sel]) < 0)
                end = Math.abs(config.sizes[sel]) + span;
            int handled = 0;
            // The target lies entirely on the other side of the view from the direction of travel,
            // as after a wrap, so jump straight to it.
            if (direction == 1 && abs < config.scrollPos && end < config.scrollPos) {
                scrollOffset(config, abs);
                handled = 1;
            }
            if (direction == -1 && abs > config.scrollPos + viewSize && end > config.scrollPos + viewSize) {
                scrollOffset(config, abs);
                handled = 1;
            }
            // Partly or wholly off screen in the direction of travel: scroll a quarter view and
            // keep the old selection, so the next press can select it once it is in view.
            if (handled == 0) {
                if ((abs < config.scrollPos || abs >= config.scrollPos + viewSize)
                        && (end < config.scrollPos || end >= config.scrollPos + viewSize)) {
                    int step = (viewSize >> 2) * direction;
                    Config config2 = config;
                    int amount = step;
                    int zero = 0;
                    Config config3 = config;
                    Screen screen = this;
                    applyScroll(config3, zero, amount);
                    return;
                }
                if (Math.max(end - span, abs) < config.scrollPos
                        && direction == -1 || Math.min(end, abs + span) > config.scrollPos
                        + viewSize && direction == 1) {
                    int step = (viewSize >> 2) * direction;
                    Config config2 = config;
                    int amount = step;
                    int zero = 0;
                    Config config3 = config;
                    Screen screen = this;
                    applyScroll(config3, zero, amount);
                    return;
                }
            }
            if (AppConfig.isFocusable(config.kinds[sel], config.modes[sel]))
                config.selected = (short) sel;
            return;
        } catch (Exception e) {
            return;
        }
    }


    private void handleKeyScroll(int key, int mode2, Config config) {
        int lastValue = config.scrollBase;
        int extent;
        int viewport;
        // screen id 1023 uses the canvas viewport instead of the item's own size
        if (config.screenId == 1023) {
            extent = Browser2.viewportWidth - AppConfig.spanOf(canvas.defaultSpan);
            viewport = Browser2.viewportHeight;
        } else {
            extent = config.viewSize;
            viewport = config.pageSize;
            // Key 1 halves the page step in both directions.
            if (key == 1) {
                extent >>= 1;
                viewport >>= 1;
            }
        }
        // Modes 1 and 50 page up; modes 6 and 56 page down. One line plus pad plus 1 is kept in
        // view. With extent 300, a 14-pixel line and pad 2, the step is 283.
        if (mode2 == 1 || mode2 == 6 || mode2 == 50 || mode2 == 56) {
            int delta = (extent - (
                    AppConfig.spanOf(canvas.defaultSpan) + config
                            .pad + 1))
                    * (mode2 == 1 || mode2 == 50 ? -1 : 1);
            Config config2 = config;
            int amount = delta;
            int zero = 0;
            Config config3 = config;
            Screen screen = this;
            applyScroll(config3, zero, amount);
        } else if (mode2 == 2 || mode2 == 5 || mode2 == 52 || mode2 == 54) {
            // page width minus the width of one wide character
            int delta = (viewport - AppConfig.charWidth(
                    canvas.defaultSpan, '\u56fd'))
                    * (mode2 == 2 || mode2 == 52 ? -1 : 1);
            Config config2 = config;
            int zero = 0;
            int amount = delta;
            Config config3 = config;
            Screen screen = this;
            applyScroll(config3, amount, zero);
        }
        // After a scroll, the selection moves to focusIndex2 only if that entry is now in view.
        if (config.focusIndex2 != -1 && config.scrollBase != -1
                && intersects(config, config.focusIndex2, config.scrollBase)) {
            config.selected = (short) config.focusIndex2;
        }
        // The scroll did not move, so the view was already at its top or bottom limit. Page up or
        // page down then jumps the selection to the first or last focusable entry of nonzero
        // weight.
        if (lastValue == config.scrollBase) {
            int delta = config.screenId != 1023 ? (int) config.viewSize
                    : Browser2.viewportWidth
                    - (Browser2.viewportMax - Browser2.viewportMin);
            if (lastValue == 0 || lastValue == config.totalSize - delta) {
                if (mode2 == 1) {
                    for (int j = 0; j < config.count; j++) {
                        if (AppConfig.isFocusable(config.kinds[j],
                                config.modes[j]) && config.weights[j] != 0) {
                            config.lastCursor = config.selected = (short) j;
                            return;
                        }
                    }
                } else if (mode2 == 6) {
                    for (int j = config.count - 1; j >= 0; j--) {
                        if (AppConfig.isFocusable(config.kinds[j],
                                config.modes[j]) && config.weights[j] != 0) {
                            config.lastCursor = config.selected = (short) j;
                            return;
                        }
                    }
                }
            }
        }
    }


    private void ensureVisible(Config config) {
        if (config.totalSize <= config.viewSize)
            return;
        // Shift binds tighter than >=, so this compares against half the scroll range. With
        // totalSize 1000 and viewSize 200 the midpoint is 400: from 400 on it jumps to the top,
        // below that to the bottom.
        if ((config.scrollPos >= config.totalSize - config.viewSize >> 1)) {
            scrollOffset(config, 0);
            return;
        }
        scrollToLine(config, config.totalSize);
    }


    public final void scrollToLine(Config config, int line) {
        // Puts the given line at the bottom edge of the view, offset by extraPad.
        scrollOffset(config, line - config.viewSize + config.extraPad);
    }


    public final void scrollOffset(Config config, int target) {
        int delta = target - config.scrollPos;
        Config config2 = config;
        int zero = 0;
        Config config3 = config;
        Screen screen = this;
        applyScroll(config3, zero, delta);
    }


    private void scrollVertically(Config config, int amount) {
        int delta = amount;
        int zero = 0;
        Config config2 = config;
        Screen screen = this;
        applyScroll(config2, zero, delta);
    }

    private void scrollHorizontally(Config config, int amount) {
        int zero = 0;
        int delta = amount;
        Config config2 = config;
        Screen screen = this;
        applyScroll(config2, delta, zero);
    }

    private void applyScroll(Config config, int horiz, int vert) {
        clearScroll(config);
        int isScreen = config.screenId == 1023 ? 1 : 0;
        if (horiz != 0) {
            config.scrollOffset2 += horiz;
            int limit = isScreen != 0 ? Browser2.viewportSpan : (int) config.pageSize;
            int max;
            // The upper clamp comes before the lower one, so content narrower than the page always
            // ends at 0.
            if (config.scrollOffset2 > (max = config.maxOffset - limit)) {
                config.scrollOffset2 = max;
            }
            if (config.scrollOffset2 < 0) {
                config.scrollOffset2 = 0;
            }
        }
        if (vert != 0) {
            int oldBase = config.scrollBase;
            config.scrollBase += vert;
            int limit = isScreen != 0 ? Browser2.viewportWidth - (Browser2.viewportMax - Browser2.viewportMin)
                    : (int) config.viewSize;
            int max;
            // Same order as the horizontal clamp: content shorter than the view scrolls to 0.
            if (config.scrollBase > (max = config.totalSize - limit)) {
                config.scrollBase = max;
            }
            if (config.scrollBase < 0) {
                config.scrollBase = 0;
            }
            int change = config.scrollBase - oldBase;
            Config cfg = config;
            // Inside the threshold band the shift is zero. At or above the threshold it is minus
            // the change that was actually applied, and past threshold plus the measured extent it
            // is plus that change.
            if (config.isScrolling()) {
                int measured = cfg.measure(cfg.viewSize);
                int end = cfg.scrollBase + cfg.viewSize;
                int abs = Math.abs(change);
                int shift = 0;
                if (cfg.scrollBase <= cfg.threshold) {
                    shift = 0 - abs;
                } else if (end > cfg.threshold + measured) {
                    shift = abs;
                }
                scrollBy(cfg, shift);
            }
        }
    }

}
