package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Lays out an item: the builders of the pages and of the bookmark lists add their content here,
 * and finish turns it into the item's rows. Content flows from left to right in lines; newLine
 * starts the next line. A text or link row keeps its record in the item's data (the colour, the
 * underline bit, the font, the index of its text in textLines and its line table); a form row
 * keeps its field in a cell (SaveState) that links[row] points at.
 */
public final class LayoutBuilder {

    /**
     * Left margin of the lines of a page, and the space between the lines of a list.
     */
    static int margin;

    static int lineSpacing;

    static {
        CalraRel.classLoaded("LayoutBuilder");
        margin = 2;
        lineSpacing = 2;
    }

    /**
     * The record colour that paints as the theme's text colour.
     */
    private static final int TEXT_COLOR = -1577058305;

    private final Config config;

    private final ByteArrayOutputStream records = new ByteArrayOutputStream();

    private final DataOutputStream out = new DataOutputStream(this.records);

    /**
     * The rows: { type, subtype, x, y, width, height, cell, record offset }.
     */
    private final Vector rows = new Vector();

    private final Vector texts = new Vector();

    private final Vector cells = new Vector();

    private final Vector images = new Vector();

    private final Hashtable registered = new Hashtable();

    private int font;

    private int width;

    private int x;

    private int y;

    private int lineHeight;

    private LayoutBuilder(Config config) {
        this.config = config;
    }

    static LayoutBuilder create(Config config) {
        return new LayoutBuilder(config);
    }

    /**
     * keep: the rows already laid out stay, as for a relayout.
     */
    static LayoutBuilder create(Config config, boolean keep) {
        return new LayoutBuilder(config);
    }

    /**
     * One option of a choice: { label, value, selected }.
     */
    static Object[] option(String label, String value, boolean selected) {
        return new Object[] { label, AppConfig.toBytes(value), new Boolean(selected) };
    }

    void setTitle(String title) {
        this.config.title = title;
    }

    /**
     * Starts the layout over the width of the screen, less the scroll bar, in the browser's font.
     */
    void begin(int flags, int mode) {
        this.font = WebClient.session != null ? WebClient.session.fontId : 0;
        this.width = Browser2.screenWidth - Browser2.scrollBarWidth;
        this.x = margin;
        this.y = margin;
        this.lineHeight = 0;
    }

    void openBody() {
    }

    void closeBody() {
        newLine();
    }

    void measure() {
    }

    void arrange() {
    }

    void newLine() {
        if (this.lineHeight > 0) {
            this.y += this.lineHeight + lineSpacing;
        }
        this.x = margin;
        this.lineHeight = 0;
    }

    private int addRow(int type, int subtype, int width, int height, int cell) {
        if (this.x > margin && this.x + width > this.width) {
            newLine();
        }
        this.rows.addElement(new int[] { type, subtype, this.x, this.y, width, height, cell, this.out.size() });
        this.x += width + margin;
        this.lineHeight = Math.max(this.lineHeight, height);
        publishRows();
        return this.rows.size() - 1;
    }

    private int addCell(SaveState cell) {
        this.cells.addElement(cell);
        return this.cells.size() - 1;
    }

    private int fieldHeight() {
        return AppConfig.fontHeight(this.font) + 6;
    }

    /**
     * A text row. link: the offset of the link record that the row's record starts with, or -1
     * for plain text.
     */
    private void addTextRow(String text, int type, int link) {
        char[] chars = text.toCharArray();
        int row = addRow(type, 0, AppConfig.measureText(this.font, chars), AppConfig.fontHeight(this.font), -1);
        try {
            if (link != -1) {
                this.out.writeInt(link);
            }
            this.out.writeInt(TEXT_COLOR);
            this.out.writeInt(0);
            this.out.writeInt(this.font);
            this.out.writeInt(this.texts.size());
            this.out.writeShort(0);
        } catch (IOException e) {
        }
        this.texts.addElement(chars);
    }

    void addLabel(String text) {
        addTextRow(text, 0, -1);
    }

    void addText(String text, int link) {
        addTextRow(text, 0, -1);
    }

    /**
     * A row of a bookmark list: a bookmark, or a folder when flag bit 1 is set. Each row takes
     * a line of its own.
     */
    void addEntry(CacheEntry entry) {
        newLine();
        SaveState cell = new SaveState((byte) -120, (byte) (AppConfig.hasFlag(entry.flags, 1) ? 1 : 0));
        cell.title = entry.title;
        cell.level = entry.id;
        cell.extras = new byte[] { (byte) entry.flags };
        cell.valueData = AppConfig.toBytes(entry.url);
        int height = Math.max(AppConfig.fontHeight(this.font), 15) + 6;
        this.config.lastIndex = (short) addRow(-120, cell.subtype, this.width - 2 * margin, height, addCell(cell));
        newLine();
    }

    /**
     * Keeps the source of an image for a link that follows, and returns its index.
     */
    int addImage(byte[] source, Object alt, Object title, byte kind, byte align) {
        this.images.addElement(source);
        return this.images.size() - 1;
    }

    /**
     * A link: its text, underlined, and the record that opening it reads (the kind, the address,
     * the title and the mode, -1 to open the address). Without a target the address is the source
     * of its image.
     */
    void addLink(Object target, Object title, byte[] text, int image, int kind, Object a, Object b) {
        byte[] url = target instanceof byte[] ? (byte[]) target : image >= 0 && image < this.images.size() ? (byte[]) this.images.elementAt(image) : new byte[0];
        byte[] name = title instanceof byte[] ? (byte[]) title : new byte[0];
        int record = this.out.size() + 22;
        addTextRow(AppConfig.toText(text), 4, record);
        try {
            this.out.write(new byte[7]);
            this.out.writeByte(kind);
            this.out.writeShort(url.length);
            this.out.write(url);
            this.out.writeShort(name.length);
            this.out.write(name);
            this.out.writeShort(-1);
            this.out.writeShort(-1);
        } catch (IOException e) {
        }
    }

