package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws for the screens and menus on a Graphics: saved states and clips, boxes, frames, gradients
 * and text placed in a box. Alignments in a box: 1 left or top, 2 centre, 3 right or bottom.
 */
public final class GraphicsWrapper {

    /**
     * The Graphics drawn on. The page painter points it at its back buffer for a while.
     */
    Graphics graphics;

    /**
     * Vertical offset of the back buffer that graphics currently draws on.
     */
    int offsetY;

    /**
     * Saved colours and fonts (save/restore, saveState/restoreState) and saved clips
     * (saveClip/restoreClip, pushClip/popClip).
     */
    private final Stack states = new Stack();

    private final Stack clips = new Stack();

    private int translateX;

    private int translateY;

    public GraphicsWrapper(Graphics graphics) {
        this.graphics = graphics;
    }

    void save() {
        this.states.push(new Object[] { new Integer(this.graphics.getColor()), this.graphics.getFont(),
                new Integer(this.graphics.getStrokeStyle()) });
    }

    /**
     * A restore without a matching save does nothing, where Stack.pop would throw
     * EmptyStackException.
     */
    void restore() {
        if (this.states.isEmpty()) {
            return;
        }
        // Entries are read in the order save pushed them: colour, font, stroke style.
        Object[] state = (Object[]) this.states.pop();
        this.graphics.setColor(((Integer) state[0]).intValue());
        this.graphics.setFont((Font) state[1]);
        this.graphics.setStrokeStyle(((Integer) state[2]).intValue());
    }

    /**
     * Also keeps the translation, which restoreState puts back.
     */
    void saveState() {
        save();
        // The translation goes above the save entry, so restoreState pops it first and restore
        // then finds the colour entry. Entries from saveState must be popped by restoreState and
        // those from save by restore, or the casts do not match.
        this.states.push(new int[] { this.translateX, this.translateY });
    }

    void restoreState() {
        if (this.states.isEmpty()) {
            return;
        }
        int[] origin = (int[]) this.states.pop();
        // Moving by the difference brings the origin back to where it was saved; saved (10, 0) and
        // now (25, -40) gives translate(-15, 40).
        translate(origin[0] - this.translateX, origin[1] - this.translateY);
        restore();
    }

    void saveClip() {
        this.clips.push(new int[] { this.graphics.getClipX(), this.graphics.getClipY(), this.graphics.getClipWidth(),
                this.graphics.getClipHeight() });
    }

    void restoreClip() {
        // A restoreClip without a matching saveClip leaves the clip as it is.
        if (!this.clips.isEmpty()) {
            int[] clip = (int[]) this.clips.pop();
            this.graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    void pushClip() {
        saveClip();
    }

    void popClip() {
        restoreClip();
    }

    /**
     * A painting pass that changes the clip: the clip in force before it comes back at endPaint.
     */
    void beginPaint() {
        saveClip();
    }

    void endPaint() {
        restoreClip();
    }

    void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width, height);
    }

    void clipRect(int x, int y, int width, int height) {
        this.graphics.clipRect(x, y, width, height);
    }

    /**
     * Moves the origin to (x, y): an item's rows, painted in the item's own coordinates, then
     * show from its view (y is minus the item's scroll).
     */
    void clipTo(int x, int y) {
        // Only the origin moves; the clip stays as it is.
        translate(x, y);
    }

    int clipX() {
        return this.graphics.getClipX();
    }

    int clipY() {
        return this.graphics.getClipY();
    }

    int clipW() {
        return this.graphics.getClipWidth();
    }

    int clipH() {
        return this.graphics.getClipHeight();
    }

    void translate(int x, int y) {
        // These sums count only translations made through this wrapper. saveState and restoreState
        // rely on them, so a translate made on graphics directly would not be undone.
        this.translateX += x;
        this.translateY += y;
        this.graphics.translate(x, y);
    }

    void setColor(int color) {
        this.graphics.setColor(color);
    }

    void setFont(Font font) {
        // A null font keeps the current one.
        if (font != null) {
            this.graphics.setFont(font);
        }
    }

    void setFont(int fontId) {
        setFont(AppConfig.getFont(fontId));
    }

    void setFontId(int fontId) {
        setFont(fontId);
    }

    Font getFont() {
        return this.graphics.getFont();
    }

    /**
     * 0 solid, 1 dotted lines.
     */
    void setStyle(int style) {
        // Any style other than 1 draws solid.
        this.graphics.setStrokeStyle(style == 1 ? Graphics.DOTTED : Graphics.SOLID);
    }

    void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    void drawRect(int x, int y, int width, int height) {
        this.graphics.drawRect(x, y, width, height);
    }

