package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * The browser's static helpers: the settings and profile as the start reads them, fonts and
 * text measures, strings and bytes, rectangles, and the predicates on the row types of a laid-out
 * item.
 *
 * Font ids: bits 0-1 are the size (0 small, 1 medium, 2 large), bit 2 bold, bit 3 italic, bit 4
 * underlined.
 *
 * Row types as Screen paints them: 0 text, 4 link text, 6 image, 11 filled box, 12 form cell,
 * 13 and 14 markers, 27 rule, 44 list row, 45 placeholder, negative types the list screens' rows.
 * Form cell subtypes: 0 text field, 1 password, 2 check box, 3 radio button, 6 and 8 choices,
 * 14 file field, 18 text area, 30 and 31 headers; other subtypes are buttons.
 */
public final class AppConfig {

    static String clockText;

    static long lastClockTime;

    /**
     * 0 and 3 paint the page through a back buffer.
     */
    static int itemState;

    static int emptyMarker;

    static Image placeholderImage;

    static int velocityX;

    static int velocityY;

    /**
     * Whether the settings were read from the store at this start, and whether they changed since
     * they were last saved.
     */
    private static boolean recordsLoaded;

    private static boolean profileLoaded;

    private static boolean dirty;

    private static int lastX;

    private static int lastY;

    private static long lastTime;

    private static Font[] fonts;

    static {
        CalraRel.classLoaded("AppConfig");
        init();
    }

    private AppConfig() {
    }

    private static void init() {
        clockText = "";
        lastClockTime = 0;
        itemState = 1;
        emptyMarker = 0;
        placeholderImage = null;
        velocityX = 0;
        velocityY = 0;
        recordsLoaded = false;
        profileLoaded = false;
        dirty = false;
        fonts = new Font[32];
    }

    // The settings and the profile.

    /**
     * Makes sure the settings store exists before it is read.
     */
    static void openStore() {
        PersistentStore.recordCount(PersistentStore.keys[0]);
    }

    static void loadRecords() {
        recordsLoaded = PersistentStore.load_();
    }

    static void setDirty(boolean changed) {
        dirty = changed;
    }

    static boolean isDirty() {
        return dirty;
    }

    /**
     * Gives the profile the settings just read; without stored settings the defaults are restored
     * first. Returns whether stored settings were found.
     */
    static boolean loadProfile(Browser2 profile) {
        if (!recordsLoaded) {
            PersistentStore.reset();
        }
        profile.applySettings();
        return recordsLoaded;
    }

    static void setProfileLoaded(boolean loaded) {
        profileLoaded = loaded;
    }

    static boolean isProfileLoaded() {
        return profileLoaded;
    }

    /**
     * Reads one of the stored switches: key is its bit in PersistentStore.switches.
     */
    static boolean readFlag(int key) {
        return hasFlag(PersistentStore.switches, key);
    }

    /**
     * Called when the settings go back to their defaults: they then differ from the stored ones.
     */
    static void reset() {
        dirty = true;
    }

    static boolean isInvalidKey(String key) {
        return key == null || key.length() == 0;
    }

