package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One item a Screen shows: a page, a list, a form or a dialog, with its layout and its view.
 * A laid-out item is a run of rows: row i has the type types[i] and subtypes[i], the bounds
 * xs[i], ys[i], widths[i] and heights[i], and its record in data from dataOffsets[i]; links[i]
 * points a form row at its cell in cells. The view is scrollX, scrollY, viewWidth and viewHeight
 * over contentWidth and contentHeight. An item without data is still loading and is painted as
 * an empty page.
 */
public final class Config {

    /**
     * The title shown in the title bar; null leaves the canvas default.
     */
    String title;

    /**
     * Set by activate: the container that the item hosts has taken the keys and soft keys.
     */
    boolean hostActive;

    /**
     * Whether the item is on screen: set by onShow and setVisible, cleared by onHide.
     */
    boolean shown;

    /**
     * The list screen that paints the item's cells, such as the download list.
     */
    Container painter;

    /**
     * A page's anchors (name to the top of the line where it stands), the builder that laid it
     * out, and the sizes of its images that arrived (address to { width, height }).
     */
    Hashtable anchors;

    LayoutBuilder layout;

    Hashtable imageSizes;

    /**
     * The bytes of a page's images that arrived, by address, and the handler of its forms.
     */
    Hashtable imageData;

    FormHandler forms;

    byte anchorIndex = (byte) -1;
    int[] attrOffsets;
    byte[] attrs;

    /**
     * Bit 1: Back and Forward pass the item by.
     */
    int attrFlags;
    int backArmed;
    int background = -1140850689;
    int barStyle;
    Vector binaries;
    short[] binaryIndex;
    int bits;
    byte[] bytes;
    Vector cacheEntries;
    int cacheEpoch;
    int[] cachedHeights;
    short[] cachedWidths;
    short[] cellIndex;
    Vector cells;
    int childMode;
    Vector children;
    int clip;
    short clipX;
    int color = -1140850689;
    int[] colorIndexes;
    int[] colors;
    int contentHeight;
    int contentWidth;
    int count;
    int currentPage;
    int currentTab;
    int cursorEnd;
    int cursorPos;
    int cursorX;
    int cursorY;
    byte[] data;
    int[] dataOffsets;
    byte dirtyFlags;
    int[] elementHeight;
    int[] elementOffsets;
    byte[] elementStates;
    byte[] elementTypes;
    short[] elementWidth;
    short[] elementX;
    int[] elementY;
    int endOffset;
    int endSlot;
    Vector entries;
    int expectedCount;
    int[] extraA;
    int[] extraASource;
    int[] extraBSource;
    int extraOffset;
    int extraPad;
    int fadeAlpha;
    int fadeScroll;
    int fadeShiftX;
    int fadeStart;
    int fadeState;
    short firstIndex;
    int firstTab;
    int firstVisibleLine = -1;
    int flag;
    int flagBits;
    int flags;
    int focusArea;
    short focusIndex2 = -1;
    byte focusSpot = (byte) -1;
    int focusState;
    int focusedRow;
    int font;
    int fontSize;
    int fontStyle;
    int formStyle;
    int frameHeight;
    Container handler;
    Object head;
    short height;
    int[] heights;
    Container host;
    Image icon;
    int iconId;
    int iconX;
    int iconY;
    int id;
    short[] imageIds;
    Vector imageKeys;
    Vector imageList;
    int[] indents;
    short[] indexes;
    int[] intValues;
    short itemCount;
    int[] itemHeight;
    short[] itemIndices;

