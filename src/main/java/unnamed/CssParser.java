package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import calrarel.CalraRel;

/**
 * The style sheets of a page. rules maps a selector ("p", "div.news", "#top", "ul li", ...) to
 * its declarations, a table of property names and values. The static helpers read what
 * HtmlParser applies: colours (-1 when none), font sizes as the sizes of Font (-1 when none),
 * text alignment and the top and bottom borders of a block.
 */
public final class CssParser {

    /**
     * The kinds of value getInt and getValue read for a selector.
     */
    static final int COLOR = 1;
    static final int BACKGROUND = 2;
    static final int BORDERS = 3;
    static final int ALIGN = 4;
    static final int FONT_SIZE = 5;

    /**
     * Pairs of a name and its hex value.
     */
    private static final String[] COLOR_NAMES = { "black", "000000", "white", "ffffff", "red", "ff0000", "green", "008000", "blue",
            "0000ff", "yellow", "ffff00", "gray", "808080", "grey", "808080", "silver", "c0c0c0", "maroon", "800000", "purple", "800080",
            "fuchsia", "ff00ff", "lime", "00ff00", "olive", "808000", "navy", "000080", "teal", "008080", "aqua", "00ffff", "orange",
            "ffa500" };

    Hashtable rules;

    static {
        CalraRel.classLoaded("CssParser");
    }

    CssParser() {
        this.rules = new Hashtable();
    }

    /**
     * The declarations of a style attribute or a rule: "color: red; font-size: small".
     */
    Hashtable parseDeclarations(String text) {
        Hashtable declarations = new Hashtable();
        String[] parts = AppConfig.split(text, ";");
        for (int i = 0; i < parts.length; i++) {
            // Only the first colon splits, so a value may hold colons, as in a url. A part without
            // a name before its colon is dropped.
            int colon = parts[i].indexOf(':');
            if (colon > 0) {
                String name = parts[i].substring(0, colon).trim().toLowerCase();
                String value = parts[i].substring(colon + 1).trim();
                // !important is dropped; a declaration marked with it weighs no more than another.
                if (value.endsWith("!important")) {
                    value = value.substring(0, value.length() - "!important".length()).trim();
                }
                if (name.length() > 0 && value.length() > 0) {
                    declarations.put(name, value);
                }
            }
        }
        return declarations;
    }

    /**
     * Adds the rules of a style sheet to rules; a later declaration of a selector overrides an
     * earlier one.
     */
    void parseStyleSheet(String sheet) {
        StringBuffer text = new StringBuffer(sheet.length());
        int i = 0;
        while (i < sheet.length()) {
            // Comments go before the braces are searched, so a brace inside a comment is ignored.
            // An unclosed comment drops the rest of the sheet.
            if (sheet.startsWith("/*", i)) {
                int end = sheet.indexOf("*/", i + 2);
                i = end == -1 ? sheet.length() : end + 2;
            } else {
                text.append(sheet.charAt(i++));
            }
        }
        String css = text.toString();
        int start = 0;
        int open;
        while ((open = css.indexOf('{', start)) != -1) {
            int close = css.indexOf('}', open);
            // An unclosed block runs to the end of the sheet.
            if (close == -1) {
                close = css.length();
            }
            String selectors = css.substring(start, open).trim();
            if (selectors.startsWith("@")) {
                // An at-rule such as @media: its rules are read as plain ones.
                start = open + 1;
                continue;
            }
            Hashtable declarations = parseDeclarations(css.substring(open + 1, close));
            String[] names = AppConfig.split(selectors, ",");
            for (int k = 0; k < names.length; k++) {
                String selector = normalizeSelector(names[k]);
                if (selector.length() == 0) {
                    continue;
                }
                Hashtable old = (Hashtable) this.rules.get(selector);
                if (old == null) {
                    this.rules.put(selector, declarations);
                } else {
                    // A new table instead of changing the old one: the selectors of one comma list
                    // share one declarations table, so changing it in place would change the
                    // others too.
                    Hashtable merged = new Hashtable();
                    copy(old, merged);
                    copy(declarations, merged);
                    this.rules.put(selector, merged);
                }
            }
            start = close + 1;
        }
    }

    private static void copy(Hashtable from, Hashtable to) {
        for (Enumeration e = from.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            to.put(key, from.get(key));
        }
    }

    private static String normalizeSelector(String selector) {
        // Child selectors (>) become descendant ones, so any ancestor matches.
        return AppConfig.normalize(selector.toLowerCase().replace('>', ' '));
    }

    private static Hashtable declarationsOf(String selector, Hashtable rules) {
        if (selector == null || rules == null) {
            return null;
        }
        // Keys were lowercased when stored, so the selector is lowercased to find them.
        return (Hashtable) rules.get(selector.toLowerCase());
    }

    /**
     * The raw value of a property of a selector, or null.
     */
    static Object getProperty(String selector, String property, Hashtable rules) {
        Hashtable declarations = declarationsOf(selector, rules);
        return declarations == null ? null : declarations.get(property);
    }

