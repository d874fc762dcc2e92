/*
 * Converts tokenizer events into LayoutBuilder calls that build a page of text, links, form
 * controls, images, tables and popups. Parsing is recursive descent: parse consumes sibling events
 * until an end tag or the document end. Each start tag either descends through parseNext and then
 * handleEndTag, or goes through startBlock or startInline, which compute style, push the ancestor
 * stacks, parse the children and restore saved state. Buffered text is flushed before each tag
 * into writeText, which routes it by the current mode flags. CSS collects in cssRules,
 * sub-resources load through a lazily started ResourceLoader, and a static helper writes multipart
 * form-data bodies.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * One instance parses one page: its fields hold the mode flags, the open link, form and select
 * state, and the cascading style values that the recursive parse reads and restores; release drops
 * them all.
 */
public final class HtmlParser {
    /**
     * Source of events; every handler reads attributes of the current start tag, so handlers must
     * run before the tokenizer is advanced. It is assigned from outside, and parse uses it without
     * a null check.
     */
    public HtmlTokenizer tokenizer = null;
    private Browser2 browser = null;
    private Screen screen = null;
    private Config config = null;
    LayoutBuilder layout = null;
    /**
     * Loader of the page being parsed: parse returns as soon as it reports not running,
     * maybeRepaint holds off while it is suspended, and its url is the default target of a meta
     * refresh.
     */
    public ResourceLoader loader = null;
    /**
     * Created and started by loadResource on the first sub-resource request, then reused for all
     * later images, stylesheets and ad data.
     */
    public ResourceLoader loaderThread = null;
    /**
     * config.position recorded when flushLinkText met the smallest numeric link label so far;
     * stays -1 if no label is a number of at most 999.
     */
    public int minLinkNumberOffset = -1;
    /**
     * Smallest numeric link label seen; because it starts at 999, link numbers above 999 are never
     * recorded.
     */
    private int minLinkNumber = 999;

    /**
     * Set by event 1; stops the loop at every recursion level and keeps case 2 from consuming a
     * closing tag after the document has ended.
     */
    boolean eof = false;

    // select
    private boolean selectPending = true;
    /**
     * Name passed to addSelect when the select closes; a select with no attributes gets the name
     * emptyName.
     */
    private String selectName = null;
    private boolean selectMultiple = false;
    /**
     * Options gathered since the last emitted select, each an Object[] of text, value bytes and a
     * Boolean selected flag; handed to addSelect and then cleared.
     */
    private Vector selectOptions = null;
    private boolean inOption = false;
    /**
     * Text of the current option; writeText overwrites it with each chunk, so only the last chunk
     * before the end tag is kept.
     */
    private String optionText = null;
    private String optionValue = null;
    private boolean optionSelected = false;

    /**
     * Id returned by beginLink while inside an a element, or -1; while it is set, writeText
     * diverts text into linkText instead of the layout.
     */
    private int linkId = -1;
    /**
     * Label of the open link, gathered across chunks and emitted in one addText call by
     * flushLinkText.
     */
    private StringBuffer linkText = new StringBuffer();
    /**
     * Base against which href, action, src and stylesheet URLs are resolved; assigned from outside
     * this class.
     */
    String baseUrl;
    /**
     * Id from beginForm, attached to every control until the form's end tag resets it to -1.
     */
    private int formId = -1;

    // textarea
    private boolean inTextarea = false;
    /**
     * Only the last text chunk inside the textarea; each chunk overwrites the previous one.
     */
    private String textareaValue = null;
    private String textareaName = null;

    /**
     * True until the first repaint triggered by content growing taller than the screen.
     */
    private boolean firstRender = true;
    /**
     * Counts maybeRepaint calls made more than a second after the last paint; every 32nd such call
     * repaints.
     */
    private int tickCounter = 0;

    // 标记不需要内容的tag
    private boolean inTitle = false;
    private boolean inStyle = false;
    private boolean inScript = false;
    private boolean inList = false;
    private boolean orderedList = false;
    private int listItemNumber = 1;// 有序列表的下标
    /**
     * Set by li and cleared by the first text written after it, so only the item's first chunk
     * gets a marker.
     */
    private boolean pendingListMarker = false;
    /**
     * Set only when tables are enabled and no popup is open; while it holds, text outside cells is
     * dropped and alignment is forced to 0.
     */
    private boolean inTable = false;
    private boolean inCell = false;
    /**
     * True while a ucpop div is open; nested blocks then skip their colour, font and background
     * changes, and no table or second popup starts.
     */
    private boolean inPopup = false;


    // cached value
    private String baseHref = "";
    /**
     * Entries built by handleMeta for each refresh meta, in document order; created on the first
     * one.
     */
    public Vector refreshUrls = null;
    /**
     * Receives ucf commands; it must be set before a ucf tag is parsed because handleUcfTag calls
     * it directly.
     */
    public FormHandler formHandler = null;


    // style
    private Hashtable cssRules = null;
    /**
     * 1 means centered, 0 otherwise; saved and restored around every block and inline element.
     */
    private int textAlign = 0;
    /**
     * Current block background; -1, the initial value, means none chosen.
     */
    private int backgroundColor = 0xffffffff;
    private int textColor = 0xa1ffffff;
    private int fontSize = 0;
    private int fontStyle = 0;
    /**
     * Border colour triples for the current block: row 0 is drawn as a line before the block's
     * content, row 1 after it; -1 marks an unset entry.
     */
    private int[][] borderColors = {{(-1), (-1), (-1)}, {(-1), (-1), (-1)}};
    /**
     * Bit 2 marks text colour, 4 alignment and 8 font size as already chosen; bit 1 is added once
     * all three are set so callers can stop looking. Earlier sources win because later ones skip
     * set bits.
     */
    private int styleFlagsSet = 0x0;
    /**
     * Bit 2 marks the background colour as chosen and bits 4 to 128 the six border colour slots;
     * bit 1 is added when all of them, 254 together, are set.
     */
    private int backgroundFlags = 0;
    /**
     * tagStack, idStack and classStack always change together, one entry per open styled element,
     * so matchRules can test ancestor selectors.
     */
    private Stack tagStack = new Stack();
    private Stack idStack = new Stack();
    private Stack classStack = new Stack();
    /**
     * Bit 1 is set inside del and passed with every addText call.
     */
    private int deleteFlags = 0;
    private int borderColor = 0xffffffff;// 边框颜色
    private String borderStyle = null;// 边框样式
    /**
     * Counts ad comments that passed the prefix and config checks, compared against
     * Browser2.maxAdCount.
     */
    private byte adRequestCount = 0;
    /**
     * Shared by all recursion levels of parse; this works because each start and end tag flushes
     * it before control moves to another level.
     */
    private StringBuffer textBuffer = new StringBuffer();

    static {
        // Runs once when the class is initialised; staticClinitSuperClone makes the same call.
        CalraRel.classLoaded("aa");
    }

    /**
     * Only wires collaborators and takes the starting font size from the browser's font; tokenizer
     * and baseUrl must be assigned before parse runs.
     */
    public HtmlParser(Browser2 browser, ResourceLoader loader, Config config, Screen screen, LayoutBuilder layout) {
        this.browser = browser;
        this.loader = loader;
        this.config = config;
        this.screen = screen;
        this.layout = layout;
        this.fontSize = AppConfig.getFont(browser.fontId).getSize();
    }

    // 预读
    private void parseNext() {
        // Moves past the current start tag: an empty element needs one advance, otherwise a nested
        // parse handles the children and returns on the matching end tag. In both cases the caller
        // then requires event 3 and consumes it.
        if (tokenizer.isEmptyElementTag()) {
            tokenizer.next();
            return;
        }
        tokenizer.next();
        parse();
    }