    int[] itemWidth;
    short[] itemX;
    int[] itemY;
    Container keyHandler;
    byte[] keys;
    int kind;
    byte[] kinds;
    String label;
    int labelOffset;
    Vector labels;
    int lastCursor = -1;
    int lastFadeScroll;
    byte lastFocusSpot = (byte) -1;
    short lastIndex;
    int lastTapX;
    int lastTapY;
    int lastVisibleLine = -1;
    int lastY;
    short left;
    short lineCount;
    short[] lineFirstItem;
    int lineGap;
    int lineSpacing;
    int[][] lineTables;
    int[] lineTops;
    short[] links;
    int loadedCount;
    int margin;
    int mask;
    int menuX;
    int menuY;
    int minScroll;
    int minViewY;
    int mode;
    byte[] modes;
    int narrowX;
    int narrowY;
    int networkMode;
    Object networkSetting;
    int nextFocusState;
    int nextIconId;
    int[] offsets;
    short[] orders;
    int origWidth;
    int origX;
    int origY;
    int originX;
    int originY;
    Container owner;
    int pad;
    int pageType;
    int pendingCount;
    Vector pendingImages;
    Vector photoCache;
    byte[] pool;
    int posX;
    int posY;
    int position;
    int[] positions;
    int preferredSize;
    int prevSelEnd;
    int prevSelStart;
    int previousScrollY;
    int rawHeight;
    int rawWidth;
    Vector records;
    int refX;
    int refY;
    int rowCount;
    short[] rowFlags;
    int[] rowHeight;
    int[] rowJump;
    int[] rowOffset;
    byte[] rowStyle;
    byte[] rowType;
    short[] rowWidth;
    short[] rowX;
    int[] rowY;
    short savedIndex;
    int savedScrollX;
    int savedScrollY;
    int scale;
    int screenHeight;
    int screenId;
    int screenWidth;
    int scrollArmed;
    int scrollBase;
    int scrollEnabled;
    int scrollPos;
    int scrollTop;
    int scrollX;
    int scrollY;
    int scrollY2;
    int scrollable;
    int selEnd;
    int selStart;
    byte selectedChild;
    short selectedIndex = (short) -1;
    int selectedTab;
    short[] shortValues;
    int[] sizes;
    int slot;
    short[] slotSpan;
    byte[] slotSub;
    byte[] slotType;
    int[] slotX;
    int[] slotY;
    short[] spans;
    int[] spotStyles;
    int startSlot;
    int stateBits;
    byte[] store;
    Vector stringList;
    Vector strings;
    byte[] styleData;
    byte[] subtypes;
    Vector tabEntries;
    Vector tabs;
    Object target;
    int targetScrollX;
    Vector textLines;
    int threshold;
    short top;
    int topLine;
    int topOffset;
    int totalCount;
    byte[] types;
    String url;
    short[] values;
    short viewHeight;
    int viewMode;
    int viewTop;
    short viewWidth;
    int visibleY;
    short[] weights;
    int wideX;
    int wideY;
    short width;
    short[] widths;
    int x;
    short[] xs;
    int y;
    int[] ys;

    public Config() {
    }

    String getTitle() {
        return this.title;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gives the item its frame: the left edge, the width, the top and the height. The view
     * covers the frame.
     */
    void layout(int x, int width, int top, int height) {
        setBounds(x, top, width, height);
        setViewSize(width, height);
    }

    void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.posX = x;
        this.posY = y;
        this.width = (short) width;
        this.height = (short) height;
        this.top = (short) y;
        this.left = (short) x;
    }

    /**
     * A negative size keeps that side as it is.
     */
    void setViewSize(int width, int height) {
        if (width >= 0) {
            this.viewWidth = (short) width;
        }
        if (height >= 0) {
            this.viewHeight = (short) height;
        }
        this.frameHeight = this.viewHeight;
    }