    /**
     * A colour (COLOR, BACKGROUND) or a font size (FONT_SIZE) of a selector, -1 when it has none.
     */
    static int getInt(String selector, Hashtable rules, int kind) {
        Hashtable declarations = declarationsOf(selector, rules);
        if (declarations == null) {
            return -1;
        }
        switch (kind) {
            case COLOR:
                return toColor(declarations.get("color"));
            case BACKGROUND: {
                int color = toColor(declarations.get("background-color"));
                // background-color wins over the background shorthand.
                return color != -1 ? color : toColor(declarations.get("background"));
            }
            case FONT_SIZE:
                return toFontSize(declarations.get("font-size"));
            default:
                return -1;
        }
    }

    /**
     * The text alignment (ALIGN) or the borders (BORDERS) of a selector, or null.
     */
    static Object getValue(String selector, Hashtable rules, int kind) {
        Hashtable declarations = declarationsOf(selector, rules);
        if (declarations == null) {
            return null;
        }
        if (kind == ALIGN) {
            return toText(declarations.get("text-align"));
        }
        if (kind == BORDERS) {
            return getBorderColors(declarations);
        }
        return null;
    }

    /**
     * The colour of the rule of a class, as a rule line takes it; -1 when there is none.
     */
    static int lookup(String className, Hashtable rules) {
        return getInt("." + className, rules, COLOR);
    }

