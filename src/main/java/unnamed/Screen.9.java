package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the items of a Task. Each routine reads an item's fields in order from task.recordData,
 * starting at task.recordOffsets[index], so the read order must match the record layout.
 */
public final class Screen
{
    private static final int THEME_WII = 3;
    AppProfile canvas = null;
    MenuPanel cursor = null;
    Screen parentController = null;
    private Region focus = null;
    Vector items;
    private Hashtable cache = new Hashtable();
    SessionState cursor2 = null;
    private byte mode = 0;
    byte busyCount = 0;
    String title = null;
    int focusIndex = 0;
    private int depth = 1;
    Object data = null;
    byte[] buffer = null;
    private Image icon = null;
    private byte flags = 0;
    private boolean active = false;
    private int anchorX = 0;
    private int anchorY = 0;
    private int gapSize = 0;
    private int barHeight = 0;
    private Object lastTarget = null;
    private Object tag = null;
    private byte busy = 0;
    public byte editMode = 0;
    private Region altLeftSpot = null;
    private static int[] palette;
    private static final byte FLAG_NO_OVERLAY = 2;
    private static final byte FLAG_CLIP = 8;

    private static void paintToken(int index, Task task, Painter2 painter, AppProfile profile, int clipX, int clipY, int clipW, int clipH) {
        char[] chars = null;
        try {
            int pos = task.recordOffsets[index];
            boolean isDark = profile.theme == THEME_WII;
            boolean typed = RecordCodec.matches(task.itemTypes[index], task.itemSubtypes[index]);
            boolean isFocused = task.focusedIndex != -1 && task.focusedIndex == index;
            // Records for which RecordCodec.matches holds carry 4 extra leading bytes, skipped
            // before the colour.
            if (typed) {
                pos += 4;
            }
            // After that the fields are colour, underline bit, font id and text index (ints), then
            // a short line-table id.
            int colorValue = RecordCodec.readInt(task.recordData, pos);
            pos += 4;
            // 13639824 is never substituted, and neither is 260985 when viewMode is 1. Otherwise
            // -1577058305, or any untyped colour in the Wii theme, becomes palette entry 47.
            // -1560281089, or any typed colour in the Wii theme, becomes entry 48.
            if ((colorValue != 260985 || task.viewMode != 1) && colorValue != 13639824) {
                if (colorValue != -1577058305 && (!isDark || typed)) {
                    if (colorValue == -1560281089 || (isDark && typed)) {
                        colorValue = profile.paletteColors[48];
                    }
                } else {
                    colorValue = profile.paletteColors[47];
                }
            }
            // Scaled views draw a plain item from the colour alone and return before the font is
            // changed, so nothing needs restoring.
            if (task.isScaled()) {
                paintPlainItem(task, painter, task.xs[index], task.ys[index], task.widths[index], task.heights[index], colorValue);
                return;
            }
            boolean underline = (RecordCodec.readInt(task.recordData, pos) & 1) == 1;
            pos += 4;
            int fontId = RecordCodec.readInt(task.recordData, pos);
            pos += 4;
            boolean isSelected = index == task.focusIndex || RecordCodec.sameIndex(task, task.focusIndex, index);
            int textIndex = RecordCodec.readInt(task.recordData, pos);
            pos += 4;
            if (task.textLines != null && textIndex >= 0 && textIndex < task.textLines.size()) {
                chars = (char[]) task.textLines.elementAt(textIndex);
            }
            int textId = RecordCodec.readShort(task.recordData, pos);
            Task task2 = task;
            int[] lineBreaks;
            // An out-of-range table id returns below, also before the font changes.
            if (textId < task2.lineTables.length && textId >= 0) {
                lineBreaks = (int[]) task2.lineTables[textId];
            } else {
                lineBreaks = null;
            }
            if (lineBreaks == null) {
                return;
            }
            Font font = painter.getFont();
            int lineHeight = RecordCodec.lineHeight(fontId);
            if (RecordCodec.resolveFont(fontId) != null) {
                painter.setFont(RecordCodec.resolveFont(fontId));
            }
            int color;
            if (isSelected) {
                color = isFocused ? profile.paletteColors[22] : profile.paletteColors[12];
            } else {
                color = task.colors[task.colorIndexes[index]];
            }
            // 0xbbffffff, and any unselected item in the Wii theme, fall back to
            // AppProfile.defaultColor.
            if (color == 0xbbffffff || (!isSelected && isDark)) {
                color = AppProfile.defaultColor;
            }
            // A table of at most one entry means a single line drawn from the whole char array at
            // the item origin. A longer table holds the loop bound in entry 0 and line end offsets
            // into chars in entries 1 to lineBreaks[0]-1. Its last entry is either -1 or the
            // advance to use after the first line in place of the font line height.
            if (lineBreaks.length <= 1) {
                boolean visible = RecordCodec.overlapsClip(task.xs[index], task.ys[index], task.clip, RecordCodec.lineHeight(fontId), clipX, clipY, clipW, clipH);
                if (isSelected) {
                    painter.setColor(color);
                    painter.fillBox(task.xs[index] - 2, task.ys[index], RecordCodec.measureText(fontId, chars) + 4, lineHeight);
                    painter.fillRect(task.xs[index] - 1, task.ys[index], RecordCodec.measureText(fontId, chars) + 2, lineHeight);
                    if (isSelected) {
                        // Selected text is redrawn in palette entry 11, or in a fixed colour when
                        // focused in the Wii theme.
                        colorValue = isFocused && isDark ? 3635230 : profile.paletteColors[11];
                    }
                }
                painter.setColor(colorValue);
                if (visible) {
                    painter.drawChars(chars, 0, chars.length, task.xs[index], task.ys[index]);
                    if (underline) {
                        painter.drawLine(task.xs[index], task.ys[index] + (task.heights[index] >> 1), task.xs[index] + task.widths[index] - 1, task.ys[index] + (task.heights[index] >> 1));
                    }
                }
            } else {
                painter.setColor(colorValue);
                int indent = 0;
                // A negative indent stores -(indent + 1). Below -10000 it is also offset by 10000,
                // and the first line is left unindented. Example: -5 gives indent 4 on every line;
                // -10005 gives indent 4 on the following lines only.
                if (task.indents[index] < 0) {
                    indent = -task.indents[index] - 1;
                }
                if (task.indents[index] < -10000) {
                    indent -= 10000;
                }
                int x = -task.xs[index];
                if (task.indents[index] > -10000) {
                    x += indent;
                }
                int y = -task.ys[index];
                int pendingBreak = lineBreaks[lineBreaks.length - 1];
                int start = 0;
                for (int k = 1; k < lineBreaks[0]; k++) {
                    boolean visible = RecordCodec.overlapsClip(x, y, task.clip, RecordCodec.lineHeight(fontId), clipX, clipY, clipW, clipH);
                    int lineWidth = RecordCodec.measureRange(fontId, chars, start, lineBreaks[k] - start);
                    if (isSelected && visible) {
                        painter.setColor(color);
                        painter.fillBox(x - 2, y, lineWidth + 4, lineHeight);
                        painter.fillRect(x - 1, y, lineWidth + 2, lineHeight);
                        if (isSelected) {
                            colorValue = profile.paletteColors[11];
                        }
                        painter.setColor(colorValue);
                    }
                    if (visible) {
                        painter.drawChars(chars, start, lineBreaks[k] - start, x, y);
                        if (underline) {
                            painter.drawLine(x, y + (lineHeight >> 1), x + lineWidth - 1, y + (lineHeight >> 1));
                        }
                    }
                    start = lineBreaks[k];
                    // Lines after the first start at the layout margin plus the indent, not at the
                    // item x.
                    x = LayoutBuilder.margin + indent;
                    // The stored first-line advance is used once, then cleared to -1.
                    if (pendingBreak != -1) {
                        y += pendingBreak + task.lineGap;
                        pendingBreak = -1;
                    } else {
                        y += RecordCodec.lineHeight(fontId) + task.lineGap;
                    }
                }
            }
            // Same test as when the font was set, so the saved font is put back exactly when it
            // was replaced.
            if (RecordCodec.resolveFont(fontId) != null) {
                painter.setFont(font);
            }
        } catch (Exception e) {
            return;
        } catch (Throwable e2) {
            throw e2;
        }
    }

