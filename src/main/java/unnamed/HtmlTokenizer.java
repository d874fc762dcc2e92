package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * Pull tokenizer of HTML for HtmlParser. The events: 1 the end of the document, 2 a start tag, 3
 * an end tag, 4 text, 9 a comment, 998 a declaration or instruction. HTML does not close all its
 * tags; the tokenizer does it for the parser, which walks a balanced tree: an element without
 * content (br, img, input, ...) is followed by its own end tag, an element that another one ends
 * (a p by a div, an li by the next li, ...) gets its end tag first, the end tag of an outer element
 * ends the open ones inside it, an end tag that closes nothing is dropped, and the end of the
 * document closes what is still open. Entities are decoded in text and in attribute values.
 */
public final class HtmlTokenizer {

    static final int END_DOCUMENT = 1;
    static final int START_TAG = 2;
    static final int END_TAG = 3;
    static final int TEXT = 4;
    static final int COMMENT = 9;
    static final int OTHER = 998;

    private static final String EMPTY_TAGS = " area base br col embed hr img input link meta param source wbr ucf ";

    private static final String RAW_TAGS = " script style textarea title ";

    private static final String BLOCK_TAGS = " p div h1 h2 h3 h4 h5 h6 ul ol table form hr pre blockquote dl center ";

    /**
     * The encoding the page named, in its headers or in a meta tag; null when it named none.
     */
    String encoding;

    /**
     * The stream the page is read from.
     */
    InputStream input;

    private byte[] bytes;

    private int position;

    private boolean utf8;

    private int type;

    private String name;

    private String text;

    private boolean empty;

    private Vector attributes = new Vector();

    /**
     * The open elements, innermost last.
     */
    private final Vector open = new Vector();

    /**
     * End tags still to hand out before the next token is read.
     */
    private final Vector pending = new Vector();

    /**
     * The start tag to hand out once the end tags it causes are out.
     */
    private Object[] deferred;

    static {
        CalraRel.classLoaded("HtmlTokenizer");
    }

    /**
     * Reads the page from input. Called again with the same stream, only the encoding of what is
     * still unread changes.
     */
    void setInput(InputStream input, String encoding) throws UnsupportedEncodingException {
        if (encoding != null) {
            new String(new byte[0], encoding);
        }
        this.encoding = encoding;
        this.utf8 = encoding == null || "utf-8".equals(encoding.toLowerCase()) || "utf8".equals(encoding.toLowerCase());
        if (input == this.input && this.bytes != null) {
            return;
        }
        this.input = input;
        this.position = 0;
        this.type = 0;
        try {
            this.bytes = ResourceLoader.readAll(input);
        } catch (IOException e) {
            this.bytes = new byte[0];
        }
    }

    void close() {
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (IOException e) {
        }
        this.input = null;
        this.bytes = null;
    }

    int getEventType() {
        return this.type;
    }

    String getName() {
        return this.name;
    }

    String getText() {
        return this.text;
    }

    boolean isEmptyElementTag() {
        return this.type == START_TAG && this.empty;
    }

    int getAttributeCount() {
        return this.type == START_TAG ? this.attributes.size() : -1;
    }

    String getAttributeName(int index) {
        return ((String[]) this.attributes.elementAt(index))[0];
    }

    String getAttributeValue(int index) {
        return ((String[]) this.attributes.elementAt(index))[1];
    }

    /**
     * Checks that the current event is of that type.
     */
    void require(int eventType) {
        if (this.type != eventType) {
            throw new IllegalStateException("expected event " + eventType + ", at " + this.type);
        }
    }

    /**
     * Moves to the next event.
     */
    void next() {
        this.text = null;
        if (this.type == START_TAG && this.empty) {
            this.type = END_TAG;
            this.empty = false;
            return;
        }
        if (this.type == START_TAG && RAW_TAGS.indexOf(" " + this.name + " ") != -1) {
            readRaw(this.name);
            return;
        }
        if (this.pending.size() > 0) {
            endTag((String) this.pending.elementAt(0));
            this.pending.removeElementAt(0);
            return;
        }
        if (this.deferred != null) {
            startTag(this.deferred);
            this.deferred = null;
            return;
        }
        if (this.type == END_DOCUMENT) {
            return;
        }
        if (this.bytes == null || this.position >= this.bytes.length) {
            if (this.open.size() > 0) {
                endTag((String) this.open.lastElement());
            } else {
                this.type = END_DOCUMENT;
                this.name = null;
            }
            return;
        }
        if (peek() != '<' || !startsMarkup()) {
            this.type = TEXT;
            this.name = null;
            this.text = decodeEntities(readUntil('<'));
            return;
        }
        read();
        if (startsWith("!--")) {
            this.position += 3;
            this.type = COMMENT;
            this.name = null;
            this.text = readUntil("-->");
            skip("-->".length());
            return;
        }
        char c = peek();
        if (c == '!' || c == '?') {
            readUntil('>');
            read();
            this.type = OTHER;
            this.name = null;
            return;
        }
        if (c == '/') {
            read();
            String tag = readName().toLowerCase();
            readUntil('>');
            read();
            closeTo(tag);
            return;
        }
        Object[] tag = readStartTag();
        String tagName = (String) tag[0];
        // An element that the new one ends gets its end tag first.
        if (this.open.size() > 0) {
            String last = (String) this.open.lastElement();
            if (endsBy(last, tagName)) {
                this.deferred = tag;
                endTag(last);
                return;
            }
        }
        startTag(tag);
    }