    /**
     * The rules that apply to an element through its ancestors ("div p", "#menu a", ".box li"):
     * the last part of the selector is the element (its tag, "#id" or ".class"), and each part
     * before it must name an ancestor, from the nearest outwards. The stacks hold, per open
     * element, its tag, its "#id" and its ".class" names.
     */
    static Vector matchRules(String selector, Stack ids, Stack classes, Stack tags, Hashtable rules) {
        Vector matched = new Vector();
        if (rules == null || selector == null) {
            return matched;
        }
        // The leading space makes the key end with a whole part: "ul li" matches li and "ul xli"
        // does not. Keys without a space, the simple selectors, are skipped here.
        String last = " " + selector.toLowerCase();
        for (Enumeration e = rules.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.indexOf(' ') == -1 || !key.endsWith(last)) {
                continue;
            }
            String[] parts = AppConfig.split(key.substring(0, key.length() - last.length()), " ");
            // ids, classes and tags must be the same size, entry for entry.
            int depth = tags.size() - 1;
            int part = parts.length - 1;
            // Parts go from last to first against the open elements from the nearest outwards. An
            // element that fails is passed over, the part is not, so the parts need not name
            // adjacent elements.
            while (part >= 0 && depth >= 0) {
                if (matchesElement(parts[part], (String[]) tags.elementAt(depth), (String[]) ids.elementAt(depth),
                        (String[]) classes.elementAt(depth))) {
                    part--;
                }
                depth--;
            }
            if (part < 0) {
                // The matches come in the table's enumeration order, not in the order of the
                // sheet.
                matched.addElement(rules.get(key));
            }
        }
        return matched;
    }

    private static boolean matchesElement(String simple, String[] tag, String[] id, String[] classes) {
        String name = simple;
        String rest = "";
        int mark = indexOfMark(simple);
        if (mark != -1) {
            name = simple.substring(0, mark);
            rest = simple.substring(mark);
        }
        // An empty name or * matches any tag; tag[0] is the tag compared.
        if (name.length() > 0 && !"*".equals(name) && (tag == null || !name.equals(tag[0]))) {
            return false;
        }
        while (rest.length() > 0) {
            // Searching from index 1 skips the mark that rest starts with, and next + 1 maps back.
            // "a.x#y" gives the tag a and the pieces ".x" and "#y".
            int next = indexOfMark(rest.substring(1));
            String piece = next == -1 ? rest : rest.substring(0, next + 1);
            rest = next == -1 ? "" : rest.substring(next + 1);
            if (piece.startsWith("#")) {
                // The piece keeps its "#", so id[0] must hold it too; class pieces likewise keep
                // their ".".
                if (id == null || !piece.equals(id[0])) {
                    return false;
                }
            } else if (!contains(classes, piece)) {
                return false;
            }
        }
        return true;
    }

    private static int indexOfMark(String s) {
        int hash = s.indexOf('#');
        int dot = s.indexOf('.');
        if (hash == -1) {
            return dot;
        }
        return dot == -1 ? hash : Math.min(hash, dot);
    }

    private static boolean contains(String[] values, String value) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (value.equals(values[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * "#rgb", "#rrggbb", "rgb(r, g, b)" or a colour name; -1 for anything else.
     */
    static int parseColor(String text) {
        if (text == null) {
            return -1;
        }
        String color = text.trim().toLowerCase();
        // A name becomes its hex form and is parsed below like any "#rrggbb".
        for (int i = 0; i < COLOR_NAMES.length; i += 2) {
            if (COLOR_NAMES[i].equals(color)) {
                color = "#" + COLOR_NAMES[i + 1];
            }
        }
        try {
            if (color.startsWith("#") && color.length() == 4) {
                int rgb = Integer.parseInt(color.substring(1), 16);
                // Each digit is doubled: "#f80" gives 0xff8800.
                return ((rgb >> 8) & 0xf) * 0x110000 + ((rgb >> 4) & 0xf) * 0x1100 + (rgb & 0xf) * 0x11;
            }
            if (color.startsWith("#") && color.length() == 7) {
                return Integer.parseInt(color.substring(1), 16);
            }
            if (color.startsWith("rgb(") && color.endsWith(")")) {
                String[] parts = AppConfig.split(color.substring(4, color.length() - 1), ",");
                if (parts.length == 3) {
                    int rgb = 0;
                    for (int i = 0; i < 3; i++) {
                        // Each part is kept within 0 to 255: "rgb(300, -5, 10)" gives 0xff000a. A
                        // percentage fails to parse and the result is -1.
                        rgb = (rgb << 8) | Math.min(255, Math.max(0, Integer.parseInt(parts[i].trim())));
                    }
                    return rgb;
                }
            }
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * The colour of a value; the shorthand "background: #fff url(x)" gives its colour.
     */
    static int toColor(Object value) {
        if (!(value instanceof String)) {
            return -1;
        }
        String[] words = AppConfig.split(((String) value).trim(), " ");
        for (int i = 0; i < words.length; i++) {
            // The first word that is a colour wins: "1px solid red" gives red.
            int color = parseColor(words[i]);
            if (color != -1) {
                return color;
            }
        }
        return -1;
    }

    /**
     * The font size of a value as Font's sizes: SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE; -1 when
     * the value is none of them.
     */
    static int toFontSize(Object value) {
        String size = toText(value);
        if (size == null) {
            return -1;
        }
        // "x-large" and "larger" hold "large"; "smaller" and "x-small" hold "small".
        if (size.indexOf("large") != -1 || "bigger".equals(size)) {
            return Font.SIZE_LARGE;
        }
        if (size.indexOf("small") != -1) {
            return Font.SIZE_SMALL;
        }
        if ("medium".equals(size)) {
            return Font.SIZE_MEDIUM;
        }
        int pixels = AppConfig.parseInt(size);
        if (pixels <= 0) {
            return -1;
        }
        if (size.endsWith("em") || size.endsWith("%")) {
            // em and % are taken against 14 pixels: "2em" is 28 and "120%" 16 pixels. Any other
            // value is compared as it parses.
            pixels = size.endsWith("%") ? pixels * 14 / 100 : pixels * 14;
        }
        // 18 and up is large, 12 and below small, so 16 is medium.
        return pixels >= 18 ? Font.SIZE_LARGE : pixels <= 12 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
    }

    static String toText(Object value) {
        return value instanceof String ? ((String) value).trim().toLowerCase() : null;
    }

    /**
     * The top and bottom borders of a block: { width, style, colour } each, -1 where unset. Style
     * 1 is a solid line, 2 a dotted one.
     */
    static int[][] getBorderColors(Hashtable declarations) {
        int[][] borders = { { -1, -1, -1 }, { -1, -1, -1 } };
        String[] sides = { "top", "bottom" };
        for (int side = 0; side < 2; side++) {
            // Each side starts from border, then its own border-top or border-bottom, then the
            // longhands, which win over both.
            readBorder(declarations.get("border"), borders[side]);
            readBorder(declarations.get("border-" + sides[side]), borders[side]);
            int width = AppConfig.parseInt(toText(declarations.get("border-width")));
            if (width > 0) {
                borders[side][0] = width;
            }
            int style = styleOf(toText(declarations.get("border-style")));
            if (style != -1) {
                borders[side][1] = style;
            }
            int color = toColor(declarations.get("border-color"));
            if (color != -1) {
                borders[side][2] = color;
            }
        }
        return borders;
    }

    private static void readBorder(Object value, int[] border) {
        String text = toText(value);
        if (text == null) {
            return;
        }
        String[] words = AppConfig.split(text, " ");
        for (int i = 0; i < words.length; i++) {
            int style = styleOf(words[i]);
            int color = parseColor(words[i]);
            // A word is tried as a style, then as a colour, then as a positive width; a width of 0
            // is passed over.
            if (style != -1) {
                border[1] = style;
            } else if (color != -1) {
                border[2] = color;
            } else if (AppConfig.parseInt(words[i]) > 0) {
                border[0] = AppConfig.parseInt(words[i]);
            }
        }
        // A style alone gives a width of 1 and the colour 0.
        if (border[1] != -1 && border[0] == -1) {
            border[0] = 1;
        }
        if (border[1] != -1 && border[2] == -1) {
            border[2] = 0;
        }
    }

    private static int styleOf(String word) {
        if (word == null) {
            return -1;
        }
        // double draws as solid, and dashed as dotted.
        if ("solid".equals(word) || "double".equals(word)) {
            return 1;
        }
        if ("dotted".equals(word) || "dashed".equals(word)) {
            return 2;
        }
        return -1;
    }

    /**
     * Repeats the step of the static initializer.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("CssParser");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
