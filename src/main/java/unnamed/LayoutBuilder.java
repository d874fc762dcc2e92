package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Lays out an item: the builders of the pages and of the bookmark lists add their content here,
 * and finish turns it into the item's rows. The content is kept as it is added; arrange lays it
 * out over the width of the screen, again whenever the sizes change (an image that arrived).
 * <p>
 * The rows a page gets, as the Screen paints them (types[i], subtypes[i] and the record at
 * dataOffsets[i]):
 * <ul>
 * <li>0/0 text and 4/0 link text: the offset of the link's record (-1 for text), the colour, 1 for
 * a struck-through text, the font, the index of the text in textLines, and the line table 0.</li>
 * <li>6/0 an image and 4/6 an image of a link (led by the link's record offset): the image's number
 * (imageIds, imageKeys), its alternative text and a 0.</li>
 * <li>11/0 the background of a block on one line: its colour.</li>
 * <li>27/0 a rule: its thickness, style and colour.</li>
 * <li>12/n a form control; links[i] is its cell in cells, a SaveState of type 12 and subtype n:
 * 0 text, 1 password, 2 checkbox, 3 radio, 4 submit, 5 reset, 6 (61, 62) file, 7 hidden (no
 * row), 8 image button, 14 select, 18 text area. A cell's name (keyData), value (valueData, and
 * extra as the page gave it), shown text (name), state (active, locked as the page gave it) and
 * disabled flag (enabled). Its level is its form: the index of the form's own cell, a SaveState
 * of type 13 with the action (valueData), the encoding type (extra), the charset (slots) and
 * the method (score, 1 for POST).</li>
 * </ul>
 * A link's record: its type 4, its number and two zero bytes, then its kind, its address, its
 * title, its mode (-1 opens the address; another mode sends the kind as an action) and 0. The rows
 * of a link share its weight; weights[i] is 0 for a row that takes no focus. The lines of the page
 * (a table row is one line) are lineTops and lineFirstItem.
 */
public final class LayoutBuilder {

    /**
     * Left margin of the lines of a page, and the space between the lines of a list.
     */
    static int margin;

    /**
     * The space between the lines of a list.
     */
    static int lineSpacing;

    /**
     * The kinds of the ops. Each op is { kind, argument, ... } as the add methods build it and
     * arrange reads it.
     */
    private static final int TEXT = 1;
    private static final int BREAK = 2;
    private static final int BLOCK = 3;
    private static final int END_BLOCK = 4;
    private static final int IMAGE = 5;
    private static final int CONTROL = 6;
    private static final int LINE = 7;
    private static final int TABLE = 8;
    private static final int ROW = 9;
    private static final int CELL = 10;
    private static final int END_CELL = 11;
    private static final int END_TABLE = 12;
    private static final int ANCHOR = 13;
    private static final int LIST_ROW = 14;
    private static final int NEW_LINE = 15;
    private static final int ENTRY = 16;

    /**
     * The colour of text that has no colour of its own, and of links that have none: the theme's.
     */
    static final int THEME_TEXT = 0xa1ffffff;

    /**
     * Markers rather than colours: flushRun gives a link this colour when its text has the theme's
     * or none.
     */
    static final int THEME_LINK = 0xa2ffffff;

    static {
        CalraRel.classLoaded("LayoutBuilder");
        margin = 2;
        lineSpacing = 2;
    }

    private final Config config;

    /**
     * The height of the content laid out so far, which the parser reads while a page loads.
     */
    int contentHeight;

    /**
     * The background of a block that sets none.
     */
    int defaultBackground = -1;

    /**
     * Kept after arrange, so the same content can be laid out again when sizes change; release
     * empties it.
     */
    private final Vector ops = new Vector();

    /**
     * The links: { address, kind, mode, title }.
     */
    private final Vector linkList = new Vector();

    /**
     * The images: { address, alternative text }.
     */
    private final Vector imageList = new Vector();

    private final Vector cells = new Vector();

    /**
     * The addresses of the images of a bookmark list's links.
     */
    private final Vector linkImages = new Vector();

    private int color = THEME_TEXT;

    /**
     * The font id in force: bits 0 and 1 the size, bit 2 bold. It starts at the item's font.
     */
    private int font;

    /**
     * The colours and fonts that setColor and setFont replaced; the restore methods pop them, and
     * a restore with nothing saved is ignored.
     */
    private final Vector colors = new Vector();

    private final Vector fonts = new Vector();

    /**
     * Counts the blocks begun and is never lowered, so only the first block has number 1.
     */
    private int blocks;

    private LayoutBuilder(Config config) {
        this.config = config;
        this.font = config.font;
    }

    static LayoutBuilder create(Config config) {
        return new LayoutBuilder(config);
    }

    /**
     * fresh false: the builder that laid the item out, to lay it out again (measure, arrange).
     */
    static LayoutBuilder create(Config config, boolean fresh) {
        // Reuses the builder kept on the item, so its content is laid out again instead of being
        // built anew.
        return fresh || config.layout == null ? new LayoutBuilder(config) : config.layout;
    }

    /**
     * One option of a choice: { label, value, selected }.
     */
    static Object[] option(String label, String value, boolean selected) {
        // The flag is a Boolean, which addSelect reads back as one.
        return new Object[] { label, AppConfig.toBytes(value), new Boolean(selected) };
    }

    void setTitle(String title) {
        this.config.title = title;
    }

    void begin(int flags, int mode) {
    }

    void openBody() {
    }

    void closeBody() {
    }

    /**
     * Lays the content out, when there is any.
     */
    void finish() {
        // With no content, the item keeps the rows it had.
        if (this.ops.size() > 0) {
            arrange();
        }
    }

    /**
     * Takes the sizes of the images that arrived since the last layout; arrange then uses them.
     */
    void measure() {
    }

    // What a bookmark list adds.

    /**
     * Ends the line: what follows starts on the next one.
     */
    void newLine() {
        this.ops.addElement(new Object[] { new Integer(NEW_LINE), null });
    }