    /**
     * Whether the open element last ends when an element named tag starts.
     */
    private static boolean endsBy(String last, String tag) {
        if ("p".equals(last)) {
            return BLOCK_TAGS.indexOf(" " + tag + " ") != -1 || "li".equals(tag);
        }
        if ("li".equals(last)) {
            return "li".equals(tag);
        }
        if ("option".equals(last)) {
            return "option".equals(tag);
        }
        if ("td".equals(last) || "th".equals(last)) {
            return "td".equals(tag) || "th".equals(tag) || "tr".equals(tag);
        }
        if ("tr".equals(last)) {
            return "tr".equals(tag);
        }
        if ("dt".equals(last) || "dd".equals(last)) {
            return "dt".equals(tag) || "dd".equals(tag);
        }
        return false;
    }

    /**
     * An end tag: the open elements inside the one it names end with it; one that names no open
     * element is dropped.
     */
    private void closeTo(String tag) {
        int index = this.open.lastIndexOf(tag);
        if (index == -1) {
            next();
            return;
        }
        for (int i = this.open.size() - 2; i >= index; i--) {
            this.pending.addElement(this.open.elementAt(i));
        }
        endTag((String) this.open.lastElement());
    }

    private void startTag(Object[] tag) {
        this.type = START_TAG;
        this.name = (String) tag[0];
        this.attributes = (Vector) tag[1];
        this.empty = ((Boolean) tag[2]).booleanValue() || EMPTY_TAGS.indexOf(" " + this.name + " ") != -1;
        if (!this.empty) {
            this.open.addElement(this.name);
        }
    }

    private void endTag(String tag) {
        this.type = END_TAG;
        this.name = tag;
        this.empty = false;
        int index = this.open.lastIndexOf(tag);
        if (index != -1) {
            this.open.removeElementAt(index);
        }
    }

    /**
     * The content of a script, style, textarea or title, as text up to its end tag.
     */
    private void readRaw(String tag) {
        int start = this.position;
        String end = "</" + tag;
        int found = -1;
        for (int i = start; i + end.length() <= this.bytes.length; i++) {
            if (this.bytes[i] == '<' && matchesIgnoreCase(i, end)) {
                found = i;
                break;
            }
        }
        if (found == -1) {
            found = this.bytes.length;
        }
        String raw = decode(start, found);
        this.position = found;
        if (found < this.bytes.length) {
            readUntil('>');
            read();
        }
        this.pending.insertElementAt(tag, 0);
        if (raw.length() > 0) {
            this.type = TEXT;
            this.name = null;
            this.text = "script".equals(tag) || "style".equals(tag) ? raw : decodeEntities(raw);
        } else {
            next();
        }
    }

    private Object[] readStartTag() {
        String tag = readName().toLowerCase();
        Vector attrs = new Vector();
        boolean selfClosing = false;
        while (this.position < this.bytes.length) {
            skipSpace();
            char c = peek();
            if (c == '>') {
                read();
                break;
            }
            if (c == '/') {
                read();
                selfClosing = true;
                continue;
            }
            String attrName = readName().toLowerCase();
            if (attrName.length() == 0) {
                read();
                continue;
            }
            skipSpace();
            String value = attrName;
            if (this.position < this.bytes.length && peek() == '=') {
                read();
                skipSpace();
                char quote = peek();
                if (quote == '"' || quote == '\'') {
                    read();
                    value = readUntil(quote);
                    read();
                } else {
                    StringBuffer plain = new StringBuffer();
                    while (this.position < this.bytes.length && peek() > ' ' && peek() != '>') {
                        plain.append(read());
                    }
                    value = plain.toString();
                }
                value = decodeEntities(value);
            }
            attrs.addElement(new String[] { attrName, value });
            selfClosing = false;
        }
        return new Object[] { tag, attrs, new Boolean(selfClosing) };
    }

    private String readName() {
        StringBuffer out = new StringBuffer();
        while (this.position < this.bytes.length) {
            char c = peek();
            if (c <= ' ' || c == '>' || c == '/' || c == '=') {
                break;
            }
            out.append(read());
        }
        return out.toString();
    }