    private final void paintPlaceholder(int index, Task task, Painter2 painter) {
        short x = task.xs[index];
        int y = task.ys[index];
        short w = task.widths[index];
        int h = task.heights[index];
        Image image = canvas.loadImage(45);
        painter.setColor(0xdedede);
        painter.fillRect(x + 1, y + 1, w - 2, h - 2);
        // Centres the image; anchor 20 is TOP|LEFT. Example: w = 40 and a 16 px wide image give an
        // offset of 12.
        painter.drawImage(image, x + (w - image.getWidth() >> 1), y + (h - image.getHeight() >> 1), 20);
        painter.setColor(0xc6c6c6);
        painter.drawRect(x, y, w - 1, h - 1);
    }

    private void paintHeaderBar(Painter2 painter, Task task, int index) {
        short x = task.xs[index];
        int y = task.ys[index];
        short w = task.widths[index];
        int h = task.heights[index];
        int bgColor;
        int fgColor;
        // The Wii theme ignores the record colours. Otherwise they are the first two ints of the
        // record.
        if (canvas.theme == THEME_WII) {
            bgColor = 0x24304c;
            fgColor = 0x20232a;
        } else {
            int pos = task.recordOffsets[index];
            bgColor = RecordCodec.readInt(task.recordData, pos);
            pos += 4;
            fgColor = RecordCodec.readInt(task.recordData, pos);
        }
        painter.save();
        int startX;
        int leftX = startX = x + 30;
        int topY = y;
        int rightX = startX;
        try {
            // small arrow tip above the bar
            for (int step = 0; step < 6; step++) {
                // Each row widens by one pixel per side, with bgColor on the outer pixels and
                // fgColor inside. Row 0 is the single tip pixel.
                if (step == 0) {
                    painter.setColor(bgColor);
                    painter.drawLine(startX, y, startX, y);
                } else {
                    painter.setColor(bgColor);
                    painter.drawLine(startX - step, y + step, startX + step, y + step);
                    painter.setColor(fgColor);
                    painter.drawLine(startX - step + 1, y + step, startX + step - 1, y + step);
                }
            }
            // The bar starts below the 6 arrow rows, so its height shrinks by 6.
            leftX -= 6;
            topY += 6;
            rightX += 6;
            painter.setColor(bgColor);
            painter.fillBox(x, topY, w, h - 6);
            painter.setColor(fgColor);
            painter.fillRect(x + 1, topY + 1, w - 2, h - 6 - 2);
            // Overdraws the bar's top border from x+25 to x+35, so the arrow opens into the bar.
            painter.drawLine(leftX + 1, topY, rightX - 1, topY);
        } catch (Exception e) {
        }
        // Runs even when drawing threw, because the catch above is empty.
        painter.restore();
    }