    void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    /**
     * A box with cut corners: the rectangle without its four corner pixels.
     */
    void fillBox(int x, int y, int width, int height) {
        // Two overlapping rectangles: the first leaves out the left and right columns, the second
        // the top and bottom rows. Their union misses only the four corners. A 10 by 6 box has
        // rows 0 and 5 running from x+1 to x+8.
        this.graphics.fillRect(x + 1, y, width - 2, height);
        this.graphics.fillRect(x, y + 1, width, height - 2);
    }

    /**
     * The outline of a box with cut corners.
     */
    void drawBox(int x, int y, int width, int height) {
        // Each edge stops one pixel short of the corner. With width 10 the top edge runs from x+1
        // to x+8.
        this.graphics.drawLine(x + 1, y, x + width - 2, y);
        this.graphics.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        this.graphics.drawLine(x, y + 1, x, y + height - 2);
        this.graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
    }

    /**
     * The outline of a box with cut corners, or of a plain rectangle when round is 0; filled
     * with the current colour first when fill is set.
     */
    void drawBox(int x, int y, int width, int height, int round, boolean fill) {
        if (fill) {
            fillBox(x, y, width, height);
        }
        if (round == 0) {
            // drawRect covers width+1 pixels, so width-1 gives the same outer size as the
            // cut-corner outline.
            this.graphics.drawRect(x, y, width - 1, height - 1);
        } else {
            drawBox(x, y, width, height);
        }
    }

    void drawFrame(int x, int y, int width, int height) {
        drawBox(x, y, width, height);
    }

    /**
     * A box whose border has the cut corners: colors[0] fills it, colors[1] to colors[4] draw the
     * top, left, bottom and right edges.
     */
    void drawIconFrame(int[] colors, int x, int y, int width, int height, boolean round) {
        // colors must hold at least five entries.
        this.graphics.setColor(colors[0]);
        fillBox(x, y, width, height);
        this.graphics.setColor(colors[1]);
        this.graphics.drawLine(x + 1, y, x + width - 2, y);
        this.graphics.setColor(colors[2]);
        this.graphics.drawLine(x, y + 1, x, y + height - 2);
        this.graphics.setColor(colors[3]);
        this.graphics.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        this.graphics.setColor(colors[4]);
        this.graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
    }

    /**
     * A box filled with the current colour whose border is one shade darker, and with cut corners
     * when round is set.
     */
    void fillBar(int x, int y, int width, int height, int inset, boolean round) {
        // The border is inset pixels inside the box on every side. The current colour is put back
        // afterwards, so later drawing is unaffected.
        int color = this.graphics.getColor();
        this.graphics.setColor(darker(color));
        if (round) {
            drawBox(x + inset, y + inset, width - 2 * inset, height - 2 * inset);
        } else {
            this.graphics.drawRect(x + inset, y + inset, width - 2 * inset - 1, height - 2 * inset - 1);
        }
        this.graphics.setColor(color);
    }

    /**
     * Draws pattern from (x, y), one pixel per cell; -1 leaves the pixel as it is.
     */
    void drawPattern(int x, int y, int[][] pattern) {
        // Rows may have different lengths. The colour in force before is restored at the end.
        int color = this.graphics.getColor();
        for (int row = 0; row < pattern.length; row++) {
            for (int col = 0; col < pattern[row].length; col++) {
                if (pattern[row][col] != -1) {
                    this.graphics.setColor(pattern[row][col]);
                    this.graphics.fillRect(x + col, y + row, 1, 1);
                }
            }
        }
        this.graphics.setColor(color);
    }