    void addLabel(String text) {
        addText(text.toCharArray(), -1, 0, 0);
    }

    void addText(String text, int link) {
        addText(text.toCharArray(), link, 0, 0);
    }

    /**
     * A row of a bookmark list on a line of its own, with its cell (a SaveState of type -120): a
     * bookmark (subtype 0), or a folder (1) when flag bit 1 is set. The list reads the rows it has
     * added (lastIndex, itemY) while it goes on, so they are laid out at once.
     */
    void addEntry(CacheEntry entry) {
        SaveState cell = new SaveState((byte) -120, (byte) (AppConfig.hasFlag(entry.flags, 1) ? 1 : 0));
        cell.title = entry.title;
        cell.level = entry.id;
        cell.extras = new byte[] { (byte) entry.flags };
        cell.valueData = AppConfig.toBytes(entry.url);
        this.cells.addElement(cell);
        // The row is the font height, at least 15, plus 6: a 12 px font gives 21.
        this.ops.addElement(new Object[] { new Integer(ENTRY), new int[] { this.cells.size() - 1, cell.subtype, Math.max(AppConfig.fontHeight(this.font), 15) + 6 } });
        // Lays everything out again, so itemCount already counts this entry.
        arrange();
        // The entry's row is the last row.
        this.config.lastIndex = (short) (this.config.itemCount - 1);
    }

    /**
     * The image of a link that follows; returns its number for the link.
     */
    int addImage(byte[] source, Object alt, Object title, byte kind, byte align) {
        this.linkImages.addElement(source);
        return this.linkImages.size() - 1;
    }

    /**
     * A link of a list: its text, to the target's address or else to its image's address.
     */
    void addLink(Object target, Object title, byte[] text, int image, int kind, Object a, Object b) {
        // Without a byte[] target the image's address is used; with neither, beginLink returns -1
        // and the text is plain.
        byte[] address = target instanceof byte[] ? (byte[]) target : image >= 0 && image < this.linkImages.size() ? (byte[]) this.linkImages.elementAt(image) : null;
        addText(AppConfig.toText(text).toCharArray(), beginLink(-1, -1, false, false, (byte) kind, address), 0, 0);
    }

    /**
     * The icons of a list (a folder's, before its name) are not drawn: the page's images are those
     * that arrive as bytes.
     */
    void addIcon(byte[] source, int width, int height, boolean align, int link, Object alt) {
    }

    void registerImage(String key, Image image) {
    }

    // What a page adds, in its order.

    void setColor(int color) {
        // Saves the colour in force; pair each call with restoreColor.
        this.colors.addElement(new Integer(this.color));
        this.color = color;
    }

    void restoreColor() {
        if (this.colors.size() > 0) {
            this.color = ((Integer) this.colors.lastElement()).intValue();
            this.colors.removeElementAt(this.colors.size() - 1);
        }
    }

    /**
     * style: Font's styles (1 bold); size: Font's sizes.
     */
    void setFont(int style, int size) {
        this.fonts.addElement(new Integer(this.font));
        this.font = fontId(style, size);
    }