    private final void paintItemBody(Painter2 painter, Task task, int index, int slot) {
        painter.save();
        try {
            int offset = task.recordOffsets[index];
            // Type 4 records carry 4 extra leading bytes.
            if (task.itemTypes[index] == 4) {
                offset += 4;
            }
            // kind indexes both imageIds and imageKeys.
            int kind = RecordCodec.readInt(task.recordData, offset);
            offset += 4;
            short imageId = task.imageIds[kind];
            int x = task.xs[index];
            int y = task.ys[index];
            int w = task.widths[index];
            int h = task.heights[index];
            Object[] os;
            String text = (String) (os = RecordCodec.readStringEntry(task.recordData, offset))[0];
            // os[1] is the byte length of the string entry. One flag byte follows it.
            int textEnd = offset + ((Integer) os[1]).intValue();
            boolean hasStyle = false;
            int styleFlags = 0;
            int styleArg = 0;
            if (task.recordData[textEnd++] == 1) {
                int packed;
                // A flag of 1 adds a packed int: the top 12 bits go to styleFlags and the low 20
                // bits to styleArg. Example: (100 << 20) | 200 gives 100 and 200.
                styleFlags = (packed = RecordCodec.readInt(task.recordData, textEnd)) >>> 20;
                styleArg = packed & 0xfffff;
                hasStyle = true;
            }
            boolean isPlaceholder = task.itemTypes[index] == 6 && task.itemSubtypes[index] == -1 && task.viewMode == 0;
            boolean scaled;
            if (scaled = task.isScaled()) {
                x = task.scaleX(x);
                y = task.scaleY(y);
                // Scaled sizes never drop below 1. Style values are scaled as widths.
                w = Math.max(task.scaleWidth(w), 1);
                h = Math.max(task.scaleHeight(h), 1);
                if (hasStyle) {
                    styleFlags = Math.max(task.scaleWidth(styleFlags), 1);
                    styleArg = Math.max(task.scaleWidth(styleArg), 1);
                }
            }
            Image image = null;
            boolean imageFlag = false;
            // An image is looked up only while the item keeps its cached size and cacheEpoch is 0;
            // otherwise the fallback box below is drawn.
            if (imageId >= 0 && task.imageList != null && imageId < task.imageList.size() && task.widths[index] == task.cachedWidths[index] && task.heights[index] == task.cachedHeights[index] && task.cacheEpoch == 0) {
                try {
                    String key = (String) task.imageKeys.elementAt(kind);
                    // 0: load now, 1: load into cache, 2: never load
                    int loadMode = RecordCodec.hasFlag(slot, FLAG_NO_OVERLAY) ? (!task.isReadOnly() && (AppProfile.isCompact() || RecordCodec.emptyMarker == -1) ? 0 : 1) : 2;
                    if (RecordCodec.isBlank(key)) {
                        // A blank key falls back to the task string joined with the image id.
                        key = RecordCodec.joinStrings(task.toString(), String.valueOf(imageId));
                    }
                    // The key includes the size, or the style values when present, so one image at
                    // different sizes gets separate cache entries.
                    Long cacheKey = RecordCodec.makeCacheKey(key, hasStyle ? styleFlags : w, hasStyle ? styleArg : h);
                    int state2 = loadMode;
                    Long keyCopy = cacheKey;
                    short idCopy = imageId;
                    Task task2 = task;
                    Screen screen = this;
                    Image image1;
                    if ((image1 = AppProfile.getCachedImage(keyCopy)) == null) {
                        image1 = (Image) task2.imageList.elementAt(idCopy);
                    }
                    Image image2;
                    // A load starts only when the mode allows it, the load counts are complete,
                    // nothing was found and pendingImages has an entry. With layoutVariant 2, only
                    // mode 0 loads. Mode 0 loads here; mode 1 hands the load to the canvas and
                    // draws nothing this time.
                    if (state2 == 2 || ((!task2.isLoading() || task2.loadedCount != task2.totalCount) && (task2.isLoading() || task2.pendingCount != task2.expectedCount)) || (screen.canvas.layoutVariant == 2 && state2 != 0) || image1 != null) {
                        image2 = image1;
                    } else if (task2.pendingImages.elementAt(idCopy) == null) {
                        image2 = null;
                    } else {
                        if (state2 == 0) {
                            image1 = task2.loadImage(idCopy, index);
                        } else {
                            screen.canvas.loadIntoCache(task2, keyCopy, index, idCopy);
                        }
                        image2 = image1;
                    }
                    image = image2;
                    // A pending entry turns the fallback into a plain grey fill instead of the
                    // labelled box.
                    imageFlag = task.pendingImages.elementAt(imageId) != null;
                } catch (Exception e) {
                }
            }
            boolean isDark = this.canvas.theme == THEME_WII;
            if (image != null && image != RecordCodec.placeholderImage && w > 0 && h > 0) {
                if (RecordCodec.usesTiling(task)) {
                    Image image1 = image;
                    int tileH = h;
                    int tileW = w;
                    int tileX = x;
                    int tileY = y;
                    Painter2 p2 = painter;
                    int width = image1.getWidth();
                    int height = image1.getHeight();
                    int clipX = p2.clipX();
                    int clipY = p2.clipY();
                    int clipW = p2.clipW();
                    int clipH = p2.clipH();
                    // enlarge very small tiles so fewer draw calls are needed
                    if (clipW * clipH / (width * height) > 500 && width * height < 625) {
                        int tiledW = width;
                        int tiledH = height;
                        // The tile is repeated 4 times along the axis that needs more tiles.
                        // Example: an 8x8 tile in a 240x320 clip has an area ratio of 1200 and
                        // needs 30 tiles across but 40 down, so it becomes 8x32.
                        if (clipW / width > clipH / height) {
                            tiledW = width << 2;
                        } else {
                            tiledH = height << 2;
                        }
                        try {
                            Image image2;
                            Graphics graphics = (image2 = Image.createImage(tiledW, tiledH)).getGraphics();
                            for (int px = 0; px < tiledW; px += width) {
                                for (int py = 0; py < tiledH; py += height) {
                                    graphics.drawImage(image1, px, py, 20);
                                }
                            }
                            image1 = image2;
                            width = tiledW;
                            height = tiledH;
                        } catch (Throwable e) {
                        }
                    }
                    // A tile that covers the whole item is drawn once.
                    if (width >= tileW && height >= tileH) {
                        p2.drawImage(image1, tileX, tileY, 20);
                    } else {
                        for (int ty = tileY; ty < tileY + tileH; ty += height) {
                            for (int tx = tileX; tx < tileX + tileW; tx += width) {
                                if (RecordCodec.overlapsClip(clipX, clipY, clipW, clipH, tx, ty, width, height)) {
                                    p2.drawImage(image1, tx, ty, 20);
                                }
                            }
                        }
                    }
                } else {
                    painter.drawImage(image, x, y, 20);
                }
                // The label overlay appears only on the focused item in viewMode 1. The image must
                // also be wider than the usable screen, FLAG_CLIP clear and busyCount 0. The
                // overlay is clipped to the item.
                if (w > AppProfile.screenWidth - LayoutBuilder.margin && !RecordCodec.hasFlag(task.flagBits, FLAG_CLIP) && task.viewMode == 1 && index == task.focusIndex && busyCount == 0) {
                    painter.pushClip();
                    painter.clipRect(x, y, w, h);
                    String label = WebClient.dialogTexts[95];
                    painter.setColor(this.canvas.paletteColors[10]);
                    RecordCodec.resetState();
                    painter.fillRect(x + 3, y + 3, RecordCodec.measureString(0, label) + 2, RecordCodec.lineHeight(0) + 4);
                    painter.setColor(0xffffff);
                    painter.setStyle(0);
                    painter.drawText(label, x + 4, y + 4);
                    painter.popClip();
                }
            } else if ((!isPlaceholder || (image != null && image != RecordCodec.placeholderImage)) && w > 0 && h > 0) {
                Image icon;
                int bgColor = isDark ? 0x2e4b72 : 0xd0d0d0;
                int textColor = isDark ? 0x2e4b72 : 0;
                String label = RecordCodec.isBlank(text) ? WebClient.dialogTexts[22] : text;
                if (scaled || imageFlag) {
                    painter.setColor(0xdcdcdc);
                    painter.fillRect(x, y, w, h);
                } else {
                    painter.setColor(bgColor);
                    painter.fillBox(x, y, w, h);
                    painter.setColor(textColor);
                    painter.setStyle(0);
                    // The icon is shown only when the label is blank or fits with more than 16 px
                    // to spare.
                    if (RecordCodec.isBlank(label) || w > RecordCodec.measureString(this.canvas.fontId, label) + 16) {
                        AppProfile profile = this.canvas;
                        int iconId;
                        if (isScrolling() && cursor2 != null) {
                            Task current = cursor2.currentTask;
                            iconId = current == resolveItem(getRawCurrentItem()) ? 31 : 32;
                        } else {
                            iconId = 32;
                        }
                        icon = profile.loadImage(iconId);
                    } else {
                        icon = null;
                    }
                    Image iconImage = icon;
                    if (icon != null) {
                        painter.pushClip();
                        painter.clipRect(x, y, w - 2, h - 2);
                        // The icon is inset 1 px. The label then starts after it and loses the
                        // icon width plus 1.
                        x++;
                        y++;
                        painter.drawImage(iconImage, x, y, 20);
                        painter.popClip();
                        x += iconImage.getWidth();
                        w -= iconImage.getWidth() + 1;
                    }
                    painter.drawTextBox(label, x + 1, y, w - 3, h - 2, 1, 1);
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            painter.restore();
        }
    }

    private final void paintCompletionEntry(int index, SaveState save, Task task, Painter2 painter) {
        Task task2;
        if (index == -1 || save == null || (task2 = task) == null || painter == null || task2 == null) {
            return;
        }
        painter.save();
        try {
            int[] bounds = new int[4];
            // bounds receives left, top, width and height.
            computeBounds(task, index, bounds);
            int left = bounds[0];
            int top = bounds[1];
            int width = bounds[2];
            int height = bounds[3];
            boolean isKeyword = false;
            int innerW = width - 8;
            int innerH = height - 8;
            int textX = left + 4;
            // Places an inner box inset 4 px on each side. Example: height 30 gives innerH 22 and
            // textY = top + 4. textY then moves 2 px down for keywords, up otherwise.
            int textY = top + (height + 2) / 2 - 1 - innerH / 2;
            boolean isFocused = task.focusIndex == index;
            Image image = null;
            String kindText = RecordCodec.asString(save.keyData);
            String valueText = RecordCodec.asString(save.seed);
            if (kindText.equals("ext:uip")) {
                image = this.canvas.loadImage(13);
            } else if (kindText.equals("keyword")) {
                Image image1;
                // Keywords use the overlay image when one exists and fallbackIcon isn't -1, else
                // image 11.
                image = (image1 = this.canvas.getOverlay()) != null && this.canvas.fallbackIcon != -1 ? image1 : this.canvas.loadImage(11);
                isKeyword = true;
            }
            if (isKeyword) {
                textY += 2;
            } else {
                textY -= 2;
            }
            int[] fillColors = null;
            int[] borderTop = null;
            int[] borderBottom = null;
            int[] textColors = null;
            // Themes 0 and 2 share colours. Each variant sets only the border array it draws. Any
            // other theme leaves textColors null, so reading it throws and the catch ends
            // painting.
            switch (this.canvas.theme) {
                case 0:
                case 2:
                    if (isKeyword) {
                        fillColors = new int[]{0xa9a9a9, 0xa6a6a6, 0xa1a1a1, 0x9e9e9e, 0x9a9a9a, 0x969696, 0x8f8f8f, 0x8b8b8b, 0x858585, 0x818181};
                        borderTop = new int[]{0xcbcbcc, 0xb7b7b7};
                    } else {
                        fillColors = new int[]{0x7d7d7d, 0x787878, 0x727272, 0x6f6f6f, 0x6a6a6a, 0x676767, 0x636363, 0x616161, 0x606060, 0x5f5f5f};
                        borderBottom = new int[]{0x4d4d4d, 0x414040};
                    }
                    textColors = new int[]{0x929292, 0xffffff};
                    break;
                case 1:
                    if (isKeyword) {
                        fillColors = new int[]{0xffcad1, 0xffc7cf, 0xffc5cd, 0xffc2cb, 0xffc0c9, 0xffbcc5, 0xffb8c2, 0xffb5bf, 0xffb2bd, 0xfeadb9};
                        borderTop = new int[]{0xfeeaee, 0xffed5dd};
                    } else {
                        fillColors = new int[]{0xfeafba, 0xfeaab6, 0xfea7b4, 0xfea4b1, 0xfea1ae, 0xfe9dab, 0xfe9ba9, 0xfe98a6, 0xfe95a4, 0xfe95a4};
                        borderBottom = new int[]{0xfd839c, 0xf16687};
                    }
                    textColors = new int[]{0xe6849a, 0xffffff};
                    break;
                case 3:
                    if (isKeyword) {
                        fillColors = new int[]{0x191a1d};
                        borderTop = new int[]{0x24262c, 0x191a1d};
                    } else {
                        fillColors = new int[]{0x191a1d};
                        borderBottom = new int[]{0x0b0c10};
                    }
                    textColors = new int[]{0x363d44, 0x0b0c10};
                    break;
                case 4:
                    if (isKeyword) {
                        fillColors = new int[]{0xffddac, 0xfedcaa, 0xfedba7, 0xfed9a4, 0xfdd8a1, 0xfdd79e, 0xfcd59b, 0xfcd497, 0xfbd294, 0xfad090};
                        borderTop = new int[]{0xfaf1e5, 0xfbdfb9};
                    } else {
                        fillColors = new int[]{0xfacf8e, 0xface8a, 0xf9cc86, 0xf8ca83, 0xf8c97f, 0xf7c77c, 0xf7c67a, 0xf7c578, 0xf6c475, 0xf6c474};
                        borderBottom = new int[]{0xf8cf8e, 0xdeb069};
                    }
                    textColors = new int[]{0x929292, 0xffffff};
                    break;
                default:
                    break;
            }
            painter.fillGradient(fillColors, left, top, width, height, true);
            if (isKeyword) {
                for (int k = 0; k < borderTop.length; k++) {
                    painter.setColor(borderTop[k]);
                    painter.drawLine(left, top + k, left + width - 1, top + k);
                }
            } else {
                for (int k = 0; k < borderBottom.length; k++) {
                    painter.setColor(borderBottom[k]);
                    // The bottom border fills the last borderBottom.length rows of the entry.
                    painter.drawLine(left, top + height - borderBottom.length + k, left + width - 1, top + height - borderBottom.length + k);
                }
            }
            // The returned x is where the text starts, after the icon.
            int iconEnd = drawIconCell(painter, image, textX, textY, innerW, innerH + 1, this.canvas, textColors[1]);
            if (isFocused) {
                drawFrame(painter, textX, textY, innerW, innerH + 1, task.itemTypes[index], task.itemSubtypes[index], 1);
            }
            String fullText = valueText;
            int fitEnd;
            String shown;
            // Text that doesn't fit in width - 10 is cut at the fitting length, and ".." is
            // appended.
            if ((fitEnd = RecordCodec.fitLength(valueText, width - 10, task.fontStyle)) != fullText.length()) {
                shown = RecordCodec.joinStrings(fullText.substring(0, fitEnd), "..");
            } else {
                shown = fullText;
            }
            painter.setColor(textColors[0]);
            painter.setStyle(task.fontStyle);
            painter.drawTextBox(shown, iconEnd, textY, innerW - (iconEnd - left), innerH + 1, 1, 2);
        } catch (Exception e) {
            return;
        } finally {
            painter.restore();
        }
    }

}