    void setLayoutSize(int width, int height) {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    void setLayout(int layout) {
        this.mode = layout;
    }

    int getType() {
        return this.pageType;
    }

    /**
     * Empties the item. With keepView false the scroll position goes back to the top as well.
     */
    void clear(boolean keepView) {
        this.data = null;
        this.cells = null;
        this.textLines = null;
        this.itemCount = 0;
        this.count = 0;
        this.selectedIndex = -1;
        if (!keepView) {
            this.scrollX = this.scrollY = 0;
            this.targetScrollX = this.scrollBase = 0;
        }
    }

    void reset() {
        this.firstIndex = 0;
        this.lastIndex = 0;
    }

    void ensureLoaded() {
    }

    void setSelected(boolean selected) {
        if (!selected) {
            this.hostActive = false;
        }
    }

    void setVisible(boolean visible) {
        this.shown = visible;
    }

    void onShow() {
        this.shown = true;
    }

    void onHide() {
        this.shown = false;
    }

    boolean isShown() {
        return this.shown;
    }

    void markChanged() {
        this.dirtyFlags |= 2;
    }

    void activate() {
        this.hostActive = true;
    }

    boolean isActive() {
        return this.host != null && this.hostActive;
    }

    boolean isActivatable() {
        return this.host != null && !this.hostActive;
    }

    boolean isInactive() {
        return false;
    }

    boolean hasHandler() {
        return this.handler != null;
    }

    boolean hasKeyHandler() {
        return this.keyHandler != null;
    }

    boolean hasEntries() {
        return this.entries != null && this.entries.size() > 0;
    }

    boolean hasIcon() {
        return this.icon != null;
    }

    boolean hasTabBar() {
        return this.tabs != null && AppConfig.hasFlag(this.flags, 1);
    }

    boolean isTabbed() {
        return hasTabBar();
    }

    boolean hasCursor() {
        return this.cursorX >= 0 && this.cursorY >= 0;
    }

    /**
     * The shortcut menu's name for isInactive: it greys the entries that Screen.canProceed blocks.
     */
    boolean hasValue() {
        return isInactive();
    }

    boolean hasHorizontalScroll() {
        return this.contentWidth > this.viewWidth;
    }

    /**
     * Whether the keys scroll the whole item instead of stepping through its rows.
     */
    boolean canScroll() {
        return isScrollMode();
    }

    boolean stretchesToView() {
        return this.data == null;
    }

    boolean isLoaded() {
        return this.data != null;
    }

    boolean isLoading() {
        return this.pendingCount > 0;
    }

    boolean isWaiting() {
        return false;
    }

    boolean isReady() {
        return this.data != null;
    }

    boolean isOpen() {
        return this.entries != null;
    }

    /**
     * Whether the selection wraps round from one end to the other: the content fits in the view
     * and a row takes the focus, where the wrap of Screen.adjustScrollIndex stops. An item without
     * such a row is scrolled instead.
     */
    boolean isFull() {
        for (int i = 0; i < this.count; i++) {
            if (AppConfig.isFocusable(this.kinds[i], this.modes[i]) && this.weights[i] != 0 && this.sizes[i] != 0) {
                return this.contentHeight <= this.viewHeight;
            }
        }
        return false;
    }

    boolean isLocked() {
        return AppConfig.hasFlag(this.flags, 4);
    }

    boolean isReadonly() {
        return AppConfig.hasFlag(this.flags, 16);
    }

    boolean isReadOnly() {
        return isReadonly();
    }

    boolean isExpanded() {
        return this.extraOffset != 0;
    }

    boolean isCyclic() {
        return this.entries != null;
    }

    boolean isScaled() {
        return this.scale > 0;
    }

    boolean isWide() {
        return this.viewWidth > this.screenWidth && this.screenWidth > 0;
    }

    boolean isFullScreen() {
        return false;
    }

    boolean isTouchMode() {
        return false;
    }

    /**
     * No item of the browser is shown by pages: pageSize is the width of the view.
     */
    boolean isPaged() {
        return false;
    }

    boolean isSliding() {
        return this.fadeState != 0;
    }

    boolean isScrolling() {
        return this.scrollY != this.scrollBase || this.scrollX != this.targetScrollX;
    }

    boolean isScrollMode() {
        return this.scrollEnabled != 0;
    }

    boolean isScrollable() {
        return this.scrollable != 0;
    }

    boolean isMultiLine() {
        return false;
    }

    boolean isSingleRow() {
        return this.rowCount <= 1;
    }

    boolean isLineMode() {
        return false;
    }

    boolean isButton() {
        return false;
    }

    int scaleX(int v) {
        return v * this.scale / 100;
    }

    int scaleY(int v) {
        return v * this.scale / 100;
    }

    int scaleW(int v) {
        return v * this.scale / 100;
    }

    int scaleH(int v) {
        return v * this.scale / 100;
    }

    int scaleHeight(int v) {
        return scaleH(v);
    }

    int scaleWidth(int v) {
        return scaleW(v);
    }

    int scaleStep(int v) {
        return isScaled() ? scaleH(v) : v;
    }

    int mapX(int v) {
        return v;
    }

    int mapY(int v) {
        return v;
    }

    int mapW(int v) {
        return v;
    }

    int mapH(int v) {
        return v;
    }

    int expandWidth(int v) {
        return v;
    }

    int expandHeight(int v) {
        return v;
    }

    int linesToPixels(int lines) {
        return lines * AppConfig.lineHeight(this.font);
    }

    int pixelsToLines(int pixels) {
        return pixels / Math.max(1, AppConfig.lineHeight(this.font));
    }

    int toContentY(int y) {
        return y - this.top + this.scrollY;
    }

    int toScrollY(int y) {
        return clampScroll(y);
    }

    int clampScroll(int y) {
        int max = this.contentHeight - this.viewHeight;
        if (y > max) {
            y = max;
        }
        return y < 0 ? 0 : y;
    }

    int stepFor(int origin) {
        return AppConfig.lineHeight(this.font);
    }

    int scrollStepFor(int size) {
        return AppConfig.lineHeight(this.font);
    }

    int pageStartFor(int y) {
        return this.viewWidth > 0 ? y / this.viewWidth * this.viewWidth : 0;
    }

    int pageEndFor(int size) {
        return pageStartFor(this.scrollY) + this.viewWidth;
    }

    int pageScrollY(int page) {
        return page * this.viewWidth;
    }

    int pagedHeight(int height) {
        return this.viewWidth > 0 ? (height + this.viewWidth - 1) / this.viewWidth * this.viewWidth : height;
    }

    int visibleHeight(int size) {
        return Math.min(this.viewHeight, this.contentHeight);
    }

    int bottomMargin(int size) {
        return this.margin;
    }

    int contentLength(int size) {
        return this.contentHeight;
    }

    int measure(int size) {
        return this.contentHeight;
    }

    int indexOfCell(int id) {
        for (int i = 0; this.cellIndex != null && i < this.cellIndex.length; i++) {
            if (this.cellIndex[i] == id) {
                return i;
            }
        }
        return -1;
    }

    int lineTop(int line) {
        return this.lineTops != null && line >= 0 && line < this.lineTops.length ? this.lineTops[line] : 0;
    }

    Object[] makeEntry(int row, int index) {
        return new Object[] { this, new int[] { row, index } };
    }

    /**
     * The image with that id as the row shows it: its bytes that arrived, scaled to the row's
     * size; null while they have not arrived or are no image.
     */
    Image loadImage(short id, int row) {
        try {
            byte[] bytes = (byte[]) this.pendingImages.elementAt(id);
            Image image = Image.createImage(bytes, 0, bytes.length);
            int width = this.widths[row];
            int height = this.heights[row];
            if (width <= 0 || height <= 0 || (image.getWidth() == width && image.getHeight() == height)) {
                return image;
            }
            return scale(image, width, height);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Image scale(Image image, int width, int height) {
        int fromWidth = image.getWidth();
        int fromHeight = image.getHeight();
        int[] from = new int[fromWidth * fromHeight];
        image.getRGB(from, 0, fromWidth, 0, 0, fromWidth, fromHeight);
        int[] to = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * fromHeight / height * fromWidth;
            for (int x = 0; x < width; x++) {
                to[y * width + x] = from[row + x * fromWidth / width];
            }
        }
        return Image.createRGBImage(to, width, height, true);
    }

    // The values join last gave the scroll names.
    private int joinedScroll;
    private int joinedTarget;

    /**
     * Two parts of the browser use the vertical scroll position under other names: scrollPos, and
     * the bookmark list's visibleY. Both are read as the position scrollY, and a value written to
     * them is where the view goes next, its target scrollBase. join makes them one value again: a
     * target written since the last join under scrollBase, scrollPos or visibleY, in that order,
     * becomes scrollBase, kept within the content, and both names read scrollY again. The browser
     * joins its current item around every key, pointer event and paint.
     */
    synchronized void join() {
        int target = this.joinedTarget;
        if (this.scrollBase != target) {
            target = this.scrollBase;
        } else if (this.scrollPos != this.joinedScroll) {
            target = this.scrollPos;
        } else if (this.visibleY != this.joinedScroll) {
            target = this.visibleY;
        }
        this.scrollBase = this.joinedTarget = Math.max(0, Math.min(target, this.contentHeight - this.viewHeight));
        this.scrollPos = this.visibleY = this.joinedScroll = this.scrollY;
    }

    // Stream helpers of the saved forms: a byte array is written as its length and its bytes,
    // null as -1; vectors and tables hold strings, byte arrays and booleans.

    static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        if (bytes == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    static void writeVector(DataOutputStream out, Vector vector) throws IOException {
        out.writeInt(vector == null ? -1 : vector.size());
        for (int i = 0; vector != null && i < vector.size(); i++) {
            writeValue(out, vector.elementAt(i));
        }
    }

    static Vector readVector(DataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Vector vector = new Vector(size);
        for (int i = 0; i < size; i++) {
            vector.addElement(readValue(in));
        }
        return vector;
    }

    static void writeHashtable(DataOutputStream out, Hashtable table) throws IOException {
        out.writeInt(table == null ? -1 : table.size());
        if (table != null) {
            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                writeValue(out, key);
                writeValue(out, table.get(key));
            }
        }
    }

    static Hashtable readHashtable(DataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Hashtable table = new Hashtable();
        for (int i = 0; i < size; i++) {
            Object key = readValue(in);
            table.put(key, readValue(in));
        }
        return table;
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof String) {
            out.writeByte(4);
            out.writeUTF((String) value);
        } else if (value instanceof byte[]) {
            out.writeByte(5);
            writeBytes(out, (byte[]) value);
        } else if (value instanceof Boolean) {
            out.writeByte(13);
            out.writeBoolean(((Boolean) value).booleanValue());
        } else {
            out.writeByte(-1);
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        if (tag == 4) {
            return in.readUTF();
        }
        if (tag == 5) {
            return readBytes(in);
        }
        if (tag == 13) {
            return new Boolean(in.readBoolean());
        }
        return "";
    }
}