    void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            // Anchor 0 means top-left; any other value goes to Graphics unchanged.
            this.graphics.drawImage(image, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    void drawChars(char[] chars, int offset, int length, int x, int y) {
        if (chars != null) {
            this.graphics.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    void drawString(String text, int x, int y) {
        drawText(text, x, y);
    }

    void drawText(String text, int x, int y) {
        if (text != null) {
            this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    void drawString(String text, int x, int y, int width, int height, int hAlign, int vAlign, boolean clip) {
        drawText(text, x, y, width, height, hAlign, vAlign, clip);
    }

    void drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign) {
        drawText(text, x, y, width, height, hAlign, vAlign, false);
    }

    void drawTextBox(String text, int x, int y, int width, int height, int hAlign, int vAlign) {
        drawText(text, x, y, width, height, hAlign, vAlign, true);
    }

    void drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign, boolean clip, int lines) {
        drawText(text, x, y, width, height, hAlign, vAlign, clip);
    }

    /**
     * One line of text placed in the box; with clip set nothing is drawn outside the box.
     */
    void drawText(String text, int x, int y, int width, int height, int hAlign, int vAlign, boolean clip) {
        if (text == null) {
            return;
        }
        Font font = this.graphics.getFont();
        int textWidth = font.stringWidth(text);
        // With width 100 and text 40 wide, centring starts at x+30 and right alignment at x+60.
        // Text wider than the box gets a negative offset and starts left of x.
        int textX = hAlign == 2 ? x + (width - textWidth) / 2 : hAlign == 3 ? x + width - textWidth : x;
        int textY = vAlign == 2 ? y + (height - font.getHeight()) / 2 : vAlign == 3 ? y + height - font.getHeight() : y;
        if (clip) {
            // The clip is saved before it is narrowed and put back after, so the narrowing applies
            // only to this string.
            saveClip();
            this.graphics.clipRect(x, y, width, height);
        }
        this.graphics.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
        if (clip) {
            restoreClip();
        }
    }

    /**
     * Fills the box with a gradient through the colours, top to bottom, or left to right when
     * vertical is false. One colour fills the box plainly.
     */
    void fillGradient(int[] colors, int x, int y, int width, int height, boolean vertical) {
        // Missing or empty colours, or an empty box, draw nothing.
        if (colors == null || colors.length == 0 || width <= 0 || height <= 0) {
            return;
        }
        if (colors.length == 1) {
            this.graphics.setColor(colors[0]);
            this.graphics.fillRect(x, y, width, height);
            return;
        }
        // Worked with length 5 and three colours: the step count is 4. Row 2 gives position 4,
        // segment 1, within 0, which is exactly colors[1]. Row 3 is halfway between colors[1] and
        // colors[2]. Row 4 gives 8/4 = 2, clamped to segment 1 with within 4, which is exactly
        // colors[2].
        int length = vertical ? height : width;
        for (int i = 0; i < length; i++) {
            int position = i * (colors.length - 1);
            // The clamp keeps the last row on the last pair instead of indexing past the end.
            // Math.max(1, ...) avoids a division by zero when length is 1; that single row gets
            // colors[0].
            int segment = Math.min(position / Math.max(1, length - 1), colors.length - 2);
            int within = position - segment * Math.max(1, length - 1);
            this.graphics.setColor(blend(colors[segment], colors[segment + 1], within, Math.max(1, length - 1)));
            if (vertical) {
                this.graphics.fillRect(x, y + i, width, 1);
            } else {
                this.graphics.fillRect(x + i, y, 1, height);
            }
        }
    }

    /**
     * As above; a negative direction runs the colours the other way.
     */
    void fillGradient(int[] colors, int x, int y, int width, int height, boolean vertical, int direction) {
        if (direction < 0 && colors != null) {
            // A reversed copy is used, so the caller's array keeps its order.
            int[] reversed = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                reversed[i] = colors[colors.length - 1 - i];
            }
            colors = reversed;
        }
        fillGradient(colors, x, y, width, height, vertical);
    }

    void fillGradient(int x, int y, int width, int height, int[] colors) {
        fillGradient(colors, x, y, width, height, true);
    }

    /**
     * Moves the part of the screen at (x, y, width, height) to (toX, toY), where the page keeps
     * what is still visible after a scroll. The two colours are the gradient of the page
     * background, drawn where nothing can be moved.
     */
    void fillGradient(int x, int y, int width, int height, int toX, int toY, int from, int to) {
        try {
            // offsetY is added to both source and target so the coordinates given stay in page
            // terms while graphics draws on the offset back buffer.
            this.graphics.copyArea(x, y + this.offsetY, width, height, toX, toY + this.offsetY, Graphics.TOP | Graphics.LEFT);
        } catch (RuntimeException notCopied) {
            fillGradient(new int[] { from, to }, toX, toY, width, height, true);
        }
    }

    void fillBackground(int[] colors, int x, int y, int width, int height, boolean vertical) {
        fillGradient(colors, x, y, width, height, vertical);
    }

    private static int blend(int from, int to, int step, int steps) {
        // Each channel is interpolated on its own and alpha is dropped. With from 0xff and to 0x00
        // at step 1 of 2, the channel is 255 - 127 = 128.
        int r = ((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * step / steps;
        int g = ((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * step / steps;
        int b = (from & 0xff) + ((to & 0xff) - (from & 0xff)) * step / steps;
        return (r << 16) | (g << 8) | b;
    }

    private static int darker(int color) {
        // Halves every channel; the mask stops bits shifting into the next channel and drops
        // alpha. 0xff8040 gives 0x7f4020.
        return ((color >> 1) & 0x7f7f7f);
    }
}