    /**
     * Handles events at one nesting level until an end tag (3) or the document end (1), descending
     * for each start tag; returns early when the page loader stops.
     */
    final void parse() {
        // 是否终止循环
        int stop = 0;
        // Each level starts with an empty buffer; nothing is lost because the caller flushed its
        // text before descending.
        StringBuffer text = this.textBuffer;
        text.setLength(0);
        do {
            try {
                // Checked on every event, so a cancelled load stops the parse within one token.
                if (loader != null && !loader.isRunning()) {
                    return;
                }
                // Event codes handled: 1 ends the document, 2 opens a tag, 3 closes one, 4 and 6
                // carry text, 9 may carry ad data, 998 is skipped.
                int code = this.tokenizer.getEventType();
                switch (code) {
                    case 1: {
                        // 文档结束
                        stop = 1;
                        this.eof = true;
                        break;
                    }
                    case 2: {
                        // 开始标签
                        if (text != null && text.length() > 0) {
                            writeText(text.toString());
                            text.setLength(0);
                        }
                        // Lower-cased so tag matching ignores case; attribute names are compared
                        // as given.
                        String tagName = this.tokenizer.getName().toLowerCase();
                        // 是否已经处理过了
                        boolean processed = false;
                        // Inside a script only the script tag is acted on; other tags still
                        // descend below, so their nesting is consumed without effect.
                        if (!this.inScript || "script".equals(tagName)) {
                            if ("form".equals(tagName)) {
                                String action = "";
                                String method = "";
                                String charset = "";
                                String enctype = "";
                                int attrCount = this.tokenizer.getAttributeCount();
                                for (int i = 0; i < attrCount; i++) {
                                    String attrName = this.tokenizer.getAttributeName(i);
                                    this.tokenizer.getAttributeValue(i);
                                    if ("action".equals(attrName)) {
                                        // The action is resolved against baseUrl; a missing action
                                        // stays an empty string.
                                        action = UrlUtil.resolve(baseUrl, this.tokenizer.getAttributeValue(i));
                                    } else if ("method".equals(attrName)) {
                                        method = this.tokenizer.getAttributeValue(i);
                                    } else if ("charset".equals(attrName)) {
                                        charset = this.tokenizer.getAttributeValue(i);
                                    } else if ("enctype".equals(attrName)) {
                                        enctype = this.tokenizer.getAttributeValue(i);
                                    }
                                }
                                // Only post, in any case, gives 1; any other method, or none,
                                // gives 0.
                                boolean isPost = "post".equals(method.toLowerCase());
                                // formId stays set until the form closes, so inputs, selects and
                                // textareas inside it are attached to this form.
                                this.formId = this.layout.beginForm(AppConfig.toBytes(action), AppConfig.toBytes(enctype), AppConfig.toBytes(charset), (byte) (isPost ? 1 : 0), (byte) 1);
                            } else if ("input".equals(tagName)) {
                                handleInput();
                            } else if ("br".equals(tagName)) {
                                this.layout.lineBreak();
                            } else if ("a".equals(tagName)) {
                                String link = "";
                                String name = null;
                                String id = null;
                                int attrCount = this.tokenizer.getAttributeCount();
                                for (int i = 0; i < attrCount; i++) {
                                    String attrName = this.tokenizer.getAttributeName(i);
                                    if ("href".equals(attrName)) {
                                        link = UrlUtil.resolve(baseUrl, this.tokenizer.getAttributeValue(i));
                                    } else if ("name".equals(attrName)) {
                                        name = this.tokenizer.getAttributeValue(i);
                                    } else if ("id".equals(attrName)) {
                                        id = this.tokenizer.getAttributeValue(i);
                                    }
                                }
                                // id takes precedence over name as the anchor target.
                                if (AppConfig.isNotEmpty(id)) {
                                    this.layout.addAnchor(id);
                                } else if (AppConfig.isNotEmpty(name)) {
                                    this.layout.addAnchor(name);
                                }
                                if (link != null) {
                                    // Emits any label still pending from an enclosing link under
                                    // its id before the new id replaces it.
                                    flushLinkText();
                                    this.linkId = this.layout.beginLink(-1, -1, false, false, (byte) 1, AppConfig.toBytes(link));
                                }
                                // Parses the link's children with link styling; processed is set
                                // because startInline has already consumed the children.
                                startInline("a");
                                processed = true;
                            } else if ("img".equals(tagName)) {
                                handleImg();
                            } else if ("font".equals(tagName)) {
                                // Colour falls back to the current text colour when the attribute
                                // is missing or parseColor returns -1.
                                int color = this.textColor;
                                int size = 1;
                                String colorValue = null;
                                String sizeValue = null;
                                int attrCount = this.tokenizer.getAttributeCount();
                                for (int i = 0; i < attrCount; i++) {
                                    String attrName = this.tokenizer.getAttributeName(i);
                                    if ("color".equals(attrName)) {
                                        colorValue = this.tokenizer.getAttributeValue(i);
                                    }
                                    if ("size".equals(attrName)) {
                                        sizeValue = this.tokenizer.getAttributeValue(i);
                                    }
                                }
                                if (AppConfig.isNotEmpty(colorValue) && (color = CssParser.parseColor(colorValue)) == -1) {
                                    color = this.textColor;
                                }
                                this.layout.setColor(color);
                                if (AppConfig.isNotEmpty(sizeValue)) {
                                    size = AppConfig.parseInt(sizeValue);
                                }
                                // size maps to two steps only: above 4 gives 16, anything else 8.
                                // Example: size="5" gives 16, while size="3" or no size (default
                                // 1) gives 8. The colour and font are restored in handleEndTag for
                                // font.
                                int fontSize = size > 4 ? 16 : 8;
                                this.layout.setFontSize(fontSize);
                            } else if ("select".equals(tagName)) {
                                boolean multiple = false;
                                int attrCount = this.tokenizer.getAttributeCount();
                                // Re-armed at every select so its end tag emits exactly one
                                // control.
                                this.selectPending = true;
                                if (attrCount <= 0) {
                                    this.selectName = "emptyName";
                                } else {
                                    String name = "";
                                    for (int i = 0; i < attrCount; i++) {
                                        String attrName = this.tokenizer.getAttributeName(i);
                                        if ("name".equals(attrName)) {
                                            name = this.tokenizer.getAttributeValue(i);
                                        } else if ("multiple".equals(attrName)) {
                                            String str;
                                            if ((str = this.tokenizer.getAttributeValue(i)) != null) {
                                                str = str.toLowerCase();
                                                // A value of true or multiple, in any case, enables
                                                // it; any other value disables it, and an attribute
                                                // with a null value enables it.
                                                multiple = "true".equals(str) || "multiple".equals(str);
                                            } else {
                                                multiple = true;
                                            }
                                        }
                                    }
                                    // A name attribute with a null value becomes an empty name.
                                    if (name == null) {
                                        name = "";
                                    }
                                    this.selectName = name;
                                    this.selectMultiple = multiple;
                                }
                            } else if ("option".equals(tagName)) {
                                String value = "";
                                // Makes writeText store text in optionText until the option
                                // closes.
                                this.inOption = true;
                                boolean selected = false;
                                int attrCount = this.tokenizer.getAttributeCount();
                                for (int i = 0; i < attrCount; i++) {
                                    String attrName = this.tokenizer.getAttributeName(i);
                                    String attrValue = this.tokenizer.getAttributeValue(i);
                                    if ("value".equals(attrName)) {
                                        value = attrValue;
                                    } else if ("selected".equals(attrName)) {
                                        // Presence alone marks the option selected, whatever its
                                        // value.
                                        selected = true;
                                    }
                                }
                                this.optionValue = value;
                                this.optionSelected = selected;
                            } else if ("title".equals(tagName)) {
                                this.inTitle = true;
                            } else if ("style".equals(tagName)) {
                                this.inStyle = true;
                            } else if ("script".equals(tagName)) {
                                this.inScript = true;
                            } else if ("hr".equals(tagName)) {
                                handleHr();
                            } else if ("big".equals(tagName)) {
                                startInline("big");
                                processed = true;
                            } else if ("small".equals(tagName)) {
                                startInline("small");
                                processed = true;
                            } else if ("b".equals(tagName) || "strong".equals(tagName)) {
                                startBold();
                                processed = true;
                            } else if ("i".equals(tagName) || "italic".equals(tagName) || "u".equals(tagName)) {
                                // 不处理
                            } else if ("p".equals(tagName)) {
                                startBlock("p");
                                processed = true;
                            } else if ("div".equals(tagName)) {
                                startBlock("div");
                                processed = true;
                            } else if ("span".equals(tagName)) {
                                startInline("span");
                                processed = true;
                            } else if ("base".equals(tagName)) {
                                handleBase();
                            } else if ("meta".equals(tagName)) {
                                handleMeta();
                            } else if ("textarea".equals(tagName)) {
                                handleTextarea();
                            } else if ("ucf".equals(tagName)) {
                                handleUcfTag();
                            } else if ("h1".equals(tagName) || "h2".equals(tagName) || "h3".equals(tagName) || "h4".equals(tagName) ||
                                    "h5".equals(tagName) || "h6".equals(tagName)) {
                                startBlock(tagName);
                                processed = true;
                            } else if ("link".equals(tagName)) {
                                handleLink();
                            } else if ("li".equals(tagName)) {
                                // The marker is added by writeText only while inList is also set.
                                this.pendingListMarker = true;
                            } else if ("ul".equals(tagName)) {
                                this.inList = true;
                                this.orderedList = false;
                                this.layout.lineBreak();
                            } else if ("ol".equals(tagName)) {
                                this.inList = true;
                                this.orderedList = true;
                                // Numbering restarts at 1 for each ol.
                                this.listItemNumber = 1;
                                this.layout.lineBreak();
                            } else if ("table".equals(tagName)) {
                                // With tables disabled or inside a popup, inTable stays false, so
                                // text outside cells is not dropped.
                                if (Browser2.isTableEnabled() && !this.inPopup) {
                                    this.inTable = true;
                                    this.inCell = false;
                                    this.layout.beginTable();
                                }
                            } else if ("tr".equals(tagName)) {
                                this.layout.beginRow();
                            } else if ("td".equals(tagName) || "th".equals(tagName)) {
                                this.inCell = true;
                                this.layout.beginCell();
                                // th makes its content bold: startBold parses the children, then
                                // the cell is closed here, and processed stops the generic descent
                                // from running a second time.
                                if ("th".equals(tagName)) {
                                    startBold();
                                    handleEndTag(tagName);
                                    processed = true;
                                }
                            } else if ("body".equals(tagName)) {
                                startBlock("body");
                                processed = true;
                            } else if ("embed".equals(tagName)) {
                                handleEmbed();
                            } else if ("del".equals(tagName)) {
                                startDelete();
                                processed = true;
                            }
                        }
                        // Tags without their own child handling descend here; handleEndTag then
                        // runs the closing action for the same name.
                        if (!processed) {
                            parseNext();
                            handleEndTag(tagName);
                        }
                        // After the children the current event must be this element's end tag (3);
                        // consuming it lets the loop continue with the next sibling.
                        if (!this.eof) {
                            this.tokenizer.require(3);
                            this.tokenizer.next();
                        }
                        break;
                    }
                    case 3: {
                        // End of this level: pending text is laid out before the caller runs its
                        // end-tag handling.
                        if (text != null && text.length() > 0) {
                            writeText(text.toString());
                            text.setLength(0);
                        }
                        stop = 1;
                        break;
                    }
                    case 998:
                        this.tokenizer.next();
                        break;
                    default: {
                        String data;
                        if ((data = this.tokenizer.getText()) != null && data.length() > 0 && data != null && data.length() > 0) {
                            // Text events (4) and events 6 that have a name share the buffer, so
                            // adjacent pieces reach writeText as one string.
                            if (code == 4 || (code == 6 && this.tokenizer.getName() != null)) {
                                if (text == null) {
                                    text = new StringBuffer();
                                }
                                text.append(data);
                            } else if (code == 9) {
                                handleAdData(data);
                            }
                        }
                        this.tokenizer.next();
                        break;
                    }
                }
            } catch (OutOfMemoryError e) {
                // After running out of memory the browser is told, and the loop repeats with the
                // tokenizer where it was.
                if (browser != null) {
                    this.browser.handleOutOfMemory();
                }
            }
        } while (stop == 0 && !this.eof);
    }

