package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import calrarel.CalraRel;
import calrarel.FakeDisplay;

/**
 * The browser: its canvas, and the controller of its screens. Each tab is a Screen on stack; the
 * canvas paints the current one with the title bar, the status bar with the soft keys, the open
 * menu and the open dialog, and hands it the keys and the pointer. The actions of the menus, keys
 * and soft keys come to sendKey by their codes; an action that asks first goes through
 * requestAction, which runs it by runCommandWith once the user confirmed it.
 */
public final class Browser2 extends BrowserBase implements CommandListener {

    // The layout of the canvas, set by layoutScreen.
    static int screenWidth;
    static int[] screenDims;
    static int[] anchorOffsets;
    static int titleBarHeight;
    static int[] titleBarBounds;
    static int[] statusBarBounds;
    static int[] softKeyBarBounds;
    static int[] headerBounds;
    static int headerHeight;
    static int contentTop;
    static int contentHeight;
    static int contentWidth;
    static int contentCenterY;
    static int bodyHeight;
    static int tabBarHeight;
    static int panelWidth;
    static int viewportWidth;
    static int viewportHeight;
    static int viewportMin;
    static int viewportMax;
    static int viewportSpan;
    static int cellWidth;
    static int blockWidth;
    static int blockHeight;
    static int iconY;
    static int cursorWidth;
    static int slotWidth;
    static int rowTop;
    static int rowHeight;
    static int marginX;
    static int itemHeight;
    static int maxItemSize;
    static int popupTop;
    static int popupBodyTop;
    static int popupHeight;
    static int popupWidth;
    static int editAreaTop;
    static int editAreaWidth;
    static int editAreaHeight;
    static int choiceWidth;

    // Colours of the page, from the theme.
    static int focusColor;
    static int defaultBackground;
    static int defaultColor;
    static int highlightColor;
    static int fillColor;

    // Painting state shared by the screens.
    static short labelWidth;
    static short labelHeight;
    static byte animFrame;
    /**
     * Thickness of the scroll bars, in pixels.
     */
    static byte scrollBarWidth;
    static boolean compactLayout;
    static boolean softKeyInTitle;
    static boolean showFrame;
    static boolean showIcons;
    static boolean scrollEnabled;
    static boolean repaintNeeded;
    static boolean updateNeeded;
    static boolean autoScrollUp;
    static boolean autoScrollDown;

    /**
     * The pages visited, newest last.
     */
    static Vector history;

    /**
     * The bytes the pages and their images brought (LimitedInputStream), and when the canvas was
     * last painted.
     */
    static int totalBytesRead;

    static long lastPaintTime;

    /**
     * The advertising the pages may ask for ("UCAD[...]" comments): none is set up.
     */
    static String adConfig;

    static byte maxAdCount;

    // The user's account and servers, kept by PersistentStore.
    static String userId;
    static String userKey;
    static String baseUrl;
    static String siteUrl;
    static String uploadUrl;
    static String sessionCookie;
    static String csrfToken;
    static int tier;

    /**
     * The bit of the full-screen setting among the stored switches (AppConfig.readFlag).
     */
    static final int fullScreenKey = 1;

    /**
     * Images of the pages, by cache key.
     */
    private static Hashtable imageCache;

    /**
     * The camera while it is shown (PlayerCanvas), and the screen it returns to with a photo.
     */
    static Canvas playerCanvas;

    static Displayable returnScreen;

    /**
     * Which theme colour each entry of colors takes (LevelTable roles).
     */
    private static byte[] colorRoles;

    static {
        CalraRel.classLoaded("Browser2");
        init();
    }

    private static void init() {
        history = new Vector();
        imageCache = new Hashtable();
        labelWidth = -1;
        labelHeight = -1;
        animFrame = 0;
        compactLayout = false;
        softKeyInTitle = false;
        showFrame = true;
        showIcons = true;
        scrollEnabled = true;
        repaintNeeded = false;
        updateNeeded = false;
        autoScrollUp = false;
        autoScrollDown = false;
        userId = "";
        userKey = "";
        baseUrl = "";
        siteUrl = "";
        uploadUrl = "";
        sessionCookie = "";
        csrfToken = "";
        tier = 0;
        totalBytesRead = 0;
        lastPaintTime = 0;
        adConfig = "";
        maxAdCount = 0;
        colorRoles = newColorRoles();
    }

    private static byte[] newColorRoles() {
        byte[] roles = new byte[184];
        for (int i = 0; i < roles.length; i++) {
            roles[i] = LevelTable.TEXT;
        }
        setRoles(roles, LevelTable.BAR, new int[] { 0, 38, 133, 134 });
        setRoles(roles, LevelTable.BODY, new int[] { 1, 16, 18, 44, 83 });
        setRoles(roles, LevelTable.BAR_TEXT, new int[] { 6, 7, 114, 125, 135, 136 });
        setRoles(roles, LevelTable.MENU, new int[] { 2, 45, 169, 170, 176 });
        setRoles(roles, LevelTable.MENU_TEXT, new int[] { 68, 69, 70, 71, 131, 132, 172 });
        setRoles(roles, LevelTable.FOCUS, new int[] { 5, 8, 9, 12, 14, 22, 126, 173, 179 });
        setRoles(roles, LevelTable.FOCUS_TEXT, new int[] { 11, 67, 103, 175 });
        setRoles(roles, LevelTable.BORDER, new int[] { 4, 10, 13, 21, 40, 73, 84, 128, 181, 182 });
        setRoles(roles, LevelTable.GREY, new int[] { 46, 130, 178 });
        setRoles(roles, LevelTable.LIGHT, new int[] { 3, 17, 72, 82, 127, 171, 174, 177, 180 });
        setRoles(roles, LevelTable.LINK, new int[] { 48 });
        return roles;
    }