    void setFontSize(int size) {
        // Keeps bold (bit 4 of the font id) and changes only the size.
        setFont(AppConfig.hasFlag(this.font, 4) ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
    }

    void restoreFont() {
        if (this.fonts.size() > 0) {
            this.font = ((Integer) this.fonts.lastElement()).intValue();
            this.fonts.removeElementAt(this.fonts.size() - 1);
        }
    }

    private static int fontId(int style, int size) {
        // Large bold gives 2 | 4 = 6; any size not small or large counts as medium.
        int id = size == Font.SIZE_SMALL ? 0 : size == Font.SIZE_LARGE ? 2 : 1;
        return id | (AppConfig.hasFlag(style, Font.STYLE_BOLD) ? 4 : 0);
    }

    /**
     * Text; link is the link it belongs to (-1 for none), align 1 centres its lines, flags 1
     * strikes it through.
     */
    void addText(char[] text, int link, int align, int flags) {
        // The font and colour in force are stored with the text, so later changes do not touch it.
        this.ops.addElement(new Object[] { new Integer(TEXT), text, new int[] { link, align, flags, this.font, this.color } });
    }

    void lineBreak() {
        this.ops.addElement(new Object[] { new Integer(BREAK), new int[] { this.font } });
    }

    /**
     * Starts a block: a new line, on the colour (-1 for none).
     */
    void setBackground(int color, boolean block) {
        if (block) {
            this.blocks++;
        }
        // A block in the default background draws none of its own.
        this.ops.addElement(new Object[] { new Integer(BLOCK), new int[] { color == this.defaultBackground ? -1 : color, this.blocks } });
    }

    void endBlock(boolean block) {
        this.ops.addElement(new Object[] { new Integer(END_BLOCK), null });
    }

    void closeLine(boolean a, boolean b) {
        lineBreak();
    }

    /**
     * A box that the page puts over its text (a block in the style "ucpop"): here a block with
     * its background between two rules of its border colour.
     */
    int beginPopup(int borderColor, int background) {
        addLine(1, 1, borderColor);
        setBackground(background, true);
        return borderColor;
    }

    void beginPopupContent() {
    }

    /**
     * Ends the box that beginPopup started; popup is what beginPopup returned.
     */
    void endPopup(int popup, boolean a) {
        // The block closes before the bottom rule, so the rule is outside the background.
        endBlock(true);
        addLine(1, 1, popup);
    }

    /**
     * A rule: count lines thick, style 1 solid (else dotted), in the colour.
     */
    void addLine(int count, int style, int color) {
        this.ops.addElement(new Object[] { new Integer(LINE), new int[] { count, style, color } });
    }

    void addAnchor(String name) {
        if (name != null) {
            this.ops.addElement(new Object[] { new Integer(ANCHOR), name });
        }
    }

    /**
     * A link to the address; kind and mode go to its record. Returns its number, or -1 when it
     * has no address.
     */
    int beginLink(int mode, int unused, boolean a, boolean b, byte kind, byte[] address) {
        // No address, no link: the caller lays its text out as plain text.
        if (address == null || address.length == 0) {
            return -1;
        }
        this.linkList.addElement(new Object[] { address, new Integer(kind), new Integer(mode), null });
        return this.linkList.size() - 1;
    }

    /**
     * The link of an image that is in no link of the page.
     */
    int beginImageLink(int mode, boolean a, byte kind, byte[] address) {
        return beginLink(mode, -1, a, false, kind, address);
    }

    /**
     * A link that runs the browser's action when chosen: the error page's Back and Retry.
     */
    int beginAction(byte action) {
        // Mode 0 rather than -1: chosen, the link sends its kind as an action instead of opening
        // the address.
        this.linkList.addElement(new Object[] { AppConfig.toBytes("ext:" + action), new Integer(action), new Integer(0), null });
        return this.linkList.size() - 1;
    }

    /**
     * An image: its size (negative or 0 when the page gives none, then the size of the image
     * once it arrived), centred or not, in the link (-1 for none). Returns its number.
     */
    int addImage(byte[] source, int width, int height, boolean center, int link, byte[] alt) {
        this.imageList.addElement(new Object[] { AppConfig.toText(source), AppConfig.toText(alt) });
        int image = this.imageList.size() - 1;
        this.ops.addElement(new Object[] { new Integer(IMAGE), new int[] { image, Math.abs(width), Math.abs(height), center ? 1 : 0, link } });
        return image;
    }

    void addEmbed(String source) {
        String name = source.substring(source.lastIndexOf('/') + 1);
        int link = beginLink(-1, -1, false, false, (byte) 1, AppConfig.toBytes(source));
        addText(("[" + name + "]").toCharArray(), link, 0, 0);
    }

    // Forms.

    /**
     * A form: its action, encoding type, charset and method (1 POST). Returns its number, which
     * its controls carry as their form.
     */
    int beginForm(byte[] action, byte[] enctype, byte[] charset, byte method, byte a) {
        SaveState form = new SaveState((byte) 13);
        form.valueData = action;
        form.extra = enctype;
        form.keyData = null;
        form.slots = charset;
        form.score = method;
        // The form's number is its index in cells, which its controls keep as their level.
        form.level = this.cells.size();
        this.cells.addElement(form);
        return form.level;
    }

    private SaveState newCell(int subtype, byte[] name, byte[] value, int form, boolean disabled) {
        SaveState cell = new SaveState((byte) 12, (byte) subtype);
        cell.keyData = name;
        cell.valueData = value;
        cell.extra = value;
        cell.name = AppConfig.toText(value);
        cell.level = form;
        cell.enabled = disabled;
        this.cells.addElement(cell);
        return cell;
    }

    private void addControl(SaveState cell, int width, int height, int image, byte[] attrs) {
        this.ops.addElement(new Object[] { new Integer(CONTROL),
                new int[] { this.cells.size() - 1, cell.subtype, width, height, image, this.font }, attrs });
    }

    /**
     * A text field: subtype 0 text, 1 password, 18 text area; length is its longest text.
     */
    void addTextField(byte[] name, byte[] value, byte[] id, int lines, int a, int length, int subtype, int form, boolean disabled) {
        SaveState cell = newCell(subtype, name, value, form, disabled);
        if (cell.name == null) {
            cell.name = "";
            // A field without a value starts empty rather than null.
            cell.extra = new byte[0];
        }
        // The longest text as 16 bits in seed bytes 2 and 3, high byte first: 300 gives 1 and 44.
        cell.seed[2] = (byte) (length >> 8);
        cell.seed[3] = (byte) length;
        int lineHeight = AppConfig.fontHeight(this.font) + 4;
        // A text area is three lines high with width 0, which layControl widens to the line; other
        // fields are 120 px wide.
        addControl(cell, subtype == 18 ? 0 : 120, subtype == 18 ? 3 * lineHeight : lineHeight, -1, null);
    }

    /**
     * A checkbox (kind 2) or a radio button (kind 3).
     */
    void addCheckbox(byte[] name, byte[] value, int form, boolean checked, int kind, byte[] id, boolean a, boolean disabled) {
        // A checkbox or radio button without a value gets "on".
        SaveState cell = newCell(kind, name, value == null || value.length == 0 ? AppConfig.toBytes("on") : value, form, disabled);
        // Both start as checked; locked keeps the state the page gave.
        cell.active = checked;
        cell.locked = checked;
        addControl(cell, 13, 13, -1, null);
    }

    /**
     * A button: kind 4 submits its form, 5 resets it. The colours are its text and background
     * colours from the style sheet, -1 for none.
     */
    void addButton(byte[] name, byte[] value, Object a, int form, int kind, byte[] flags, byte[] id, int textColor, int background) {
        // The button is disabled when its first flag byte is 2.
        SaveState cell = newCell(kind, name, value, form, flags != null && flags.length > 0 && flags[0] == 2);
        // A button without text takes a dialog text: 1 for reset, 0 otherwise.
        cell.title = AppConfig.isBlank(cell.name) ? WebClient.dialogTexts[kind == 5 ? 1 : 0] : cell.name;
        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(attrs);
        try {
            // The attributes are 1, a presence byte and the text colour when present, then a
            // presence byte and the background, whose int is written even when it is -1.
            out.writeByte(1);
            out.writeByte(textColor != -1 ? 1 : 0);
            if (textColor != -1) {
                out.writeInt(textColor);
            }
            out.writeByte(background != -1 ? 1 : 0);
            out.writeInt(background);
        } catch (IOException e) {
        }
        // As wide as its title plus 14, one line plus 6 high.
        addControl(cell, AppConfig.stringWidth(this.font, cell.title) + 14, AppConfig.fontHeight(this.font) + 6, -1, attrs.toByteArray());
    }

    /**
     * A file field (the choice of the file is the file manager's).
     */
    void addFileInput(byte[] name, int form, byte[] id, Object a, byte subtype) {
        SaveState cell = newCell(subtype, name, null, form, false);
        addControl(cell, 150, AppConfig.fontHeight(this.font) + 4, -1, null);
    }

    void addHidden(byte[] name, byte[] value, int form, byte[] id) {
        // A hidden field gets a cell but no op, so it has no row.
        newCell(7, name, value, form, false);
    }

    /**
     * An image that submits its form.
     */
    void addImageButton(int form, byte[] name, byte[] id, byte[] source, byte[] alt, int width, int height, boolean a) {
        SaveState cell = newCell(8, name, null, form, false);
        this.imageList.addElement(new Object[] { AppConfig.toText(source), AppConfig.toText(alt) });
        addControl(cell, width, height, this.imageList.size() - 1, null);
    }

    /**
     * A select: its options are { text, value, selected }; the chosen one is b, or else the first
     * one selected.
     */
    void addSelect(byte[] name, byte[] key, boolean multiple, boolean a, int form, byte b, Vector options, int width) {
        SaveState cell = newCell(14, name, null, form, false);
        // A null option list becomes an empty one, so the loops below and the screen can read it.
        cell.items = options == null ? new Vector() : options;
        cell.slots = new byte[] { b };
        cell.extras = new byte[] { 0 };
        cell.hidden = multiple;
        for (int i = 0; i < cell.items.size(); i++) {
            Object[] option = (Object[]) cell.items.elementAt(i);
            if (option[0] == null) {
                option[0] = AppConfig.toText((byte[]) option[1]);
            }
            // Without multiple, the first selected option wins unless b already chose one; with
            // multiple, the last selected option ends in slots[0]. A b of 0 counts as no choice.
            if (((Boolean) option[2]).booleanValue() && (cell.slots[0] == 0 || multiple)) {
                cell.slots[0] = (byte) i;
                if (!multiple) {
                    break;
                }
            }
        }
        int widest = 0;
        for (int i = 0; i < cell.items.size(); i++) {
            widest = Math.max(widest, AppConfig.stringWidth(this.font, AppConfig.orEmpty((String) ((Object[]) cell.items.elementAt(i))[0])));
        }
        // At least as wide as the widest option plus 32.
        addControl(cell, Math.max(width, widest + 32), AppConfig.fontHeight(this.font) + 4, -1, null);
    }

    /**
     * A row of a list, such as the history, as high as given: the browser gives its text
     * (fetchRow).
     */
    void addListRow(int height) {
        // With no type given, arrange gives the row type -124.
        this.ops.addElement(new Object[] { new Integer(LIST_ROW), new int[] { height } });
    }

    /**
     * A row of a list that its screen draws, of that row type: a file (-121) or a download (-122).
     */
    void addListRow(int height, int type) {
        this.ops.addElement(new Object[] { new Integer(LIST_ROW), new int[] { height, type } });
    }

    // Tables.

    void beginTable() {
        this.ops.addElement(new Object[] { new Integer(TABLE), null });
    }

    void beginRow() {
        this.ops.addElement(new Object[] { new Integer(ROW), null });
    }

    void beginCell() {
        this.ops.addElement(new Object[] { new Integer(CELL), null });
    }

    void endCell() {
        this.ops.addElement(new Object[] { new Integer(END_CELL), null });
    }

    void endTable() {
        this.ops.addElement(new Object[] { new Integer(END_TABLE), null });
    }

    /**
     * Lets go of what was added.
     */
    void release() {
        this.ops.removeAllElements();
    }

    // The layout.

    private Vector rows;
    private ByteArrayOutputStream records;
    private DataOutputStream out;
    private Vector texts;
    private Vector lines;
    private int[] linkRecords;
    private Hashtable anchors;
    private int width;
    private int left;
    private int right;
    private int x;
    private int y;
    /**
     * The index of the first row of the current line.
     */
    private int lineStart;
    private boolean centered;
    private int tableDepth;
    private Vector backgrounds;
    /**
     * The text gathered for the next row, in runStyle, starting at runX.
     */
    private StringBuffer run;
    private int[] runStyle;
    private int runX;
    /**
     * A space is pending before the next word or item.
     */
    private boolean space;

    /**
     * The attributes of the buttons (their colours), which attrOffsets point into.
     */
    private ByteArrayOutputStream attrs = new ByteArrayOutputStream();

    /**
     * Lays the content out over the width of the screen and gives the item its rows.
     */
    void arrange() {
        // At least 40 px, so even a narrow screen has a line to lay text on.
        this.width = Math.max(40, Browser2.screenWidth - Browser2.scrollBarWidth);
        this.rows = new Vector();
        this.records = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.records);
        this.texts = new Vector();
        this.lines = new Vector();
        this.anchors = new Hashtable();
        this.backgrounds = new Vector();
        // No link has a record yet; each stays -1 until newRow writes the record for the link's
        // first row.
        this.linkRecords = new int[this.linkList.size()];
        for (int i = 0; i < this.linkRecords.length; i++) {
            this.linkRecords[i] = -1;
        }
        this.left = margin;
        this.right = this.width - margin;
        this.x = this.left;
        this.y = margin;
        this.lineStart = 0;
        this.tableDepth = 0;
        this.run = new StringBuffer();
        this.space = false;
        // The open tables, innermost last, each holding the state layTable keeps.
        Vector tables = new Vector();
        // The page background when no block sets one; give fills the line colours with the same
        // value.
        int pageBackground = -1140850689;
        try {
            for (int i = 0; i < this.ops.size(); i++) {
                Object[] op = (Object[]) this.ops.elementAt(i);
                int kind = ((Integer) op[0]).intValue();
                // Ops whose argument is not an int[], such as text and anchors, get null here.
                int[] v = op[1] instanceof int[] ? (int[]) op[1] : null;
                switch (kind) {
                    case TEXT:
                        layText((char[]) op[1], (int[]) op[2]);
                        break;
                    case BREAK:
                        // A break on an empty line gives a blank line one line of the font high;
                        // otherwise it only ends the line.
                        if (lineEmpty()) {
                            closeLine(AppConfig.lineHeight(v[0]));
                        } else {
                            closeLine(0);
                        }
                        break;
                    case BLOCK:
                        closeLine(0);
                        // Only the first block, outside every other block and table, colours the
                        // page; it then draws no background rows of its own.
                        if (v[0] != -1 && this.backgrounds.size() == 0 && this.tableDepth == 0 && v[1] == 1) {
                            pageBackground = v[0];
                        }
                        // Each entry is the colour, left, right and table depth at the start of
                        // the block.
                        this.backgrounds.addElement(new int[] { v[0] == -1 || v[1] == 1 ? -1 : v[0], this.left, this.right, this.tableDepth });
                        break;
                    case END_BLOCK:
                        closeLine(0);
                        if (this.backgrounds.size() > 0) {
                            this.backgrounds.removeElementAt(this.backgrounds.size() - 1);
                        }
                        break;
                    case IMAGE:
                        layImage(v);
                        break;
                    case CONTROL:
                        layControl(v, (byte[]) op[2]);
                        break;
                    case LINE:
                        closeLine(0);
                        addRule(v[0], v[1], v[2]);
                        break;
                    case NEW_LINE:
                        closeLine(0);
                        break;
                    case ENTRY: {
                        closeLine(0);
                        // The entry takes a whole line, with a line closed before and after it.
                        int[] row = newRow(-120, v[1], this.left, this.right - this.left, v[2], -1);
                        row[7] = v[0];
                        // Weights keep focus targets apart: 10000 + cell for cells, 20000 + row
                        // count for list rows, link + 1 for links.
                        row[8] = 10000 + v[0];
                        closeLine(0);
                        break;
                    }
                    case LIST_ROW: {
                        closeLine(0);
                        int[] row = newRow(v.length > 1 ? v[1] : -124, 0, this.left, this.right - this.left, v[0], -1);
                        row[8] = 20000 + this.rows.size();
                        closeLine(0);
                        break;
                    }
                    case ANCHOR:
                        this.anchors.put(op[1], new Integer(this.y));
                        break;
                    case TABLE:
                        closeLine(0);
                        // The columns share the width equally; a table without cells counts as one
                        // column.
                        tables.addElement(new int[] { this.left, this.right, (this.right - this.left) / Math.max(1, columns(i)), -1, this.y, this.y,
                                this.rows.size(), 0 });
                        this.tableDepth++;
                        break;
                    case ROW:
                    case CELL:
                    case END_CELL:
                    case END_TABLE:
                        // Table ops outside any table are skipped.
                        if (tables.size() > 0) {
                            layTable(kind, (int[]) tables.lastElement());
                            if (kind == END_TABLE) {
                                tables.removeElementAt(tables.size() - 1);
                                this.tableDepth--;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Tables left open are closed, so their last row still counts in the height.
            while (tables.size() > 0) {
                layTable(END_TABLE, (int[]) tables.lastElement());
                tables.removeElementAt(tables.size() - 1);
                this.tableDepth--;
            }
            closeLine(0);
        } catch (RuntimeException e) {
            // What could be laid out is shown.
        }
        // Runs even after a failure, so the rows laid out so far replace the old ones.
        give(pageBackground);
    }

    /**
     * The most cells a row of the table that starts at the op has.
     */
    private int columns(int start) {
        int depth = 0;
        int most = 0;
        int count = 0;
        // Nested tables count for depth only; the scan ends at this table's END_TABLE or at the
        // end of the ops.
        for (int i = start + 1; i < this.ops.size(); i++) {
            int kind = ((Integer) ((Object[]) this.ops.elementAt(i))[0]).intValue();
            if (kind == TABLE) {
                depth++;
            } else if (kind == END_TABLE) {
                // Compares, then lowers: 0 here is this table's own end.
                if (depth-- == 0) {
                    break;
                }
            } else if (depth == 0 && kind == ROW) {
                count = 0;
            } else if (depth == 0 && kind == CELL) {
                most = Math.max(most, ++count);
            }
        }
        return most;
    }

    /**
     * table: left, right, column width, column, row top, row bottom, first row, rows begun.
     */
    private void layTable(int kind, int[] table) {
        // A cell that comes before any row begins one.
        if (kind == CELL && table[7] == 0) {
            layTable(ROW, table);
        }
        if (kind == ROW || kind == END_TABLE) {
            // The open cell closes first, so the row's bottom includes it.
            if (table[3] >= 0) {
                layTable(END_CELL, table);
            }
            if (table[7] != 0) {
                // The next row starts below the tallest cell.
                this.y = Math.max(table[5], this.y);
                // Only the rows of an outer table become page lines, one per row; closeLine adds
                // none inside tables.
                if (this.tableDepth == 1) {
                    this.lines.addElement(new int[] { table[4], table[6] });
                }
            }
            this.left = table[0];
            this.right = table[1];
            this.x = this.left;
            this.lineStart = this.rows.size();
            table[3] = -1;
            table[4] = this.y;
            table[5] = this.y;
            table[6] = this.rows.size();
            // END_TABLE leaves no row begun.
            table[7] = kind == ROW ? 1 : 0;
        } else if (kind == CELL) {
            if (table[3] >= 0) {
                layTable(END_CELL, table);
            }
            table[3]++;
            // With left 2 and a column width of 78, cell 1 runs from 81 to 157, and is never
            // narrower than 8 px.
            this.left = table[0] + table[3] * table[2] + 1;
            this.right = Math.max(this.left + 8, this.left + table[2] - 2);
            this.x = this.left;
            // Every cell starts at the top of its row.
            this.y = table[4];
            this.lineStart = this.rows.size();
        } else if (kind == END_CELL && table[3] >= 0) {
            closeLine(0);
            // The row's bottom is its lowest cell.
            table[5] = Math.max(table[5], this.y);
        }
    }

    private boolean lineEmpty() {
        return this.rows.size() == this.lineStart && this.run.length() == 0;
    }

    private void layText(char[] text, int[] style) {
        int font = style[3];
        int i = 0;
        while (i < text.length) {
            char c = text[i];
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                // A run of whitespace becomes one pending space.
                this.space = true;
                i++;
                continue;
            }
            int end = i;
            while (end < text.length && text[end] != ' ' && text[end] != '\n' && text[end] != '\r' && text[end] != '\t') {
                end++;
            }
            String word = new String(text, i, end - i);
            i = end;
            if (style[1] == 1) {
                // One centred word centres the whole line it lands on.
                this.centered = true;
            }
            while (word.length() > 0) {
                // No space is laid at the start of a line.
                boolean lead = this.space && !lineEmpty();
                int spaceWidth = lead ? AppConfig.charWidth(font, ' ') : 0;
                int wordWidth = AppConfig.stringWidth(font, word);
                // The word wraps when it does not fit, unless the line is empty; continue tries it
                // again on the new line.
                if (this.x + runWidth() + spaceWidth + wordWidth > this.right && !lineEmpty()) {
                    closeLine(0);
                    continue;
                }
                String part = word;
                // A word wider than a whole line is split: as much as fits the rest of the line,
                // at least one char so that the loop moves on.
                if (wordWidth > this.right - this.left) {
                    int fit = Math.max(1, AppConfig.fitLength(word, this.right - this.x - runWidth() - spaceWidth, font));
                    part = word.substring(0, fit);
                }
                // A change of link, strike, font or colour ends the run; align is not compared.
                if (this.runStyle != null && !sameStyle(this.runStyle, style)) {
                    flushRun();
                }
                if (this.run.length() == 0) {
                    this.runStyle = style;
                    // The leading space of a run moves its x instead of being part of its text.
                    if (lead) {
                        this.x += spaceWidth;
                        lead = false;
                    }
                    this.runX = this.x;
                }
                if (lead) {
                    this.run.append(' ');
                }
                this.run.append(part);
                this.space = false;
                word = word.substring(part.length());
                // The rest of a split word goes on the next line.
                if (word.length() > 0) {
                    closeLine(0);
                }
            }
        }
    }

    private static boolean sameStyle(int[] a, int[] b) {
        return a[0] == b[0] && a[2] == b[2] && a[3] == b[3] && a[4] == b[4];
    }

    private int runWidth() {
        return this.run.length() == 0 ? 0 : AppConfig.stringWidth(this.runStyle[3], this.run.toString());
    }

    /**
     * The text run so far becomes a row.
     */
    private void flushRun() {
        if (this.run.length() == 0) {
            return;
        }
        int[] style = this.runStyle;
        int link = style[0];
        char[] chars = this.run.toString().toCharArray();
        int font = style[3];
        // A text row has type 0 and a link's row type 4; it is as wide as its text and one line
        // high.
        int[] row = newRow(link == -1 ? 0 : 4, 0, this.runX, AppConfig.measureText(font, chars), AppConfig.lineHeight(font), link);
        int textColor = style[4];
        if (link != -1 && (textColor == THEME_TEXT || textColor == -1)) {
            textColor = THEME_LINK;
        } else if (textColor == -1) {
            textColor = THEME_TEXT;
        }
        try {
            // The record's fields follow the order the class comment gives.
            this.out.writeInt(link == -1 ? -1 : this.linkRecords[link]);
            this.out.writeInt(textColor);
            this.out.writeInt(style[2] & 1);
            this.out.writeInt(font);
            this.out.writeInt(this.texts.size());
            this.out.writeShort(0);
        } catch (IOException e) {
        }
        this.texts.addElement(chars);
        // x moves to the end of the run.
        this.x = this.runX + row[4];
        this.run.setLength(0);
        this.runStyle = null;
    }

    /**
     * A row at x on the current line; its record follows in the data (a link's row first gets the
     * link's record).
     */
    private int[] newRow(int type, int subtype, int x, int width, int height, int link) {
        // A link's record is written once, before the record of its first row, so each of its rows
        // can point back to it.
        if (type == 4 && this.linkRecords[link] == -1) {
            writeLink(link);
        }
        // A row is type, subtype, x, y, width, height, record offset, link, weight and attrs
        // offset. y is the line top for now, and closeLine sets the final one.
        int[] row = new int[] { type, subtype, x, this.y, width, height, this.out.size(), link, link == -1 ? 0 : link + 1, 0 };
        this.rows.addElement(row);
        return row;
    }

    private void writeLink(int link) {
        Object[] record = (Object[]) this.linkList.elementAt(link);
        // The offset is taken before the record is written.
        this.linkRecords[link] = this.out.size();
        try {
            this.out.writeByte(4);
            this.out.writeInt(link);
            this.out.writeShort(0);
            this.out.writeByte(((Integer) record[1]).intValue());
            writeText((byte[]) record[0]);
            writeText(AppConfig.toBytes((String) record[3]));
            // The mode as 16 bits; -1 opens the address.
            this.out.writeShort(((Integer) record[2]).intValue());
            this.out.writeShort(0);
        } catch (IOException e) {
        }
    }

    private void writeText(byte[] text) throws IOException {
        // null writes a length of 0, like empty text.
        if (text == null) {
            this.out.writeShort(0);
        } else {
            this.out.writeShort(text.length);
            this.out.write(text);
        }
    }

    /**
     * The size of an image: as the page gives it, else as it arrived, else a box for its
     * alternative text; never wider than the line.
     */
    private int[] imageSize(int image, int width, int height) {
        String source = (String) ((Object[]) this.imageList.elementAt(image))[0];
        int[] natural = this.config.imageSizes == null || source == null ? null : (int[]) this.config.imageSizes.get(source);
        if (natural != null && natural[0] > 0 && natural[1] > 0) {
            if (width <= 0 && height <= 0) {
                width = natural[0];
                height = natural[1];
            } else if (width <= 0) {
                // Keeps the aspect: a 100 by 50 image at height 20 gets width 40.
                width = natural[0] * height / natural[1];
            } else if (height <= 0) {
                height = natural[1] * width / natural[0];
            }
        }
        if (width <= 0 || height <= 0) {
            String alt = (String) ((Object[]) this.imageList.elementAt(image))[1];
            // Without a size, a 16 px box, or a box that fits the alternative text.
            width = width > 0 ? width : AppConfig.isBlank(alt) ? 16 : AppConfig.stringWidth(this.config.font, alt) + 4;
            height = height > 0 ? height : AppConfig.isBlank(alt) ? 16 : AppConfig.fontHeight(this.config.font) + 2;
        }
        int widest = this.right - this.left;
        if (width > widest) {
            // Scales down to the line, keeping the aspect and at least 1 px high: 400 by 100 on a
            // 200 px line becomes 200 by 50.
            height = Math.max(1, height * widest / width);
            width = widest;
        }
        return new int[] { width, height };
    }

    /**
     * v: image, width, height, centred, link.
     */
    private void layImage(int[] v) {
        int[] size = imageSize(v[0], v[1], v[2]);
        // Text before the image becomes its own row first.
        flushRun();
        if (this.space && !lineEmpty()) {
            this.x += AppConfig.charWidth(this.config.font, ' ');
        }
        this.space = false;
        if (this.x + size[0] > this.right && !lineEmpty()) {
            closeLine(0);
        }
        if (v[3] == 1) {
            this.centered = true;
        }
        int link = v[4];
        newRow(link == -1 ? 6 : 4, link == -1 ? 0 : 6, this.x, size[0], size[1], link);
        // The image's record follows the offset that newRow gave the row.
        writeImage(link, v[0]);
        this.x += size[0];
    }

    private void writeImage(int link, int image) {
        try {
            if (link != -1) {
                this.out.writeInt(this.linkRecords[link]);
            }
            this.out.writeInt(image);
            writeText(AppConfig.toBytes((String) ((Object[]) this.imageList.elementAt(image))[1]));
            this.out.writeByte(0);
        } catch (IOException e) {
        }
    }

    /**
     * v: cell, subtype, width, height, image, font.
     */
    private void layControl(int[] v, byte[] attrs) {
        int width = v[2];
        int height = v[3];
        if (v[1] == 8) {
            int[] size = imageSize(v[4], width, height);
            width = size[0];
            height = size[1];
        }
        // A width of 0, or one wider than the line, takes the whole line.
        if (width <= 0 || width > this.right - this.left) {
            width = this.right - this.left;
        }
        flushRun();
        if (this.space && !lineEmpty()) {
            this.x += AppConfig.charWidth(v[5], ' ');
        }
        this.space = false;
        if (this.x + width > this.right && !lineEmpty()) {
            closeLine(0);
        }
        int[] row = newRow(12, v[1], this.x, width, height, -1);
        row[7] = v[0];
        row[8] = 10000 + v[0];
        if (attrs != null) {
            // Plus 1, so that 0 means no attributes; give puts one byte before attrs to match.
            row[9] = this.attrs.size() + 1;
            this.attrs.write(attrs, 0, attrs.length);
        }
        if (v[1] == 8) {
            writeImage(-1, v[4]);
        }
        // A 2 px gap follows each control.
        this.x += width + 2;
    }

    private void addRule(int count, int style, int color) {
        // A rule spans from 0 to the right edge, whatever the indent.
        int[] row = newRow(27, 0, 0, this.right, Math.max(1, count), -1);
        // closeLine leaves rows of type 27 in place, so the rule stays 2 px below the line top,
        // inside a line count + 4 high.
        row[3] = this.y + 2;
        try {
            this.out.writeInt(Math.max(1, count));
            this.out.writeInt(style);
            this.out.writeInt(color);
        } catch (IOException e) {
        }
        closeLine(Math.max(1, count) + 4);
    }

    /**
     * Ends the current line: its rows sit on its bottom, are centred when asked, and get the
     * backgrounds of their blocks. An empty line takes height only when it is given one.
     */
    private void closeLine(int emptyHeight) {
        // The pending run becomes a row before the rows are counted.
        flushRun();
        int count = this.rows.size() - this.lineStart;
        // With nothing on the line and no height asked, no line is made; only the pending space
        // and centring are dropped.
        if (count == 0 && emptyHeight == 0) {
            this.space = false;
            this.centered = false;
            return;
        }
        int height = emptyHeight;
        int rightmost = this.left;
        for (int i = this.lineStart; i < this.rows.size(); i++) {
            int[] row = (int[]) this.rows.elementAt(i);
            height = Math.max(height, row[5]);
            rightmost = Math.max(rightmost, row[2] + row[4]);
        }
        // Centres in the room left before right: with right 200 and rows ending at 120, the rows
        // shift by 40.
        int shift = this.centered ? Math.max(0, (this.right - rightmost) / 2) : 0;
        for (int i = this.lineStart; i < this.rows.size(); i++) {
            int[] row = (int[]) this.rows.elementAt(i);
            if (row[0] != 27) {
                // Rows sit on the line's bottom: the line top plus its height less their own
                // height.
                row[3] = this.y + height - row[5];
                row[2] += shift;
            }
        }
        int at = this.lineStart;
        for (int i = 0; i < this.backgrounds.size(); i++) {
            int[] background = (int[]) this.backgrounds.elementAt(i);
            // A block's background covers the lines of its own table cell, not those of a table in
            // it.
            if (background[0] != -1 && background[3] == this.tableDepth) {
                // Widened by the margin on both sides of the block.
                int[] row = new int[] { 11, 0, background[1] - margin, this.y, background[2] - background[1] + 2 * margin, height, this.out.size(), -1, 0,
                        0 };
                try {
                    this.out.writeInt(background[0]);
                } catch (IOException e) {
                }
                // Background rows go ahead of the line's own rows in the list.
                this.rows.insertElementAt(row, at++);
            }
        }
        // Lines inside a table are not page lines; layTable adds one for each row of an outer
        // table.
        if (this.tableDepth == 0) {
            this.lines.addElement(new int[] { this.y, this.lineStart });
        }
        this.y += height;
        this.x = this.left;
        this.lineStart = this.rows.size();
        this.space = false;
        this.centered = false;
        this.contentHeight = this.y;
    }

    /**
     * Gives the item the rows laid out.
     */
    private void give(int pageBackground) {
        Config c = this.config;
        int n = this.rows.size();
        byte[] types = new byte[n];
        byte[] subtypes = new byte[n];
        short[] xs = new short[n];
        int[] ys = new int[n];
        short[] widths = new short[n];
        int[] heights = new int[n];
        int[] offsets = new int[n];
        short[] links = new short[n];
        short[] weights = new short[n];
        int[] indents = new int[n];
        int[] attrOffsets = new int[n];
        int[] extents = new int[n];
        int[] lefts = new int[n];
        int widest = this.width;
        for (int i = 0; i < n; i++) {
            int[] row = (int[]) this.rows.elementAt(i);
            types[i] = (byte) row[0];
            subtypes[i] = (byte) row[1];
            xs[i] = (short) row[2];
            ys[i] = row[3];
            widths[i] = (short) row[4];
            heights[i] = row[5];
            offsets[i] = row[6];
            links[i] = (short) row[7];
            weights[i] = (short) row[8];
            attrOffsets[i] = row[9];
            extents[i] = row[4];
            lefts[i] = row[2];
            widest = Math.max(widest, row[2] + row[4]);
        }
        int lineCount = this.lines.size();
        int[] lineTops = new int[lineCount + 1];
        short[] lineFirstItem = new short[lineCount + 1];
        for (int i = 0; i < lineCount; i++) {
            int[] line = (int[]) this.lines.elementAt(i);
            lineTops[i] = line[0];
            lineFirstItem[i] = (short) line[1];
        }
        // A last entry past the end, with the content bottom and n, so line i always ends where
        // line i + 1 starts.
        lineTops[lineCount] = this.y + margin;
        lineFirstItem[lineCount] = (short) n;
        int images = this.imageList.size();
        short[] imageIds = new short[images];
        Vector imageKeys = new Vector(images);
        Vector pending = new Vector(images);
        Vector imageSlots = new Vector(images);
        for (int i = 0; i < images; i++) {
            Object source = ((Object[]) this.imageList.elementAt(i))[0];
            imageIds[i] = (short) i;
            imageKeys.addElement(source);
            imageSlots.addElement(null);
            // Image bytes already fetched for a source are handed on.
            pending.addElement(c.imageData == null || source == null ? null : c.imageData.get(source));
        }
        int[] colors = new int[lineCount + 1];
        int[] colorIndexes = new int[n];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = -1140850689;
        }
        byte[] attrBytes = this.attrs.toByteArray();
        // A leading zero byte, so that attrOffsets 0 means none and every other offset points at
        // its bytes.
        byte[] allAttrs = new byte[attrBytes.length + 1];
        System.arraycopy(attrBytes, 0, allAttrs, 1, attrBytes.length);
        // All arrays are swapped together under the item's lock, for readers that take it.
        synchronized (c) {
            // Several fields share one array, so changing one changes them all.
            c.types = c.kinds = c.elementTypes = c.keys = types;
            c.subtypes = c.modes = c.elementStates = subtypes;
            c.xs = c.spans = c.elementX = c.rowFlags = c.itemX = xs;
            c.ys = c.positions = c.elementY = c.itemY = c.slotY = ys;
            c.widths = c.cachedWidths = c.elementWidth = c.shortValues = c.values = c.slotSpan = widths;
            c.heights = c.sizes = c.cachedHeights = c.elementHeight = c.intValues = c.itemHeight = heights;
            c.itemWidth = extents;
            c.slotX = lefts;
            c.slotType = types;
            c.slotSub = subtypes;
            c.dataOffsets = c.offsets = offsets;
            c.links = c.cellIndex = links;
            c.weights = weights;
            c.indents = c.elementOffsets = indents;
            c.attrOffsets = attrOffsets;
            c.attrs = allAttrs;
            c.extraA = extents;
            c.colors = colors;
            c.colorIndexes = colorIndexes;
            c.textLines = c.strings = this.texts;
            c.lineTables = new int[][] { { 0 } };
            c.lineTops = lineTops;
            c.lineFirstItem = lineFirstItem;
            c.lineCount = (short) lineCount;
            c.imageIds = imageIds;
            c.imageKeys = imageKeys;
            c.imageList = imageSlots;
            c.pendingImages = pending;
            c.cells = this.cells;
            c.anchors = this.anchors;
            c.layout = this;
            c.clip = this.width;
            // Never reported wider than the width used for the layout.
            c.contentWidth = Math.min(widest, this.width);
            c.contentHeight = this.y + margin;
            c.color = pageBackground;
            c.count = n;
            c.itemCount = (short) n;
            // A selection past the new rows is dropped.
            if (c.selectedIndex >= n) {
                c.selectedIndex = -1;
            }
            byte[] data = this.records.toByteArray();
            c.store = c.bytes = data;
            c.data = data;
        }
        this.contentHeight = c.contentHeight;
        // The layout buffers are freed; the ops stay for the next arrange.
        this.rows = null;
        this.records = null;
        this.out = null;
        this.lines = null;
        // A fresh buffer, since the next arrange appends to it from the start.
        this.attrs = new ByteArrayOutputStream();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("LayoutBuilder");
        margin = 2;
        lineSpacing = 2;
    }

    public static void staticSuperCleaningRoutine() {
    }
}