    /**
     * 写入层
     */
    private void writeText(String text) {
        // Routes one flushed text chunk by the mode flags; their order sets precedence, so text
        // inside a table but outside a cell is dropped even within style or title.
        if (text == null || text.length() == 0) {
            return;
        }
        if (this.inTable && !this.inCell) {
            return;
        }
        if (this.inStyle) {
            addStyleSheet(text);
            return;
        }
        if (this.inTitle) {
            this.layout.setTitle(text);
            return;
        }
        if (this.inScript) {
            return;
        }
        // Option and textarea text is not laid out; each chunk replaces the previous one.
        if (this.inOption) {
            optionText = text;
            return;
        } else if (this.inTextarea) {
            textareaValue = text;
            return;
        } else if (this.inList && this.pendingListMarker) {
            if (this.orderedList) {
                text = new StringBuffer().append(this.listItemNumber).append(".").append(text).toString();
            } else {
                text = new StringBuffer().append("◇").append(text).toString();
            }
            this.pendingListMarker = false;
        }
        // Link text is held back so flushLinkText can emit the whole label at once and test
        // whether it is a number.
        if (linkId != -1) {
            linkText.append(text);
        } else {
            // linkId is -1 on this branch; alignment is forced to 0 inside tables.
            this.layout.addText(text.toCharArray(), this.linkId, this.inTable ? 0 : this.textAlign, this.deleteFlags);
        }
        // Each laid-out chunk may trigger a progressive repaint.
        maybeRepaint();
    }

    /**
     * Emits the pending link label with the current link id and, when the label is a number, keeps
     * the position of the smallest one.
     */
    private final void flushLinkText() {
        if (this.linkText.length() > 0) {
            char[] linkArr = AppConfig.toCharArray(this.linkText);
            this.layout.addText(linkArr, this.linkId, this.inTable ? 0 : this.textAlign, this.deleteFlags);
            String linkStr = new String(linkArr);
            // Example: labels 5, 2 and 2 in that order leave minLinkNumber at 2 and the offset at
            // the second 2, because the test uses <=.
            if (AppConfig.isNumeric(linkStr)) {
                int number = AppConfig.toNumber(linkStr);
                if (number <= this.minLinkNumber) {
                    this.minLinkNumber = number;
                    this.minLinkNumberOffset = this.config.position;
                }
            }
            // Cleared so the next link starts with an empty label.
            this.linkText.setLength(0);
        }
    }

    /**
     * 刷新屏幕
     */
    private void maybeRepaint() {
        // Repaints the screen during parsing; does nothing while the page loader is suspended.
        if (loader != null && loader.isSuspended()) {
            return;
        }
        boolean over1s = System.currentTimeMillis() - Browser2.lastPaintTime > 1000;
        // Two triggers: every 32nd call once more than 1000 ms have passed since the last paint
        // (the counter only advances in that state, because of &&), or the first time the content
        // height exceeds the screen height.
        if (over1s && (++tickCounter % 32 == 0) || (firstRender && layout.contentHeight > config.screenHeight)) {
            if (firstRender) {
                firstRender = false;
            }
            screen.requestFullRepaint();
        }
    }

    /**
     * Closing action for a tag whose children are already parsed; called from parse for tags
     * without their own handler and for th.
     */
    private void handleEndTag(String tag) {
        if (this.inScript && !"script".equals(tag)) {
            return;
        }
        // Closing a form detaches later controls from it and ends the line.
        if ("form".equals(tag)) {
            this.formId = -1;
            this.layout.lineBreak();
            return;
        } else if ("a".equals(tag)) {
            return;
        } else if ("font".equals(tag)) {
            this.layout.restoreColor();
            this.layout.restoreFont();
            return;
        } else if ("select".equals(tag)) {
            // selectPending ensures one control per select; the options gathered so far go with
            // it.
            if (this.selectPending) {
                this.selectPending = false;
                byte[] name = AppConfig.toBytes(this.selectName);
                // The control width is half the screen width, for example 120 on a 240-pixel
                // screen; the name bytes also serve as the id.
                this.layout.addSelect(name, name, this.selectMultiple, false, this.formId, (byte) 0, this.selectOptions, this.config.screenWidth >> 1);
                this.selectOptions = null;
            }
            return;
        } else if ("option".equals(tag)) {
            // Created lazily and emptied only when a select is emitted.
            if (this.selectOptions == null) {
                this.selectOptions = new Vector();
            }
            // optionText may be null when the option had no text; the value defaults to an empty
            // string from the start tag.
            Object[] params = new Object[]{
                    this.optionText, AppConfig.toBytes(this.optionValue), new Boolean(this.optionSelected)
            };
            this.selectOptions.addElement(params);
            this.inOption = false;
            this.optionValue = null;
            this.optionText = null;
            return;
        } else if ("title".equals(tag)) {
            this.inTitle = false;
            return;
        } else if ("style".equals(tag)) {
            this.inStyle = false;
            return;
        } else if ("script".equals(tag)) {
            this.inScript = false;
            return;
        } else if ("big".equals(tag) || "small".equals(tag) || "b".equals(tag) || "strong".equals(tag) ||
                "i".equals(tag) || "em".equals(tag) || "u".equals(tag) ||
                "p".equals(tag) || "div".equals(tag) || "span".equals(tag)) {
            return;
        } else if ("textarea".equals(tag)) {
            // The textarea name doubles as its id; a missing name becomes an empty byte array.
            byte[] name = AppConfig.toBytes(this.textareaName);
            byte[] data = AppConfig.toBytes(this.textareaValue);
            if (name == null) {
                name = new byte[0];
            }
            // Only emitted after a textarea start tag, so a stray end tag just clears state.
            if (this.inTextarea) {
                this.layout.addTextField(name, data, name, 0, 0, -1, 18, this.formId, false);
            }
            this.inTextarea = false;
            this.textareaValue = null;
            this.textareaName = null;
            return;
        } else if ("h1".equals(tag) || "h2".equals(tag) || "h3".equals(tag) || "h4".equals(tag) ||
                "h5".equals(tag) || "h6".equals(tag)) {
            return;
        } else if ("li".equals(tag)) {
            if (orderedList) {
                listItemNumber++;
            }
            this.layout.lineBreak();
            return;
        } else if ("ul".equals(tag)) {
            this.inList = false;
            return;
        } else if ("ol".equals(tag)) {
            this.inList = false;
            return;
        } else if ("table".equals(tag)) {
            this.inTable = false;
            this.layout.endTable();
            return;
        } else if ("tr".equals(tag)) {
            return;
        } else if ("td".equals(tag) || "th".equals(tag)) {
            this.inCell = false;
            this.layout.endCell();
            return;
        } else {
            return;
        }
    }