    /**
     * The key at the head of a cache record: { key }.
     */
    static Object[] decodeEntry(byte[] record, int offset) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record, offset, record.length - offset));
            return new Object[] { in.readUTF() };
        } catch (Exception e) {
            return new Object[] { null };
        }
    }

    /**
     * How many earlier pages a screen keeps for Back.
     */
    static int count() {
        return 4;
    }

    static void gc() {
        System.gc();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    // Fonts and text measures.

    static Font getFont(int fontId) {
        fontId &= 31;
        if (fonts[fontId] == null) {
            int size = (fontId & 3) == 0 ? Font.SIZE_SMALL : (fontId & 3) == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
            int style = ((fontId & 4) != 0 ? Font.STYLE_BOLD : 0) | ((fontId & 8) != 0 ? Font.STYLE_ITALIC : 0)
                    | ((fontId & 16) != 0 ? Font.STYLE_UNDERLINED : 0);
            fonts[fontId] = Font.getFont(Font.FACE_SYSTEM, style, size);
        }
        return fonts[fontId];
    }

    static Font fontFor(int fontId) {
        return getFont(fontId);
    }

    static Font fontOf(int fontId) {
        return getFont(fontId);
    }

    static Font resolveFont(int fontId) {
        return getFont(fontId);
    }

    static int fontIdOf(Font font) {
        int size = font.getSize() == Font.SIZE_SMALL ? 0 : font.getSize() == Font.SIZE_LARGE ? 2 : 1;
        return size | (font.isBold() ? 4 : 0) | (font.isItalic() ? 8 : 0) | (font.isUnderlined() ? 16 : 0);
    }

    static int fontHeight(int fontId) {
        return getFont(fontId).getHeight();
    }

    /**
     * The advance from one line of text to the next.
     */
    static int lineHeight(int fontId) {
        return fontHeight(fontId) + 2;
    }

    static int stringWidth(int fontId, String text) {
        return text == null ? 0 : getFont(fontId).stringWidth(text);
    }

    static int textWidth(int fontId, String text) {
        return stringWidth(fontId, text);
    }

    static int measureString(int fontId, String text) {
        return stringWidth(fontId, text);
    }

    static int charWidth(int fontId, char c) {
        return getFont(fontId).charWidth(c);
    }

    static int measureText(int fontId, char[] chars) {
        return chars == null ? 0 : getFont(fontId).charsWidth(chars, 0, chars.length);
    }

    static int measureRange(int fontId, char[] chars, int offset, int length) {
        return chars == null ? 0 : getFont(fontId).charsWidth(chars, offset, length);
    }

    /**
     * The text colour of a font: links are underlined and blue, other text black.
     */
    static int fontColor(int fontId) {
        return (fontId & 16) != 0 ? 0x0000cc : 0x000000;
    }

    /**
     * How many characters of text fit in width.
     */
    static int fitLength(String text, int width, int fontId) {
        Font font = getFont(fontId);
        int length = 0;
        int used = 0;
        while (length < text.length() && (used += font.charWidth(text.charAt(length))) <= width) {
            length++;
        }
        return length;
    }

    /**
     * How many characters of text fill one line of width; with wrap set the line ends after the
     * last space that fits, when there is one.
     */
    static int fitLength(String text, int width, Object unused, int fontId, boolean wrap) {
        int length = fitLength(text, width, fontId);
        if (wrap && length < text.length()) {
            int space = text.lastIndexOf(' ', length);
            if (space > 0) {
                length = space + 1;
            }
        }
        return Math.max(length, Math.min(1, text.length()));
    }

    /**
     * The lines of text in the font, each as wide as width at most, broken after a space where
     * one fits.
     */
    static char[][] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        String rest = text == null ? "" : text;
        do {
            int length = 0;
            int used = 0;
            while (length < rest.length() && (used += font.charWidth(rest.charAt(length))) <= width) {
                length++;
            }
            if (length < rest.length() && rest.lastIndexOf(' ', length) > 0) {
                length = rest.lastIndexOf(' ', length) + 1;
            }
            length = Math.max(length, Math.min(1, rest.length()));
            lines.addElement(rest.substring(0, length).trim().toCharArray());
            rest = rest.substring(length);
        } while (rest.length() > 0);
        char[][] array = new char[lines.size()][];
        lines.copyInto(array);
        return array;
    }

    /**
     * text cut to width, ending with suffix when it was cut.
     */
    static String truncate(String text, int width, int fontId, String suffix) {
        if (text == null || stringWidth(fontId, text) <= width) {
            return text;
        }
        String end = suffix == null ? "" : suffix;
        int length = fitLength(text, width - stringWidth(fontId, end), fontId);
        return text.substring(0, length) + end;
    }

    static String truncate(String text, String suffix) {
        return text + suffix;
    }

    static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    static String formatLabel(String prefix, String label) {
        return prefix + label;
    }

    /**
     * The time of day as HH:MM.
     */
    static String formatClock() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        return (hour < 10 ? "0" : "") + hour + (minute < 10 ? ":0" : ":") + minute;
    }

    // Strings and bytes.

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    static boolean isBlank(String text) {
        return !hasText(text);
    }

    static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    static String concat(String a, String b) {
        return orEmpty(a) + orEmpty(b);
    }

    static String concat(String a, String b, String c) {
        return orEmpty(a) + orEmpty(b) + orEmpty(c);
    }

    static String joinStrings(String a, String b) {
        return concat(a, b);
    }

    /**
     * Trims the text and turns every run of white space into one space.
     */
    static String normalize(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(text.length());
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c <= ' ') {
                space = out.length() > 0;
            } else {
                if (space) {
                    out.append(' ');
                    space = false;
                }
                out.append(c);
            }
        }
        return out.toString();
    }

    static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * The number in text, or -1 when text holds none.
     */
    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The number that text starts with, as in an HTML attribute ("120", "120px"); -1 when it
     * starts with none.
     */
    static int parseInt(String text) {
        if (text == null) {
            return -1;
        }
        String trimmed = text.trim();
        int end = 0;
        while (end < trimmed.length() && trimmed.charAt(end) >= '0' && trimmed.charAt(end) <= '9') {
            end++;
        }
        return end == 0 || end > 9 ? -1 : Integer.parseInt(trimmed.substring(0, end));
    }

    static int toNumber(String text) {
        return parseInt(text);
    }

    /**
     * Whether text is a number and nothing else.
     */
    static boolean isNumeric(String text) {
        return text != null && text.length() > 0 && text.length() < 10 && parseInt(text) >= 0 && String.valueOf(parseInt(text)).length() == text.length();
    }

    static char[] toCharArray(StringBuffer text) {
        char[] chars = new char[text.length()];
        text.getChars(0, chars.length, chars, 0);
        return chars;
    }

    /**
     * The bytes of text in the charset; UTF-8 when the charset is not known.
     */
    static byte[] encode(String text, String charset) {
        try {
            return text.getBytes(charset == null ? "UTF-8" : charset);
        } catch (Exception e) {
            return toBytes(text);
        }
    }

    /**
     * A Content-Type: { the type in lower case, its charset or null }.
     */
    static String[] parseContentType(String contentType) {
        String[] result = { "text/html", null };
        if (contentType == null) {
            return result;
        }
        String[] parts = split(contentType, ";");
        result[0] = parts[0].trim().toLowerCase();
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.toLowerCase().startsWith("charset=")) {
                result[1] = part.substring("charset=".length()).trim();
                if (result[1].startsWith("\"") && result[1].endsWith("\"") && result[1].length() > 1) {
                    result[1] = result[1].substring(1, result[1].length() - 1);
                }
            }
        }
        return result;
    }

    /**
     * Whether the network setting of a page leaves its images out.
     */
    static boolean matchesSetting(Object setting) {
        return setting instanceof Boolean && ((Boolean) setting).booleanValue();
    }

    /**
     * Whether the item with that id is locked against the flag: the pump then leaves its images.
     */
    static boolean isLocked(int id, int flag) {
        return hasFlag(id, flag);
    }

    /**
     * Whether a row's record gives an image to decode: the row has a size.
     */
    static boolean applyRecord(short width, int height, short x, int offset, int viewX, int viewY, int viewWidth, int viewHeight) {
        return width > 0 && height > 0 && offset >= 0;
    }

    static byte[] toBytes(String text) {
        try {
            return text == null ? null : text.getBytes("UTF-8");
        } catch (Exception e) {
            return text.getBytes();
        }
    }

    static String toText(byte[] bytes) {
        try {
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (Exception e) {
            return new String(bytes);
        }
    }

    static String asString(byte[] bytes) {
        return bytes == null ? "" : toText(bytes);
    }

    static String readString(byte[] bytes) {
        return toText(bytes);
    }

    static boolean isSameKey(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes base64 text; characters outside the alphabet are skipped.
     */
    static byte[] decode(char[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            int value = c >= 'A' && c <= 'Z' ? c - 'A' : c >= 'a' && c <= 'z' ? c - 'a' + 26 : c >= '0' && c <= '9' ? c - '0' + 52
                    : c == '+' ? 62 : c == '/' ? 63 : -1;
            if (value < 0) {
                continue;
            }
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }

    static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8)
                | (bytes[offset + 3] & 0xff);
    }

    /**
     * Two bytes, unsigned.
     */
    static int readShort(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
    }

    static int readValue(byte[] bytes, int offset) {
        return readInt(bytes, offset);
    }

    static int readOffset(byte[] bytes, int offset) {
        return readInt(bytes, offset);
    }

    static int styleAt(byte[] bytes, int offset) {
        return readInt(bytes, offset);
    }

    static void writeSpan(byte[] bytes, int offset, int delta) {
        int value = readInt(bytes, offset) + delta;
        bytes[offset] = (byte) (value >> 24);
        bytes[offset + 1] = (byte) (value >> 16);
        bytes[offset + 2] = (byte) (value >> 8);
        bytes[offset + 3] = (byte) value;
    }

    /**
     * length bytes of UTF-8 text.
     */
    static void readText(byte[] bytes, int offset, int length, StringBuffer out) {
        try {
            out.append(new String(bytes, offset, length, "UTF-8"));
        } catch (Exception e) {
            out.append(new String(bytes, offset, length));
        }
    }

    /**
     * length characters of two bytes each.
     */
    static void readChars(byte[] bytes, int offset, int length, StringBuffer out) {
        for (int i = 0; i < length; i++) {
            out.append((char) readShort(bytes, offset + 2 * i));
        }
    }

    /**
     * A text led by its two-byte length: { text, length of the entry in bytes }.
     */
    static Object[] readStringEntry(byte[] bytes, int offset) {
        int length = readShort(bytes, offset);
        StringBuffer text = new StringBuffer(length);
        readText(bytes, offset + 2, length, text);
        return new Object[] { text.toString(), new Integer(length + 2) };
    }

    static Long makeCacheKey(String key, int a, int b) {
        return new Long(((long) key.hashCode() << 32) ^ ((long) a << 16) ^ b);
    }

    static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    static boolean isSet(int value, int flag) {
        return hasFlag(value, flag);
    }

    static byte setBit(byte value, int flag) {
        return (byte) (value | flag);
    }

    static byte clearFlag(byte value, int flag) {
        return (byte) (value & ~flag);
    }

    // Rectangles.

    static boolean contains(int px, int py, int x, int y, int width, int height) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    static boolean pointInRect(int px, int py, int x, int y, int width, int height) {
        return contains(px, py, x, y, width, height);
    }

    static boolean isInside(int px, int py, int x, int y, int width, int height) {
        return contains(px, py, x, y, width, height);
    }

    /**
     * Whether a pointer at (x, y) is still at the press point: within 8 pixels each way.
     */
    static boolean isNearPoint(int x, int y, int pressX, int pressY) {
        return Math.abs(x - pressX) <= 8 && Math.abs(y - pressY) <= 8;
    }

    static boolean rectsIntersect(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        return x < x2 + width2 && x2 < x + width && y < y2 + height2 && y2 < y + height;
    }

    static boolean intersects(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        return rectsIntersect(x, y, width, height, x2, y2, width2, height2);
    }

    static boolean intersectsRect(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        return rectsIntersect(x, y, width, height, x2, y2, width2, height2);
    }

    /**
     * Whether the two rectangles meet; the common part goes to out.
     */
    static boolean intersects(int x, int y, int width, int height, int x2, int y2, int width2, int height2, int[] out) {
        int left = Math.max(x, x2);
        int top = Math.max(y, y2);
        int right = Math.min(x + width, x2 + width2);
        int bottom = Math.min(y + height, y2 + height2);
        if (right <= left || bottom <= top) {
            return false;
        }
        out[0] = left;
        out[1] = top;
        out[2] = right - left;
        out[3] = bottom - top;
        return true;
    }

    static boolean intersects(int[] a, int[] b, int[] out) {
        return intersects(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3], out);
    }

    static boolean overlaps(int x, int y, int width, int height, int x2, int y2, int width2, int height2, int[] out) {
        return intersects(x, y, width, height, x2, y2, width2, height2, out);
    }

    /**
     * Whether a line of text at (x, y), width wide and height high, meets the clip.
     */
    static boolean overlapsClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
        return rectsIntersect(x, y, Math.max(width, 1), height, clipX, clipY, clipWidth, clipHeight);
    }

    // Pointer movement, for flicks.

    static void resetTracking() {
        velocityX = 0;
        velocityY = 0;
        lastTime = 0;
    }

    static void trackPointer(int x, int y, long time) {
        if (lastTime != 0 && time > lastTime) {
            velocityX = (x - lastX) * 100 / (int) (time - lastTime);
            velocityY = (y - lastY) * 100 / (int) (time - lastTime);
        }
        lastX = x;
        lastY = y;
        lastTime = time;
    }

    static void computeVelocity() {
        if (System.currentTimeMillis() - lastTime > 200) {
            velocityX = 0;
            velocityY = 0;
        }
    }

    static void resetState() {
        emptyMarker = 0;
    }

    // Row types of laid-out items.

    /**
     * Text rows (0, and 4/0 of a link) carry the offset of their link's record (-1 for none) in 4
     * bytes before their record.
     */
    static boolean matches(int type, int subtype) {
        return type == 0 || (type == 4 && subtype == 0);
    }

    static boolean isInlineText(byte type, byte subtype) {
        return type == 0 || (type == 4 && subtype == 0);
    }

    static boolean isTextual(byte type, byte subtype) {
        return isInlineText(type, subtype);
    }

    static boolean isHighlighted(byte type, byte subtype) {
        return type == 4 || type == 12;
    }

    static boolean needsOutline(byte type, byte subtype) {
        return type == 12;
    }

    static boolean isFocusable(byte type, byte subtype) {
        return type == 4 || type == 12 || type == 44 || type < 0;
    }

    static boolean isFocusableRow(byte type, byte style) {
        return isFocusable(type, style);
    }

    static boolean isWrappedRow(byte type, byte style) {
        return type == 0 || type == 4;
    }

    /**
     * Whether a row takes the focus of the pointer: as it takes that of the keys.
     */
    static boolean isSelectable(byte type, byte subtype) {
        return isFocusable(type, subtype);
    }

    static boolean isEditable(byte type, byte subtype) {
        return type == 12 && (subtype == 0 || subtype == 1 || subtype == 18);
    }

    static boolean isStrong(byte type, byte subtype) {
        return type == 4;
    }

    static boolean isWeak(byte type, byte subtype) {
        return type == 12;
    }

    static boolean isPlain(byte type) {
        return type == 6;
    }

    static boolean isPacked(byte type, byte subtype) {
        return matches(type, subtype);
    }

    static boolean isFlagged(byte type) {
        return type == 4 || type == 12;
    }

    static boolean skipsTexture(int type, int subtype) {
        return false;
    }

    static boolean isReserved(String name) {
        return name == null || name.endsWith("/") && name.indexOf('/') == name.length() - 1;
    }

    /**
     * A page without a line table is painted whole.
     */
    static boolean hasNoLayout(Config config) {
        return config.lineTops == null;
    }

    static boolean isFlowText(Config config) {
        return config.mode == 0;
    }

    /**
     * Whether rows a and b belong to one entry, such as the rows of one link over several lines:
     * they share a weight other than 0.
     */
    static boolean isContiguous(Config config, int a, int b) {
        return canSwap(config, a, b);
    }

    static boolean isRowInRange(Config config, int a, int b) {
        return canSwap(config, a, b);
    }

    static boolean canSwap(Config config, int a, int b) {
        return a >= 0 && b >= 0 && a < config.count && b < config.count && config.weights != null && config.weights[a] != 0
                && config.weights[a] == config.weights[b];
    }

    static boolean isSelectable(Config config) {
        return config.selectedIndex != -1;
    }

    static boolean isMultiSelect(Config config) {
        return config.cells != null && config.cells.size() > 1;
    }

    static boolean hasAnchoredRows(Config config) {
        return config.rowJump != null;
    }

    /**
     * A tap looks at every row under it (a link over a block's background, say).
     */
    static boolean collectsAllHits(Config config) {
        return true;
    }

    static boolean usesTiling(Config config) {
        return config.scale > 0;
    }

    static boolean sameIndex(Config config, int a, int b) {
        return a >= 0 && config.weights != null && b < config.weights.length && a < config.weights.length && config.weights[a] == config.weights[b]
                && config.weights[a] != 0;
    }

    static byte getKind(Config config) {
        return config.selectedIndex < 0 ? 0 : config.subtypes[config.selectedIndex];
    }

    static Object firstOf(Object list) {
        return list instanceof Vector && ((Vector) list).size() > 0 ? ((Vector) list).elementAt(0) : null;
    }

    /**
     * The height of a line of the font (an Integer font id) that a list starts with.
     */
    static int spanOf(Object font) {
        return font instanceof Integer ? lineHeight(((Integer) font).intValue()) : 0;
    }

    /**
     * The values of the form's fields by name: a text or hidden field's text, the value of a
     * check box or radio button that is on, the value of a choice's chosen option.
     */
    static Hashtable getFormValues(Config config) {
        Hashtable values = new Hashtable();
        for (int i = 0; config.cells != null && i < config.cells.size(); i++) {
            SaveState cell = (SaveState) config.cells.elementAt(i);
            if (cell == null || cell.keyData == null) {
                continue;
            }
            if (cell.subtype == 2 || cell.subtype == 3) {
                if (cell.active) {
                    values.put(toText(cell.keyData), asString(cell.valueData));
                }
            } else if (cell.subtype == 14) {
                values.put(toText(cell.keyData), asString((byte[]) ((Object[]) cell.items.elementAt(cell.slots[0]))[1]));
            } else {
                values.put(toText(cell.keyData), cell.name == null ? "" : cell.name);
            }
        }
        return values;
    }

    static Vector buildCommands(Config config) {
        Vector values = new Vector();
        for (int i = 0; config.entries != null && i < config.entries.size(); i++) {
            SaveState entry = (SaveState) config.entries.elementAt(i);
            if (entry != null && entry.active) {
                values.addElement(entry);
            }
        }
        return values;
    }

    /**
     * The image with every pixel at the alpha, 0 to 255.
     */
    static Image withAlpha(int alpha, Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (alpha << 24) | (pixels[i] & 0xffffff);
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("AppConfig");
        init();
    }

    public static void staticSuperCleaningRoutine() {
        clockText = null;
        placeholderImage = null;
        fonts = null;
    }
}