    private boolean startsMarkup() {
        if (this.position + 1 >= this.bytes.length) {
            return false;
        }
        char c = (char) this.bytes[this.position + 1];
        return c == '/' || c == '!' || c == '?' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private void skipSpace() {
        while (this.position < this.bytes.length && peek() <= ' ') {
            this.position++;
        }
    }

    private void skip(int count) {
        this.position = Math.min(this.bytes.length, this.position + count);
    }

    private boolean startsWith(String prefix) {
        return this.position + prefix.length() <= this.bytes.length && matchesIgnoreCase(this.position, prefix);
    }

    private boolean matchesIgnoreCase(int at, String prefix) {
        for (int i = 0; i < prefix.length(); i++) {
            char c = (char) this.bytes[at + i];
            if (Character.toLowerCase(c) != Character.toLowerCase(prefix.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private char peek() {
        return (char) (this.bytes[this.position] & 0xff);
    }

    /**
     * The text up to the character, which is not read; markup characters are ASCII in every
     * encoding the tokenizer reads.
     */
    private String readUntil(char end) {
        int start = this.position;
        int i = start;
        if (end == '<') {
            while (i < this.bytes.length && !(this.bytes[i] == '<' && startsMarkupAt(i))) {
                i++;
            }
        } else {
            while (i < this.bytes.length && this.bytes[i] != end) {
                i++;
            }
        }
        this.position = i;
        return decode(start, i);
    }

    private boolean startsMarkupAt(int at) {
        int saved = this.position;
        this.position = at;
        boolean markup = startsMarkup();
        this.position = saved;
        return markup;
    }

    private String readUntil(String end) {
        int start = this.position;
        int i = start;
        while (i + end.length() <= this.bytes.length && !matchesIgnoreCase(i, end)) {
            i++;
        }
        if (i + end.length() > this.bytes.length) {
            i = this.bytes.length;
        }
        this.position = i;
        return decode(start, i);
    }

    private char read() {
        return (char) (this.bytes[this.position++] & 0xff);
    }

    private String decode(int start, int end) {
        if (end <= start) {
            return "";
        }
        if (!this.utf8) {
            try {
                return new String(this.bytes, start, end - start, this.encoding);
            } catch (UnsupportedEncodingException e) {
                return new String(this.bytes, start, end - start);
            }
        }
        StringBuffer out = new StringBuffer(end - start);
        int i = start;
        while (i < end) {
            int b = this.bytes[i] & 0xff;
            if (b < 0x80) {
                out.append((char) b);
                i++;
            } else if (b >= 0xc0 && b < 0xe0 && i + 1 < end) {
                out.append((char) (((b & 0x1f) << 6) | (this.bytes[i + 1] & 0x3f)));
                i += 2;
            } else if (b >= 0xe0 && b < 0xf0 && i + 2 < end) {
                out.append((char) (((b & 0x0f) << 12) | ((this.bytes[i + 1] & 0x3f) << 6) | (this.bytes[i + 2] & 0x3f)));
                i += 3;
            } else if (b >= 0xf0 && i + 3 < end) {
                out.append('?');
                i += 4;
            } else {
                // Not UTF-8 after all: the byte is read as Latin-1.
                out.append((char) b);
                i++;
            }
        }
        return out.toString();
    }

    private static final String[] ENTITIES = { "amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", "\u00a0", "copy",
            "\u00a9", "reg", "\u00ae", "middot", "\u00b7", "raquo", "\u00bb", "laquo", "\u00ab", "mdash", "\u2014", "ndash", "\u2013",
            "hellip", "\u2026", "yen", "\u00a5", "euro", "\u20ac" };

    static String decodeEntities(String text) {
        int amp = text.indexOf('&');
        if (amp == -1) {
            return text;
        }
        StringBuffer out = new StringBuffer(text.length());
        int i = 0;
        while (amp != -1) {
            out.append(text.substring(i, amp));
            int semi = text.indexOf(';', amp);
            String replaced = null;
            if (semi != -1 && semi - amp <= 10) {
                String entity = text.substring(amp + 1, semi);
                if (entity.startsWith("#x") || entity.startsWith("#X")) {
                    replaced = charOf(entity.substring(2), 16);
                } else if (entity.startsWith("#")) {
                    replaced = charOf(entity.substring(1), 10);
                } else {
                    for (int k = 0; k < ENTITIES.length; k += 2) {
                        if (ENTITIES[k].equals(entity)) {
                            replaced = ENTITIES[k + 1];
                        }
                    }
                }
            }
            if (replaced == null) {
                out.append('&');
                i = amp + 1;
            } else {
                out.append(replaced);
                i = semi + 1;
            }
            amp = text.indexOf('&', i);
        }
        out.append(text.substring(i));
        return out.toString();
    }

    private static String charOf(String number, int radix) {
        try {
            return String.valueOf((char) Integer.parseInt(number, radix));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("HtmlTokenizer");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