    /**
     * 处理特殊标签
     */
    private void handleUcfTag() {
        // Collects type and value; only a present type is forwarded to formHandler.handleCommand,
        // with value possibly null.
        String type = null;
        String value = null;
        int attrCount = this.tokenizer.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            String attrValue = this.tokenizer.getAttributeValue(i);
            if ("type".equals(attrName)) {
                type = attrValue;
            }
            if ("value".equals(attrName)) {
                value = attrValue;
            }
        }
        if (type != null) {
            this.formHandler.handleCommand(type, value);
        }
    }

    /**
     * 多行文本域
     */
    private final void handleTextarea() {
        // Starts textarea collection; the control is created at the end tag from the last text
        // chunk.
        String name = null;
        int attrCount = this.tokenizer.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            String attrValue = this.tokenizer.getAttributeValue(i);
            if ("name".equals(attrName)) {
                name = attrValue;
            }
        }
        this.inTextarea = true;
        this.textareaName = name;
    }

    /**
     * 处理meta标签
     */
    private void handleMeta() {
        // Handles two http-equiv kinds: refresh is parsed into an entry of refreshUrls, and
        // content-type may switch the tokenizer to gb2312 when no encoding is known yet.
        String httpEquiv = null;
        String content = null;
        int attrCount = this.tokenizer.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            String attrValue = this.tokenizer.getAttributeValue(i);
            if ("http-equiv".equals(attrName)) {
                httpEquiv = attrValue;
            } else if ("content".equals(attrName)) {
                content = attrValue;
            }
        }
        // The http-equiv comparison ignores case, but the spelling as written is what goes into
        // the stored entry.
        if (AppConfig.isNotEmpty(httpEquiv) && "refresh".equals(httpEquiv.toLowerCase())) {
            if (this.refreshUrls == null) {
                this.refreshUrls = new Vector();
            }
            try {
                String timeStamp = null;
                String refreshUrl = null;
                String delimiter = "|";
                String refreshValue = null;
                if (AppConfig.isNotEmpty(content)) {
                    int i = 0;
                    int max = content.length();
                    // Skips leading spaces, then scans the delay up to the first comma, semicolon
                    // or space.
                    while (i != max && content.charAt(i) == ' ') {
                        i++;
                    }
                    while (true) {
                        if (i != max) {
                            char c = content.charAt(i);
                            if (c == ',' || c == ';' || c == ' ') {
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                    // No separator: the whole content is the delay and the URL falls back to the
                    // loader's URL. Example: content 10 gives delay 10.
                    if (i == max) {
                        timeStamp = content.trim();
                    } else {
                        // timestamp
                        timeStamp = content.substring(0, i).trim();
                        int j;
                        // Skips spaces after the separator to reach the URL part.
                        for (j = i + 1; j != max && content.charAt(j) == ' '; j++) {
                        }
                        int urlStart = j;
                        // An optional url or URL keyword followed by = is skipped; without =, the
                        // URL is read from the keyword itself.
                        boolean urlWord = content.startsWith("url", j) || content.startsWith("URL", j);
                        if (urlWord) {
                            int k = urlStart + 3;
                            while (k != max && content.charAt(k) == ' ') {
                                k++;
                            }
                            // k equals max when the content ends right after url; the resulting
                            // exception is caught below and drops the entry.
                            if (content.charAt(k) == '=') {
                                int valueStart = k + 1;
                                while (valueStart != max && content.charAt(valueStart) == ' ') {
                                    valueStart++;
                                }
                                j = valueStart;
                            } else {
                                j = urlStart;
                            }
                        } else {
                            j = urlStart;
                        }
                        int m = max;
                        // A quoted URL is cut at the last matching quote, searched from the end.
                        // Example: 0; url='a.html' gives a.html.
                        if (j < max && (content.charAt(j) == '\"' || content.charAt(j) == '\'')) {
                            char searchChar = content.charAt(j);
                            j++;
                            // 向前查找匹配的结束引号
                            while (m > j) {
                                m--;
                                if (content.charAt(m) == searchChar) {
                                    break;
                                }
                            }
                        }
                        // An opening quote with no closing one leaves m at j, so the URL runs to
                        // the end of the content.
                        if (m == j) {
                            m = max;
                        }
                        if (j < max) {
                            refreshUrl = UrlUtil.resolve(this.loader.url, content.substring(j, m).trim());
                        }
                    }
                }
                // An empty delay becomes 0 and a missing URL becomes the current page.
                if (AppConfig.isEmpty(timeStamp)) {
                    timeStamp = "0";
                }
                if (AppConfig.isEmpty(refreshUrl)) {
                    refreshUrl = this.loader.url;
                }
                // Entry layout: the http-equiv value, the | delimiter, then delay and URL joined
                // by a semicolon.
                refreshValue = AppConfig.concat(httpEquiv, delimiter, AppConfig.concat(timeStamp, ";", refreshUrl));
                this.refreshUrls.addElement(refreshValue);
                return;
            } catch (Exception e) {
                // Any exception while scanning drops only this refresh entry; the vector stays
                // allocated.
                return;
            }
        }
        if (AppConfig.isNotEmpty(httpEquiv) && "content-type".equals(httpEquiv.toLowerCase()) &&
                content != null && AppConfig.isEmpty(this.tokenizer.encoding)) {
            String[] arr;
            // 编码格式
            if (!AppConfig.isEmpty((arr = AppConfig.parseContentType(content))[1]) && "gb2312".equals(arr[1].toLowerCase())) {
                try {
                    this.tokenizer.setInput(this.tokenizer.input, arr[1]);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    }

    /**
     * 基础链接
     */
    private void handleBase() {
        // The last href attribute wins; baseHref is consulted only when resolving img sources.
        int attrCount = this.tokenizer.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            String attrValue = this.tokenizer.getAttributeValue(i);
            if ("href".equals(attrName)) {
                String href;
                if (attrValue == null || attrValue.length() == 0) {
                    href = "";
                } else {
                    href = attrValue;
                }
                this.baseHref = href;
            }
        }
    }

    /**
     * bolder function
     */
    private void startBold() {
        // b, strong and th content share the inline path with tag b, which sets fontStyle 1.
        startInline("b");
    }


    /**
     * <hr>
     */
    private void handleHr() {
        // Draws a horizontal rule whose style value may come from CSS.
        String id = null;
        String className = null;
        int attrCount = this.tokenizer.getAttributeCount();
        int style = 0x00010101;
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            String attrValue = this.tokenizer.getAttributeValue(i);
            if ("id".equals(attrName)) {
                id = attrValue;
            } else if ("class".equals(attrName)) {
                className = attrValue;
            }
        }

        int hrStyle;
        // The class lookup below runs after the id lookup, so a class rule overrides an id rule
        // here.
        if (id != null && (hrStyle = CssParser.getInt("#" + id, this.cssRules, 1)) != -1) {
            style = hrStyle;
        }
        if (className != null && (hrStyle = CssParser.lookup(className, this.cssRules)) != -1) {
            style = hrStyle;
        }
        // The second argument is 1 only when CSS supplied a style different from the default.
        this.layout.addLine(1, style != 0x00010101 ? 1 : 0, style);
    }

    /**
     * Adds an image, wrapped in its own link unless noselect is true or a link is already open,
     * and queues its download.
     */
    private void handleImg() {
        int attrCount = this.tokenizer.getAttributeCount();
        // An img with no attributes is ignored.
        if (attrCount <= 0) {
            return;
        }
        String src = "";
        int width = 0;
        int height = 0;
        String alt = "";
        boolean noSelect = false;
        String id = null;
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            if ("src".equals(attrName)) {
                if (this.baseHref != null && this.baseHref.length() > 0) {
                    String imageBase = this.baseUrl;
                    if (!this.baseHref.startsWith("http://")) {
                        int posStart = imageBase.lastIndexOf('/');
                        if (posStart > 0) {
                            imageBase = new StringBuffer().append(imageBase.substring(0, posStart + 1)).append(this.baseHref).append(imageBase.substring(posStart + 1, imageBase.length())).toString();
                        }
                    } else {
                        imageBase = this.baseHref;
                    }
                    src = UrlUtil.resolve(imageBase, this.tokenizer.getAttributeValue(i));
                } else {
                    src = UrlUtil.resolve(this.baseUrl, this.tokenizer.getAttributeValue(i));
                }
            } else if ("width".equals(attrName)) {
                width = AppConfig.parseInt(this.tokenizer.getAttributeValue(i));
            } else if ("height".equals(attrName)) {
                height = AppConfig.parseInt(this.tokenizer.getAttributeValue(i));
            } else if ("alt".equals(attrName)) {
                alt = this.tokenizer.getAttributeValue(i);
            } else if ("noselect".equals(attrName)) {
                noSelect = "true".equals(this.tokenizer.getAttributeValue(i));
            } else if ("id".equals(attrName)) {
                id = this.tokenizer.getAttributeValue(i);
            }
        }
        if (src != null && src.length() != 0) {
            // The id, possibly null, is registered as an anchor for every image with a source.
            this.layout.addAnchor(id);
            // With image quality 0 nothing is downloaded, so the box is sized for a placeholder:
            // one glyph plus 2 wide and one line high, or the alt text plus 4, clamped to the
            // screen width minus 2. Example: screen 176 and alt 200 wide give 174.
            if (PersistentStore.imageQuality == 0) {
                width = AppConfig.charWidth(browser.fontId, '\u7f2c') + 2;
                height = AppConfig.fontHeight(browser.fontId);
                if (AppConfig.isNotEmpty(alt)) {
                    width = AppConfig.stringWidth(browser.fontId, alt) + 4;
                }
                if (width > this.config.screenWidth - 2) {
                    width = this.config.screenWidth - 2;
                }
            }
            int width2 = -width;
            int height2 = -height;
            // Centering applies only outside tables.
            boolean alignCenter = !this.inTable && this.textAlign == 1;
            // noselect images get link id -1; inside an open link the image joins it; otherwise a
            // one-off image link is opened around it.
            if (noSelect) {
                this.layout.addImage(AppConfig.toBytes(src), width2, height2, alignCenter, -1, AppConfig.toBytes(alt));
            } else if (this.linkId != -1) {
                this.layout.addImage(AppConfig.toBytes(src), width2, height2, alignCenter, this.linkId, AppConfig.toBytes(alt));
            } else {
                this.linkId = this.layout.beginImageLink(-1, true, (byte) 1, AppConfig.toBytes("img"));
                this.layout.addImage(AppConfig.toBytes(src), width2, height2, alignCenter, this.linkId, AppConfig.toBytes(alt));
                // Reset so following text is not taken as part of this image link.
                this.linkId = -1;
            }
            // Downloads are skipped only when networkMode is 2 or 4 and AppConfig.matchesSetting
            // accepts the network setting.
            boolean mightSkip = (this.config.networkMode == 2) || (this.config.networkMode == 4);
            if (mightSkip && AppConfig.matchesSetting(this.config.networkSetting)) {
                mightSkip = true;
            } else {
                mightSkip = false;
            }
            // Also needs a nonzero image quality and a page loader, since loadResource registers
            // the image loader on it.
            if (!mightSkip && PersistentStore.imageQuality != 0 && src != null && src.length() != 0 && this.loader != null) {
                loadResource(src, 1);
            }
            // Each image with a source may trigger a repaint.
            maybeRepaint();
        }
    }

    /**
     * release
     */
    public final void release() {
        // Closes the tokenizer, releases the layout and drops every reference and collection;
        // afterwards the fields parse relies on are null.
        if (tokenizer != null) {
            tokenizer.close();
        }
        this.baseHref = null;
        this.screen = null;
        this.browser = null;
        if (this.layout != null) {
            this.layout.release();
            this.layout = null;
        }
        this.textareaName = null;
        this.textareaValue = null;
        this.selectName = null;
        this.tokenizer = null;
        this.formHandler = null;
        this.config = null;
        this.selectOptions = null;
        this.optionValue = null;
        this.optionText = null;
        this.refreshUrls = null;
        this.loaderThread = null;
        this.baseUrl = null;

        // Buffers are emptied before being dropped.
        if (this.textBuffer != null) {
            this.textBuffer.setLength(0);
        }
        this.textBuffer = null;
        if (this.linkText != null) {
            this.linkText.setLength(0);
        }
        this.linkText = null;
        if (this.cssRules != null) {
            this.cssRules.clear();
            this.cssRules = null;
        }
        if (this.idStack != null) {
            this.idStack.removeAllElements();
            this.idStack = null;
        }
        if (this.classStack != null) {
            this.classStack.removeAllElements();
            this.classStack = null;
        }
        if (this.tagStack != null) {
            this.tagStack.removeAllElements();
            this.tagStack = null;
        }
        this.borderColors = null;
    }

    /**
     * Loads a linked stylesheet synchronously: only rel stylesheet with type text/css, compared
     * case-sensitively, and a non-empty resolved href qualify.
     */
    private void handleLink() {
        String href = null;
        String rel = null;
        String type = null;
        int attrCount = this.tokenizer.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            if ("href".equals(attrName)) {
                href = UrlUtil.resolve(baseUrl, this.tokenizer.getAttributeValue(i));
            } else if ("rel".equals(attrName)) {
                rel = this.tokenizer.getAttributeValue(i);
            } else if ("type".equals(attrName)) {
                type = this.tokenizer.getAttributeValue(i);
            }
        }
        if ("stylesheet".equals(rel) && "text/css".equals(type) && AppConfig.isNotEmpty(href)) {
            try {
                // Request and wait happen under this object's monitor, so the parser blocks until
                // another thread calls notify on it; loadResource gives the loader thread this
                // parser for such loads. Any exception, including an interrupt, just resumes
                // parsing.
                synchronized (this) {
                    loadResource(href, 2);
                    wait();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps an input element to a layout control by its type; unknown types become plain text
     * fields.
     */
    private void handleInput() {
        String name = "";
        String value = "";
        // Defaults: type text, maxlength 8192, and empty name, value and id.
        int maxLength = 8192;
        boolean checked = false;
        String id = "";
        String type = "text";
        String src = "";
        String alt = "";
        String className = null;
        boolean disabled = false;
        int width = 0;
        int height = 0;
        boolean isCameraModel = false;
        int attrCount = this.tokenizer.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            if ("name".equals(attrName)) {
                name = this.tokenizer.getAttributeValue(i);
            } else if ("value".equals(attrName)) {
                value = this.tokenizer.getAttributeValue(i);
            } else if ("type".equals(attrName)) {
                type = this.tokenizer.getAttributeValue(i);
            } else if ("maxlength".equals(attrName)) {
                maxLength = AppConfig.parseInt(this.tokenizer.getAttributeValue(i));
            } else if ("disabled".equals(attrName)) {
                // disabled counts only with the value true, while checked counts by presence
                // alone.
                if ("true".equals(this.tokenizer.getAttributeValue(i))) {
                    disabled = true;
                }
            } else if ("checked".equals(attrName)) {
                checked = true;
            } else if ("id".equals(attrName)) {
                id = this.tokenizer.getAttributeValue(i);
            } else if ("src".equals(attrName)) {
                src = this.tokenizer.getAttributeValue(i);
            } else if ("width".equals(attrName)) {
                width = AppConfig.parseInt(this.tokenizer.getAttributeValue(i));
            } else if ("height".equals(attrName)) {
                height = AppConfig.parseInt(this.tokenizer.getAttributeValue(i));
            } else if ("alt".equals(attrName)) {
                alt = this.tokenizer.getAttributeValue(i);
            } else if ("extend".equals(attrName)) {
                String extend = this.tokenizer.getAttributeValue(i);
                if (AppConfig.isNotEmpty(extend)) {
                    isCameraModel = extend.equals("cameraModel");
                }
            } else if ("class".equals(attrName)) {
                className = this.tokenizer.getAttributeValue(i);
            }
        }
        byte[] nameBytes = AppConfig.toBytes(name);
        // id starts as an empty string, so nameBytes is used here only if the id attribute had a
        // null value.
        byte[] idBytes = id == null ? nameBytes : AppConfig.toBytes(id);
        byte[] valueBytes = AppConfig.toBytes(value);
        if ("text".equals(type) || "password".equals(type)) {
            int passwd = 0;
            // password sets the field's password flag to 1.
            if ("password".equals(type)) {
                passwd = 1;
            }
            this.layout.addTextField(nameBytes, valueBytes, idBytes, 1, -1, maxLength, passwd, this.formId, disabled);
        } else if ("checkbox".equals(type) || "radio".equals(type)) {
            // Checkbox is passed as type 2 and radio as 3.
            int inputType = 2;
            if (!"checkbox".equals(type)) {
                inputType = 3;
            }
            this.layout.addCheckbox(nameBytes, valueBytes, this.formId, checked, inputType, idBytes, false, disabled);
        } else if ("reset".equals(type) || "submit".equals(type) || "button".equals(type)) {
            // The single parameter byte is 2 for a disabled button, else 0; reset buttons are type
            // 5, submit and button type 4.
            byte[] params = new byte[1];
            params[0] = (byte) (disabled ? 2 : 0);
            int inputType = 4;
            if ("reset".equals(type)) {
                inputType = 5;
            }
            int rule1 = -1;
            int rule2 = -1;
            // Colours come from the class rule's properties 1 and 2, which applySelector and
            // applyElementRules read as text and background colour.
            if (AppConfig.isNotEmpty(className)) {
                String classSelector = new StringBuffer().append(".").append(className).toString();
                rule1 = CssParser.getInt(classSelector, this.cssRules, 1);
                rule2 = CssParser.getInt(classSelector, this.cssRules, 2);
            }
            if (AppConfig.isNotEmpty(id)) {
                String idSelector = new StringBuffer().append("#").append(id).toString();
                // The id's rule wins over the class's only where it sets a value.
                int classRule1 = rule1;
                int classRule2 = rule2;
                rule1 = CssParser.getInt(idSelector, this.cssRules, 1);
                rule2 = CssParser.getInt(idSelector, this.cssRules, 2);
                if (rule1 == -1) {
                    rule1 = classRule1;
                }
                if (rule2 == -1) {
                    rule2 = classRule2;
                }
            }
            this.layout.addButton(nameBytes, valueBytes, null, this.formId, inputType, params, idBytes, rule1, rule2);
        } else if ("file".equals(type)) {
            // File inputs get 62 for a camera model and 6 otherwise when uploads are supported,
            // and 61 when they are not.
            this.layout.addFileInput(nameBytes, this.formId, idBytes, null, (byte) (Browser2.isFileUploadSupported() ? isCameraModel ? 62 : 6 : 61));
        } else if ("hidden".equals(type)) {
            this.layout.addHidden(nameBytes, valueBytes, this.formId, idBytes);
        } else if ("image".equals(type)) {
            // The image button source is resolved against baseUrl and downloaded like an img.
            String imageUrl = UrlUtil.resolve(this.baseUrl, src);
            this.layout.addImageButton(this.formId, nameBytes, idBytes, AppConfig.toBytes(imageUrl), AppConfig.toBytes(alt), width, height, false);
            if (imageUrl != null && imageUrl.length() != 0) {
                loadResource(imageUrl, 1);
            }
        } else {
            this.layout.addTextField(nameBytes, valueBytes, idBytes, 1, -1, maxLength, 0, this.formId, disabled);
        }
    }

    /**
     * Writes a multipart/form-data body for parallel names and values to result using one fixed
     * boundary; values that look like file paths or photo references are streamed as file parts
     * through ImageUploader. It returns an empty array; the body exists only in result.
     */
    public static final byte[] buildMultipartForm(String[] names, String[] values, String encoding, OutputStream result, Config config, ResourceLoader loader) throws IOException {
        try {
            int count = 0;
            int i = 0;
            // The first pass counts file parts so each upload gets its index and the total. Both
            // passes stop early once the loader stops running.
            while (i < names.length && loader.isRunning()) {
                String name = names[i];
                String value = values[i];
                if (!AppConfig.isEmpty(name)) {
                    if (value == null || (!(value.startsWith("/") && !value.endsWith("/")) && !value.startsWith("photo://UC_Photo_"))) {
                        // do nothing
                    } else {
                        count++;
                    }
                }
                i++;
            }
            int index = 0;
            for (int j = 0; j < names.length && loader.isRunning(); j++) {
                String name = names[j];
                String value = values[j];
                if (!AppConfig.isEmpty(name)) {
                    if (value == null) {
                        value = "";
                    }
                    // Fields named clientAction are left out of the body.
                    if (!"clientAction".equals(name)) {
                        if (value == null || (!(value.startsWith("/") && !value.endsWith("/")) && !value.startsWith("photo://UC_Photo_"))) {
                            // Text part: boundary line, Content-Disposition with the name, blank
                            // line, the value encoded with the given encoding, then CRLF.
                            String boundary = "----------izQ290kHh6g3Yn2IeyJCoc";
                            ByteArrayOutputStream array = new ByteArrayOutputStream();
                            StringBuffer header = new StringBuffer();
                            header.append("--").append(boundary).append("\r\n");
                            header.append("Content-Disposition: form-data; name=\"").append(name).append("\"");
                            header.append("\r\n\r\n");
                            array.write(header.toString().getBytes());
                            array.write(AppConfig.encode(value, encoding));
                            array.write("\r\n".getBytes());
                            result.write(array.toByteArray());
                        } else {
                            String path = value;
                            String boundary = "----------izQ290kHh6g3Yn2IeyJCoc";
                            // fileIndex numbers file parts in order from 0, matching the first
                            // pass's count.
                            int fileIndex = index++;
                            if (!AppConfig.isEmpty(path)) {
                                boolean isPhoto = path.startsWith("photo://UC_Photo_");
                                StringBuffer header = new StringBuffer();
                                header.append("--").append(boundary).append("\r\n");
                                header.append("Content-Disposition: form-data; name=\"").append(name).append("\";");
                                String fileName = isPhoto ? path.substring("photo://".length()) : path.substring(path.lastIndexOf('/') + 1, path.length());
                                header.append(" filename=\"").append(fileName).append("\"").append("\r\n");
                                if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")) {
                                    header.append("Content-Type: image/jpeg").append("\r\n");
                                } else if (path.toLowerCase().endsWith(".png")) {
                                    header.append("Content-Type: image/png").append("\r\n");
                                } else if (path.toLowerCase().endsWith(".gif")) {
                                    header.append("Content-Type: image/gif").append("\r\n");
                                } else if (path.toLowerCase().endsWith(".bmp")) {
                                    header.append("Content-Type: image/bmp").append("\r\n");
                                } else {
                                    header.append("Content-Type: application/octet-stream").append("\r\n");
                                }
                                header.append("\r\n");
                                result.write(AppConfig.encode(header.toString(), encoding));
                                // The file bytes go straight into result between the part header
                                // and its CRLF.
                                ImageUploader.writeFile(path, result, loader, config, fileIndex, count, isPhoto);
                                result.write("\r\n".getBytes());
                            }
                        }
                    }
                }
            }
            // Closing delimiter: two dashes, the boundary, then two more dashes.
            result.write("--".getBytes());
            result.write("----------izQ290kHh6g3Yn2IeyJCoc".getBytes());
            result.write("--\r\n".getBytes());
        } catch (IOException e) {
            // The request is not sent: the loader shows the failure.
            throw e;
        }
        return new byte[0];
    }

    /**
     * Block element (p, div, h1 to h6, body): resolves style, opens a block or popup in the
     * layout, parses the children, then closes it and restores the saved state.
     */
    private void startBlock(String tag) {
        String style = null;
        String className = null;
        String[] classes = null;
        String id = null;
        int attrCount = this.tokenizer.getAttributeCount();
        // Saved before the attributes are read, because align=center changes textAlign at once.
        int oldTextAlign = this.textAlign;
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            String attrValue = this.tokenizer.getAttributeValue(i);
            if ("style".equals(attrName)) {
                style = attrValue;
            } else if ("class".equals(attrName)) {
                className = attrValue;
                if (AppConfig.isNotEmpty(attrValue)) {
                    // Class lists are split on spaces; a single name skips the split. Example:
                    // class="a b" gives a and b.
                    if (className.indexOf(32) == -1) {
                        classes = new String[]{className};
                    } else {
                        classes = AppConfig.split(className, " ");
                    }
                }
            } else if ("id".equals(attrName)) {
                id = attrValue;
            } else if ("align".equals(attrName) && "center".equals(attrValue)) {
                this.textAlign = 1;
            }
        }
        // Each block starts with no properties chosen and no border colours, so its own sources
        // fill them; the parent's values are saved for restoring.
        this.backgroundFlags = 0;
        this.styleFlagsSet = 0;
        int oldTextColor = this.textColor;
        int oldFontSize = this.fontSize;
        int oldBackgroundColor = this.backgroundColor;
        this.borderColors[0][0] = -1;
        this.borderColors[0][1] = -1;
        this.borderColors[0][2] = -1;
        this.borderColors[1][0] = -1;
        this.borderColors[1][1] = -1;
        this.borderColors[1][2] = -1;
        boolean isHeading = false;
        // Headings preset the font size: h1 and h2 16, h3 and h4 0, h5 and h6 8, the same values
        // big and small use; a CSS font-size can still replace them since bit 8 is clear.
        if ("h1".equals(tag) || "h2".equals(tag)) {
            this.fontSize = 16;
            isHeading = true;
        } else if ("h3".equals(tag) || "h4".equals(tag)) {
            this.fontSize = 0;
            isHeading = true;
        } else if ("h5".equals(tag) || "h6".equals(tag)) {
            this.fontSize = 8;
            isHeading = true;
        }
        // Inside tables bit 4 is preset, so no style can center text.
        if (this.inTable) {
            this.styleFlagsSet |= 4;
        }
        // border-color and uc-border-style are taken from the first source that sets them.
        this.borderColor = -1;
        this.borderStyle = null;
        // Inline style has the highest precedence because it runs first and later sources skip
        // properties already set; a malformed style is ignored.
        if (style != null) {
            CssParser parser = new CssParser();
            try {
                Hashtable params = parser.parseDeclarations(style);
                applyInlineStyle(params);
                applyBlockStyle(params);
            } catch (Exception e) {
            }
        }
        // Next come tag#id, then #id, then tag.class and .class for each class, then descendant
        // rules matched against the ancestor stacks, and finally the bare tag.
        if (id != null) {
            String selector = new StringBuffer().append(tag).append("#").append(id).toString();
            if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
                applySelector(selector);
            }
            if (!AppConfig.hasFlag(this.backgroundFlags, 1)) {
                applyElementRules(selector);
            }
        }
        if (id != null) {
            if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
                applyIdRule(id);
            }
            if (!AppConfig.hasFlag(this.backgroundFlags, 1)) {
                applyElementRules(new StringBuffer().append("#").append(id).toString());
            }
        }
        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                String selector = new StringBuffer().append(tag).append(".").append(classes[i]).toString();
                if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
                    applySelector(selector);
                }
                if (!AppConfig.hasFlag(this.backgroundFlags, 1)) {
                    applyElementRules(selector);
                }
            }
        }
        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
                    applyClassRule(classes[i]);
                }
                if (!AppConfig.hasFlag(this.backgroundFlags, 1)) {
                    applyElementRules(new StringBuffer().append(".").append(classes[i]).toString());
                }
            }
        }
        // Descendant rules are tried while either the text or the block properties still have
        // gaps.
        if (id != null && (!AppConfig.hasFlag(this.styleFlagsSet, 1) || !AppConfig.hasFlag(this.backgroundFlags, 1))) {
            applyStyleList(CssParser.matchRules(new StringBuffer().append("#").append(id).toString(), this.idStack, this.classStack, this.tagStack, this.cssRules), true);
        }
        if (classes != null && (!AppConfig.hasFlag(this.styleFlagsSet, 1) || !AppConfig.hasFlag(this.backgroundFlags, 1))) {
            for (int i = 0; i < classes.length; i++) {
                applyStyleList(CssParser.matchRules(new StringBuffer().append(".").append(classes[i]).toString(), this.idStack, this.classStack, this.tagStack, this.cssRules), true);
            }
        }
        if (!AppConfig.hasFlag(this.styleFlagsSet, 1) || !AppConfig.hasFlag(this.backgroundFlags, 1)) {
            applyStyleList(CssParser.matchRules(tag, this.idStack, this.classStack, this.tagStack, this.cssRules), true);
        }
        if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
            applySelector(tag);
        }
        if (!AppConfig.hasFlag(this.backgroundFlags, 1)) {
            applyElementRules(tag);
        }
        // Pushed before the children are parsed so their rule matching sees this element as an
        // ancestor.
        pushStacks(tag, id, classes);
        // 边框样式为ucpop且有背景色和边框色的div按弹出框显示
        boolean needPopup = false;
        // A div becomes a popup only outside tables and other popups, with uc-border-style ucpop
        // and both a background and a border colour set.
        if (!this.inTable && !this.inPopup && "div".equals(tag) && AppConfig.isNotEmpty(this.borderStyle) && this.borderStyle.equals("ucpop") && this.backgroundColor != -1 && this.borderColor != -1) {
            needPopup = true;
        }
        int popupIndex = 0;
        // Copied now because the children's startBlock calls reset the shared borderColors array;
        // this block's bottom line is drawn after them.
        int[] oldBorderColor = {this.borderColors[1][0], this.borderColors[1][1], this.borderColors[1][2]};
        if (!needPopup) {
            if (!this.inPopup) {
                // The top border line is drawn only when the first two entries of row 0 are set.
                int[] newBorderColor = this.borderColors[0];
                if (newBorderColor[0] != -1 && newBorderColor[1] != -1) {
                    this.layout.addLine(newBorderColor[0], newBorderColor[1], newBorderColor[2]);
                }
                if (this.fontSize != -1) {
                    // Headings use font style 1, the style b uses; other blocks use 0.
                    this.layout.setFont(isHeading ? 1 : 0, this.fontSize);
                }
                if (this.textColor != -1) {
                    this.layout.setColor(this.textColor);
                }
                if (this.backgroundColor != -1) {
                    int color = this.backgroundColor;
                    // A background of 0 is passed as 1; with no background chosen, the layout's
                    // default background is set.
                    if (color == 0) {
                        color = this.backgroundColor + 1;
                    }
                    layout.setBackground(color, true);
                } else {
                    this.layout.setBackground(this.layout.defaultBackground, true);
                }
            }
        } else {
            // The current line is closed before the popup opens; everything parsed until endPopup
            // goes inside it.
            this.inPopup = true;
            this.layout.closeLine(true, false);
            popupIndex = this.layout.beginPopup(this.borderColor, this.backgroundColor);
            this.layout.beginPopupContent();
        }
        // Children are parsed here; the state they change is undone below.
        parseNext();
        if (!needPopup) {
            // Inside a popup nested blocks leave the layout untouched on both entry and exit.
            if (!this.inPopup) {
                if (oldTextColor != -1) {
                    this.layout.setColor(oldTextColor);
                }
                if (oldFontSize != -1) {
                    this.layout.restoreFont();
                }
                this.layout.endBlock(true);
                // Bottom border from the copy taken before the children.
                if (oldBorderColor[0] != -1 && oldBorderColor[1] != -1) {
                    this.layout.addLine(oldBorderColor[0], oldBorderColor[1], oldBorderColor[2]);
                }
            }
        } else {
            this.layout.endPopup(popupIndex, true);
            this.inPopup = false;
        }
        // Field values are restored in every case, popup or not.
        this.textColor = oldTextColor;
        this.fontSize = oldFontSize;
        this.textAlign = oldTextAlign;
        this.backgroundColor = oldBackgroundColor;
        popStacks();
    }

    /**
     * Applies matched rule tables in order; text properties always, background and border ones
     * only for blocks.
     */
    private void applyStyleList(Vector rules, boolean isBlock) {
        if (rules != null && rules.size() > 0) {
            int size = rules.size();
            for (int i = 0; i < size; i++) {
                Hashtable style = (Hashtable) rules.elementAt(i);
                applyInlineStyle(style);
                if (isBlock) {
                    applyBlockStyle(style);
                }
            }
        }
    }

    /**
     * 行内元素
     *
     * @param tag
     */
    private void startInline(String tag) {
        // Inline element (a, span, big, small, b, del): sets text properties, pushes the stacks,
        // parses the children, then flushes link text and restores everything.
        String className = null;
        String[] classes = null;
        String style = null;
        String id = null;
        int attrCount = this.tokenizer.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            String attrValue = this.tokenizer.getAttributeValue(i);
            if ("style".equals(attrName)) {
                style = attrValue;
            } else if ("class".equals(attrName)) {
                className = attrValue;
                if (AppConfig.isNotEmpty(attrValue)) {
                    if (className.indexOf(32) == -1) {
                        classes = new String[]{className};
                    } else {
                        classes = AppConfig.split(className, " ");
                    }
                }
            } else if ("id".equals(attrName)) {
                id = attrValue;
            }
        }
        // Saved values are restored after the children, so b inside big keeps size 16 and style 1
        // until each closes.
        int oldTextAlign = this.textAlign;
        int oldTextColor = this.textColor;
        int oldFontSize = this.fontSize;
        int oldFontStyle = this.fontStyle;
        int oldDeleteFlags = this.deleteFlags;
        // Inline elements reset only the text flags; background and border state belong to blocks.
        this.styleFlagsSet = 0;
        // Tag defaults run before CSS, which may still replace the size since no flag is set yet.
        if ("del".equals(tag)) {
            this.deleteFlags |= 1;
        } else if ("big".equals(tag)) {
            this.fontSize = 16;
        } else if ("small".equals(tag)) {
            this.fontSize = 8;
        } else if ("b".equals(tag) || "strong".equals(tag)) {
            this.fontStyle = 1;
        }
        if (this.inTable) {
            this.styleFlagsSet |= 4;
        }
        // The style attribute is parsed only if it mentions one of the three properties used here;
        // anything else is skipped without parsing.
        if (style != null && (style.indexOf("color") != -1 || style.indexOf("font-size") != -1 || style.indexOf("text-align") != -1)) {
            CssParser parser = new CssParser();
            try {
                Hashtable parameters = parser.parseDeclarations(style);
                applyInlineStyle(parameters);
            } catch (Exception e) {
            }
        }
        // Precedence matches startBlock: tag#id, #id, tag.class, .class, descendant rules, then
        // the bare tag.
        if (id != null && !AppConfig.hasFlag(this.styleFlagsSet, 1)) {
            applySelector(new StringBuffer().append(tag).append("#").append(id).toString());
        }
        if (id != null && !AppConfig.hasFlag(this.styleFlagsSet, 1)) {
            applyIdRule(id);
        }
        if (classes != null) {
            for (int i = 0; i < classes.length; i++) {
                if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
                    applySelector(new StringBuffer().append(tag).append(".").append(classes[i]).toString());
                }
            }
        }
        if (classes != null && !AppConfig.hasFlag(this.styleFlagsSet, 1)) {
            for (int i = 0; i < classes.length; i++) {
                applyClassRule(classes[i]);
            }
        }
        if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
            if (id != null) {
                applyStyleList(CssParser.matchRules(new StringBuffer().append("#").append(id).toString(), this.idStack, this.classStack, this.tagStack, this.cssRules), false);
            }
            if (classes != null && !AppConfig.hasFlag(this.styleFlagsSet, 1)) {
                for (int i = 0; i < classes.length; i++) {
                    applyStyleList(CssParser.matchRules(new StringBuffer().append(".").append(classes[i]).toString(), this.idStack, this.classStack, this.tagStack, this.cssRules), false);
                }
            }
            if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
                applyStyleList(CssParser.matchRules(tag, this.idStack, this.classStack, this.tagStack, this.cssRules), false);
            }
        }
        if (!AppConfig.hasFlag(this.styleFlagsSet, 1)) {
            applySelector(tag);
        }

        // Links also take a:link rules where the plain a selector left gaps.
        if ("a".equals(tag) && !AppConfig.hasFlag(this.styleFlagsSet, 1)) {
            applySelector("a:link");
        }
        pushStacks(tag, id, classes);
        // The font is always set for inline elements; the colour only when known.
        this.layout.setFont(this.fontStyle, this.fontSize);
        if (this.textColor != -1) {
            this.layout.setColor(this.textColor);
        }
        parseNext();
        // Link text gathered inside this element is emitted before the styling is undone, so it
        // keeps this element's font and colour.
        if (linkId != -1) {
            flushLinkText();
            // An inline element inside the link ends its text there; the link ends with its own a.
            if ("a".equals(tag)) {
                linkId = -1;
            }
        }
        this.textAlign = oldTextAlign;
        this.textColor = oldTextColor;
        this.fontSize = oldFontSize;
        this.fontStyle = oldFontStyle;
        this.deleteFlags = oldDeleteFlags;
        if (oldTextColor != -1) {
            this.layout.setColor(oldTextColor);
        }
        // Pairs with the setFont call above.
        this.layout.restoreFont();
        popStacks();
    }

    /**
     * Parses CSS text into the rule table, created with capacity 60 on first use, so every style
     * element and loaded sheet adds to the same rules; parse errors are ignored.
     */
    public final void addStyleSheet(String style) {
        if (this.cssRules == null) {
            this.cssRules = new Hashtable(60);
        }
        CssParser parser = new CssParser();
        // The parser writes straight into cssRules.
        parser.rules = this.cssRules;
        try {
            parser.parseStyleSheet(style);
        } catch (Exception e) {
        }
    }

    /**
     * Each of the three stacks is popped once, keeping them at the same depth as pushStacks left
     * them.
     */
    private void popStacks() {
        if (!this.tagStack.empty()) {
            this.tagStack.pop();
        }
        if (!this.classStack.empty()) {
            this.classStack.pop();
        }
        if (!this.idStack.empty()) {
            this.idStack.pop();
        }
    }

    /**
     * 堆栈
     *
     * @param tagName
     * @param id
     * @param classNames
     */
    private void pushStacks(String tagName, String id, String[] classNames) {
        // Pushes one entry per stack, null where absent. Example: a div with id main and class "a
        // b" pushes div, #main, and the pair .a and .b.
        StringBuffer sb = new StringBuffer();
        if (AppConfig.isEmpty(tagName)) {
            this.tagStack.push(null);
        } else {
            sb.append(tagName);
            String[] tagSelector = {sb.toString()};
            sb.setLength(0);
            this.tagStack.push(tagSelector);
        }
        if (AppConfig.isEmpty(id)) {
            this.idStack.push(null);
        } else {
            sb.append('#');
            sb.append(id);
            String[] idSelector = {sb.toString()};
            sb.setLength(0);
            this.idStack.push(idSelector);
        }
        if (classNames == null) {
            this.classStack.push(null);
        } else {
            String[] classSelectors = new String[classNames.length];
            for (int i = 0; i < classNames.length; i++) {
                sb.append('.');
                sb.append(classNames[i]);
                classSelectors[i] = sb.toString();
                sb.setLength(0);
            }
            this.classStack.push(classSelectors);
        }
        sb.setLength(0);
    }

    private void applyClassRule(String className) {
        applySelector(new StringBuffer().append(".").append(className).toString());
    }

    private void applyIdRule(String id) {
        applySelector(new StringBuffer().append("#").append(id).toString());
    }

    /**
     * Fills text colour (property 1), center alignment (4) and font size (5) from a rule selector,
     * each only if not already chosen.
     */
    private void applySelector(String selector) {
        int fontSize;
        if (selector == null) {
            return;
        }
        if (!AppConfig.hasFlag(this.styleFlagsSet, 2)) {
            int textColor = CssParser.getInt(selector, this.cssRules, 1);
            if (textColor != -1) {
                this.textColor = textColor;
                this.styleFlagsSet |= 2;
            }
        }
        if (!AppConfig.hasFlag(this.styleFlagsSet, 4) && "center".equals(CssParser.getValue(selector, this.cssRules, 4))) {
            this.textAlign = 1;
            this.styleFlagsSet |= 4;
        }
        if (!AppConfig.hasFlag(this.styleFlagsSet, 8) && (fontSize = CssParser.getInt(selector, this.cssRules, 5)) != -1) {
            this.fontSize = fontSize;
            this.styleFlagsSet |= 8;
        }
        // 14 is 2, 4 and 8 together: with all three set, bit 1 lets callers skip the remaining
        // sources.
        if ((this.styleFlagsSet & 14) == 14) {
            this.styleFlagsSet |= 1;
        }
    }

    /**
     * Same as applySelector but reads color, text-align and font-size from a parsed declaration
     * table.
     */
    private void applyInlineStyle(Hashtable style) {
        int color;
        if (style == null) {
            return;
        }
        if (!AppConfig.hasFlag(this.styleFlagsSet, 2) && (color = CssParser.toColor(style.get("color"))) != -1) {
            this.textColor = color;
            this.styleFlagsSet |= 2;
        }
        // Only center changes alignment; other values leave it as it is.
        if (!AppConfig.hasFlag(this.styleFlagsSet, 4) && "center".equals(CssParser.toText(style.get("text-align")))) {
            this.textAlign = 1;
            this.styleFlagsSet |= 4;
        }
        int size;
        if (!AppConfig.hasFlag(this.styleFlagsSet, 8) && (size = CssParser.toFontSize(style.get("font-size"))) != -1) {
            this.fontSize = size;
            this.styleFlagsSet |= 8;
        }
        if ((this.styleFlagsSet & 14) == 14) {
            this.styleFlagsSet |= 1;
        }
    }

    /**
     * Fills background and border properties from a declaration table, each only if not chosen
     * yet.
     */
    private void applyBlockStyle(Hashtable inlineStyle) {
        int border;
        if (inlineStyle == null) {
            return;
        }
        if (!AppConfig.hasFlag(this.backgroundFlags, 2)) {
            int color = CssParser.toColor(inlineStyle.get("background-color"));
            if (color != -1) {
                this.backgroundColor = color;
                this.backgroundFlags |= 2;
            }
            // Both keys are read under the same unset check, so within one table background
            // overrides background-color.
            int color2 = CssParser.toColor(inlineStyle.get("background"));
            if (color2 != -1) {
                this.backgroundColor = color2;
                this.backgroundFlags |= 2;
            }
        }
        // For a 2 by 3 array the bit walks 4, 8, 16 for row 0 and 32, 64, 128 for row 1, one per
        // slot; a slot keeps the first colour it receives.
        int bit = 4;
        int[][] borderColors = CssParser.getBorderColors(inlineStyle);
        if (borderColors != null) {
            for (int i = 0; i < borderColors.length; i++) {
                for (int j = 0; j < borderColors[i].length; j++) {
                    if (!AppConfig.hasFlag(this.backgroundFlags, bit) && borderColors[i][j] != -1) {
                        this.borderColors[i][j] = borderColors[i][j];
                        this.backgroundFlags |= bit;
                    }
                    bit <<= 1;
                }
            }
        }
        // 254 is bits 2 to 128: the background plus all six border slots.
        if ((this.backgroundFlags & 254) == 254) {
            this.backgroundFlags |= 1;
        }
        // borderColor, used only for the popup decision, keeps the first value found.
        if (this.borderColor == -1 && (border = CssParser.toColor(inlineStyle.get("border-color"))) != -1) {
            this.borderColor = border;
        }
        if (AppConfig.isEmpty(this.borderStyle)) {
            String style = CssParser.toText(inlineStyle.get("uc-border-style"));
            if (AppConfig.isNotEmpty(style)) {
                this.borderStyle = style;
            }
        }
    }

    /**
     * Rule-table counterpart of applyBlockStyle: property 2 gives the background colour and
     * property 3 the border colour array, while border-color and uc-border-style are read by name.
     */
    private void applyElementRules(String selector) {
        int color;
        if (!AppConfig.hasFlag(this.backgroundFlags, 2) && (color = CssParser.getInt(selector, this.cssRules, 2)) != -1) {
            this.backgroundColor = color;
            this.backgroundFlags |= 2;
        }
        int bit = 4;
        int[][] borderColors = (int[][]) CssParser.getValue(selector, this.cssRules, 3);
        if (borderColors != null) {
            for (int i = 0; i < borderColors.length; i++) {
                for (int j = 0; j < borderColors[i].length; j++) {
                    if (borderColors[i][j] != -1) {
                        if (!AppConfig.hasFlag(this.backgroundFlags, bit)) {
                            this.borderColors[i][j] = borderColors[i][j];
                            this.backgroundFlags |= bit;
                        }
                    }
                    bit <<= 1;
                }
            }
        }
        if ((this.backgroundFlags & 254) == 254) {
            this.backgroundFlags |= 1;
        }
        if (this.borderColor == -1 && (color = CssParser.toColor(CssParser.getProperty(selector, "border-color", this.cssRules))) != -1) {
            this.borderColor = color;
        }
        if (AppConfig.isEmpty(this.borderStyle)) {
            String style = CssParser.toText(CssParser.getProperty(selector, "uc-border-style", this.cssRules));
            if (AppConfig.isNotEmpty(style)) {
                this.borderStyle = style;
            }
        }
    }


    /**
     * Adds an embed for the last src attribute, resolved against baseUrl; without src nothing is
     * added.
     */
    private void handleEmbed() {
        String src = "";
        int attrCount = this.tokenizer.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = this.tokenizer.getAttributeName(i);
            if ("src".equals(attrName)) {
                src = UrlUtil.resolve(this.baseUrl, this.tokenizer.getAttributeValue(i));
            }
        }
        if (AppConfig.isNotEmpty(src)) {
            this.layout.addEmbed(src);
        }
    }

    /**
     * Checks a UCAD[ comment against the ad settings, parses its key=value pairs, and for version
     * 1 fetches the ad synchronously, like a stylesheet.
     */
    private void handleAdData(String data) {
        // The count rises only after the prefix and config checks pass, so at most
        // Browser2.maxAdCount comments get past here per parser.
        if (!data.startsWith("UCAD[") || !AppConfig.isNotEmpty(Browser2.adConfig) || this.adRequestCount++ >= Browser2.maxAdCount) {
            return;
        }
        // Data of 7 or more characters lets the substring below drop the 5-character prefix and
        // the last character.
        if (data.length() < 7) {
            return;
        }
        boolean isUcadData = false;
        String content = data.substring("UCAD[".length(), data.length() - 1).trim();
        String version = null;
        String adId = null;
        try {
            // Pairs are split on ; and keys compared ignoring case; a pair without = throws, and
            // the exception abandons the whole comment because the version check is skipped.
            String[] arr = AppConfig.split(content, ";");
            for (int i = 0; i < arr.length; i++) {
                int pos = arr[i].indexOf('=');
                if ("v".equals(arr[i].substring(0, pos).toLowerCase())) {
                    version = arr[i].substring(pos + 1, arr[i].length());
                }
                if ("ad".equals(arr[i].substring(0, pos).toLowerCase())) {
                    adId = arr[i].substring(pos + 1, arr[i].length());
                }
            }
            if ("1".equals(version)) {
                isUcadData = true;
            }
        } catch (Exception e) {
        }
        if (!isUcadData) {
            return;
        }
        String adInfo = new StringBuffer().append(version).append(";").append(adId).toString();
        try {
            // Blocks the parser until another thread notifies this object, as in handleLink.
            synchronized (this) {
                loadResource(adInfo, 3);
                wait();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queues a download on the shared loader thread: type 1 images, 2 stylesheets, 3 ad data.
     */
    private void loadResource(String url, int resType) {
        if (AppConfig.isEmpty(url)) {
            return;
        }
        // Images are never requested at image quality 0.
        if (resType == 1 && PersistentStore.imageQuality == 0) {
            return;
        }
        if (this.loaderThread == null) {
            this.loaderThread = new ResourceLoader(this.config, this.layout);
            this.loaderThread.start();
        }
        boolean isExtLoad = true;
        if (resType != 2 && resType != 3) {
            isExtLoad = false;
        }
        // Only for stylesheets and ads, the types the parser waits on, does the loader thread get
        // a reference to this parser, and only the first time.
        if (isExtLoad && this.loaderThread.parser == null) {
            this.loaderThread.parser = this;
        }
        String key = url;
        switch (resType) {
            case 1:
                // Images register the loader thread on the page loader.
                this.loader.imageLoader = this.loaderThread;
                break;
            case 2:
                key = new StringBuffer().append("ext:css:").append(url).toString();
                break;
            case 3:
                key = new StringBuffer().append("ucad://").append(url).toString();
                break;
        }
        // The flag is true for stylesheets and ads, false for images.
        this.loaderThread.request(key, resType == 2 ? true : resType == 3);
    }

    /**
     * del reuses the inline path, which sets deleteFlags bit 1.
     */
    private void startDelete() {
        startInline("del");
    }

    /**
     * Repeats the class initialiser's call.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("aa");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
