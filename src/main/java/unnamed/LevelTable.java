package unnamed;

import calrarel.CalraRel;

/**
 * The themes, in the order of WebClient.themeNames after its title: Black, Pink, Blue, Night and
 * Orange. Each level holds the theme's base colours, indexed by the roles below; Browser2 spreads
 * them over its palette. PersistentStore keeps the chosen level.
 */
public final class LevelTable {

    /**
     * Column indexes into every row of levels; each row has one entry per role, twelve in all.
     */
    static final int BAR = 0;
    static final int BODY = 1;
    static final int BAR_TEXT = 2;
    static final int TEXT = 3;
    static final int MENU = 4;
    static final int MENU_TEXT = 5;
    static final int FOCUS = 6;
    static final int FOCUS_TEXT = 7;
    static final int BORDER = 8;
    static final int GREY = 9;
    static final int LIGHT = 10;
    static final int LINK = 11;

    static int[][] levels;

    static {
        CalraRel.classLoaded("LevelTable");
        levels = newLevels();
    }

    private LevelTable() {
    }

    /**
     * One row per theme, one column per role, so levels[3][TEXT] is 0xd0d0d0.
     */
    private static int[][] newLevels() {
        return new int[][] {
            { 0x303030, 0xffffff, 0xffffff, 0x000000, 0x404040, 0xffffff, 0x909090, 0xffffff, 0x101010, 0x808080, 0xcccccc, 0x1040c0 },
            { 0xe62658, 0xfff0f5, 0xffffff, 0x000000, 0xffe4ec, 0x400020, 0xfe8ca6, 0xffffff, 0xb0103c, 0xa08890, 0xffdde6, 0xb0103c },
            { 0x0c69ab, 0xffffff, 0xffffff, 0x000000, 0xe6f0fa, 0x002040, 0x3d8fd1, 0xffffff, 0x0a4f80, 0x8090a0, 0xcfe4f5, 0x0a4f80 },
            { 0x090c0f, 0x202328, 0xc8c8c8, 0xd0d0d0, 0x24304c, 0xd0d0d0, 0x3a5080, 0xffffff, 0x000000, 0x606060, 0x404858, 0x80a8ff },
            { 0xf07800, 0xffffff, 0xffffff, 0x000000, 0xfff4e8, 0x402000, 0xff9a2e, 0xffffff, 0xb05000, 0xa09080, 0xffe0c0, 0xb05000 } };
    }

    /**
     * Repeats the static initializer and builds a fresh table.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("LevelTable");
        levels = newLevels();
    }

    /**
     * The table stays null until staticClinitSuperClone runs again.
     */
    public static void staticSuperCleaningRoutine() {
        levels = null;
    }
}
