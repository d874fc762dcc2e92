package unnamed;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen {
    Browser2 canvas = null;

    MenuPanel menuPanel = null;

    Screen parentController = null;

    MenuPanel lastHead = null;

    private Hashtable cache = new Hashtable();

    ResourceLoader cursor2 = null;

    private byte mode = 0;
    String title = null;
    int focusIndex = 0;
    private int depth = 1;

    Object data = null;
    byte[] buffer = null;

    private Image icon = null;
    
    private byte flags = 0;

    private boolean dirty = false;

    private boolean dirty3 = false;
    
    private boolean active = false;

    private int anchorX = 0;
    private int anchorY = 0;

    private int gapSize = 0;

    private int verticalThumbSize = 0;
    private int barHeight = 0;
    
    private byte hoverSlot = -1;
    
    private Object tag = null;

    private byte busy = 0;

    public byte statusMode = 0;

    private Config currentItem = null;

    private static int[] palette;

    // Returns the first and last visible line and the first and last item shown on them.
    private short[] computeVisibleRange(Config config) {
        short[] result = null;
        try {
            result = new short[4];
            short totalRows = config.itemCount;
            
            short lineCount = config.lineCount;
            int startLine = 0;
            int endLine = lineCount;

            int top = config.scrollY;
            int bottom = config.scrollY + config.viewHeight;
            int firstLine = -1;
            int lastLine = -1;
            int scrollDelta = config.scrollY - config.previousScrollY;
            // With the previous visible lines known, the search is narrowed around them. step is
            // how many lines fit in the view, each counted as font height plus 2. For example,
            // viewHeight 200 and lineHeight 18 give step 10, so scrolling down from lines 30..40
            // searches 35..50.
            if (config.firstVisibleLine != -1 && config.lastVisibleLine != -1) {
                int lineHeight = AppConfig.fontHeight(this.canvas.fontId);
                int step = config.viewHeight / (lineHeight + 2);
                if (scrollDelta > 0) {
                    startLine = config.firstVisibleLine + (step >> 1);
                    endLine = config.lastVisibleLine + step;
                } else if (scrollDelta < 0) {
                    startLine = config.firstVisibleLine - step;
                    endLine = config.lastVisibleLine - (step >> 1);
                } else if (scrollDelta == 0) {
                    startLine = config.firstVisibleLine;
                    endLine = config.lastVisibleLine;
                }

                if (startLine < 0) {
                    startLine = 0;
                }

                if (endLine > lineCount - 1) {
                    endLine = lineCount - 1;
                }
            }

            // lineTops[i + 1] is read for every i, so lineTops needs at least endLine + 1 entries.
            for(int i = startLine; i < endLine; ++i) {
                if (firstLine == -1 && config.lineTops[i] <= top && config.lineTops[i + 1] >= top) {
                    firstLine = i;
                }

                // The document's final line counts as the last visible one even if its bottom is
                // not reached.
                if (i == lineCount - 1) {
                    if (lastLine == -1) {
                        lastLine = i;
                    }
                } else if (lastLine == -1 && config.lineTops[i] <= bottom && config.lineTops[i + 1] >= bottom) {
                    // lastLine is the line after the one spanning the bottom edge.
                    lastLine = i + 1;
                }

                if (firstLine != -1 && lastLine != -1) {
                    break;
                }
            }

            result[0] = (short)(firstLine < 0 ? 0 : firstLine);
            result[1] = (short)(lastLine < 0 ? lineCount - 1 : lastLine);
            result[2] = config.lineFirstItem[result[0]] < 0 ? (short) 0 : config.lineFirstItem[result[0]];
            // This uses lastLine rather than result[1]. When no last line was found, result[1] is
            // lineCount - 1, so the ternary takes totalRows - 1 and never indexes with -1. A
            // negative lineFirstItem also falls back, to item 0 at line 117 and to the last item
            // at line 119.
            result[3] = (short)(result[1] >= lineCount - 1 ? totalRows - 1 : (int) config.lineFirstItem[lastLine]);
            result[3] = result[3] < 0 ? (short)(totalRows - 1) : result[3];
        } catch (Exception e) {
            // Any exception returns the array as far as it was filled, so unset entries stay 0. If
            // allocation itself failed, the result is null.
            return result;
        }
        return result;
    }

    public final void paintContent(GraphicsWrapper gfx) {
        Config focused = this.getRawCurrentItem();
        Config leaf = resolveItem(this.getRawCurrentItem());
        if (focused != null && leaf != null) {
            // A resolved item that differs from the focused one is nested inside it. Its topOffset
            // is added so the bars line up with the inner frame.
            boolean nested = focused != leaf;
            int offset = focused.topOffset;
            if (nested) {
                offset += leaf.topOffset;
            }
            this.layoutScrollBars(gfx, leaf, offset);
            return;
        }
    }

    private void layoutScrollBars(GraphicsWrapper gfx, Config config, int topOffset) {
        // Colour scheme 3 forces colors[18]. Otherwise a background equal to -1140850689 falls
        // back to Browser2.defaultBackground.
        int color = this.canvas.colorScheme == 3 ? this.canvas.colors[18] : (-1140850689 == config.background ? Browser2.defaultBackground : config.background);
        short viewHeight = config.viewHeight;
        Config current = config;
        int colorValue = color;
        if (current == null) {
            current = resolveItem(this.getRawCurrentItem());
        }

        // Flag 8 suppresses the vertical bar.
        if (current != null && !AppConfig.hasFlag(current.flags, 8)) {
            int x = Browser2.screenWidth - Browser2.scrollBarWidth;
            byte width = Browser2.scrollBarWidth;
            int total;
            // Short content that stretches to the view is measured as the full view height, so the
            // thumb fills the whole track.
            if (current.contentHeight < viewHeight && current.stretchesToView()) {
                total = viewHeight;
            } else {
                total = current.contentHeight;
            }

            int start = current.scrollY;
            // Paged items scroll by page, so both the offset and the total come from the page
            // helpers.
            if (current.isPaged()) {
                start = current.pageScrollY(current.currentPage);
                total = current.pagedHeight(current.contentHeight);
            }

            this.verticalThumbSize = drawVerticalScrollBar(gfx, x, topOffset, width, viewHeight, total, viewHeight, start, this.canvas, colorValue);
        }

        // The horizontal bar occupies the last scrollBarWidth pixels of the frame. It is drawn
        // only for wider, non-paged content.
        int y = topOffset + config.frameHeight - Browser2.scrollBarWidth;
        int colorValue2 = color;
        Config target = config;
        if (target != null && target.contentWidth > target.viewWidth && !target.isPaged()) {
            this.barHeight = drawScrollBar(gfx, 0, y, target.viewWidth, Browser2.scrollBarWidth, target.contentWidth, target.viewWidth, target.scrollX, this.canvas, colorValue2, 1);
            return;
        }
    }

    private static int drawScrollBar(GraphicsWrapper gfx, int x, int y, int w, int trackH, int total, int visible, int start, Browser2 canvas, int color, int orientation) {
        // When there is no track width or nothing to scroll, only the track is filled and 0 is
        // returned as the thumb size.
        if (w > 0 && total >= visible) {
            // padrão: 3 tons, a partir de 3 cores principais do sistem
            int length = orientation == 0 ? trackH : w;
            // The thumb is at least 10 px. For example, visible 200, length 200 and total 1000
            // give thumb 40, travel 160 and range 800. With start 400 the offset is 400 * 160 /
            // 800 = 80.
            int thumbSize = Math.max(10, visible * length / total);
            int travel = length - thumbSize;
            // A range of 1 avoids division by zero when the content exactly fills the view.
            int range = total - visible == 0 ? 1 : total - visible;
            int thumbOffset = start * travel / range;
            int x1 = x;
            int y1 = y;
            int width = 0;
            int length1 = 0;
            if (orientation == 0) {
                y1 = y + thumbOffset;
                width = w;
                length1 = thumbSize;
            } else if (orientation == 1) {
                x1 = x + thumbOffset;
                length1 = trackH;
                width = thumbSize;
            }

            gfx.save();

            int[] lut = new int[]{canvas.colors[82], canvas.colors[83], canvas.colors[84]};
            gfx.save();
            
            // scroll: draw track (background)
            gfx.setColor(color);
            // The horizontal track is widened by scrollBarWidth so it also covers the corner under
            // the vertical bar.
            gfx.graphics.fillRect(x, y, w + (orientation == 1 ? Browser2.scrollBarWidth : (byte) 0), trackH);

            // scroll: draw thumb (indicator)
            gfx.setColor(canvas.colors[13]);
            gfx.graphics.fillRect(x1, y1, width, length1);
            gfx.setColor(canvas.colors[14]);
            // The two inner fills leave the four corner pixels in colors[13], giving the thumb
            // clipped corners.
            gfx.graphics.fillRect(x1, y1 + 1, width, length1 - 2);
            gfx.graphics.fillRect(x1 + 1, y1, width - 2, length1);

            // Thumbs 4 px wide or less get two plain lines instead of a gradient.
            if (width > 4) {
                gfx.fillGradient(lut, x1 + 1, y1 + 1, width - 2, length1 - 2, false, orientation == 0 ? -1 : 1);
            } else {
                for(int k = 1; k <= 2; ++k) {
                    gfx.setColor(lut[k - 1]);
                    if (orientation == 0) {
                        gfx.graphics.drawLine(x1 + k, y1 + 1, x1 + k, y1 + length1 - 2);
                    } else if (orientation == 1) {
                        gfx.graphics.drawLine(x1 + 1, y1 + k, x1 + width - 2, y1 + 1);
                    }
                }
            }

            gfx.restore();

            return thumbSize;
        } else {
            gfx.setColor(color);
            gfx.graphics.fillRect(x, y, w, trackH);
            return 0;
        }
    }

    /**
     * Orientation 0 means vertical. The return value is the thumb length in pixels.
     */
    public static int drawVerticalScrollBar(GraphicsWrapper gfx, int x, int y, int w, int trackH, int total, int visible, int start, Browser2 canvas, int color) {
        return drawScrollBar(gfx, x, y, w, trackH, total, visible, start, canvas, color, 0);
    }

    public final void paintTitle(GraphicsWrapper gfx) {
        Config config = resolveItem(this.getRawCurrentItem());
        if (config == null || Browser2.titleBarHeight == 0) {
            return;
        }
        
        int leftPadding = 4 + AppConfig.charWidth(this.canvas.fontId, '\u987e');
        int textX = leftPadding;
        int clipHeight = Browser2.titleBarBounds[1] - Browser2.titleBarBounds[0];
        Image iconImg;
        if ((iconImg = config.icon) != null) {
            int iconWidth = iconImg.getWidth();
            int iconHeight = iconImg.getHeight();
            int titleHeight = Browser2.titleBarBounds[1] - Browser2.titleBarBounds[0];
            // The icon is centred vertically, or placed at the top when it is as tall as the title
            // bar or taller.
            int iconY = iconHeight >= titleHeight ? 0 : titleHeight - iconHeight >> 1;
            gfx.saveClip();
            gfx.graphics.setClip(leftPadding, -2, iconWidth + 1, clipHeight);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            gfx.graphics.drawImage(iconImg, leftPadding, iconY, 20);
            gfx.restoreClip();
            textX = leftPadding + (iconWidth + 1);
        }

        // Subtracting leftPadding again leaves a right margin equal to the left one.
        int textWidth = Browser2.screenWidth - leftPadding - textX;
        int clipWidth = Browser2.screenWidth - textX;
        String softKeyLabel;
        // The left soft key label goes into the title only when there is no soft key bar. Its
        // width is then taken from both the text width and the clip width.
        if (Browser2.softKeyInTitle && !Browser2.hasSoftKeyBar() && (softKeyLabel = getSoftKeyLabel(1)) != null) {
            int labelWidth = AppConfig.stringWidth(AppConfig.fontIdOf(gfx.getFont()), softKeyLabel) + 4;
            gfx.save();
            gfx.setFontId(this.canvas.fontId);
            gfx.setColor(this.canvas.colors[7]);
            gfx.drawString(softKeyLabel, Browser2.screenWidth - labelWidth + 2, 2, textWidth, Browser2.titleBarBounds[1] - Browser2.titleBarBounds[0] - 4, 1, 2, false);
            gfx.restore();
            textWidth -= labelWidth;
            clipWidth -= labelWidth;
        }

        gfx.saveClip();
        gfx.graphics.setClip(textX, -2, clipWidth, clipHeight);
        String titleText;
        // An empty title falls back to the canvas default title.
        if (AppConfig.isEmpty(titleText = config.getTitle())) {
            titleText = this.canvas.defaultTitle;
        }

        gfx.save();
        gfx.setColor(this.canvas.colors[6]);
        gfx.setFont(AppConfig.fontFor(this.canvas.fontId));
        gfx.drawString(AppConfig.truncate(titleText, textWidth, this.canvas.fontId, "...."), textX, 2, textWidth, Browser2.titleBarBounds[1] - Browser2.titleBarBounds[0] - 4, 1, 2, false);
        gfx.restore();
        gfx.restoreClip();
        return;
    }

    public final void paintMainMenu(GraphicsWrapper gfx) {
        MenuPanel layer;
        if ((layer = this.getLayer()) == null) {
            return;
        }
        
        // Only a layer in activeState 1 is painted.
        if (layer.activeState != 1) {
            return;
        }
        
        // The clip covers the title and content areas but not the status bar. It replaces any clip
        // set before and is not restored.
        gfx.graphics.setClip(0, 0, Browser2.screenWidth, Browser2.contentHeight + Browser2.titleBarHeight);
        gfx.save();
        gfx.setFont(AppConfig.fontFor(this.canvas.fontId));
        layer.paint(gfx);
        gfx.restore();
        return;
    }

    public final void paintSubMenu(GraphicsWrapper gfx) {
        MenuPanel submenu;
        if (this.lastHead == null || this.lastHead.activeState == 0) {
            return;
        }
        if ((submenu = this.lastHead).activeState != 1) {
            return;
        }
        gfx.graphics.setClip(0, 0, Browser2.screenWidth, Browser2.contentHeight + Browser2.titleBarHeight);
        gfx.save();
        gfx.setFont(AppConfig.fontFor(this.canvas.fontId));
        submenu.paint(gfx);
        gfx.restore();
        return;
    }

    public final void paintFocusBorder(GraphicsWrapper gfx) {
        // The resolved item is dereferenced without a check, so this must only be called when a
        // current item resolves.
        Config config = resolveItem(this.getRawCurrentItem());
        if (config.isPaged()) {
            return;
        }
        short focus;
        if ((focus = config.focusedItem) == -1) {
            return;
        } else {
            byte kind = config.itemKinds[focus];
            byte style = config.itemStyles[focus];
            if (!AppConfig.isHighlighted(kind, style)) {
                return;
            }
            int[] bounds = new int[4];
            this.computeBounds(config, focus, bounds);
            // Nothing is drawn when the focused item's bounds lie outside the viewport.
            if (!AppConfig.intersects(bounds[0], bounds[1], bounds[2], bounds[3], config.scrollX, config.scrollY, config.viewWidth, config.viewHeight)) {
                return;
            } else {
                gfx.save();
                this.drawFrame(gfx, bounds[0], bounds[1], bounds[2], bounds[3], kind, style, 0);
                gfx.restore();
                return;
            }
        }
    }
    
    private void drawFrame(GraphicsWrapper gfx, int x, int y, int w, int h, int startCol, int endCol, int state) {
        int[] colors;
        if (state != 2) {
            colors = new int[]{this.canvas.colors[8], this.canvas.colors[9], this.canvas.colors[10], this.canvas.colors[10], this.canvas.colors[10]};
        } else {
            colors = new int[]{14870251, 12370891, 2171169, 12370891, 2171169};
        }

        try {
            // The translucent fill needs alpha support. The 16x16 tile is built once and cached,
            // in images[8] for state 2 and images[15] otherwise.
            if (Browser2.supportsAlpha() && !AppConfig.skipsTexture(startCol, endCol)) {
                Image pattern = state == 2 ? this.canvas.images[8] : this.canvas.images[15];
                if (pattern == null) {
                    Image tile;
                    // An Error thrown while building or drawing the tile skips only the fill. The
                    // border below is still drawn.
                    Graphics tileGraphics = (tile = Image.createImage(16, 16)).getGraphics();
                    tileGraphics.setColor(colors[0]);
                    tileGraphics.fillRect(0, 0, tile.getWidth(), tile.getHeight());
                    pattern = AppConfig.withAlpha(100, tile);
                    if (state == 2) {
                        this.canvas.images[8] = pattern;
                    } else {
                        this.canvas.images[15] = pattern;
                    }
                }

                if (pattern != null) {
                    gfx.saveClip();
                    gfx.clipRect(x + 1, y + 2, w - 2, h - 4);
                    int ty = y + 1;

                    while(ty < y + 1 + h - 2) {
                        for(int tx = x + 1; tx < x + 1 + w - 2; tx += pattern.getWidth()) {
                            gfx.drawImage(pattern, tx, ty, 20);
                        }

                        ty += pattern.getHeight();
                    }

                    gfx.restoreClip();
                }
            }
        } catch (Error ignored) {
        }

        gfx.setColor(colors[3]);
        // The edges stop 3 px short of each corner, leaving the corners to the 3x3 patches.
        gfx.drawLine(x + 3, y, x + w - 4, y);
        gfx.drawLine(x + 3, y + h - 1, x + w - 4, y + h - 1);
        gfx.drawLine(x, y + 3, x, y + h - 4);
        gfx.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 4);
        gfx.setColor(colors[4]);
        gfx.drawLine(x + 3, y + 1, x + w - 4, y + 1);
        gfx.drawLine(x + 3, y + h - 2, x + w - 4, y + h - 2);
        gfx.drawLine(x + 1, y + 3, x + 1, y + h - 4);
        gfx.drawLine(x + w - 2, y + 3, x + w - 2, y + h - 4);
        int[][] corner;
        if (state != 2) {
            corner = new int[][]{{-1, colors[0], colors[1]}, {colors[0], colors[1], colors[2]}, {colors[1], colors[2], colors[2]}};
        } else {
            corner = new int[][]{{-1, colors[0], colors[1]}, {colors[0], colors[1], colors[2]}, {colors[1], colors[2], colors[0]}};
        }

        // State 1 clears two more corner cells, giving a sharper corner.
        if (state == 1) {
            int[] firstRow = corner[0];
            corner[1][0] = -1;
            firstRow[1] = -1;
        }

        int[][] patch = new int[3][3];

        for (int r = 0; r < corner.length; r++) {
            for(int c = 0; c < corner[r].length; c++) {
                patch[r][c] = corner[r][c];
            }
        }

        gfx.drawPattern(x, y, patch);

        // The patch is flipped vertically for the bottom-left corner.
        for (int r = 0; r < corner.length; r++) {
            for(int c = 0; c < corner[r].length; c++) {
                patch[r][c] = corner[corner.length - 1 - r][c];
            }
        }

        gfx.drawPattern(x, y + h - 3, patch);

        // The patch is mirrored horizontally for the top-right corner.
        for (int r = 0; r < corner.length; r++) {
            for(int c = 0; c < corner[r].length; c++) {
                patch[r][c] = corner[r][corner[r].length - 1 - c];
            }
        }

        gfx.drawPattern(x + w - 3, y, patch);

        // The patch is flipped both ways for the bottom-right corner.
        for (int r = 0; r < corner.length; r++) {
            for(int c = 0; c < corner[r].length; c++) {
                patch[r][c] = corner[corner.length - 1 - r][corner[r].length - 1 - c];
            }
        }

        gfx.drawPattern(x + w - 3, y + h - 3, patch);
    }

    private String getSoftKeyLabel(int which) {
        String label = null;
        Command2 command;
        // -1 selects the right command's label. Any other value selects the left command's label,
        // subject to the menu override below.
        if (which == -1) {
            if ((command = this.getRightSpot()) != null) {
                label = command.getLabel();
            }
        } else {
            if ((command = this.getLeftSpot()) != null) {
                label = command.getLabel();
            }

            // The left label is replaced by softkeyLabels[9] when lastHead is active. It is also
            // replaced when, not panning, the layer from getLayer is active.
            if (this.isPanning() || this.getLayer() == null || this.getLayer().activeState != 1) {
                if (this.lastHead == null || this.lastHead.activeState != 1) {
                    return label;
                }
            }

            label = WebClient.softkeyLabels[9];
        }

        return label;
    }

    public final void paintStatusBar(GraphicsWrapper gfx) {
        int x = 4;
        int width = Browser2.screenWidth - 4 - 4;
        gfx.setFontId(this.canvas.fontId);
        int height = 4 + AppConfig.fontHeight(AppConfig.fontIdOf(gfx.getFont()));
        // The bar is centred vertically, and an odd leftover pixel pushes it down by one when
        // there is room. For example, bounds 0..24 with height 17 give y 3, then 3 + 17 < 22 adds
        // 7 % 2 to give 4.
        int y = Browser2.statusBarBounds[0] + (Browser2.statusBarBounds[1] - Browser2.statusBarBounds[0] - height) / 2;
        if (y + height < Browser2.statusBarBounds[1] - 2) {
            y = y + (Browser2.statusBarBounds[1] - Browser2.statusBarBounds[0] - height) % 2;
        }

        // Style 2 paints an overlay at the bottom of the content area. It does so only while
        // scrolling with statusMode 0.
        if (this.canvas.statusBarStyle == 2) {
            if (!this.isScrolling() || this.statusMode != 0) {
                return;
            }

            x = 0;
            y = Browser2.titleBarHeight + Browser2.contentHeight - height;
            width = Browser2.screenWidth;
            gfx.graphics.setClip(0, y, width, height);
            gfx.setColor(this.canvas.colors[38]);
            gfx.graphics.fillRect(0, y, width, height);
        }

        gfx.graphics.setClip(x, y, width, height);
        gfx.save();
        gfx.setColor(this.canvas.colors[7]);
        String label = null;
        int barWidth = width;
        long now = System.currentTimeMillis();
        String rightLabel;
        if (!this.isPanning()) {
            // The clock text is rebuilt at most once per 60 seconds.
            if (now - AppConfig.lastClockTime > 60000L) {
                AppConfig.lastClockTime = now;
                AppConfig.clockText = AppConfig.formatClock();
            }

            gfx.setColor(this.canvas.colors[114]);
            gfx.drawString(AppConfig.clockText, x + 2, y + 2, width - 2, height - 2, 2, 2, false);
        }

        rightLabel = getSoftKeyLabel(-1);
        if (!Browser2.softKeyInTitle || Browser2.hasSoftKeyBar()) {
            label = getSoftKeyLabel(1);
        }

        if (this.statusMode != 1 && this.isPanning()) {
            if (AppConfig.isNotEmpty(this.title)) {
                label = this.title;
            }

            if (AppConfig.isEmpty(label)) {
                label = WebClient.progressMessages[12];
            }

            // The busy indicator is appended only while cursor2 reports loading.
            label = label + (this.cursor2 != null && this.cursor2.isLoading() ? new String(this.canvas.busyIndicator()) : "");
        }

        if (rightLabel != null && this.isPanning()) {
            // While panning, the progress bar gives up the right label's width plus 9 px.
            barWidth = barWidth - (9 + AppConfig.stringWidth(AppConfig.fontIdOf(gfx.getFont()), rightLabel));
        }

        int trackHeight = height + 2;
        if (this.isPanning() && this.statusMode != 1) {
            gfx.saveClip();
            Image trackImage;
            // The cached track and fill images are reused only while their size matches. Any
            // change in bar width or font height rebuilds them.
            if (this.canvas.images[7] != null && this.canvas.images[7].getHeight() == trackHeight && this.canvas.images[7].getWidth() == barWidth) {
                trackImage = this.canvas.images[7];
            } else {
                trackImage = this.canvas.images[7] = Image.createImage(barWidth, trackHeight);
                new GraphicsWrapper(trackImage.getGraphics()).fillBackground(new int[]{this.canvas.colors[127]}, 0, 0, barWidth, trackHeight + 2, false);
            }

            Image fillImage;
            if (this.canvas.images[4] != null && this.canvas.images[4].getHeight() == height && this.canvas.images[4].getWidth() == barWidth) {
                fillImage = this.canvas.images[4];
            } else {
                this.canvas.images[4] = null;
                fillImage = this.canvas.images[4] = Image.createImage(barWidth, height);
                new GraphicsWrapper(fillImage.getGraphics()).fillBackground(new int[]{this.canvas.colors[126]}, 0, 0, barWidth, trackHeight - 2, false);
            }

            gfx.graphics.setClip(x, y, barWidth, height);
            gfx.graphics.drawImage(trackImage, x, y, 20);
            // The fill width is proportional to focusIndex / depth, so depth must not be 0. For
            // example, barWidth 100, focusIndex 3 and depth 4 give 75 - 4 = 71 px.
            gfx.graphics.setClip(x + 2, y + 2, barWidth * this.focusIndex / this.depth - 4, height - 4);
            gfx.graphics.drawImage(fillImage, x + 2, y + 2, 20);
            gfx.graphics.setColor(this.canvas.colors[128]);
            gfx.graphics.setClip(x, y, barWidth, height);
            gfx.graphics.drawRect(x, y, barWidth - 1, height - 1);
            if (label != null) {
                gfx.setColor(this.canvas.colors[125]);
                gfx.drawString(label, x + 6, y, barWidth - 8, height, 1, 2, false);
            }

            gfx.restoreClip();
        } else if (label != null) {
            int labelWidth = width - 2;
            if (rightLabel != null) {
                labelWidth = labelWidth - AppConfig.stringWidth(AppConfig.fontIdOf(gfx.getFont()), rightLabel);
            }

            gfx.setColor(this.canvas.colors[7]);
            gfx.drawString(label, x + 3, y, labelWidth, height, 1, 2, false);
        }

        if (rightLabel != null) {
            gfx.setColor(this.canvas.colors[7]);
            gfx.drawString(rightLabel, x, y, width - 2, height, 3, 2, false);
        }

        gfx.restore();
    }

    public final void refreshStatus() {
        Screen self = this;
        // Status repaints are requested only while scrolling.
        if (this.isScrolling()) {
            self.markDirty(8);
        }

    }

    public final void requestFullRepaint() {
        // 0x1e sets bits 1 through 4 together.
        this.markDirty(0x1e);
    }

    public final void markDirty(int mask) {
        // Only the screen currently shown may add repaint flags. Requests from any other screen
        // are dropped.
        if (this.canvas != null && this.canvas.getCurrentScreen() == this) {
            this.canvas.repaintFlags |= mask;
            this.canvas.requestRepaint();
        }
    }

    public final void flushRepaints() {
        if (this.canvas != null) {
            this.canvas.serviceRepaints();
        }
    }

    public final void repaintIfCurrent() {
        if (this.canvas == null) {
            return;
        }

        if (this.canvas.getCurrentScreen() == this) {
            this.markDirty(1 << 1);
        }
    }
}