    private static void setRoles(byte[] roles, int role, int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            roles[indexes[i]] = (byte) role;
        }
    }

    /**
     * The theme of a stored level: the last theme when the level is not one.
     */
    static int themeOf(int level) {
        return level < 0 || level >= LevelTable.levels.length ? LevelTable.levels.length - 1 : level;
    }

    final WebClient client;

    FakeDisplay display;

    /**
     * The tabs, and the one shown.
     */
    Vector stack = new Vector();

    private int currentTab;

    Screen mainScreen;

    int fontId;

    int theme;

    int[] colors = new int[184];

    /**
     * Images the screens build and keep while they paint.
     */
    Image[] images = new Image[24];

    Hashtable iconOverrides;

    int fallbackIcon = -1;

    int layoutVariant;

    int repaintFlags;

    int frameDelay = 100;

    int deviceModel;

    int screenMode;

    int statusBarStyle;

    String defaultTitle;

    int maxLength = 1024;

    /**
     * The clipboard, and its state for the edit menu.
     */
    String keyData = "";

    int stateCode;

    Config focusCell;

    Config selectedCell;

    // Tab bars of the pages.
    Vector nodes = new Vector();
    byte[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
    int[] tabOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };
    int cursorColumn;

    // The soft keys.
    Region rootRegion;
    Region navRegion;
    Region waitRegion;
    Region editRegion;
    Region emptyRegion;
    Region selectCmd;
    Region cancelCmd;
    Region okCmd;
    Region helpCmd;
    Region homeLeft;
    Region homeRight;
    Region homeCmd;
    Region altHome;
    Region newCmd;
    Region saveCmd;
    Region editCmd;
    Region deleteCmd;
    Region moveCmd;
    Region openCmd;
    Region refreshCmd;
    Region upCmd;
    Region downCmd;
    Region infoCmd;
    Region defaultOptions;
    Region browserCommand;
    Region closeCommand;

    /**
     * The main menu, and the menus of the items of a page. Screen.layoutPanel opens the item menus
     * by the kind of the focused row; the code names no entries of their own, so they are the main
     * menu, which a screen's constructor makes its menu and which layoutPanel reopens when it picks
     * none. topMenu and bottomMenu stay null: layoutPanel then reopens the screen's menu.
     */
    MenuPanel mainMenu;
    MenuPanel topMenu;
    MenuPanel bottomMenu;
    MenuPanel boldMenu;
    MenuPanel smallMenu;
    MenuPanel iconMenu;
    MenuPanel defaultMenu;

    // The commands of the text editor.
    Command okCommand;
    Command cancelCommand;
    Command clearCommand;
    Command helpCommand;
    Command backCommand;

    private TextBox popup;

    private boolean fullScreen;

    private boolean stopped;

    /**
     * Runs the browser's timed tasks (ActionTask).
     */
    private Timer timer;

    /**
     * A hint shown over the page until hintUntil.
     */
    private String hint;

    private long hintUntil;

    /**
     * Decodes the images of the pages for the cache (loadIntoCache).
     */
    private EventPump pump;

    /**
     * The text box of Find in Page and the last text found, and the list of a select's options.
     */
    private TextBox findBox;

    private String lastFind = "";

    private List choiceList;

    private SaveState choiceCell;

    /**
     * The photos taken for the file fields of the pages ("photo://UC_Photo_<index>.png"), and the
     * field the camera takes one for.
     */
    private Vector photos = new Vector();

    private SaveState photoCell;

    /**
     * The download manager.
     */
    private CellPainter downloads;

    /**
     * The address of the page of Save As.
     */
    private static final String SAVE_AS = "ext:save-as";

    public Browser2(WebClient client) {
        this.client = client;
        this.display = client.display;
        setFullScreenMode(true);
    }

    /**
     * Takes the settings that PersistentStore holds: the font size and the theme.
     */
    void applySettings() {
        this.fontId = PersistentStore.fontSize;
        this.theme = themeOf(PersistentStore.currentLevel);
        int[] level = LevelTable.levels[this.theme];
        for (int i = 0; i < this.colors.length; i++) {
            this.colors[i] = level[colorRoles[i]];
        }
        focusColor = level[LevelTable.BODY];
        defaultBackground = level[LevelTable.BODY];
        fillColor = level[LevelTable.BODY];
        defaultColor = level[LevelTable.TEXT];
        highlightColor = level[LevelTable.FOCUS];
        Dialog.styleSet = this.theme;
        Dialog.styles = new int[LevelTable.levels.length][];
        for (int i = 0; i < LevelTable.levels.length; i++) {
            Dialog.styles[i] = new int[18];
            Dialog.styles[i][17] = LevelTable.levels[i][LevelTable.BODY];
        }
        for (int i = 0; i < this.images.length; i++) {
            this.images[i] = null;
        }
        labelWidth = -1;
        if (screenWidth > 0) {
            layoutScreen();
        }
    }

    /**
     * Builds the soft keys, the commands and the menus.
     */
    void prepare() {
        String[] keys = WebClient.softkeyLabels;
        this.rootRegion = new Region(keys[0], (short) -1);
        this.navRegion = new Region(keys[4], (short) 12);
        this.waitRegion = new Region(keys[1], (short) -1);
        this.editRegion = new Region(keys[3], (short) 11);
        this.emptyRegion = new Region(keys[6], (short) -1);
        this.selectCmd = new Region(keys[5], (short) -1);
        this.cancelCmd = new Region(keys[1], (short) -1);
        this.okCmd = new Region(keys[2], (short) -1);
        this.helpCmd = new Region(keys[7], (short) -1);
        this.homeLeft = new Region(keys[9], (short) -1);
        this.homeRight = new Region(keys[7], (short) -1);
        this.homeCmd = this.homeRight;
        this.altHome = new Region(keys[0], (short) -1);
        this.newCmd = new Region(WebClient.bookmarkLabels[4], (short) -1);
        this.saveCmd = new Region(keys[2], (short) -1);
        this.editCmd = new Region(WebClient.dialogTexts[69], (short) -1);
        this.deleteCmd = new Region(WebClient.dialogTexts[38], (short) -1);
        this.moveCmd = new Region(WebClient.bookmarkLabels[11], (short) -1);
        this.openCmd = new Region(keys[8], (short) -1);
        this.refreshCmd = new Region(WebClient.mainMenuItems[17], (short) -1);
        this.upCmd = new Region(WebClient.bookmarkLabels[9], (short) -1);
        this.downCmd = new Region(WebClient.bookmarkLabels[10], (short) -1);
        this.infoCmd = new Region(keys[9], (short) -1);
        this.defaultOptions = new Region(keys[1], (short) -1);
        this.browserCommand = new Region(WebClient.bookmarkLabels[1], (short) -1);
        this.closeCommand = new Region(WebClient.bookmarkLabels[2], (short) 12);
        String[] edit = WebClient.editLabels;
        this.okCommand = new Command(edit[0], Command.OK, 1);
        this.cancelCommand = new Command(edit[1], Command.CANCEL, 2);
        this.clearCommand = new Command(edit[2], Command.SCREEN, 3);
        this.helpCommand = new Command(edit[3], Command.SCREEN, 4);
        this.backCommand = new Command(edit[4], Command.SCREEN, 5);
        this.popup = new TextBox(WebClient.dialogTexts[2], "", 1024, TextField.URL);
        this.defaultTitle = WebClient.startupMessages[1].trim();
        this.mainMenu = this.boldMenu = this.smallMenu = this.iconMenu = this.defaultMenu = buildMainMenu();
    }

    /**
     * The main menu: the groups of WebClient.mainMenuItems and the actions of their entries.
     */
    private MenuPanel buildMainMenu() {
        String[] m = WebClient.mainMenuItems;
        MenuPanel menu = new MenuPanel(this);
        CacheEntry open = menu.addItem(m[0], (byte) -128, null);
        menu.addItem(m[6], (byte) 1, open);
        menu.addItem(m[7], (byte) 2, open);
        menu.addItem(m[8], (byte) 5, open);
        menu.addItem(m[9], (byte) 4, open);
        menu.addItem(m[31], (byte) 13, open);
        menu.addItem(m[59], (byte) 8, open);
        CacheEntry navigation = menu.addItem(m[1], (byte) -128, null);
        menu.addItem(m[22], (byte) 12, navigation);
        menu.addItem(m[21], (byte) 11, navigation);
        menu.addItem(m[13], (byte) 14, navigation);
        CacheEntry tabs = menu.addItem(m[23], (byte) -128, navigation);
        menu.addItem(m[26], (byte) 23, tabs);
        menu.addItem(m[27], (byte) 24, tabs);
        menu.addItem(m[56], (byte) 25, tabs);
        menu.addItem(m[24], (byte) 21, tabs);
        menu.addItem(m[25], (byte) 22, tabs);
        menu.addItem(m[28], (byte) 28, navigation);
        CacheEntry tools = menu.addItem(m[2], (byte) -128, null);
        menu.addItem(m[35], (byte) 30, tools);
        menu.addItem(m[39], (byte) 44, tools);
        menu.addItem(m[41], (byte) 45, tools);
        menu.addItem(m[57], (byte) 61, tools);
        menu.addItem(m[53], (byte) 37, tools);
        menu.addItem(m[46], (byte) 35, tools);
        menu.addItem(m[42], (byte) 63, tools);
        CacheEntry preferences = menu.addItem(m[4], (byte) -128, null);
        menu.addItem(m[17], (byte) -100, preferences);
        CacheEntry fontSize = menu.addItem(m[61], (byte) -128, preferences);
        menu.addItem(m[62], (byte) 56, fontSize);
        menu.addItem(m[63], (byte) 57, fontSize);
        menu.addItem(m[64], (byte) 58, fontSize);
        CacheEntry themes = menu.addItem(m[51], (byte) -128, preferences);
        byte[] themeActions = { 65, 66, 67, 68, 70 };
        for (int i = 0; i < themeActions.length; i++) {
            menu.addItem(WebClient.themeNames[i + 1], themeActions[i], themes);
        }
        CacheEntry mode = menu.addItem(m[68], (byte) -128, preferences);
        menu.addItem(m[69], (byte) 72, mode);
        menu.addItem(m[70], (byte) 73, mode);
        menu.addItem(m[44], (byte) 52, preferences);
        menu.addItem(m[45], (byte) 34, preferences);
        menu.addItem(m[5], (byte) -127, null);
        return menu;
    }

    /**
     * The menu of the shortcuts, which '#' opens: a key runs the shortcut that OptionTable gives
     * it.
     */
    private MenuPanel buildShortcutMenu() {
        MenuPanel menu = new MenuPanel(12, -125, this);
        String keys = "0123456789*#";
        for (int i = 0; i < keys.length(); i++) {
            short code = OptionTable.shortcutOf(keys.charAt(i));
            String label = code == 0 ? WebClient.shortcutLabels[1] : WebClient.keyMenuHelp[-990 - code];
            menu.addItem(keys.charAt(i) + " " + label, code, (byte) -128, null);
        }
        return menu;
    }

    /**
     * Opens the first tab on an empty page. fullScreen is the stored setting: the title bar is
     * left out.
     */
    void start(boolean fullScreen) {
        this.fullScreen = fullScreen;
        layoutScreen();
        this.mainScreen = new Screen(this);
        this.stack.addElement(this.mainScreen);
        this.currentTab = 0;
        this.mainScreen.addItem(newPage());
        this.timer = new Timer();
        this.pump = new EventPump(this);
        this.pump.setDaemon(true);
        this.pump.start();
    }

    /**
     * Ends the start: the browser is shown.
     */
    void finishStartup() {
        if (this.client.screen != null) {
            this.client.screen.setState(2);
        }
        if (this.mainScreen != null) {
            this.display.setCurrent(this);
        }
        refreshScreen();
    }

    /**
     * Back from a screen of its own (the camera): the browser is shown again.
     */
    void resume() {
        this.display.setCurrent(this);
        refreshScreen();
    }

    /**
     * Saves the settings. Runs once, when the app ends.
     */
    void shutdown() {
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        if (this.timer != null) {
            this.timer.cancel();
        }
        for (int i = 0; i < this.stack.size(); i++) {
            Screen tab = (Screen) this.stack.elementAt(i);
            if (tab.loader != null) {
                tab.loader.release();
            }
        }
        PersistentStore.saveAndReset();
        AppConfig.setDirty(false);
    }

    private Config newPage() {
        Config page = new Config();
        page.pageType = 1;
        page.flags = 8;
        return page;
    }

    private void layoutScreen() {
        int width = getWidth();
        int height = getHeight();
        int fontHeight = AppConfig.fontHeight(this.fontId);
        screenWidth = width;
        titleBarHeight = this.fullScreen ? 0 : fontHeight + 6;
        int statusHeight = fontHeight + 8;
        titleBarBounds = new int[] { 0, titleBarHeight };
        headerBounds = titleBarBounds;
        headerHeight = fontHeight + 6;
        statusBarBounds = new int[] { height - statusHeight, height };
        softKeyBarBounds = statusBarBounds;
        contentTop = titleBarHeight;
        contentHeight = height - titleBarHeight - statusHeight;
        contentWidth = width;
        contentCenterY = contentTop + contentHeight / 2;
        bodyHeight = contentHeight;
        tabBarHeight = fontHeight + 6;
        screenDims = new int[] { contentTop + contentHeight, width };
        anchorOffsets = new int[] { 0, contentTop };
        panelWidth = width;
        viewportWidth = width;
        viewportHeight = contentHeight;
        viewportMin = 0;
        viewportMax = contentHeight;
        viewportSpan = contentHeight;
        cellWidth = width;
        blockWidth = width;
        blockHeight = bodyHeight;
        iconY = contentTop;
        cursorWidth = width;
        slotWidth = width;
        rowTop = statusBarBounds[0];
        rowHeight = statusHeight;
        marginX = 4;
        itemHeight = 0;
        maxItemSize = contentHeight * 3 / 4;
        choiceWidth = width - 2 * marginX;
        popupWidth = width;
        scrollBarWidth = 4;
    }

    // The screens.

    Screen currentScreen() {
        if (this.stack.size() == 0) {
            return null;
        }
        Screen tab = (Screen) this.stack.elementAt(this.currentTab);
        Screen sub = tab.getRootWindow();
        return sub != null ? sub : tab;
    }

    /**
     * The screen that takes the keys and the pointer. A tab whose menu closed gets the main
     * menu back as its menu, which its Menu soft key opens.
     */
    private Screen inputScreen() {
        Screen screen = currentScreen();
        if (screen != null && screen.lastHead == null && this.stack.contains(screen)) {
            screen.setLayer(this.mainMenu);
        }
        return screen;
    }

    /**
     * Whether the phone has a file system to show.
     */
    static boolean hasStack() {
        return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }

    static boolean isTouchDevice() {
        return WebClient.session != null && WebClient.session.hasPointerEvents();
    }

    static boolean hasSoftKeyBar() {
        return true;
    }

    static boolean hasBackBuffer() {
        return false;
    }

    static boolean hasAlpha() {
        return WebClient.session != null && WebClient.session.display.numAlphaLevels() > 2;
    }

    static boolean supportsAlpha() {
        return hasAlpha();
    }

    static boolean isCompact() {
        return false;
    }

    static boolean useSkinImages() {
        return false;
    }

    /**
     * Whether memory is too low for a full-screen snapshot.
     */
    static boolean isBlocked(int size) {
        return Runtime.getRuntime().freeMemory() < 2L * screenWidth * bodyHeight * 4;
    }

    /**
     * Whether a dispatch to the items of a screen goes on; it always does.
     */
    static boolean keepGoing(int event) {
        return true;
    }

    static Image getCachedImage(Long key) {
        return (Image) imageCache.get(key);
    }

    /**
     * Has the image of the row decoded into the cache, by the pump.
     */
    void loadIntoCache(Config config, Long key, int index, short id) {
        if (this.pump == null) {
            store(key, config.makeEntry(id, index));
            return;
        }
        this.pump.queue.addElement(new Object[] { new int[] { index, id }, config, key });
        synchronized (this.pump.lock) {
            this.pump.lock.notify();
        }
    }

    /**
     * The image decoded for the cache key, or null.
     */
    static Object lookup(Object key) {
        return imageCache.get(key);
    }

    /**
     * Decodes the image of an entry, { page, { image id, row } }, into the cache under the key.
     */
    static void store(Object key, Object entry) {
        Object[] parts = (Object[]) entry;
        int[] at = (int[]) parts[1];
        Image image = ((Config) parts[0]).loadImage((short) at[0], at[1]);
        if (image != null) {
            imageCache.put(key, image);
        }
    }

    /**
     * A switch of the stored settings (PersistentStore.switches).
     */
    static boolean isFlagSet(int flag) {
        return AppConfig.hasFlag(PersistentStore.switches, flag);
    }

    /**
     * Hands an item the event of its screen: 1 shown, 2 hidden.
     */
    static void dispatch(int event, Config config) {
        if (event == 1) {
            config.onShow();
        } else if (event == 2) {
            config.onHide();
        }
    }

    static boolean isTableEnabled() {
        return true;
    }

    /**
     * Whether a file field can take a file: the phone has a file system.
     */
    static boolean isFileUploadSupported() {
        return hasStack();
    }

    void handleOutOfMemory() {
        imageCache.clear();
        AppConfig.gc();
    }

    // Painting.

    protected void paint(Graphics g) {
        Screen screen = currentScreen();
        if (screen == null) {
            return;
        }
        this.repaintFlags = 0;
        lastPaintTime = System.currentTimeMillis();
        Config page = screen.getCurrentItem();
        if (page != null) {
            page.join();
        }
        GraphicsWrapper gw = new GraphicsWrapper(g);
        int width = getWidth();
        int height = getHeight();
        g.setClip(0, 0, width, height);
        g.setColor(this.colors[1]);
        g.fillRect(0, 0, width, height);
        g.setFont(AppConfig.getFont(this.fontId));
        if (screen.isTransitioning()) {
            screen.drawTransition(gw);
            refresh();
        } else {
            g.setClip(0, contentTop, width, contentHeight);
            gw.saveState();
            screen.drawAnimatedItems(gw);
            gw.restoreState();
            g.setClip(0, contentTop, width, contentHeight);
            screen.drawItemFrame(gw);
            screen.paintContent(gw);
            if (page != null) {
                gw.saveState();
                gw.translate(page.posX - page.scrollX, page.posY - page.scrollY);
                screen.paintFocusBorder(gw);
                gw.restoreState();
                page.join();
            }
        }
        if (titleBarHeight > 0) {
            g.setClip(0, 0, width, titleBarHeight);
            drawHeader(gw, width, titleBarHeight, 0, 0);
            screen.paintTitle(gw);
        }
        g.setClip(0, statusBarBounds[0], width, statusBarBounds[1] - statusBarBounds[0]);
        drawHeader(gw, width, statusBarBounds[1] - statusBarBounds[0], 0, statusBarBounds[0]);
        screen.paintStatusBar(gw);
        if (this.hint != null && System.currentTimeMillis() < this.hintUntil) {
            g.setClip(0, 0, width, height);
            drawHint(gw, this.hint);
        } else {
            this.hint = null;
        }
        g.setClip(0, 0, width, height);
        gw.saveState();
        screen.drawActiveItem(gw);
        gw.restoreState();
        g.setClip(0, 0, width, height);
        MenuPanel layer = screen.getLayer();
        screen.paintMainMenu(gw);
        if (screen.lastHead != layer) {
            screen.paintSubMenu(gw);
        }
    }

    /**
     * A bar of the canvas: the title bar, the status bar or the header of a dialog. Bars are
     * placed on the canvas itself: a translation of the item painted before goes.
     */
    void drawHeader(GraphicsWrapper g, int width, int height, int x, int y) {
        g.translate(-g.graphics.getTranslateX(), -g.graphics.getTranslateY());
        g.fillGradient(new int[] { this.colors[3], this.colors[0], this.colors[0] }, x, y, width, height, true);
        g.setColor(this.colors[4]);
        g.drawLine(x, y + height - 1, x + width, y + height - 1);
    }

    private void drawHint(GraphicsWrapper g, String text) {
        int width = AppConfig.stringWidth(this.fontId, text) + 8;
        int height = AppConfig.fontHeight(this.fontId) + 6;
        int x = (screenWidth - width) / 2;
        int y = contentTop + contentHeight - height - 4;
        g.setColor(this.colors[2]);
        g.fillBox(x, y, width, height);
        g.setColor(this.colors[4]);
        g.drawBox(x, y, width, height);
        g.setColor(this.colors[68]);
        g.setFont(this.fontId);
        g.drawText(text, x, y, width, height, 2, 2);
    }

    /**
     * Repaints when a screen asked for it.
     */
    void refresh() {
        if (this.repaintFlags != 0) {
            repaint();
        }
    }

    void requestRepaint() {
        repaint();
    }

    void refreshScreen() {
        this.repaintFlags |= 0x1e;
        repaint();
    }

    void flush() {
        repaint();
        serviceRepaints();
    }

    /**
     * The dots of the loading indicator, one to three by time.
     */
    char[] busyIndicator() {
        int dots = (int) (System.currentTimeMillis() / 500 % 3) + 1;
        char[] chars = new char[dots];
        for (int i = 0; i < dots; i++) {
            chars[i] = '.';
        }
        return chars;
    }

    void reportError() {
        AppConfig.gc();
    }

    // Keys and pointer.

    protected void keyPressed(int keyCode) {
        Screen screen = inputScreen();
        if (screen != null) {
            joinCurrent();
            screen.dispatchCommand(keyOf(keyCode), 0);
            joinCurrent();
            refresh();
        }
    }

    /**
     * Joins the names of the current item's values (Config.join).
     */
    private void joinCurrent() {
        Screen screen = currentScreen();
        Config page = screen == null ? null : screen.getCurrentItem();
        if (page != null) {
            page.join();
        }
    }

    protected void keyRepeated(int keyCode) {
        int key = keyOf(keyCode);
        if (key == 1 || key == 2 || key == 5 || key == 6) {
            keyPressed(keyCode);
        }
    }

    /**
     * The code the screens act on: the character of a digit, '*' and '#', the soft keys -6 and -7
     * and the clear key -8 as they are, other keys by their game action.
     */
    private int keyOf(int keyCode) {
        if (keyCode < 0 && keyCode != -6 && keyCode != -7 && keyCode != -8) {
            int action = getGameAction(keyCode);
            if (action != 0) {
                return action;
            }
        }
        return keyCode;
    }

    protected void pointerPressed(int x, int y) {
        Screen screen = inputScreen();
        if (screen != null) {
            joinCurrent();
            screen.onPress(x, y);
            joinCurrent();
            refresh();
        }
    }

    protected void pointerReleased(int x, int y) {
        Screen screen = inputScreen();
        if (screen != null) {
            joinCurrent();
            screen.onRelease(x, y);
            joinCurrent();
            refresh();
        }
    }

    protected void pointerDragged(int x, int y) {
        Screen screen = inputScreen();
        if (screen != null) {
            joinCurrent();
            screen.onDrag(x, y);
            joinCurrent();
            refresh();
        }
    }

    /**
     * The canvas has no pointer areas of its own: the screen handles every press.
     */
    boolean handlePointer(int x, int y, int phase) {
        return false;
    }

    Displayable getPopup() {
        return this.popup;
    }

    void hidePopup() {
        if (this.popup.isShown()) {
            this.display.setCurrent(this);
        }
    }

    /**
     * The commands of the text boxes and lists the browser shows over its canvas: the address
     * (Enter URL), Find in Page, the options of a select and the text of a form field.
     */
    public void commandAction(Command command, Displayable displayable) {
        Screen screen = currentScreen();
        Config page = screen == null ? null : screen.getCurrentItem();
        if (displayable == this.popup) {
            String url = this.popup.getString().trim();
            if (command == this.okCommand && url.length() > 0) {
                this.display.setCurrent(this);
                openUrl(url, null, (byte) -1);
            }
        } else if (displayable == this.findBox) {
            if (command == this.okCommand && this.findBox.getString().length() > 0 && page != null) {
                this.lastFind = this.findBox.getString();
                page.join();
                screen.findNext(this.lastFind);
                page.join();
            }
        } else if (displayable == this.choiceList) {
            if (command != this.cancelCommand) {
                choose(this.choiceList, this.choiceCell);
            }
        } else if (displayable instanceof Form) {
            if (command != this.cancelCommand) {
                Form form = (Form) displayable;
                sendSms(((TextField) form.get(0)).getString(), ((TextField) form.get(1)).getString());
            }
        } else if (displayable instanceof TextBox && page != null) {
            TextBox box = (TextBox) displayable;
            if (command == this.clearCommand) {
                box.setString("");
                return;
            }
            if (command == this.helpCommand) {
                box.insert(this.keyData, box.getCaretPosition());
                return;
            }
            if (command == this.okCommand && page.cells != null && page.selectedIndex >= 0 && page.types[page.selectedIndex] == 12
                    && AppConfig.isEditable(page.types[page.selectedIndex], page.subtypes[page.selectedIndex])) {
                ((SaveState) page.cells.elementAt(page.cellIndex[page.selectedIndex])).name = box.getString();
            }
        }
        this.display.setCurrent(this);
        refreshScreen();
    }

    /**
     * The options chosen in the list become the select's.
     */
    private void choose(List list, SaveState cell) {
        boolean first = true;
        for (int i = 0; i < list.size() && i < cell.items.size(); i++) {
            boolean chosen = list.isSelected(i);
            ((Object[]) cell.items.elementAt(i))[2] = new Boolean(chosen);
            if (chosen && first) {
                cell.slots[0] = (byte) i;
                first = false;
            }
        }
    }

    // Actions.

    /**
     * Runs the action with that code, as the menus, the keys and the soft keys send it.
     */
    void sendKey(byte action) {
        Screen screen = currentScreen();
        Config page = screen == null ? null : screen.getCurrentItem();
        switch (action) {
            case 4:
                openBookmarks().showRoot();
                break;
            case 13:
                openBookmarks().submitEdit(0, page == null ? null : page.getTitle(), page == null ? null : page.url);
                break;
            case 1:
                openStartPage(tab());
                break;
            case 2:
                this.popup.setString(page == null || page.url == null ? "http://" : page.url);
                showBox(this.popup);
                return;
            case 8:
                showHistory(tab());
                break;
            case 11:
            case 12:
                tab().tryNavigate((byte) (action == 11 ? 1 : -1));
                break;
            case 14:
                if (page != null && page.target != null) {
                    Object[] request = (Object[]) page.target;
                    loadPage(tab(), (String) request[0], request[1], true);
                }
                break;
            case 21:
            case 22:
                switchTab(this.currentTab + (action == 21 ? 1 : this.stack.size() - 1));
                break;
            case 23:
                if (newTab(true) != null) {
                    openStartPage(tab());
                }
                break;
            case 24:
                closeTab(this.currentTab);
                break;
            case 25:
                for (int i = this.stack.size() - 1; i >= 0; i--) {
                    if (i != this.currentTab) {
                        closeTab(i);
                    }
                }
                break;
            case 28: {
                Object[] fields = page == null ? null : Screen.readSelectedFields(page);
                if (fields != null && fields[0] instanceof String && UrlUtil.isEmbeddedUrl((String) fields[0])) {
                    Screen back = newTab(false);
                    if (back != null) {
                        loadPage(back, (String) fields[0], null, false);
                    }
                }
                break;
            }
            case 30: {
                Object[] fields = page == null ? null : Screen.readSelectedFields(page);
                String copied = fields != null && fields[0] instanceof String ? (String) fields[0] : page == null ? null : page.url;
                if (AppConfig.isNotEmpty(copied)) {
                    this.keyData = copied;
                }
                showHint(WebClient.dialogTexts[AppConfig.isNotEmpty(copied) ? 96 : 33]);
                break;
            }
            case 33:
                showPageDetails(page);
                break;
            case 44:
                new ShapePainter(this, openListScreen(), null, false);
                break;
            case 45:
                downloads().show();
                break;
            case 63:
                if (page != null && SAVE_AS.equals(page.url)) {
                    save(page);
                } else if (page != null && page.url != null) {
                    showSaveAs(page);
                }
                break;
            case 120:
                // The tab's main menu, which is not open, gives way to the shortcut menu.
                screen.setLayer(null);
                screen.showPanel(null, buildShortcutMenu());
                break;
            case 35:
                if (this.findBox == null) {
                    this.findBox = new TextBox(WebClient.dialogTexts[20], "", 100, TextField.ANY);
                }
                this.findBox.setString(this.lastFind);
                showBox(this.findBox);
                return;
            case -127:
            case 34:
            case 52:
                requestAction(action, (byte) 0, null);
                break;
            case 56:
            case 57:
            case 58:
                PersistentStore.fontSize = (byte) (58 - action);
                settingsChanged();
                break;
            case 65:
            case 66:
            case 67:
            case 68:
                PersistentStore.currentLevel = (byte) (action - 65);
                settingsChanged();
                break;
            case 70:
                PersistentStore.currentLevel = 4;
                settingsChanged();
                break;
            case 72:
            case 73:
                PersistentStore.controlScheme = (byte) (action - 72);
                settingsChanged();
                break;
            default:
                break;
        }
        refreshScreen();
    }

    /**
     * Asks the user before running the action; once confirmed, the screen calls this again and
     * the action runs.
     */
    void requestAction(byte action, byte data, Object target) {
        Screen screen = currentScreen();
        // The bookmark list asks by itself before it runs a confirmed action.
        if (action == -120 || !screen.requestAction(action, data, target)) {
            runCommandWith(action, data, target);
        }
        refreshScreen();
    }

    /**
     * Runs a confirmed action, or an action of a menu of the list screens.
     */
    void runCommandWith(byte action, byte data, Object target) {
        switch (action) {
            case -127:
                this.client.destroyApp(true);
                this.client.notifyDestroyed();
                break;
            case 52:
                restoreDefaults();
                break;
            case 34:
                history.removeAllElements();
                showHint(WebClient.dialogTexts[68]);
                break;
            case -120:
                Config list = getContainer();
                if (list != null && list.owner instanceof BookmarkScreen) {
                    ((BookmarkScreen) list.owner).runActionWith(data, target);
                }
                break;
            case -121:
                ((ShapePainter) currentScreen().container).runAction(data);
                break;
            case -122:
                downloads().runAction(data, target);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the bookmarks on a new page of the current tab: the list takes the keys, the soft
     * keys and the menus of the page. Before the first bookmark is saved, the default bookmarks
     * are.
     */
    private BookmarkScreen openBookmarks() {
        Screen screen = currentScreen();
        if (PersistentStore.getSlotA() == null) {
            Vector defaults = new Vector();
            BookmarkScreen.saveStore(defaults, BookmarkScreen.addDefaults(defaults, (short) 1));
        }
        BookmarkScreen bookmarks = new BookmarkScreen(this, screen, 4);
        Config list = new Config();
        list.font = list.fontSize = this.fontId;
        list.layout(0, screenWidth, contentTop, bodyHeight);
        list.host = list.handler = list.keyHandler = list.owner = bookmarks;
        list.activate();
        bookmarks.config = list;
        bookmarks.reload();
        screen.addItem(list);
        return bookmarks;
    }

    private void settingsChanged() {
        applySettings();
        AppConfig.setDirty(true);
        PersistentStore.save_();
    }

    /**
     * Restore Default: the settings go back to their defaults and the user's data is deleted.
     */
    private void restoreDefaults() {
        PersistentStore.reset();
        for (int i = 1; i < PersistentStore.keys.length; i++) {
            PersistentStore.deleteStore(PersistentStore.keys[i]);
        }
        history.removeAllElements();
        settingsChanged();
        showHint(WebClient.dialogTexts[48]);
    }

    // Dialogs and messages.

    /**
     * Fills the dialog item with the lines, each wrapped to the width of the dialog, and places
     * the dialog at the bottom of the content area.
     */
    void setItemLines(Config item, String[] lines, int index) {
        int lineHeight = AppConfig.lineHeight(this.fontId);
        int width = screenWidth - 2 * marginX;
        Vector text = new Vector();
        for (int i = 0; lines != null && i < lines.length; i++) {
            String rest = lines[i] == null ? "" : lines[i];
            do {
                int length = AppConfig.fitLength(rest, width, null, this.fontId, true);
                text.addElement(rest.substring(0, length).trim().toCharArray());
                rest = rest.substring(length);
            } while (rest.length() > 0);
        }
        int rows = text.size();
        item.types = new byte[rows];
        item.subtypes = new byte[rows];
        item.xs = new short[rows];
        item.ys = new int[rows];
        item.widths = new short[rows];
        item.heights = new int[rows];
        item.dataOffsets = new int[rows];
        item.colorIndexes = new int[rows];
        item.indents = new int[rows];
        ByteArrayOutputStream records = new ByteArrayOutputStream(rows * 18);
        DataOutputStream out = new DataOutputStream(records);
        try {
            for (int i = 0; i < rows; i++) {
                char[] line = (char[]) text.elementAt(i);
                item.dataOffsets[i] = out.size();
                out.writeInt(-1);
                out.writeInt(this.colors[47]);
                out.writeInt(0);
                out.writeInt(this.fontId);
                out.writeInt(i);
                out.writeShort(0);
                item.xs[i] = (short) marginX;
                item.ys[i] = marginX + i * lineHeight;
                item.widths[i] = (short) AppConfig.measureText(this.fontId, line);
                item.heights[i] = lineHeight;
            }
        } catch (Exception e) {
        }
        item.data = records.toByteArray();
        item.textLines = text;
        item.lineTables = new int[][] { { 0 } };
        item.count = rows;
        item.colors = new int[] { -1140850689 };
        item.color = this.colors[2];
        item.font = this.fontId;
        item.clip = width;
        item.id = index;
        item.contentWidth = width;
        item.contentHeight = rows * lineHeight + 2 * marginX;
        item.preferredSize = item.contentHeight;
        int body = item.preferredSize < maxItemSize ? Math.min(Math.max(item.preferredSize, viewportHeight >> 2), maxItemSize) : maxItemSize;
        popupHeight = headerHeight + body;
        popupTop = contentTop + contentHeight - popupHeight;
        popupBodyTop = popupTop + headerHeight;
        editAreaTop = popupBodyTop;
        editAreaWidth = popupWidth;
        editAreaHeight = body;
    }

    /**
     * Page Details: the title and address of the page, the address of the link chosen, and the
     * memory.
     */
    private void showPageDetails(Config page) {
        Object[] fields = page == null ? null : Screen.readSelectedFields(page);
        String[] d = WebClient.dialogTexts;
        Runtime runtime = Runtime.getRuntime();
        currentScreen().showLines(new String[] { d[56] + AppConfig.orEmpty(page == null ? null : page.title), d[53] + AppConfig.orEmpty(page == null ? null : page.url),
                d[55] + (fields != null && fields[0] instanceof String ? (String) fields[0] : ""), d[59] + runtime.totalMemory(), d[60] + runtime.freeMemory() });
    }

    void showText(String text) {
        currentScreen().showLines(new String[] { text });
        refreshScreen();
    }

    void showAlert(String text) {
        showText(text);
    }

    /**
     * Shows the text over the page for two seconds.
     */
    void showHint(String text) {
        this.hint = text;
        this.hintUntil = System.currentTimeMillis() + 2000;
        refreshScreen();
        if (this.timer != null) {
            this.timer.schedule(new ActionTask(1, this), 2100);
        }
    }

    void setStatusText(String text) {
        showHint(text);
    }

    Image getImage(int id) {
        return loadImage(id);
    }

    Image getIcon(int id) {
        return loadImage(id);
    }

    Image getOverlay() {
        return null;
    }

    /**
     * The image of the browser's own with that number, or null when the suite does not carry it.
     */
    Image loadImage(int id) {
        Long key = new Long(-1 - id);
        Image image = (Image) imageCache.get(key);
        if (image == null) {
            try {
                image = CalraRel.createImage("/" + id + ".png", "Browser2");
            } catch (Exception e) {
                return null;
            }
            imageCache.put(key, image);
        }
        return image;
    }

    // Actions that the pages, the bookmarks and the tools bring.

    /**
     * The item of the current screen, which a list screen's save or move commands rebuild.
     */
    Config getContainer() {
        return currentScreen().getCurrentItem();
    }

    /**
     * An address that a screen asks for on its own: a web address opens in that screen.
     */
    void openUrl(Screen screen, String url, Object data, int mode, Config item) {
        if (UrlUtil.isEmbeddedUrl(url) && this.stack.contains(screen)) {
            loadPage(screen, url, data, false);
        }
    }

    /**
     * Opens the address in the tab shown; data is what a form posts.
     */
    void openUrl(String url, Object data, byte mode) {
        loadPage(tab(), url, data, false);
    }

    /**
     * Opens the address in the tab shown (target 0) or in a new tab behind it (target 1: a
     * bookmark's Open In Back).
     */
    void openUrlWith(byte mode, String url, byte flags, byte target) {
        Screen tab = target == 0 ? tab() : newTab(false);
        if (tab != null) {
            loadPage(tab, url, null, false);
        }
    }

    void loadUrl(String url, Object data, int mode) {
        loadPage(tab(), url, data, false);
    }

    /**
     * A link of a page was chosen: its address opens in the page's screen. A link to a place of
     * the same page scrolls there; "img", the link of an image outside any link, opens nothing.
     */
    void openLink(Screen screen, String url, Object data, byte kind, Object target) {
        if (url == null || "img".equals(url)) {
            return;
        }
        Config page = screen.getCurrentItem();
        int hash = url.indexOf('#');
        if (hash != -1 && page != null && page.url != null && page.anchors != null && url.substring(0, hash).equals(withoutFragment(page.url))) {
            Integer top = (Integer) page.anchors.get(url.substring(hash + 1));
            if (top != null) {
                screen.scrollOffset(page, top.intValue());
                page.join();
                refreshScreen();
                return;
            }
        }
        loadPage(screen, url, data, false);
    }

    void openExtension(String url) {
    }

    private static String withoutFragment(String url) {
        int hash = url.indexOf('#');
        return hash == -1 ? url : url.substring(0, hash);
    }

    /**
     * The start page, in the tab shown.
     */
    void openDefaultPage() {
        openStartPage(tab());
    }

    /**
     * Share by SMS: a form asks for the phone number, with the link as the message and the note
     * on its cost; its Send sends the message.
     */
    void sendLink(String url) {
        String[] texts = WebClient.dialogTexts;
        Form form = new Form(texts[28]);
        form.append(new TextField(texts[23], "", 32, TextField.PHONENUMBER));
        form.append(new TextField(texts[24], url, 1024, TextField.ANY));
        form.append(texts[103]);
        form.addCommand(new Command(texts[25], Command.OK, 1));
        form.addCommand(this.cancelCommand);
        form.setCommandListener(this);
        this.display.setCurrent(form);
    }

    /**
     * Sends the text to the number through the messaging API, on a thread of its own, and tells
     * whether it went.
     */
    private void sendSms(final String number, final String text) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
                    TextMessage message = (TextMessage) connection.newMessage("text");
                    message.setPayloadText(text);
                    connection.send(message);
                    connection.close();
                    showHint(WebClient.dialogTexts[48]);
                } catch (Exception e) {
                    showHint(WebClient.dialogTexts[50]);
                }
            }
        }).start();
    }

    void showCurrentPage() {
        refreshScreen();
    }

    void bookmarksChanged() {
    }

    /**
     * An item that Back or Forward came back to is shown, with its soft keys.
     */
    void showItem(Config item) {
        currentScreen().refreshSpots();
        refreshScreen();
    }

    /**
     * Opens a form cell: a select shows its options to choose from; the file of a file field is
     * chosen by chooseFile.
     */
    void showCell(SaveState cell) {
        if (cell.subtype != 14) {
            chooseFile(currentScreen().getCurrentItem());
            return;
        }
        this.choiceList = new List(WebClient.dialogTexts[5], cell.hidden ? List.MULTIPLE : List.EXCLUSIVE);
        for (int i = 0; i < cell.items.size(); i++) {
            Object[] option = (Object[]) cell.items.elementAt(i);
            this.choiceList.append(AppConfig.orEmpty((String) option[0]), null);
            this.choiceList.setSelectedIndex(i, cell.hidden ? ((Boolean) option[2]).booleanValue() : i == cell.slots[0]);
        }
        this.choiceCell = cell;
        showBox(this.choiceList);
    }

    void showSettings() {
    }

    /**
     * An entry of the history list was chosen: its page opens.
     */
    void activateItem(Config item) {
        if (item.records != null && item.selectedIndex >= 0 && item.selectedIndex < item.records.size()) {
            loadPage(tab(), (String) item.records.elementAt(item.selectedIndex), null, false);
        }
    }

    /**
     * The folder field of Save As (subtype -121): the file manager chooses the folder.
     */
    void editItem(Config item) {
        new ShapePainter(this, openListScreen(), (SaveState) item.cells.elementAt(item.cellIndex[item.selectedIndex]), true);
    }

    void prepareEdit() {
    }

    /**
     * A row of a page acts: a link with an action runs it (kind is the action), a form's button
     * submits its form.
     */
    void runAction(Object target, Config item, byte kind) {
        if (item.selectedIndex < 0) {
            return;
        }
        if (item.types[item.selectedIndex] == 4) {
            sendKey(kind);
        } else if (item.types[item.selectedIndex] == 12 && item.forms != null) {
            item.forms.submit(tab(), item, item.cellIndex[item.selectedIndex]);
        }
    }

    void notify(Object target, Config item, Vector values) {
    }

    /**
     * A camera field (subtype 62) was chosen: its photo is taken by the camera.
     */
    void goBack() {
        openCamera();
    }

    /**
     * A file field on a phone without a file system (subtype 61): the camera gives its file.
     */
    void scrollUp() {
        openCamera();
    }

    private void openCamera() {
        Config page = currentScreen().getCurrentItem();
        this.photoCell = (SaveState) page.cells.elementAt(page.cellIndex[page.selectedIndex]);
        returnScreen = this;
        PlayerCanvas camera = new PlayerCanvas();
        camera.addCommand(camera.quitCommand);
        playerCanvas = camera;
        this.display.setCurrent(camera);
    }

    /**
     * The camera took a photo: the field takes it as its file.
     */
    void photoTaken(byte[] photo) {
        this.photos.addElement(photo);
        this.photoCell.name = "photo://UC_Photo_" + (this.photos.size() - 1) + ".png";
        refreshScreen();
    }

    /**
     * The camera was left without a photo.
     */
    static void onPlayerClosed() {
        returnScreen = null;
    }

    /**
     * A tap on the title bar asks for an address, as Enter URL does.
     */
    void tapHeader(int x) {
        sendKey((byte) 2);
    }

    /**
     * A file field (subtype 6): the file manager chooses its file.
     */
    void chooseFile(Config item) {
        new ShapePainter(this, openListScreen(), (SaveState) item.cells.elementAt(item.cellIndex[item.selectedIndex]), false);
    }

    /**
     * A screen of its own over the one shown, for a list whose container takes its keys.
     */
    private Screen openListScreen() {
        Screen screen = new Screen(this);
        currentScreen().setSubWindow(screen);
        return screen;
    }

    /**
     * The download manager, made when it is first needed.
     */
    CellPainter downloads() {
        if (this.downloads == null) {
            this.downloads = new CellPainter(this);
        }
        return this.downloads;
    }

    /**
     * Save As: a page of the tab asks for the file's name and folder; its Save link saves the
     * page's address there, through the download manager.
     */
    private void showSaveAs(Config page) {
        String url = withoutFragment(page.url);
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.indexOf('?') != -1) {
            name = name.substring(0, name.indexOf('?'));
        }
        Config form = newPage();
        form.flags = 0;
        form.font = this.fontId;
        form.url = SAVE_AS;
        form.title = WebClient.fileLabels[47];
        String[] labels = WebClient.fileLabels;
        LayoutBuilder layout = LayoutBuilder.create(form);
        layout.addText(labels[24].toCharArray(), -1, 0, 0);
        layout.lineBreak();
        layout.addTextField(AppConfig.toBytes("name"), AppConfig.toBytes(name), null, 1, -1, 64, 0, -1, false);
        layout.lineBreak();
        layout.addText(labels[26].toCharArray(), -1, 0, 0);
        layout.lineBreak();
        layout.addFileInput(AppConfig.toBytes("folder"), -1, null, null, (byte) -121);
        layout.lineBreak();
        layout.addText(labels[28].toCharArray(), layout.beginLink(0, -1, false, false, (byte) 63, AppConfig.toBytes(url)), 0, 0);
        layout.arrange();
        tab().addItemAndFocus(form, false);
        tab().refreshSpots();
    }

    /**
     * The Save link of Save As: the page's address goes to the download manager, into the folder
     * chosen under the name given, and the tab goes back to the page.
     */
    private void save(Config form) {
        String name = null;
        String folder = null;
        for (int i = 0; i < form.cells.size(); i++) {
            SaveState cell = (SaveState) form.cells.elementAt(i);
            if (cell.type == 12 && cell.subtype == 0) {
                name = cell.name;
            } else if (cell.type == 12 && cell.subtype == -121) {
                folder = cell.name;
            }
        }
        Object[] fields = Screen.readSelectedFields(form);
        if (AppConfig.isBlank(name)) {
            showHint(WebClient.fileLabels[25]);
        } else if (folder == null) {
            showHint(WebClient.fileLabels[27]);
        } else if (fields != null && fields[0] instanceof String) {
            try {
                FileHandle file = new FileHandle("file://" + folder + name, Connector.READ);
                boolean exists = file.exists();
                file.closeFile();
                if (exists) {
                    showHint(WebClient.fileLabels[31]);
                    return;
                }
            } catch (Exception e) {
                showHint(WebClient.fileLabels[32] + folder + name);
                return;
            }
            downloads().add((String) fields[0], folder + name);
            tab().tryNavigate((byte) -1);
        }
    }

    void onTimeout() {
    }

    void sendKey(byte key, boolean repeated) {
        keyPressed(key);
    }

    // Pages and tabs.

    /**
     * The tab shown.
     */
    private Screen tab() {
        return (Screen) this.stack.elementAt(this.currentTab);
    }

    private void showBox(Displayable box) {
        box.addCommand(this.okCommand);
        box.addCommand(this.cancelCommand);
        box.setCommandListener(this);
        this.display.setCurrent(box);
    }

    /**
     * Loads the address into the tab as its next page; with again the page replaces the current
     * one (Reload, a page's refresh). data is what a form posts: the bytes of its values, or
     * { names, values, charset } for a multipart form.
     */
    void loadPage(Screen tab, String url, Object data, boolean again) {
        if (url.indexOf("://") == -1 && !url.startsWith("ext:")) {
            url = "http://" + url;
        }
        Config page = newPage();
        page.flags = 0;
        page.url = url;
        page.target = new Object[] { url, data };
        page.font = this.fontId;
        page.screenWidth = screenWidth;
        page.screenHeight = contentHeight;
        page.photoCache = this.photos;
        if (again && tab.getRawCurrentItem() != null) {
            tab.setItemAt(tab.currentIndex, page);
        } else {
            tab.addItemAndFocus(page, false);
        }
        new ResourceLoader(page, LayoutBuilder.create(page)).open(this, tab, url, data);
        refreshScreen();
    }

    /**
     * A page that a ResourceLoader brought is shown: it goes into the history.
     */
    void pageLoaded(Config page) {
        if (page.url != null && !page.url.startsWith("ext:")) {
            history.removeElement(page.url);
            history.addElement(page.url);
            if (history.size() > 30) {
                history.removeElementAt(0);
            }
        }
        refreshScreen();
    }

    /**
     * Runs the task after the delay, on the browser's timer.
     */
    void schedule(TimerTask task, long delay) {
        if (this.timer != null) {
            this.timer.schedule(task, delay);
        }
    }

    /**
     * The start page: the address of the setting siteUrl, or an empty page without it.
     */
    private void openStartPage(Screen tab) {
        if (AppConfig.isNotEmpty(siteUrl)) {
            loadPage(tab, siteUrl, null, false);
        } else {
            tab.addItem(newPage());
            tab.refreshSpots();
        }
    }

    /**
     * The list of the pages visited, newest first, as a page of the tab.
     */
    private void showHistory(Screen tab) {
        Config page = newPage();
        page.flags = 0;
        page.font = this.fontId;
        page.title = WebClient.dialogTexts[65];
        page.records = new Vector();
        LayoutBuilder layout = LayoutBuilder.create(page);
        for (int i = history.size() - 1; i >= 0; i--) {
            page.records.addElement(history.elementAt(i));
            layout.addListRow(AppConfig.lineHeight(this.fontId) + 4);
        }
        layout.arrange();
        tab.addItemAndFocus(page, false);
        tab.refreshSpots();
    }

    /**
     * A new tab after the others, shown or opened in the back; null past the limit of tabs.
     */
    private Screen newTab(boolean show) {
        if (this.stack.size() >= this.tabOrder.length) {
            showHint(WebClient.dialogTexts[72] + this.tabOrder.length);
            return null;
        }
        Screen tab = new Screen(this);
        this.stack.addElement(tab);
        if (show) {
            switchTab(this.stack.size() - 1);
        }
        return tab;
    }

    private void switchTab(int index) {
        this.currentTab = index % this.stack.size();
        inputScreen();
        if (this.stack.size() > 1) {
            showHint(WebClient.dialogTexts[99] + (this.currentTab + 1) + "/" + this.stack.size());
        }
        refreshScreen();
    }

    private void closeTab(int index) {
        if (this.stack.size() <= 1) {
            return;
        }
        Screen tab = (Screen) this.stack.elementAt(index);
        this.stack.removeElementAt(index);
        if (tab == this.mainScreen) {
            this.mainScreen = (Screen) this.stack.elementAt(0);
        }
        tab.dispose();
        if (this.currentTab >= index && this.currentTab > 0) {
            this.currentTab--;
        }
        refreshScreen();
    }

    void freeSpace(int size) {
    }

    /**
     * The entry of a list row: { label, address, null, null, icon }.
     */
    Object[] fetchRow(boolean full, Config page, int index) {
        if (page.records == null || index >= page.records.size()) {
            return null;
        }
        String url = (String) page.records.elementAt(index);
        return new Object[] { url, url, null, null, null };
    }

    /**
     * Full screen on or off: the title bar goes or comes back, and the setting is kept.
     */
    void toggleFullScreen() {
        this.fullScreen = !this.fullScreen;
        this.client.fullScreenMode = this.fullScreen;
        PersistentStore.switches = this.fullScreen ? AppConfig.setBit(PersistentStore.switches, fullScreenKey) : AppConfig.clearFlag(PersistentStore.switches, fullScreenKey);
        settingsChanged();
    }

    /**
     * No Image/Normal: the pages' images go off (image quality No Image, 0) or on again (Normal,
     * 3), and the page shown is loaded and laid out again.
     */
    void toggleImages() {
        PersistentStore.imageQuality = (byte) (PersistentStore.imageQuality == 0 ? 3 : 0);
        settingsChanged();
        sendKey((byte) 14);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("Browser2");
        init();
    }

    public static void staticSuperCleaningRoutine() {
        history = null;
        imageCache = null;
        colorRoles = null;
        screenDims = null;
        anchorOffsets = null;
        titleBarBounds = null;
        statusBarBounds = null;
        softKeyBarBounds = null;
        headerBounds = null;
        playerCanvas = null;
        returnScreen = null;
    }
}