    /**
     * An image of the list, such as a folder icon before a folder's name; it takes its place in
     * the line.
     */
    void addIcon(byte[] source, int width, int height, boolean align, int link, Object alt) {
        addRow(13, 0, width, height, -1);
    }

    void registerImage(String key, Image image) {
        if (image != null) {
            this.registered.put(key, image);
        }
    }

    /**
     * A text field: subtype 0 text, 1 password, 18 text area; its value is the cell's name.
     */
    void addTextField(byte[] name, byte[] value, byte[] title, int kind, int link, int length, int mode, int size, boolean disabled) {
        SaveState cell = new SaveState((byte) 12, (byte) mode);
        cell.keyData = name;
        cell.name = AppConfig.toText(value);
        cell.seed[2] = (byte) (length >> 8);
        cell.seed[3] = (byte) length;
        cell.hidden = disabled;
        addRow(12, mode, this.width - 2 * margin, fieldHeight(), addCell(cell));
    }

    void addHidden(byte[] name, byte[] value, int form, byte[] key) {
        SaveState cell = new SaveState((byte) 12, (byte) 7);
        cell.keyData = name;
        cell.name = AppConfig.toText(value);
        addCell(cell);
    }

    /**
     * A check box (kind 2) or a radio button (kind 3) of the group name; its value counts while
     * it is on.
     */
    void addCheckbox(byte[] name, byte[] value, int form, boolean checked, int kind, byte[] group, boolean a, boolean disabled) {
        SaveState cell = new SaveState((byte) 12, (byte) kind);
        cell.keyData = name;
        cell.valueData = value;
        cell.active = checked;
        cell.level = form;
        cell.enabled = disabled;
        addRow(12, kind, 13, 13, addCell(cell));
    }

    /**
     * A choice of options ({ label, value, selected }); the chosen one is selected, or the first
     * option marked selected when selected is 0.
     */
    void addSelect(byte[] name, byte[] key, boolean multiple, boolean a, int form, byte selected, Vector options, int width) {
        int chosen = selected;
        for (int i = 0; chosen == 0 && i < options.size(); i++) {
            if (((Boolean) ((Object[]) options.elementAt(i))[2]).booleanValue()) {
                chosen = i;
            }
        }
        SaveState cell = new SaveState((byte) 12, (byte) 14);
        cell.keyData = name;
        cell.items = options;
        cell.extras = new byte[] { (byte) (multiple ? 1 : 0) };
        cell.slots = new byte[] { (byte) chosen };
        addRow(12, 14, width, fieldHeight(), addCell(cell));
    }

    /**
     * Hands the rows laid out so far to the item, under each name the files read them by: a list
     * builder reads the rows it has added while it goes on.
     */
    private void publishRows() {
        Config c = this.config;
        int n = this.rows.size();
        c.types = new byte[n];
        c.subtypes = new byte[n];
        c.xs = new short[n];
        c.ys = new int[n];
        c.widths = new short[n];
        c.heights = new int[n];
        c.links = new short[n];
        c.dataOffsets = new int[n];
        c.itemWidth = new int[n];
        c.slotX = new int[n];
        c.weights = new short[n];
        c.colorIndexes = new int[n];
        c.indents = new int[n];
        c.colors = new int[Math.max(n, 1)];
        for (int i = 0; i < n; i++) {
            int[] row = (int[]) this.rows.elementAt(i);
            c.types[i] = (byte) row[0];
            c.subtypes[i] = (byte) row[1];
            c.xs[i] = (short) row[2];
            c.ys[i] = row[3];
            c.widths[i] = (short) row[4];
            c.itemWidth[i] = row[4];
            c.slotX[i] = row[2];
            c.heights[i] = row[5];
            c.links[i] = (short) row[6];
            c.dataOffsets[i] = row[7];
            c.weights[i] = (short) (i + 1);
            c.colors[i] = -1140850689;
        }
        c.kinds = c.slotType = c.elementTypes = c.types;
        c.modes = c.slotSub = c.elementStates = c.subtypes;
        c.slotSpan = c.elementWidth = c.widths;
        c.slotY = c.ys;
        c.itemX = c.spans = c.elementX = c.xs;
        c.itemY = c.positions = c.elementY = c.ys;
        c.itemHeight = c.sizes = c.elementHeight = c.heights;
        c.elementOffsets = c.indents;
        c.cellIndex = c.orders = c.links;
        c.offsets = c.dataOffsets;
        c.count = c.itemCount = (short) n;
        c.textLength = n;
    }

    /**
     * Hands the item its rows and their records, texts and cells, and a frame when it has none.
     */
    void finish() {
        newLine();
        publishRows();
        Config c = this.config;
        c.data = c.store = c.bytes = this.records.toByteArray();
        c.cells = c.entries = this.cells;
        c.textLines = this.texts;
        c.lineTables = new int[][] { { 0 } };
        c.font = c.fontSize = c.fontStyle = this.font;
        c.contentWidth = this.width;
        c.contentHeight = c.totalSize = this.y;
        if (c.width == 0) {
            c.layout(0, Browser2.screenWidth, Browser2.contentTop, Browser2.bodyHeight);
            c.posY = Browser2.contentTop;
        }
        c.viewSize = c.viewHeight;
        c.join();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("LayoutBuilder");
        margin = 2;
        lineSpacing = 2;
    }

    public static void staticSuperCleaningRoutine() {
    }
}
