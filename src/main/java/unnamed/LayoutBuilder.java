package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Lays out an item: the builders of the pages and of the bookmark lists add their content here,
 * and finish turns it into the item's rows. The layout itself comes with the pages (issue #5);
 * until then the content calls are accepted and leave the rows as they are.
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

    private final Config config;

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
        return new Object[] { label, value, new Boolean(selected) };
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

    void finish() {
    }

    void measure() {
    }

    void arrange() {
    }

    void newLine() {
    }

    void addLabel(String text) {
    }

    void addText(String text, int link) {
    }

    void addEntry(CacheEntry entry) {
    }

    int addImage(byte[] source, Object alt, Object title, byte kind, byte align) {
        return -1;
    }

    void addLink(Object target, Object title, byte[] text, int image, int kind, Object a, Object b) {
    }

    void addIcon(byte[] source, int width, int height, boolean align, int link, Object alt) {
    }

    void registerImage(String key, Image image) {
    }

    void addTextField(byte[] name, byte[] value, byte[] title, int kind, int link, int length, int mode, int size, boolean multiLine) {
    }

    void addHidden(byte[] name, byte[] value, int form, byte[] key) {
    }

    void addRadio(byte[] name, byte[] value, int form, boolean checked, int kind, byte[] group, boolean a, boolean b) {
    }

    void addChoice(byte[] name, byte[] key, boolean multiple, boolean a, int form, byte selected, Vector options, int width) {
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("LayoutBuilder");
        margin = 2;
        lineSpacing = 2;
    }

    public static void staticSuperCleaningRoutine() {
    }
}
