package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Paints the rows of a Config item: the loading state, backgrounds, colored item bands and single
 * rows. Moved or highlighted items get partial repaints.
 */
public final class Screen {

    Browser2 canvas = null;
    MenuPanel cursor = null;
    Screen parentController = null;
    MenuPanel lastHead = null;
    Vector items;

    private Hashtable cache = new Hashtable();

    ResourceLoader cursor2 = null;
    private byte mode = 0;

    byte busyCount = 0;

    String title = null;
    int focusIndex = 0;
    Menu2 container = null;
    Object data = null;

    private byte flags = 0;
    private boolean dirty3 = false;
    private boolean active = false;

    private int anchorX = 0;
    private int anchorY = 0;
    private int gapSize = 0;

    private byte direction;
    private int barHeight = 0;

    private byte lastAction = -1;
    private Object lastTarget = null;
    private Object tag = null;

    private byte busy = 0;

    public byte editMode = 0;

    private static int[] palette;

    /**
     * Repaints the parts of the item that lie in the given areas. While the item has no data yet,
     * its area is cleared and, if enabled, a loading animation is drawn.
     */
    private final void paintRects(GraphicsWrapper g, Config item, Vector rects, int flagBits) {
        if (rects == null || rects.size() == 0) {
            return;
        }
        short from = 0;
        short startRow = 0;
        item.reset();

        if (item.data == null) {
            Config o = item;
            GraphicsWrapper g2 = g;
            Screen self = this;
            g2.setColor(Browser2.focusColor);
            g2.fillRect(o.x, o.y, o.width, o.height);
            if (self.mode != 0) {
                int[] shades = { 263172, 1973790, 3552822, 8684676, 11974326 };
                int[] dotX = { 12, 20, 24, 20, 12, 4, 0, 4 };
                int[] dotY = { 0, 4, 12, 20, 24, 20, 12, 4 };
                String label = WebClient.progressMessages[14];
                // A label width of -1 means the label has not been measured yet. It is measured
                // once and kept in Browser2 for every later paint.
                if (Browser2.labelWidth == -1) {
                    Browser2.labelWidth = (short)
                        AppConfig.textWidth(self.canvas.fontId, label);
                    Browser2.labelHeight = (short)
                        AppConfig.fontHeight(self.canvas.fontId);
                }
                int frame = Browser2.animFrame;
                // The ring is centred as a 40-pixel box, and the label goes 5 pixels below that
                // box. For example, a width of 240 puts left at x + 100.
                int left = o.x + ((o.width - 40) >> 1);
                int top = (o.top
                    + (o.height - 40 - 5 - Browser2.labelHeight)) >> 1;
                int first;
                int step = first = Browser2.animFrame;
                for (; step < first + 8; ++step) {
                    int age = step - first;
                    g2.setColor(shades[age < 4 ? age : 4]);
                    // The first four dots take shades[0] to shades[3] and the other four share
                    // shades[4]. frame is advanced before use, so the first dot drawn sits one
                    // position after animFrame, wrapping at 8.
                    frame = ++frame % 8;
                    g2.fillRect(left + dotX[frame], top + dotY[frame] + 1, 6, 4);
                    g2.fillRect(left + dotX[frame] + 1, top + dotY[frame], 4, 6);
                }
                int labelX = o.x + ((o.width - Browser2.labelWidth) >> 1);
                g2.setColor(0);
                g2.setFont(self.canvas.fontId);
                g2.drawString(label, labelX, top + 40 + 5);
                // Moving the start position on once per paint makes the shading rotate around the
                // ring.
                Browser2.animFrame = (byte) (++Browser2.animFrame % 8);
            }
        } else {
            int[] area = new int[4];
            int[] clip = new int[4];
            boolean scaled = item.isScaled();
            int fullScreen = this.canvas.screenMode == 3 ? 1 : 0;
            // Items whose color is -1140850689, and every item in screen mode 3, get the focus
            // color as their background.
            int background = -1140850689 == item.color || fullScreen != 0 ?
                Browser2.focusColor : item.color;
            g.save();
            g.setColor(background);
            if (AppConfig.hasFlag(flagBits, 4)) {
                int[] a = (int[]) rects.elementAt(0);
                g.fillRect(a[0], a[1], Browser2.cursorWidth, a[3]);
            } else {
                int size = rects.size();
                for (int j = 0; j < size; ++j) {
                    int[] jj = (int[]) rects.elementAt(j);
                    // Scaled rects are filled one pixel inside their scaled edges on every side.
                    if (scaled) {
                        g.fillRect(item.scaleX(jj[0]) + 1,
                                item.scaleY(jj[1]) + 1,
                                item.scaleW(jj[2]) - 2,
                                item.scaleH(jj[3]) - 2);
                    } else {
                        g.fillRect(jj[0], jj[1], jj[2], jj[3]);
                    }
                }
            }
            g.restore();
            int count;
            int endRow;
            // Without layout, every item and row is painted starting from 0. Otherwise the visible
            // range is computed and stored back on the item.
            if (AppConfig.hasNoLayout(item)) {
                count = item.itemCount - 1;
                endRow = item.textLength - 1;
            } else {
                short[] rows = computeVisibleRange(item);
                item.lastY = item.y;
                from = item.firstIndex = rows[0];
                count = item.lastIndex = rows[1];
                startRow = rows[2];
                endRow = rows[3];
            }
            if (fullScreen == 0) {
                // Each item j with its own color owns a full-width band from offsets[j] to the
                // next offset, or to endOffset for the last item. Only the part of that band
                // inside a dirty rect is filled. For example, offsets[j] of 120 and offsets[j + 1]
                // of 150 give a band at y 120 that is 30 high.
                for (int j = from; j <= count; ++j) {
                    int color;
                    if ((color = item.colors[j]) != -1140850689) {
                        int startOff = item.offsets[j];
                        short w = item.width;
                        int len = (j == item.itemCount - 1 ?
                                item.endOffset : item.offsets[j + 1]) - startOff;
                        for (int idx = 0; idx < rects.size(); ++idx) {
                            int[] src;
                            if (AppConfig.intersects(
                                        (src = (int[]) rects.elementAt(idx))[0],
                                        src[1], src[2], src[3],
                                        0, startOff, w, len, clip)) {
                                g.setColor(color);
                                if (scaled) {
                                    g.fillRect(item.scaleX(clip[0]),
                                            item.scaleY(clip[1]),
                                            item.scaleW(clip[2]) + 1,
                                            item.scaleH(clip[3]) + 1);
                                } else {
                                    g.fillRect(clip[0], clip[1], clip[2], clip[3]);
                                }
                            }
                        }
                    }
                }
            }
            g.setFont(item.font);
            g.save();
            int row = startRow;
            int size = rects.size();
            g.beginPaint();
            try {
                scan:
                for (; row <= endRow; ++row) {
                    // Cleared for each row so bounds from the previous row never carry over. A row
                    // with zero width or height is skipped.
                    area[3] = 0;
                    area[2] = 0;
                    area[1] = 0;
                    area[0] = 0;
                    computeBounds(item, row, area);
                    if (area[2] != 0 && area[3] != 0) {
                        boolean hit = false;
                        int k = 0;
                        // Tests the row against each dirty rect in turn. A type-14 row is never
                        // painted itself; on its first hit, or once every rect has missed, the
                        // code below decides whether painting enters the rows after it, jumps past
                        // them or stops.
                        while (true) {
                            if (k < size) {
                                if (!(hit = AppConfig.intersects(
                                                area, (int[]) rects.elementAt(k), clip))) {
                                    k++;
                                    continue;
                                }
                                if (item.types[row] != 14) {
                                    // Scaled clips are kept at least one pixel wide and high.
                                    clip[0] = item.isScaled() ? item.scaleX(clip[0]) : clip[0];
                                    clip[1] = item.isScaled() ? item.scaleY(clip[1]) : clip[1];
                                    clip[2] = item.isScaled() ? Math.max(item.scaleW(clip[2]), 1) : clip[2];
                                    clip[3] = item.isScaled() ? Math.max(item.scaleH(clip[3]), 1) : clip[3];
                                    g.setClip(clip[0], clip[1], clip[2], clip[3]);
                                    // A plain row is painted once for every dirty rect it meets,
                                    // each time clipped to that overlap alone.
                                    paintItem(item, row, g, this.canvas, clip[0], clip[1], clip[2], clip[3], flagBits);
                                    k++;
                                    continue;
                                }
                            }
                            if (hit) {
                                // A visible type-14 row whose data byte at dataOffsets[row] has
                                // bit 1 set is skipped. Painting resumes at links[row], or stops
                                // entirely when that link is -1. The "- 1" offsets the loop's
                                // ++row.
                                if (item.types[row] == 14
                                        && (item.data[item.dataOffsets[row]] & 1) != 0) {
                                    if (item.links[row] != -1) {
                                        row = item.links[row] - 1;
                                        break;
                                    }
                                    break scan;
                                }
                                break;
                            }
                            // A type-14 row that meets no dirty rect jumps to links[row], or ends
                            // the loop when the link is 0 or less. A plain row simply moves on to
                            // the next row here, whichever way its last rect test came out.
                            if (item.types[row] == 14) {
                                if (item.links[row] > 0) {
                                    row = item.links[row] - 1;
                                    break;
                                }
                                break scan;
                            }
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
            }
            // An exception ends the row loop early, but endPaint and restore still run.
            g.endPaint();
            g.restore();
        }
    }

    /**
     * Works out which areas of the item need repainting and repaints them. When the item moved
     * along one axis only, the part still visible is copied and only the uncovered strip is added.
     */
    private final void paintHighlight(GraphicsWrapper g, Config item, int x, int y, int w, int h, int[] lastPos, boolean moved, boolean extra) {
        Vector rects = new Vector(10);
        int flagBits = 0;

        int[] r;
        // Scaled items are always repainted whole. Bit 1 marks scaling. A moved scaled item also
        // sets bit 4 and repaints from its original position, with its height scaled.
        if (item.isScaled()) {
            flagBits = 1;
            if (moved) {
                flagBits = 5;
                rects.addElement(new int[] {
                    item.origX, item.origY, item.origWidth, item.scaleHeight(item.height)
                });
            } else {
                rects.addElement(new int[] {
                    item.x, item.y, item.width, item.height
                });
            }
        } else if (moved) {
            r = null;
            // With no previous position, or a jump larger than the item itself, nothing can be
            // kept. Bit 4 then makes paintRects fill only the first rect, using
            // Browser2.cursorWidth.
            if (lastPos == null
                    || (Math.abs(item.x - lastPos[0]) > item.width
                        || Math.abs(item.y - lastPos[1]) > item.height)) {
                flagBits = 4;
            } else if (lastPos[0] != item.x && lastPos[1] == item.y) {
                // Horizontal-only move. For example, x 100, last x 90 and width 50 give abs 10.
                // The kept part is r = {100, y, 40, h}, and the strip left to repaint starts at x
                // 140 and is 10 wide. If anything here throws, r stays null and x, y, w, h are
                // repainted as passed in.
                try {
                    int abs = Math.abs(item.x - lastPos[0]);
                    int i = (item.x - lastPos[0] > 0) ? 1 : -1;
                    int nx = (i == 1) ? (item.x + abs) : item.x;
                    int i2 = (i == 1) ? item.x : (item.x + abs);
                    int i3 = item.width - abs;
                    g.fillGradient(nx, item.y, i3, item.height,
                            i2, item.y,
                            canvas.colors[16], canvas.colors[17]);
                    r = new int[] {
                        i2, item.y, i3, item.height
                    };
                    x = item.x + ((i == 1) ? i3 : 0);
                    w = abs;
                } catch (Throwable e) {
                }
            } else if (lastPos[0] == item.x && lastPos[1] != item.y) {
                // Vertical-only move, handled like the horizontal case using y and height instead
                // of x and width.
                try {
                    int abs = Math.abs(item.y - lastPos[1]);
                    int i = (item.y - lastPos[1] > 0) ? 1 : -1;
                    int ny = (i == 1) ? (item.y + abs) : item.y;
                    int i2 = (i == 1) ? item.y : (item.y + abs);
                    int i3 = item.height - abs;
                    g.fillGradient(item.x, ny, item.width, i3,
                            item.x, i2,
                            canvas.colors[16], canvas.colors[17]);
                    r = new int[] {
                        item.x, i2, item.width, i3
                    };
                    y = item.y + ((i == 1) ? i3 : 0);
                    h = abs;
                } catch (Throwable e) {
                }
            } else {
                // A move along both axes is treated like a jump: nothing is kept.
                flagBits = 4;
            }
            // When the item spans two slots, the parts of both slots that overlap the kept area
            // are repainted as well. This is skipped for a full repaint or when the copy failed.
            if (!AppConfig.hasFlag(flagBits, 4) && r != null && item.startSlot != item.endSlot) {
                Vector r2 = new Vector(4);
                collectOverlaps(item, r2, item.endSlot);
                collectOverlaps(item, r2, item.startSlot);
                int[] r3 = new int[4];
                for (int i2 = 0; i2 < r2.size(); ++i2) {
                    if (AppConfig.intersects((int[]) r2.elementAt(i2), r, r3)) {
                        rects.addElement(new int[] { r3[0], r3[1], r3[2], r3[3] });
                    }
                }
            }
            // The uncovered strip, or the area passed in, is always added last.
            rects.addElement(new int[] {
                x, y, w, h
            });
        } else {
            // Unmoved item: repaint a 22-pixel square around the menu icon plus the item's slots,
            // each slot only once.
            if (item.hasIcon()) {
                rects.addElement(new int[] {
                    item.menuX - 6, item.menuY - 2, 22, 22
                });
            }
            collectOverlaps(item, rects, item.startSlot);
            if (item.endSlot != item.startSlot) {
                collectOverlaps(item, rects, item.endSlot);
            }
        }
        // Bit 2 is handed on unchanged to paintItem by way of paintRects.
        if (extra) {
            flagBits |= 2;
        }
        paintRects(g, item, rects, flagBits);
        rects.removeAllElements();
    }

    /**
     * Draws one row according to types[index] and, for type 12, subtypes[index]. Unknown types,
     * types 13 and 14, and subtype 7 draw nothing. Any exception is swallowed, so one bad row
     * never aborts the rest of the paint.
     */
    private final void paintItem(Config item, int index, GraphicsWrapper g, Browser2 app, int x, int y, int w, int h, int flagBits) {
        try {
            byte type = item.types[index];
            byte subtype = item.subtypes[index];
            switch (type) {
                case -125:
                    paintHeaderBar(g, item, index);
                    return;
                case -124:
                    drawItem(g, item, index);
                    return;
                case -123:
                case -122:
                    if (container != null && container instanceof ItemRenderer) {
                        ((ItemRenderer) container).renderItem(type, g, item, index);
                        return;
                    }
                    return;
                case -121:
                    ImageUploader.drawIcon(g, item, index, app.resources[10], this.canvas);
                    return;
                case -120:
                    BookmarkScreen.drawItem(g, item, index, this.canvas);
                    return;
                case 0:
                    paintToken(index, item, g, app, x, y, w, h);
                    return;
                case 4:
                    if (subtype == 0) {
                        paintToken(index, item, g, app, x, y, w, h);
                        return;
                    }
                    if (subtype == 6) {
                        paintItemBody(g, item, index, flagBits);
                        return;
                    }
                    return;
                case 6:
                    paintItemBody(g, item, index, flagBits);
                    return;
                case 11:
                    if (this.canvas.screenMode != 3) {
                        int idx = index;
                        Config item2 = item;
                        GraphicsWrapper g2 = g;
                        // The row's data holds its fill color as an int, and -1 means no fill.
                        // Nothing is drawn in screen mode 3.
                        int cellIdx = item2.dataOffsets[idx], fillColor;
                        if ((fillColor = AppConfig.readInt(item2.data, cellIdx))
                            != -1) {
                            g2.save();
                            int px = item2.xs[idx], py = item2.ys[idx], pw = item2.widths[idx],
                            ph = item2.heights[idx]; // x,y, width and height
                            g2.setColor(fillColor);
                            if (item2.isScaled()) {
                                px = item2.scaleX(px);
                                py = item2.scaleY(py);
                                pw = Math.max(item2.scaleW(pw), 1);
                                ph = Math.max(item2.scaleH(ph), 1);
                            }
                            // fill the area with the given color
                            g2.fillRect(px, py, pw, ph);
                            g2.restore();
                        }
                        return;
                    }
                    return;
                case 12:
                    {
                        if (subtype == 7) {
                            break;
                        }
                        // For type 12, links[index] indexes item.cells rather than another row.
                        short link = item.links[index];
                        SaveState c = (SaveState)
                            item.cells.elementAt(link);
                        switch (subtype) {
                            case -121:
                            case 6:
                            case 61:
                            case 62:
                                drawItemFrame(g, item, c, index);
                                return;
                            case -120:
                                paintCompletionEntry(index, c, item, g);
                                return;
                            case 0:
                            case 1:
                                {
                                    String name2 = c.name;
                                    byte kind = subtype;
                                    int idx2 = index;
                                    String text2 = name2;
                                    Config item3 = item;
                                    GraphicsWrapper g3 = g;
                                    Screen self2 = this;
                                    g3.save();
                                    int px2 = item3.xs[idx2],
                                    py2 = item3.ys[idx2],
                                    pw2 = item3.widths[idx2],
                                    ph2 = item3.heights[idx2];
                                    int pad2 = 5;
                                    boolean scaled2 = false;
                                    if (scaled2 = item3.isScaled()) {
                                        px2 = item3.scaleX(px2);
                                        py2 = item3.scaleY(py2);
                                        pw2 = item3.scaleW(pw2);
                                        ph2 = item3.scaleH(ph2);
                                        pad2 = item3.scaleW(5);
                                    }
                                    g3.setColor(self2.canvas.resources[44]);
                                    g3.fillRect(px2 + 1, py2 + 1, pw2 - 2, ph2 - 2);
                                    // Text is drawn only when unscaled. Subtype 1 always shows
                                    // nine asterisks, whatever the length of the value.
                                    if (!scaled2 && text2 != null && text2.length() > 0) {
                                        g3.setColor(self2.canvas.resources[43]);
                                        int fit = AppConfig.fitLength(text2, pw2 - (pad2 << 1), item3.font),
                                        len = text2.length();
                                        String shown = null;
                                        if (kind != 1) {
                                            // Text wider than the cell minus padding on both sides
                                            // is cut short and ends with "..".
                                            shown = (fit != len) ?
                                                AppConfig.truncate(text2.substring(0, fit), "..") : text2;
                                        } else {
                                            shown = "*********";
                                        }
                                        g3.setFont(item3.font);
                                        g3.drawText(shown, px2 + pad2, py2, pw2 - (pad2 << 1), ph2, 1, 2);
                                    }
                                    g3.setColor(self2.canvas.resources[40]);
                                    g3.drawRect(px2, py2, pw2, ph2);
                                    g3.restore();
                                    return;
                                }
                            case 2:
                                {
                                    boolean on3 = c.active;
                                    int idx3 = index;
                                    Config item4 = item;
                                    GraphicsWrapper g4 = g;
                                    Screen self3 = this;
                                    int fullScreen3 = this.canvas.screenMode == 3 ? 1 : 0;
                                    // The image ids differ for screen mode 3 and for the on and
                                    // off states.
                                    Image image = on3 ? self3.canvas.getImage(fullScreen3 != 0 ? 41 : 21) :
                                        self3.canvas.getImage(fullScreen3 != 0 ? 40 : 20);
                                    int px3 = item4.xs[idx3], py3 = item4.ys[idx3];
                                    if (item4.isScaled()) {
                                        px3 = item4.scaleX(px3);
                                        py3 = item4.scaleY(py3);
                                    }
                                    g4.drawImage(image, px3, py3, 0);
                                    return;
                                }
                            case 3:
                                {
                                    boolean on4 = c.active;
                                    int idx4 = index;
                                    Config item5 = item;
                                    GraphicsWrapper g5 = g;
                                    Screen self4 = this;
                                    int fullScreen4 = this.canvas.screenMode == 3 ? 1 : 0;
                                    Image image2 = on4 ? self4.canvas.getImage(fullScreen4 != 0 ? 39 : 19) :
                                        self4.canvas.getImage(fullScreen4 != 0 ? 38 : 18);
                                    int px4 = item5.xs[idx4], py4 = item5.ys[idx4];
                                    if (item5.isScaled()) {
                                        px4 = item5.scaleX(px4);
                                        py4 = item5.scaleY(py4);
                                    }
                                    g5.drawImage(image2, px4, py4, 0);
                                    return;
                                }
                            case 8:
                                paintItemBody(g, item, index, flagBits);
                                return;
                            case 14:
                                drawDetailItem(g, item, c, index);
                                return;
                            case 18:
                                {
                                    String name = c.name;
                                    int idx = index;
                                    String text = name;
                                    Config item2 = item;
                                    GraphicsWrapper g2 = g;
                                    Screen self = this;
                                    g2.save();
                                    int px = item2.xs[idx],
                                    py = item2.ys[idx],
                                    pw = item2.widths[idx],
                                    ph = item2.heights[idx];
                                    int pad = 5,
                                    bottom = item2.ys[idx] + item2.heights[idx];
                                    boolean scaled = false;
                                    if (scaled = item2.isScaled()) {
                                        px = item2.scaleX(px);
                                        py = item2.scaleY(py);
                                        pw = item2.scaleW(pw);
                                        ph = item2.scaleH(ph);
                                        pad = item2.scaleW(5);
                                    }
                                    g2.beginPaint();
                                    g2.setClip(px, py, pw, ph);
                                    g2.setColor(self.canvas.resources[44]);
                                    g2.fillRect(px + 1, py + 1, pw - 2, ph - 2);
                                    // Text is wrapped only when unscaled, which keeps lineY
                                    // comparable with bottom, since bottom comes from the unscaled
                                    // row.
                                    if (!scaled && AppConfig.hasText(text)) {
                                        g2.setColor(self.canvas.resources[43]);
                                        int lineY = py + 2; // starts two pixels below the cell top
                                        String rest = text;
                                        int lineH = AppConfig.fontHeight(item2.font);
                                        int n;
                                        String line;
                                        // Lines stop once the rest fits or lineY passes the cell
                                        // bottom. A line starting exactly at bottom is still drawn
                                        // and clipped away.
                                        while (lineY <= bottom) {
                                            n = AppConfig.fitLength(rest, pw - pad, null, item2.font, true);
                                            line = rest.substring(0, n);  // crop the part of the string that fits the line
                                            g2.setFont(item2.font);
                                            g2.drawText(line, px + pad, lineY, pw - pad, lineH, 1, 2, true, 1);
                                            if (n == rest.length()) // rest is finished
                                            {
                                                break;
                                            }
                                            lineY += lineH;
                                            rest = rest.substring(n, rest.length()); // cut the n chars from rest
                                        }
                                    }
                                    g2.setColor(self.canvas.resources[40]);
                                    g2.fillBar(px, py, pw, ph, 0, true);
                                    g2.endPaint();
                                    g2.restore();
                                    return;
                                }
                            case 30:
                            case 31:
                                drawHeaderItem(g, item, index);
                                return;
                            default:
                                String label = (AppConfig.isBlank(c.title)) ? c.name : c.title;
                                drawLabelItem(g, item, label, index, subtype);
                                return;
                        }
                    }
                case 13:
                case 14:
                    return;
                case 27:
                    {
                        int idx5 = index;
                        Config item6 = item;
                        GraphicsWrapper g6 = g;
                        g6.save();
                        // The row data holds three consecutive 4-byte ints: line count, style and
                        // color.
                        int off = item6.dataOffsets[idx5];
                        int count = AppConfig.readInt(item6.data, off); // number of lines
                        off += 4;
                        int style = AppConfig.readInt(item6.data, off); // line style
                        off += 4;
                        int color = AppConfig.readInt(item6.data, off); // line color
                        int lineY = item6.ys[idx5], lineW = item6.widths[idx5];
                        g6.setColor(color);
                        if (item6.isScaled()) {
                            lineY = item6.scaleY(lineY);
                            lineW = Math.max(item6.scaleW(lineW), 1);
                            // When scaled, the count is scaled as a height, with a minimum of 1.
                            count = Math.max(item6.scaleH(count), 1);
                        }
                        for (int i = 0; i < count; i++) {
                            g6.setStyle(style == 1 ? 0 : 1);
                            // One line per pixel row, running from x 0 to the row width.
                            g6.drawLine(0, lineY + i, lineW, lineY + i);
                        }
                        g6.restore();
                        return;
                    }
                case 44:
                    drawListRow(index, item, g);
                    return;
                case 45:
                    paintPlaceholder(index, item, g);
                    return;
                default:
                    return;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    private static void fillItemRect(Config item, GraphicsWrapper g, int x, int y, int w, int spare, int h) {
        g.drawBox(item.scaleX(x), item.scaleY(y), item.scaleW(w), h);
    }

}
