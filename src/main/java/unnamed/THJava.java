/*
 * Runs a markup browser as a MIDlet. startPoint checks two application properties, detects device
 * features, creates the canvas and progress bar, and starts a thread that runs run(); run loads
 * settings and strings once, builds the Canvas2 browser, and then either opens the home view or
 * connects a new Session. Requests go through sendMarkup, which adds state tags to the markup and
 * hands it to a Session thread, or which serves back and forward steps from cached history without
 * any request. handleCommand turns numeric command codes from softkeys and menus into menus,
 * requests, editor changes and tab (slot) changes. Nearly all state is static and kept per slot:
 * Input arrays hold the flags, the packed history and form positions and a linked list of open
 * slots, and selectedIndex, selectedCount, selectedMode and selectedLevel mirror the active slot.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

import calrarel.FakeMIDlet;
import calrarel.CalraRel;

/**
 * Serves as the MIDlet, as the startup task (run) and as the receiver of canvas commands
 * (handleCommand). startSession registers the single instance as the canvas listener. Most state
 * is static, and many static methods go through instance.canvas, so startPoint must have set
 * instance first.
 */
public final class THJava extends FakeMIDlet implements Runnable, CommandSink {
    /**
     * detectPlatform sets this from a class probe. The file, device and media flags below are
     * filled the same way, after the static initializer has given them their defaults.
     */
    public static boolean hasMessagingApi;
    /**
     * Holds one entry per slot and is sized by sessionSlots. Command 149 sets it and command 27
     * clears it. While it is set, sendMarkup puts the getVideoParams tag in front of every request
     * from that slot.
     */
    public static boolean[] videoViewRequested;
    /**
     * Set when the FileConnection version property exists, and hasFileApi is copied from it.
     * Together they gate saved pages, downloads, the font-zone prompt in sendMarkup and the slot's
     * font zone at startup.
     */
    public static boolean hasFileConnection;
    public static boolean hasFileApi;
    /**
     * Chooses how changeZoom maps zoom codes 5 and 6; the static initializer sets it to true.
     */
    public static boolean legacyScroll;
    public static boolean experimental;
    public static boolean isFallback;
    /**
     * Free-memory target, in bytes, passed to reclaimMemory and compared in runGcCheck. Command
     * 153 moves it by 50,000 when it switches the back buffer on or off.
     */
    public static int memoryThreshold;
    public static boolean isP910;
    /**
     * detectPlatform sets this to 1 when a bundled test JPEG loads, and otherwise to 0.
     */
    public static int jpegSupport;
    public static boolean isRim;
    public static boolean isIntentJte;
    public static boolean isWindowsCe;
    public static boolean isSony;
    private static boolean isSamsung;
    public static boolean isNokiaP;
    /**
     * This flag and pendingRoute are cleared together by clearPendingRoute. While both are set,
     * the copy command (36) selects through pendingRoute instead of the page root.
     */
    public static boolean hasPendingRoute;
    public static Owner pendingRoute;
    public static boolean isNokiaModel;
    public static boolean isNokia6xxx;
    public static boolean showHints;
    public static boolean showImages;
    public static boolean showBack;
    public static boolean supportsVideo;
    private static boolean supportsRtsp;
    private static boolean supports3gp;
    /**
     * Commands 97, 112 and 162 reset this to false.
     */
    public static boolean ignoreKey;
    /**
     * When true, the command-17 popup on an ordinary page offers one extra item (string 172).
     */
    public static boolean allowRetry;
    /**
     * startPoint sets this before it creates the canvas. Static helpers such as repaintCanvas,
     * openEditor and the memory routines dereference it.
     */
    public static THJava instance;
    /**
     * startSession creates this. Command 101 passes key 8 to it.
     */
    public static Resources commandMenu;
    /**
     * The Painter that startPoint creates and shows. All redraws, scrolling and softkey state go
     * through it.
     */
    private Painter canvas;
    public static boolean sessionStarted;
    /**
     * onStatus sets this. A null value blocks the stop command (6) and keeps the stop softkey from
     * appearing in startLoading and updateCommands.
     */
    public String statusText;
    /**
     * Holds per-slot progress values. Its index is moved to the active slot whenever tabs are
     * opened or closed.
     */
    public ProgressBarPainter progressBar;
    /**
     * run creates this once. handleCommand ignores every command while it is still null.
     */
    public static Canvas2 browser;
    /**
     * The history index of the active slot, taken from the low 16 bits of Input.history, with
     * 65535 turned into -1. selectedCount comes from the high 16 bits.
     */
    public static int selectedIndex;
    public static int selectedCount;
    /**
     * selectedMode and selectedLevel are the low and high halves of Input.formState for the active
     * slot. Mode 1 makes selectSlot and loadSlotTarget use the slot's stored form, and it offers
     * the cancel-form command 27.
     */
    public static int selectedMode;
    public static int selectedLevel;
    /**
     * Set while the history picker of command 34 is showing. Commands 2 and 35 clear it.
     */
    public static boolean pickerOpen;
    /**
     * rebuildCommands recreates all of these Command objects, after removing the old ones from the
     * canvas.
     */
    public static Command cmdSelect;
    private static Command cmdConfirm;
    public static Command cmdBack;
    public static Command cmdCancel;
    private static Command cmdSave;
    private static Command cmdCopy;
    public static Command cmdPaste;
    public static Command cmdClear;
    public static Command cmdSubmit;
    public static Command cmdBookmarks;
    /**
     * Command 160 reads this, and so does the submit step after the command switch. That step
     * sends the target's toMapTag unless the target is a FormScreen or a TextEntry.
     */
    public static Object focusTarget;
    private static Widget focusItem;
    private static ImageItem focusImage;
    private static ImageLoader focusLoader;
    private static TextEntry focusEntry;
    private static FormScreen focusScreen;
    private static PageView focusView;
    /**
     * Command 160 stores its first and second values only when count is at least 2.
     */
    public static Pair pendingAlert;
    /**
     * Put in front of the markup that the submit step sends, except when ignoreNext is set.
     */
    public static String commandPrefix;
    /**
     * A one-shot flag. When it is set, the submit step sends the bare widget tag without
     * commandPrefix and with bit 0x800 cleared, and then the flag is reset.
     */
    public static boolean ignoreNext;
    /**
     * The session-key state used by sendSerialized: 0 means the key has not been sent, 1 means the
     * key message is being built, and 2 means the key has been sent, so markup goes out unchanged.
     */
    public byte keyState;
    /**
     * The maximum number of slots, set to 3. The per-slot arrays are sized from it, and
     * sessionSlots + 3 serves as the end marker in the Input.links chain.
     */
    static int sessionSlots;
    static int activeSlot;
    /**
     * The slot that was active before the latest tab change. sendMarkup packs it into the high
     * half of each Session.slotId.
     */
    static int lastSlot;
    /**
     * The number of open slots. A new tab opens only while this is below sessionSlots, and a tab
     * closes only while it is above 1.
     */
    static int slotCount;
    /**
     * Set to 1 while command 189 closes a tab. Opening or closing another tab is refused until the
     * finally block resets it.
     */
    private static byte slotBusy;
    /**
     * Rebuilt for the canvas width whenever the font zone changes, in applyFontZone and
     * changeZoom.
     */
    public static Layout scrollState;
    /**
     * hideTimer runs a one-shot EventTask(0) 2 s after startHideTimer. clockTimer runs
     * EventTask(1) repeatedly from startSession. The tasks are kept so that they can be cancelled
     * or replaced.
     */
    private static Timer hideTimer;
    private static Timer clockTimer;
    private static EventTask hideTask;
    private static EventTask clockTask;
    public static PageView[] pageViews;
    /**
     * When true, forward and back requests use flag 8 so that cached history can answer them, and
     * the zoom and back-buffer commands first free Input's cache.
     */
    public static boolean largeMode;
    /**
     * A one-shot flag. When the stop command (6) sets it outside connection mode 0, the next
     * sendMarkup attaches state.
     */
    private static boolean forceFlag;
    public int pendingSlot;
    /**
     * Command 136 sets this and sets movedLabel to the selected label. endBookmarkMove and
     * swapBookmarks clear both.
     */
    public static boolean movingBookmark;
    public static Label movedLabel;
    /**
     * Holds a request that sendMarkup parked while option bit 1 was unset. Command 135 sets the
     * bit and sends this markup.
     */
    public static String pendingMarkup;
    public static String lastMarkup;
    /**
     * Set when the search has no text or no match. paintOverlay then draws the not-found band.
     */
    public static boolean searchAtEnd;
    public static boolean searchFound;
    /**
     * The character offset of the current match inside the text of the current result view, or -1
     * before the first match in that view.
     */
    public static int searchIndex;
    public static String lastSearch;
    /**
     * Page views that contain the search text, kept in reading order (top, then left) by
     * collectMatches. resultIndex points at the current one.
     */
    public Vector searchResults;
    public int resultIndex;
    /**
     * Lower-cased by collectMatches and findNext before any comparison.
     */
    String searchText;
    UrlQuery urlQuery;
    public static TextBoxHandler TBH;
    public static TBHandlerTmplt TBHT;
    // Flags that other classes read: input and key options (touchInput, enterKeyFires,
    // selectKeyFires, numericKeys, inlineMode), session tracking in the settings (trackSession),
    // secondaryEnabled and loadProgress, which nothing sets and which keep their defaults; the exit
    // in progress, set by Downloader; and the text entry state that TextBoxThread and Widget set.
    public static boolean touchInput;
    public static boolean enterKeyFires;
    public static boolean selectKeyFires;
    public static boolean numericKeys;
    public static boolean inlineMode;
    public static boolean exiting;
    public static boolean trackSession;
    public static boolean secondaryEnabled;
    public static boolean restoringText;
    public static boolean inputPending;
    public static boolean commandIsNew;
    public static int loadProgress;

    static {
        // The same defaults are assigned again by staticClinitSuperClone.
        CalraRel.classLoaded("THJava");
        hasMessagingApi = false;
        hasFileConnection = false;
        hasFileApi = false;
        legacyScroll = true;
        experimental = false;
        isFallback = false;
        // For example, 2,000,000 bytes of total memory gives (2,000,000 − 140,000) / 10 = 186,000
        // bytes.
        memoryThreshold = (int) ((Runtime.getRuntime().totalMemory() - 140000L) / 10L);
        isP910 = false;
        jpegSupport = 0;
        isRim = false;
        THJava.isIntentJte = false;
        isWindowsCe = false;
        isSony = false;
        isSamsung = false;
        isNokiaP = false;
        hasPendingRoute = false;
        pendingRoute = null;
        isNokiaModel = false;
        isNokia6xxx = false;
        showHints = true;
        showImages = true;
        showBack = true;
        THJava.supportsVideo = false;
        supportsRtsp = false;
        supports3gp = false;
        ignoreKey = false;
        allowRetry = true;
        sessionStarted = false;
        browser = null;
        selectedIndex = -1;
        selectedCount = 0;
        selectedMode = 0;
        selectedLevel = 0;
        pickerOpen = false;
        cmdSelect = null;
        cmdConfirm = null;
        cmdBack = null;
        cmdCancel = null;
        cmdSave = null;
        cmdCopy = null;
        cmdPaste = null;
        cmdClear = null;
        cmdSubmit = null;
        cmdBookmarks = null;
        Strings.get(37);
        focusImage = null;
        focusLoader = null;
        focusEntry = null;
        focusScreen = null;
        focusView = null;
        ignoreNext = false;
        // Must be assigned before pageViews and videoViewRequested, which are sized from it below.
        sessionSlots = 3;
        activeSlot = 0;
        lastSlot = 0;
        slotCount = 1;
        slotBusy = 0;
        scrollState = null;
        hideTimer = null;
        clockTimer = null;
        hideTask = null;
        clockTask = null;
        pageViews = new PageView[sessionSlots];
        largeMode = true;
        forceFlag = false;
        videoViewRequested = new boolean[sessionSlots];
        for (int i = 0; i < sessionSlots; i++) {
            videoViewRequested[i] = false;
        }
        movingBookmark = false;
        movedLabel = null;
        pendingMarkup = null;
        lastMarkup = null;
    }

    /**
     * The clipboard is the static Painter.textBuffer shared with the canvas. Command 155 reads the
     * same buffer after canvas.copySelection.
     */
    private static void setClipboard(String text) {
        Painter.textBuffer = text;
    }

    static String getClipboard() {
        return Painter.textBuffer;
    }

    /**
     * Recreates the canvas commands with the current strings, after removing any old ones. It also
     * rewrites the user agent: a stored value becomes string 104 or string 105, and a missing one
     * becomes string 104. Then it reopens the home view or closes an open menu screen, refreshes
     * the softkeys and restarts the hide timer; any error in that last part is ignored.
     */
    public final void rebuildCommands() {
        if (canvas != null) {
            if (cmdSelect != null) {
                canvas.removeCommand(cmdSelect);
            }
            if (cmdConfirm != null) {
                canvas.removeCommand(cmdConfirm);
            }
            if (cmdBack != null) {
                canvas.removeCommand(cmdBack);
            }
            if (cmdCancel != null) {
                canvas.removeCommand(cmdCancel);
            }
            if (cmdSave != null) {
                canvas.removeCommand(cmdSave);
            }
            if (cmdCopy != null) {
                canvas.removeCommand(cmdCopy);
            }
            if (cmdPaste != null) {
                canvas.removeCommand(cmdPaste);
            }
            if (cmdClear != null) {
                canvas.removeCommand(cmdClear);
            }
            if (cmdSubmit != null) {
                canvas.removeCommand(cmdSubmit);
            }
            // clearCommands runs after the removals, so commands that the canvas holds outside
            // these fields are dropped as well.
            canvas.clearCommands();
        }
        // OK-type commands use priorities 1 to 6, and the two BACK-type commands use 2 and 3. The
        // copy and paste labels are string 58, a space, and then string 21 or 22.
        cmdSelect = new Command(Strings.get(48), Command.OK, 1);
        cmdConfirm = new Command(Strings.get(48), Command.OK, 1);
        cmdBack = new Command(Strings.get(26), Command.BACK, 2);
        cmdCancel = new Command(Strings.get(20), Command.BACK, 3);
        cmdSave = new Command(Strings.get(51), Command.OK, 1);
        cmdCopy = new Command(new StringBuffer().append(Strings.get(58)).append(" ").append(Strings.get(21)).toString(), Command.OK, 5);
        cmdPaste = new Command(new StringBuffer().append(Strings.get(58)).append(" ").append(Strings.get(22)).toString(), Command.OK, 6);
        cmdClear = new Command(Strings.get(99), Command.OK, 4);
        cmdSubmit = new Command(Strings.get(287), Command.OK, 2);
        if (PersistentSettings.userAgent != null && PersistentSettings.userAgent.length() != 0) {
            // Compares only the first 11 characters, case-sensitively. A matching user agent is
            // reset to the string 104 form, and any other non-empty one to string 105.
            if (PersistentSettings.userAgent.regionMatches(false, 0, Strings.get(104), 0, 11)) {
                PersistentSettings.userAgent = Strings.get(104);
            } else {
                PersistentSettings.userAgent = Strings.get(105);
            }
        } else {
            PersistentSettings.userAgent = Strings.get(104);
        }
        Strings.get(37);
        if (isWindowsCe) {
            new StringBuffer().append(Strings.get(37)).append("(P)").toString();
        }
        // An exception while reopening the view also skips updateCommands and startHideTimer,
        // because both follow inside the same try.
        try {
            if (Canvas2.currentPage != null) {
                // A page of kind 1 is reloaded as the home view for the active slot. A page of
                // kind 2 with an open MenuController closes that controller instead.
                if (Canvas2.currentPage.kind == 1) {
                    // Canvas2.viewModes keeps two bits per slot. For example, viewModes 36
                    // (0b100100) and slot 1 give (36 >> 2) & 3 = 9 & 3 = 1.
                    Session.openHome(Canvas2.viewModes >> (activeSlot << 1) & 3, true);
                } else if (Canvas2.currentPage.kind == 2 && MenuController.active != null) {
                    MenuController.active.close();
                }
            }
            updateCommands();
            startHideTimer();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Creates the UrlQuery helper, bound to this object. The rest of the setup happens in
     * startPoint.
     */
    public THJava() {
        if (urlQuery == null) {
            urlQuery = new UrlQuery(this);
        }
    }

    /**
     * Synchronized so that two callers cannot both create commandMenu and both start the periodic
     * clock timer.
     */
    public static synchronized void startSession() {
        // A new Resources menu handler replaces any earlier one. Command 101 in handleCommand
        // passes key 8 to it.
        commandMenu = new Resources();
        instance.canvas.setListener(instance);
        // Position 1 is blanked, and position 0 gets command 1, which builds the main menu in
        // handleCommand.
        Resources.softkeys.setCommand("", 0, 1);
        Resources.softkeys.setCommand(Strings.get(19), 1, 0);
        // run tests this flag, so startSession runs once per start.
        sessionStarted = true;
        try {
            startHideTimer();
            clockTimer = new Timer();
            clockTask = new EventTask(1);
            // Runs the EventTask(1) task after 2 s and then every 30 s. The timer is kept in
            // clockTimer.
            clockTimer.schedule(clockTask, 2000L, 30000L);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Decodes the status bytes as UTF-8 text. With more than 5 bytes, the bytes from index 5 on
     * also become playerName, decoded with the platform default charset. For example, 8 bytes give
     * a 3-byte name.
     */
    public final void onStatus(byte[] data) {
        statusText = TextFont.fromUtf8Bytes(data);
        if (data.length > 5) {
            PersistentSettings.playerName = new String(data, 5, data.length - 5);
        }
    }

    /**
     * Stores the scroll position of the slot's current page and stops its media.
     */
    public static void leaveSlot(int slot) {
        // A negative slot does nothing. Command 189 relies on this through selectSlot(-1, …) after
        // it has already released the closing slot.
        if (slot < 0) {
            return;
        }
        // Bit 2 marks the slot that is on screen, and selectSlot sets it on the target.
        Input.flags[slot] &= ~2;
        Input entry;
        // Only an ordinary page (bit 1 clear) with a history entry at selectedIndex saves its
        // position. scrollX and scrollY get the root position plus the canvas origin, viewX and
        // viewY get the viewport, and selectSlot and loadSlotTarget later pass these back to the
        // canvas. The page is then detached.
        if ((Input.flags[slot] & 1) == 0 && (entry = Input.getEntry(slot, selectedIndex)) != null && Canvas2.currentPage != null) {
            Owner root;
            if ((root = Canvas2.currentPage.first) != null) {
                int x = root.getX() + instance.canvas.originX;
                int y = root.getY() + instance.canvas.originY;
                entry.scrollX = x;
                entry.scrollY = y;
                entry.viewX = instance.canvas.viewX;
                entry.viewY = instance.canvas.viewY;
            }
            Canvas2.currentPage.detach();
        }
        // The slot's media player is stopped, closed and dropped, and Clock.busy is cleared.
        // loadSlotTarget uses the same teardown.
        if (Input.players[slot] != null) {
            Input.players[slot].command("stop");
            Clock.busy = false;
            Input.players[slot].close();
            Input.players[slot] = null;
        }
        clearPendingRoute();
        if (movingBookmark) {
            endBookmarkMove();
        }
        // openEditor sets bits 0x100, 0x200 and 0x400 for the inline editor, the text editor and
        // the search bar. If any of them is set and a TextEntry is active, the editor closes by
        // the entry's input type and all three bits are cleared; each of the masks 0xfeff, 0xfdff
        // and 0xfbff clears one of them.
        if (((Input.flags[slot] & 0x200) != 0 || (Input.flags[slot] & 0x100) != 0 || (Input.flags[slot] & 0x400) != 0) && TextEntry.active != null) {
            closeEditor(TextEntry.active.inputType);
            Input.flags[slot] &= 0xfeff;
            Input.flags[slot] &= 0xfdff;
            Input.flags[slot] &= 0xfbff;
        }
        // TextEntry.active is dropped even when no editor was open, so the next slot starts
        // without a focused entry.
        TextEntry.active = null;
        // Bit 0x80 marks an open MenuController screen. Leaving the slot drops the reference
        // without calling close, and the mask 0xff7f clears the bit.
        if ((Input.flags[slot] & 0x80) != 0) {
            if (MenuController.active != null) {
                MenuController.active = null;
            }
            Input.flags[slot] &= 0xff7f;
        }
    }

    /**
     * Shows slot target after leaveSlot has saved and torn down slot. The target's packed history
     * and form words are unpacked into the selected* fields. Its page is then chosen from the
     * stored form, the history entry or the page still loading, and the canvas is redrawn at the
     * saved position. With no entry at all, a blank page is shown and <ST> is requested.
     */
    public static void selectSlot(int slot, int target) {
        leaveSlot(slot);
        THJava.activeSlot = target;
        // low 16 bits: history index, high 16 bits: history count
        int index = Input.history[target] & 0xffff;
        int formState = Input.formState[THJava.activeSlot] & 0xffff;
        // For example, a history word of 0x0003FFFF gives selectedIndex -1 and selectedCount 3.
        selectedIndex = index == 65535 ? -1 : index;
        selectedCount = Input.history[target] >> 16 & 0xffff;
        selectedMode = formState;
        selectedLevel = Input.formState[THJava.activeSlot] >> 16 & 0xffff;
        // Marks the new slot as the one on screen, so that its next leaveSlot clears the bit
        // again.
        Input.flags[THJava.activeSlot] |= 2;
        // The old slot's list selection and focused entry are cleared, so they do not carry over
        // to the new page.
        Label.selected = null;
        Selector.current = null;
        Selector.lastEntry = null;
        Painter canvasRef = instance.canvas;
        Input entry;
        if (formState == 1) {
            entry = Input.forms[THJava.activeSlot];
        } else {
            entry = Input.getEntry(THJava.activeSlot, index);
        }
        // While the slot is loading (bit 8) and Canvas2 is loading for this slot, the entry being
        // loaded is used in place of the missing history entry.
        if (entry == null && (Input.flags[THJava.activeSlot] & 8) != 0 && Canvas2.loadingSlot == THJava.activeSlot) {
            entry = Canvas2.loadingEntry;
        }
        // The canvas is redrawn in a fixed order: busy off, beginPaint, frame hidden, busy on only
        // around endPaint, then both flags reset. The same order recurs below and in
        // loadSlotTarget.
        if (entry == null) {
            Canvas2.currentPage = Canvas2.createEmptyPage();
            canvasRef.setBusy(false);
            canvasRef.beginPaint();
            Painter.hideFrame = true;
            canvasRef.setBusy(true);
            canvasRef.endPaint();
            canvasRef.setBusy(false);
            Painter.hideFrame = false;
            // Flag 0 means the request shows progress and yields after its thread starts.
            sendMarkup(target, "<ST>\r\n", 0);
            return;
        }
        // The page is restored if it has a root. Otherwise it is restored only when no load (bits
        // 0x10 and 8) is in progress; if a load is in progress the slot is blanked instead.
        // A missing page, or one without a root, is then restored as an empty page.
        if ((Canvas2.currentPage = entry.page) != null && Canvas2.currentPage.first != null
                || (Input.flags[THJava.activeSlot] & 0x10) == 0 && (Input.flags[THJava.activeSlot] & 8) == 0
                && (Canvas2.currentPage = Canvas2.createEmptyPage()) != null) {
            instance.canvas.resetScroll();
            String url;
            // An https page sets bit 0x800. The next sendMarkup reads that bit to choose a secure
            // or insecure session, and then clears it.
            if ((url = Canvas2.currentPage.url) != null && url.startsWith("https://")) {
                Input.flags[THJava.activeSlot] |= 0x800;
            }
            // Scales the content height to the scrollbar. For example, height 1000, trackLength
            // 120 and scaleBase 400 give 1000 × 120 / 400 = 300; multiplying first keeps integer
            // precision.
            Painter.scrollRange = Canvas2.currentPage.first.contentHeight * Painter.trackLength / Painter.scaleBase;
            Painter.title = entry.title;
            Painter.subtitle = entry.subtitle;
            Painter.pendingFocus = null;
            updateCommands();
            canvasRef.setBusy(false);
            canvasRef.beginPaint();
            Painter.hideFrame = true;
            canvasRef.setBusy(true);
            canvasRef.endPaint();
            canvasRef.setBusy(false);
            Painter.hideFrame = false;
            // The viewport and scroll position come from what leaveSlot or loadSlotTarget stored
            // in the entry.
            canvasRef.viewX = entry.viewX;
            canvasRef.viewY = entry.viewY;
            canvasRef.scrollTo(entry.scrollX, entry.scrollY);
            // A non-zero view mode on either the canvas or Canvas2 is reset to 0 on both, and
            // setScroll then gets 2 instead of 0.
            if (Canvas2.viewMode == 0 && canvasRef.viewMode == 0) {
                canvasRef.setScroll(0);
            } else {
                canvasRef.viewMode = 0;
                Canvas2.viewMode = 0;
                canvasRef.setScroll(2);
            }
            Painter.pendingFocus = null;
            canvasRef.setHighlight(0);
            // repaintCanvas forces the paint through serviceRepaints, except on RIM devices.
            repaintCanvas();
            System.gc();
            return;
        }
        // Reached when the entry's page has no root while the slot is still loading (bit 0x10 or
        // bit 8). A blank page is shown with no request, unlike the case with no entry above.
        Canvas2.currentPage = Canvas2.createEmptyPage();
        canvasRef.setBusy(false);
        canvasRef.beginPaint();
        Painter.hideFrame = true;
        canvasRef.setBusy(true);
        canvasRef.endPaint();
        canvasRef.setBusy(false);
        Painter.hideFrame = false;
    }

    /**
     * Moves slot to history entry target, or to its stored form when the form state is 1, using
     * the cached page and sending no request. Nothing happens when that entry or its page is
     * missing. The outgoing page's position is saved into its entry. The new page is attached,
     * media stopped and the index updated and packed back, then the canvas is redrawn at the
     * entry's saved position.
     */
    private static void loadSlotTarget(int slot, int target) {
        clearPendingRoute();
        int currentIndex;
        if ((currentIndex = Input.history[slot] & 0xffff) == 65535) {
            currentIndex = -1;
        }
        int formState = Input.formState[slot] & 0xffff;
        Input current = null;
        // The outgoing entry is saved only when it differs from the target. For example, going
        // from index 3 to target 3 saves nothing.
        if (currentIndex >= 0 && currentIndex != target) {
            current = Input.getEntry(slot, currentIndex);
        }
        Input next = Input.getEntry(slot, target);
        Painter canvasRef = instance.canvas;
        int isForm = 0;
        // In form mode the stored form replaces the target and nothing is saved for the outgoing
        // entry. isForm also keeps setIndex from moving the history index.
        if (formState == 1) {
            current = null;
            next = Input.forms[slot];
            isForm = 1;
        }
        if (next != null && next.page != null) {
            // Records which page now fills the slot.
            Input.pageIds[slot] = next.page.id;
            if (current != null && Canvas2.currentPage != null) {
                Owner root;
                if ((root = Canvas2.currentPage.first) != null) {
                    int x = root.getX() + canvasRef.originX;
                    int y = root.getY() + canvasRef.originY;
                    current.scrollX = x;
                    current.scrollY = y;
                    current.viewX = canvasRef.viewX;
                    current.viewY = canvasRef.viewY;
                }
                Canvas2.currentPage.detach();
            }
            String url;
            // An https page sets bit 0x800 on activeSlot, as in selectSlot.
            if ((url = (Canvas2.currentPage = next.page).url) != null && url.startsWith("https://")) {
                Input.flags[activeSlot] |= 0x800;
            }
            instance.canvas.resetScroll();
            Painter.scrollRange = Canvas2.currentPage.first.contentHeight * Painter.trackLength / Painter.scaleBase;
            if (Input.players[slot] != null) {
                Input.players[slot].command("stop");
                Clock.busy = false;
                Input.players[slot].close();
                Input.players[slot] = null;
            }
            // setIndex applies only to history navigation; a form leaves the history index where
            // it was.
            if (isForm == 0) {
                Input.setIndex(slot, next.index);
            }
            selectedIndex = next.index;
            selectedCount = Input.history[slot] >> 16 & 0xffff;
            selectedMode = 0;
            selectedLevel = 0;
            if (isForm != 0) {
                selectedMode = formState;
                selectedLevel = Input.formState[slot] >> 16 & 0xffff;
            }
            Painter.title = next.title;
            Painter.subtitle = next.subtitle;
            Canvas2.data.clearPages(slot);
            Painter.pendingFocus = null;
            updateCommands();
            canvasRef.setBusy(false);
            canvasRef.beginPaint();
            Painter.hideFrame = true;
            canvasRef.setBusy(true);
            canvasRef.endPaint();
            canvasRef.setBusy(false);
            Painter.hideFrame = false;
            canvasRef.viewX = next.viewX;
            canvasRef.viewY = next.viewY;
            canvasRef.scrollTo(next.scrollX, next.scrollY);
            // A non-zero canvas view mode is reset on both the canvas and Canvas2, and setScroll
            // then gets 2 instead of 0.
            if (canvasRef.viewMode != 0) {
                canvasRef.viewMode = 0;
                Canvas2.viewMode = 0;
                canvasRef.setScroll(2);
            } else {
                canvasRef.setScroll(0);
            }
            if (isForm != 0) {
                // Repacks level into the high half and mode into the low half. For example, level
                // 2 and mode 1 give 0x00020001.
                Input.formState[slot] = selectedLevel << 16 & ~0xffff | selectedMode & 0xffff;
            } else {
                // Repacks count and index. For example, count 5 and index 3 give 0x00050003.
                Input.history[slot] = selectedCount << 16 & ~0xffff | selectedIndex & 0xffff;
            }
            repaintCanvas();
            System.gc();
            return;
        }
    }

    /**
     * Sends markup for slot on a new Session thread after adding state tags. Flag bits: 1 hides
     * progress, 2 skips the yield after the start, 4 sets noCache, 8 lets <GB>/<GF> be answered
     * from cached history, 0x10 asks for a secure session, 0x20 sets Session.requestPending, and
     * 0x40 carries over the previous form state. For example, 40 (0x28) is cached navigation plus
     * pending, and 112 (0x70) is secure, pending and form state. Errors are swallowed, and
     * out-of-memory runs reclaimMemory.
     */
    public static void sendMarkup(int slot, String markup, int flags) {
        try {
            int navigate = (flags & 8) == 0 ? 0 : 1;
            int neighbour = -1;
            int index = Input.history[slot] & 0xffff;
            int count = Input.history[slot] >> 16 & 0xffff;
            Document document = null;
            if (index == 65535) {
                index = -1;
            }
            // <GB> steps to index − 1 and <GF> to index + 1. For example, index 4 with <GB> loads
            // entry 3 through loadSlotTarget and returns without any request. If the neighbour is
            // not cached, a real request is made.
            if (navigate != 0) {
                if (markup.indexOf("<GB") >= 0) {
                    neighbour = index - 1;
                } else if (markup.indexOf("<GF") >= 0) {
                    neighbour = index + 1;
                } else {
                    navigate = 0;
                }
                if (neighbour >= 0 && Input.getEntry(slot, neighbour) == null) {
                    navigate = 0;
                }
                if (navigate != 0) {
                    loadSlotTarget(slot, neighbour);
                    return;
                }
            }
            // While any slot is still sending, the new request is dropped, not queued.
            if (Input.findSendingSlot() >= 0) {
                return;
            }
            // Stored for the retry command 140, which sends it again.
            Canvas2.lastRequest = markup;
            int withState = 0;
            Input entry;
            if (Input.forms[slot] != null) {
                entry = Input.forms[slot];
            } else {
                entry = Input.getEntry(slot, index);
            }
            if (entry != null) {
                document = entry.page;
            }
            // State is attached in these cases: the home view (bit 1) has a non-negative form
            // state but no stored form, a reload is forced, or a form is pending. The one-shot
            // forceFlag below adds one more case.
            if ((Input.flags[slot] & 1) != 0 && Input.formState[slot] >= 0 && Input.forms[slot] == null || Canvas2.forceReload || Input.getPendingForm(slot) != null) {
                withState = 1;
            }
            if (forceFlag) {
                forceFlag = false;
                withState = 1;
            }
            // Bit 0x20 or a <DR request always goes without state, overriding the checks above.
            if ((Input.flags[slot] & 0x20) != 0 || markup.indexOf("<DR") >= 0) {
                withState = 0;
            }
            // A slot with video view requested gets the video tag in front of every request. On a
            // <url request while the slot's videoParamFlags entry is 0, the settings version is
            // first set to 1, so the tag reports version=1. A slot flagged 1 in videoParamFlags
            // gets the tag once, and the flag is reset.
            if (videoViewRequested[slot]) {
                if (Canvas2.videoParamFlags[slot] == 0 && markup.indexOf("<url") >= 0) {
                    PersistentSettings.version = 1;
                }
                markup = new StringBuffer().append(getVideoParams()).append(markup).toString();
            } else if (Canvas2.videoParamFlags[slot] == 1) {
                markup = new StringBuffer().append(getVideoParams()).append(markup).toString();
                Canvas2.videoParamFlags[slot] = 0;
            }
            // On the home view, or with a home request pending, markup containing none of <mc,
            // <url, <BS or <ST drops the state. It also gets <HP> in front unless bit 0x20 is set.
            if (((Input.flags[slot] & 1) != 0 || Canvas2.homeRequested[slot]) && markup.indexOf("<mc") < 0 && markup.indexOf("<url") < 0
                    && markup.indexOf("<BS") < 0 && markup.indexOf("<ST") < 0) {
                withState = 0;
                if ((Input.flags[slot] & 0x20) == 0) {
                    markup = new StringBuffer().append("<HP>\r\n").append(markup).toString();
                }
            }
            // Until option bit 1 is set, any request other than <QT> or <EU> (matched
            // case-insensitively) is parked in pendingMarkup, and only <EU> is sent.
            if ((PersistentSettings.optionFlags & 1) != 1 && markup.toUpperCase().indexOf("<QT>") == -1 && markup.toUpperCase().indexOf("<EU>") == -1) {
                pendingMarkup = markup;
                markup = "<EU>\r\n";
            } else if (withState != 0) {
                // With state, an <FB index count> line comes first, then form data from the page
                // root (only for <mc requests from lastSlot), then the markup. For example, index
                // 2 of 5 gives <FB 2 5>. No <FB> line is written when the index is 65535 or -1.
                String formData = "";
                if (withState != 0 && document != null && document.first != null && markup.indexOf("<mc") >= 0 && lastSlot == slot) {
                    formData = document.first.getFormData();
                }
                if ((Input.flags[slot] & 1) != 0 && Input.history[slot] >= 0) {
                    int homeIndex;
                    if ((homeIndex = Input.history[slot] & 0xffff) != 65535) {
                        markup = new StringBuffer().append("<FB ").append(homeIndex).append(" ").append(Input.history[slot] >> 16 & 0xffff)
                                .append(">\r\n").append(formData).append(markup).toString();
                    }
                } else if (index >= 0) {
                    markup = new StringBuffer().append("<FB ").append(index).append(" ").append(count).append(">\r\n").append(formData)
                            .append(markup).toString();
                }
            }
            // Unless option bit 4 is set, the language tag <LN 1 4 languageId> is appended, and
            // only when the markup does not already contain one.
            if ((PersistentSettings.optionFlags & 4) != 4 && markup.indexOf("<LN 1") == -1) {
                markup = new StringBuffer().append(markup).append("<LN 1 ").append(4).append(" ").append(Strings.languageId).append(">\r\n")
                        .toString();
            }
            // Output that Canvas2 has queued is added to this request, and the buffer is emptied.
            if (Canvas2.pendingOutput.length() > 0) {
                markup = new StringBuffer().append(markup).append(Canvas2.pendingOutput.toString()).toString();
                Canvas2.pendingOutput.delete(0, Canvas2.pendingOutput.length());
            }
            Session session;
            // The slot's session before this one, whose form state a send with flag 0x40 reuses.
            Session previous = Session.slots[slot];
            (session = new Session(markup)).slotId = lastSlot << 16 & ~0xffff | slot;
            Session.slots[slot] = session;
            // With a file connection and bit 0x2000, the session is only stored: a choice alert
            // carrying command 128 is shown, the pending flag is cleared, and the thread is not
            // started.
            if (hasFileConnection && (Input.flags[slot] & 0x2000) != 0) {
                Session.requestPending = false;
                Alert.showChoice(Strings.get(58), Strings.get(8), Strings.get(48), 128, Strings.get(20), 0, slot);
                return;
            }
            session.showProgress = (flags & 1) == 0;
            session.yieldOnStart = (flags & 2) == 0;
            session.noCache = (flags & 4) == 4;
            session.secure = (flags & 0x10) == 16;
            if ((flags & 0x20) == 32) {
                Session.requestPending = true;
            }
            // Flag 0x40, which send sets for <NT requests, reuses the previous session's form
            // state or starts with an empty Input.
            if ((flags & 0x40) != 0) {
                if (previous != null && previous.formState != null) {
                    session.formState = previous.formState;
                } else {
                    session.formState = new Input();
                }
            }
            // When bit 0x800 is set and Session.connected is true, connection mode 1 forces a
            // secure session, and mode 0 marks a non-secure one as insecure; other modes change
            // nothing. The bit is consumed either way.
            if ((Input.flags[slot] & 0x800) != 0 && Session.connected) {
                if (PersistentSettings.connectionMode == 1) {
                    session.secure = true;
                } else if (PersistentSettings.connectionMode == 0 && !session.secure) {
                    session.insecure = true;
                }
                Input.flags[slot] &= ~0x800;
            }
            new Thread(session).start();
            // Yielding lets the new thread get started before the caller continues.
            if (session.yieldOnStart) {
                Thread.yield();
            }
            return;
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            reclaimMemory(memoryThreshold, null);
            return;
        }
    }

    public static void sendWithPrefix(int slot, String markup, int flags) {
        // Adds Canvas2's session prefix in front of the markup and passes the flags through
        // unchanged.
        sendMarkup(slot, new StringBuffer().append(Canvas2.getSessionPrefix()).append(markup).toString(), flags);
    }

    public static void send(int slot, String markup) {
        int flags = 0;
        // <NT anywhere in the markup selects flag 0x40, so the previous session's form state
        // carries over; otherwise no flags are set.
        if (markup.indexOf("<NT") >= 0) {
            flags = 64;
        }
        sendMarkup(slot, markup, flags);
    }

    public static void sendQuiet(int slot, String markup) {
        // Sends with flag 2 only: progress is shown, but the caller does not yield after the
        // thread starts.
        sendMarkup(slot, markup, 2);
    }

    public final Painter getCanvas() {
        return canvas;
    }

    /**
     * Releases content of the current page down to a 45,000 target, reclaims memory to
     * memoryThreshold, flushes the painter and forces a redraw. run calls it when startup runs out
     * of memory. It needs a current page.
     */
    public static void handleOutOfMemory() {
        Canvas2.currentPage.release(45000);
        reclaimMemory(memoryThreshold, null);
        Painter.flush();
        instance.canvas.setBusy(true);
        instance.canvas.endPaint();
        instance.canvas.setBusy(false);
        instance.canvas.repaint();
        System.gc();
    }

    /**
     * Any exception from Class.forName, such as ClassNotFoundException, counts as the class being
     * unavailable.
     */
    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Setup happens elsewhere: startPoint creates the canvas and starts the thread that runs run.
     */
    protected final void startApp() {}

    /**
     * Startup task. On the first pass it loads settings, fonts and strings, sets the download
     * directory when files are available, creates the browser and fills in defaults. It then opens
     * the home view directly or starts and connects a session for the active slot. Errors are
     * swallowed, and out-of-memory calls handleOutOfMemory.
     */
    public final void run() {
        try {
            if (browser == null) {
                PersistentSettings.load();
                if (hasFileConnection) {
                    Input.fontZones[activeSlot] = PersistentSettings.fontZone;
                }
                instance.canvas.initFonts();
                Strings.load();
                if (hasFileConnection) {
                    Downloader.setDirectory(SettingsStore.savedPagePath);
                }
                browser = new Canvas2();
                // Migration bit 1 deletes every record store of this suite whose name contains
                // FontData. A failure on one store does not stop the others.
                if ((PersistentSettings.migrationFlags & 1) == 1) {
                    String[] stores = CalraRel.listRecordStores("THJava");
                    for (int i = 0; i < stores.length; i++) {
                        try {
                            if (stores[i].indexOf("FontData") != -1) {
                                CalraRel.deleteRecordStore(stores[i], "THJava");
                            }
                        } catch (Exception e) {}
                    }
                }
                if (PersistentSettings.userAgent == null || PersistentSettings.userAgent.length() == 0) {
                    PersistentSettings.userAgent = Strings.get(104);
                }
                // A missing or empty gateway host gets a built-in default.
                if (PersistentSettings.serverHost == null || PersistentSettings.serverHost.length() <= 0) {
                    PersistentSettings.serverHost = "us.gateway.example";
                }
            }
            // The home view opens directly, without a new connection, when no session has
            // initialised, settings or favourites exist, migration bit 1 is clear and option bit 4
            // is set. Otherwise a session is started and connected.
            if (!Session.initialized && (PersistentSettings.loaded || Canvas2.data.favorites.size() != 0) && (PersistentSettings.migrationFlags & 1) == 0
                    && (PersistentSettings.optionFlags & 4) != 0) {
                Session.openHome(Canvas2.viewModes >> (activeSlot << 1) & 3, true);
                return;
            }
            if (!sessionStarted) {
                startSession();
            }
            Session session;
            (session = new Session()).slotId = lastSlot << 16 & ~0xffff | activeSlot;
            Session.slots[activeSlot] = session;
            // On Samsung devices the connection mode is forced to 1 before connecting.
            if (isSamsung) {
                PersistentSettings.connectionMode = 1;
            }
            session.connect(true);
            return;
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            return;
        }
    }

    /**
     * Writes out the language packs, history, prompts, favourites, feeds, saved pages (only with a
     * file connection) and sidebar. Nothing is written while Canvas2.data is null.
     */
    public static final void pauseCleanup() {
        if (Canvas2.data != null) {
            SettingsStore.flushLpk();
            Canvas2.data.flushHistory();
            SettingsStore.flushDprompts();
            Canvas2.data.flushFavorites();
            Canvas2.data.flushFeeds();
            if (hasFileConnection) {
                SettingsStore.flushSavedPages();
            }
            SettingsStore.flushSidebar();
        }
    }

    protected final void pauseApp() {
        pauseCleanup();
    }

    /**
     * Shuts down: it waits for unfinished downloads, sends a final <QT> when connected, then saves
     * settings and stores. An unfinished download stops the sequence at an alert. The SaveRms call
     * at the end runs in every case.
     */
    protected final void destroyApp(boolean unconditional) {
        shutdown: {
            // A download in any state other than 3 shows an exit alert tagged 37 and leaves the
            // labelled block, so nothing is saved. The exit command checks tag 37 and then does
            // not call notifyDestroyed.
            if (hasFileApi) {
                for (int i = 0; i < Downloader.downloads.size(); i++) {
                    if (((Downloader) Downloader.downloads.elementAt(i)).state != 3) {
                        Alert.show(Strings.get(58), Strings.get(265), 3, 172, 0, activeSlot).setTag(37);
                        break shutdown;
                    }
                }
            }
            if (Session.connected) {
                if (hasFileConnection) {
                    Input.flags[activeSlot] &= ~0x2000;
                }
                // Buffers, image caches, bitmaps and the page are released before <QT> is sent
                // with flag 2, so progress shows and the caller does not yield.
                DataReader.buffer = null;
                Canvas2.imageQueue = null;
                Canvas2.clearCaches();
                Canvas2.images = null;
                Canvas2.mediumBitmaps = null;
                Canvas2.largeBitmaps = null;
                Canvas2.currentPage = null;
                TextFont.clearCache();
                sendMarkup(activeSlot, "<QT>\r\n", 2);
                Timer timer = new Timer();
                // The wait returns when instance is notified. The EventTask(9) task is scheduled
                // 5 s ahead, and the timer is cancelled once the wait ends.
                timer.schedule(new EventTask(9), 5000L);
                // Blocks the calling thread until instance is notified. The timer thread is
                // cancelled after the wait in either case.
                synchronized (instance) {
                    try {
                        instance.wait();
                    } catch (InterruptedException e) {}
                }
                timer.cancel();
            }
            // Unless the exit mode is 5, history, feeds and favourites are marked dirty, so the
            // pauseCleanup call below writes them even when unchanged.
            if (PersistentSettings.exitMode != 5) {
                SettingsStore.historyDirty = true;
                SettingsStore.feedsDirty = true;
                SettingsStore.favoritesDirty = true;
            }
            PersistentSettings.save();
            pauseCleanup();
            Session.initialized = false;
        }
        if (TBHT != null) {
            TBHT.SaveRms();
        }
    }

    /**
     * Acts only on the first call of a load, while the slot's progress bar is not yet active. A
     * previous value above 20 restarts the bar at 0. The stop softkey (command 6) appears only
     * when the current zone's font set is complete, settings or favourites exist and a status text
     * has arrived.
     */
    public final void startLoading(int slot) {
        if (!ProgressBarPainter.active[slot]) {
            ProgressBarPainter.active[slot] = true;
            if (progressBar.percentValues[slot] > 20) {
                progressBar.percents[slot] = 0;
                updateProgress(slot, 0);
            }
            if (hasFontSet(PersistentSettings.fontZone) && (PersistentSettings.loaded || Canvas2.data.favorites.size() > 0) && instance.statusText != null) {
                Resources.softkeys.setCommand(Strings.get(27), 6, 1);
                resetMenuHeight();
            }
        }
    }

    /**
     * Adds value to the slot's base percent, then limits repaints. On screen, a repaint happens
     * for value 0, at 90 or more, or after a rise of 2 points over lastPercent; off screen, only
     * after a rise of 15. For example, lastPercent 40 and a new 41 on screen do not repaint, while
     * 42 does.
     */
    public final void updateProgress(int slot, int value) {
        progressBar.setPercent(slot, value + progressBar.percents[slot]);
        if (canvas.isShown()) {
            if (value == 0 || progressBar.percentValues[slot] >= 90 || progressBar.percentValues[slot] - progressBar.lastPercent[slot] >= 2) {
                canvas.repaint();
                return;
            }
        } else if (progressBar.percentValues[slot] - progressBar.lastPercent[slot] >= 15) {
            canvas.repaint();
        }
    }

    /**
     * Moves entry to just after the last bookmark of SettingsStore.currentFolder in vector. With
     * no such bookmark, it goes after the folder's own entry, found by Selector.findFolder.
     */
    public static void moveAfterFolder(Vector vector, BookmarkEntry entry) {
        int position = -1;
        BookmarkEntry folderEntry = null;
        int size = vector.size();
        // Only kind-0 entries with a non-empty folder equal to the current folder count. The loop
        // keeps the last match, so position ends at the final item of that folder.
        for (int i = 0; i < size; i++) {
            BookmarkEntry candidate;
            if ((candidate = (BookmarkEntry) vector.elementAt(i)).folder != null && candidate.kind == 0 && !"".equals(candidate.folder)
                    && SettingsStore.currentFolder.equals(candidate.folder)) {
                folderEntry = candidate;
                position = i;
            }
        }
        if (folderEntry == null) {
            position = vector.indexOf(Selector.findFolder(SettingsStore.currentFolder, vector, 1));
        }
        int oldIndex = vector.indexOf(entry);
        vector.removeElement(entry);
        // Removing entry first shifts later items down by one. For example, in [A, F, B, C] with B
        // the last item in the folder (position 2), C at index 3 is reinserted at 3, right after
        // B. A at index 0 is reinserted at 2, giving [F, B, A, C].
        if (oldIndex < position) {
            vector.insertElementAt(entry, position);
            return;
        }
        vector.insertElementAt(entry, position + 1);
    }

    /**
     * Refreshes the softkeys, marks the list for rebuild and refresh, marks the favourites for
     * saving, and collapses any expanded entry.
     */
    private static void bookmarksChanged() {
        updateCommands();
        Selector.listDirty = true;
        Selector.needsRefresh = true;
        SettingsStore.favoritesDirty = true;
        Selector.expandedId = "";
    }

    /**
     * Splits text at each occurrence of separator and trims every piece. Empty pieces between
     * separators stay as "", but an empty piece after a trailing separator is dropped. For
     * example, "a, b,,c" with "," gives [a, b, "", c], and "a," gives [a].
     */
    public static Vector split(String text, String separator) {
        Vector vector = new Vector();
        int start = 0;
        int separatorLength = separator.length();
        int textLength = text.length();
        int end;
        for (; (end = text.indexOf(separator, start)) != -1; start = end + separatorLength) {
            vector.addElement(text.substring(start, end).trim());
        }
        if (start < textLength) {
            vector.addElement(text.substring(start).trim());
        }
        return vector;
    }

    /**
     * During an active move, or on an overwrite confirmation (command 143), places the moved
     * bookmark where the matching entry of the current folder stands. The moved entry is the move
     * source, or the selected label found in its own folder; the target is the move target, or the
     * same id in the current folder.
     */
    private static void swapBookmarks() {
        if (Selector.current != null && Selector.current.listMode == 2 && Label.selected != null) {
            Vector list = Canvas2.data.favorites;
            BookmarkEntry moved = movingBookmark && Selector.moveSource != null ? Selector.moveSource
                    : Selector.find(Canvas2.data.favorites, Label.selected.id, Label.selected.folder);
            BookmarkEntry target = movingBookmark && Selector.moveTarget != null ? Selector.moveTarget
                    : Selector.find(Canvas2.data.favorites, Label.selected.id,
                            SettingsStore.currentFolder.equals(Strings.get(159)) ? "" : SettingsStore.currentFolder);
            // The moved entry is removed first, so targetIndex is measured in the shorter list.
            // The moved entry then takes the target's folder and place, and the target entry
            // leaves the list.
            if (moved != null && target != null) {
                list.removeElement(moved);
                int targetIndex = list.indexOf(target);
                moved.folder = target.folder;
                if (targetIndex != -1) {
                    list.removeElement(target);
                    list.insertElementAt(moved, targetIndex);
                }
                if (movingBookmark) {
                    movingBookmark = false;
                    movedLabel = null;
                }
                bookmarksChanged();
            }
        }
    }

    /**
     * Moves the selected bookmark into SettingsStore.currentFolder, in bookmark list mode (2)
     * only. If an entry with the same id is already in that folder, the user is warned instead, or
     * nothing moves when it is the same entry.
     */
    public static void moveToFolder() {
        if (Selector.current != null && Selector.current.listMode == 2 && Label.selected != null) {
            BookmarkEntry moved = Selector.find(Canvas2.data.favorites, Label.selected.id, Label.selected.folder);
            BookmarkEntry existing = Selector.find(Canvas2.data.favorites, Label.selected.id,
                    SettingsStore.currentFolder.equals(Strings.get(159)) ? "" : SettingsStore.currentFolder);
            // For another entry, kind 2 gets string 230, and any other kind gets an overwrite
            // question whose confirm runs command 143 (swapBookmarks).
            if (moved != null && existing != null) {
                if (moved != existing) {
                    if (existing.kind == 2) {
                        Alert.show(Strings.get(58), Strings.get(230), 2, 0, 0, activeSlot);
                        return;
                    }
                    Alert.show(Strings.get(58), new StringBuffer().append(Strings.get(179)).append(existing.title).append(Strings.get(180)).toString(), 3,
                            143, 0, activeSlot);
                    return;
                }
                if (moved == existing) {
                    updateCommands();
                }
                return;
            }
            Vector list = Canvas2.data.favorites;
            if (moved != null) {
                // In the root folder the entry is placed after the leading run of kind-2 entries.
                // In any other folder it is placed after that folder's last item.
                if (SettingsStore.currentFolder.equals(Strings.get(159))) {
                    list.removeElement(moved);
                    int size = list.size();
                    int i;
                    // insert after the leading folder entries
                    for (i = 0; i < size && ((BookmarkEntry) list.elementAt(i)).kind == 2; i++) {}
                    list.insertElementAt(moved, i);
                } else {
                    moveAfterFolder(list, moved);
                }
                if (SettingsStore.currentFolder.equals(Strings.get(159))) {
                    moved.folder = "";
                } else {
                    moved.folder = SettingsStore.currentFolder;
                }
            }
            bookmarksChanged();
        }
    }

    /**
     * Ends a bookmark move: it clears the move state and caption, refreshes the softkeys, and
     * marks the list for refresh and repaint.
     */
    public static void endBookmarkMove() {
        movingBookmark = false;
        movedLabel = null;
        Selector.caption = "";
        updateCommands();
        Selector.needsRefresh = true;
        instance.canvas.repaint();
    }

    /**
     * Opens a compact, borderless menu of the titled sidebar records beside widget, with the
     * stored folder preselected. Position 0 runs command 101 and position 1 runs command 2
     * (close).
     */
    final void showFolderPicker(Widget widget) {
        int size = SettingsStore.sidebarRecords.size();
        int i = 0;
        // Anchors the menu at the widget's bottom-right corner in screen coordinates: the content
        // position minus the parent position and the canvas origin, plus the canvas offset.
        int x = widget.right - widget.parent.getX() - canvas.originX + canvas.offsetX;
        int y = widget.bottom - widget.parent.getY() - canvas.originY + canvas.offsetY;
        resetMenuHeight();
        Resources.softkeys.setCommand(Strings.get(45), 101, 0);
        Resources.softkeys.setCommand(Strings.get(20), 2, 1);
        Menu menu;
        (menu = new Menu(size, x, y, Canvas2.getFont(2, false))).setWidth((canvas.getViewWidth() << 1) / 5);
        menu.enableCompactStyle();
        menu.enableBorderless();
        for (; i < size; i++) {
            BookmarkEntry entry;
            // Entries without a title are skipped but keep their record index as the menu index,
            // so a choice maps straight back to sidebarRecords.
            if ((entry = (BookmarkEntry) SettingsStore.sidebarRecords.elementAt(i)).title != null) {
                menu.addEntry(147, entry, i);
            }
        }
        menu.setSelectedIndex(SettingsStore.selectedFolder);
        Resources.showMenu(menu);
        canvas.repaint();
    }

    /**
     * Runs command for slot. Most cases finish by leaving the block labelled done. Cases 109 and
     * 110 leave only the platform block and make a platform request. Cases 160 and 161 break out
     * of the switch into the submit step. result 1 (the default) restores the normal softkeys, the
     * paused player and the hide timer at the end, unless an editor, search, overlay or menu
     * screen is open; cases that leave a menu or editor in charge set it to 0. Cases 118 and 156
     * return directly.
     */
    public final void handleCommand(int slot, int command) {
        try {
            // Commands are ignored until run has created the browser.
            if (THJava.browser == null) {
                return;
            }
            int result = 1;
            // An overlay (alert or popup) sees every command first, and the hide timer is stopped
            // while the command runs.
            if (Painter.overlay != null) {
                Painter.overlay.onCommand(command);
            }
            cancelHideTimer();
            // Any command other than 1, 2, 101, 136 and 143 ends a pending bookmark move.
            if (THJava.movingBookmark && command != 1 && command != 2 && command != 136 && command != 143 && command != 101) {
                endBookmarkMove();
            }
            done: {
                platform: {
                    switch (command) {
                        case 0:
                            // Command 0 does nothing; it also skips the softkey restore at the
                            // end.
                            result = 0;
                            break done;
                        case 1:
                            // Menu command: it is cleared first, and a new-tab item below fills it
                            // with the link that command 188 would open.
                            Input.pendingLink = "";
                            // A menu is built only when none is open; otherwise result stays 1.
                            if (Resources.activeMenu == null) {
                                resetMenuHeight();
                                if (Input.players[slot] != null) {
                                    Input.players[slot].pause();
                                }
                                // busy is 0 only when no request is active or sending, no form is
                                // in progress (mode 1) and bit 0x2000 is clear. The new-tab items
                                // require it.
                                int busy = 1;
                                if (Input.findActiveRequest() < 0 && Input.findSendingSlot() < 0 && selectedMode != 1 && (Input.flags[slot] & 0x2000) == 0) {
                                    busy = 0;
                                }
                                // While the menu is open, position 0 runs command 101 (key 8
                                // passed to commandMenu), and position 1 runs command 2, which
                                // closes it.
                                Resources.softkeys.setCommand(Strings.get(45), 101, 0);
                                int count = 0;
                                Menu menu = null;
                                Resources.softkeys.setCommand(Strings.get(20), 2, 1);
                                // The main menu is built when neither the inline editor (0x100)
                                // nor the text editor (0x200) is open. With an editor and layout
                                // 1, an editing menu is built instead.
                                if ((Input.flags[slot] & 0x100) == 0 && (Input.flags[THJava.activeSlot] & 0x200) == 0) {
                                    menu = new Menu(-1, 0, Resources.menuTop, false);
                                    // Home view: the first item (command 3, key '3') opens the
                                    // inline editor, followed by items for the selected list entry
                                    // and list maintenance.
                                    if ((Input.flags[slot] & 1) != 0) {
                                        String label = Strings.get(59);
                                        count++;
                                        menu.addKeyedItem(3, label, '3', 0, null);
                                        Label link = null;
                                        // A new-tab item needs a free slot, a focused Label of
                                        // link type 0 and busy 0. The link is wrapped as <url,…>
                                        // for command 188.
                                        if (slotCount < sessionSlots) {
                                            if (Painter.pendingFocus != null && Painter.pendingFocus instanceof Label) {
                                                link = (Label) Painter.pendingFocus;
                                            }
                                            if (link != null && link.linkType == 0 && busy == 0) {
                                                Input.pendingLink = new StringBuffer().append("<url,").append(link.url)
                                                        .append(">\r\n").toString();
                                                String newTab = Strings.get(289);
                                                count++;
                                                menu.addItem(188, newTab, 1, null);
                                            }
                                        }
                                        // With a selected entry in the bookmark (2) or feed (1)
                                        // list, a bookmark link gets command 98 with string 124, a
                                        // type-1 entry gets command 132, and others get 98 with
                                        // string 125.
                                        if (Label.selected != null && (Selector.current.listMode == 2 || Selector.current.listMode == 1)) {
                                            if (Label.selected.linkType == 0 && Selector.current.listMode == 2) {
                                                menu.addItem(98, Strings.get(124), count++, null);
                                            } else if (Label.selected.linkType == 1) {
                                                menu.addItem(132, Strings.get(151), count++, null);
                                            } else {
                                                menu.addItem(98, Strings.get(125), count++, null);
                                            }
                                            if (Selector.current.listMode == 2) {
                                                if (Label.selected.linkType == 0) {
                                                    // A bookmark link gets a move-to-folder submenu.
                                                    // Each folder name runs command 131 (moveToFolder),
                                                    // except a name equal to string 0, which runs 130.
                                                    // An entry already inside a folder also gets the
                                                    // root item (string 159).
                                                    int folderCount = Canvas2.data.favFolders.size();
                                                    int inFolder = 0;
                                                    BookmarkEntry entry;
                                                    if ((entry = Selector.find(Canvas2.data.favorites, Label.selected.id, Label.selected.folder)) != null
                                                            && entry.folder != null && !"".equals(entry.folder)) {
                                                        inFolder = 1;
                                                    }
                                                    Menu folderMenu = new Menu(-1, 0, 0, true);
                                                    menu.addItem(-1, Strings.get(123), count++, folderMenu);
                                                    int index;
                                                    for (index = 0; index < folderCount; index++) {
                                                        String folder = Canvas2.data.favFolders.elementAt(index).toString();
                                                        folderMenu.addItem(folder.equals(Strings.get(0)) ? 130 : 131, folder, index, null);
                                                    }
                                                    if (inFolder != 0) {
                                                        folderMenu.addItem(131, Strings.get(159), index, null);
                                                    }
                                                    // The final item (command 130, string 0) comes after
                                                    // the folder names, one place further when the root
                                                    // item was added. With no folders it is item 0.
                                                    folderMenu.addItem(130, Strings.get(0), index == 0 ? 0 : inFolder != 0 ? index + 1 : index, null);
                                                } else if (Label.selected.linkType == 5) {
                                                    menu.addItem(130, Strings.get(0), count++, null);
                                                }
                                            }
                                            // Link types 0 and 1 also get move (136) and delete
                                            // confirmation (105).
                                            if (Label.selected.linkType == 0 || Label.selected.linkType == 1) {
                                                menu.addItem(136, Strings.get(165), count++, null);
                                                menu.addItem(105, Strings.get(46), count++, null);
                                            }
                                        } else {
                                            // With no list selection, paste is offered only when a
                                            // TextEntry has focus and the clipboard holds text.
                                            if (Painter.pendingFocus != null && getClipboard().length() > 0 && Painter.pendingFocus instanceof TextEntry) {
                                                menu.addItem(37, Strings.get(22), count++, null);
                                            }
                                            menu.addItem(98, Strings.get(125), count++, null);
                                            if (Selector.current.listMode == 2) {
                                                menu.addItem(130, Strings.get(0), count++, null);
                                            }
                                        }
                                        // The clear-list item (106) appears only for a non-empty
                                        // current list. For bookmarks, the last entry must not be
                                        // of kind 2.
                                        if (Selector.current.listMode == 0 && Canvas2.data.history.size() > 0
                                                || Selector.current.listMode == 1 && Canvas2.data.feeds.size() > 0 || Selector.current.listMode == 2
                                                && Canvas2.data.favorites.size() > 0
                                                && ((BookmarkEntry) Canvas2.data.favorites.elementAt(Canvas2.data.favorites.size() - 1)).kind != 2) {
                                            menu.addItem(106, Strings.get(47), count++, null);
                                        }
                                        menu.addItem(173, Strings.get(275), count++, null);
                                    } else {
                                        // On an ordinary page with no form state and no cached
                                        // pages there is a single item (command 28, key '3') that
                                        // opens the inline editor. Otherwise that item moves into
                                        // a submenu (string 24), together with the form steps and
                                        // the cached-page list.
                                        if (selectedMode <= 0 && Canvas2.data.pageCounts[slot] <= 0) {
                                            String label = Strings.get(59);
                                            count++;
                                            menu.addKeyedItem(28, label, '3', 0, null);
                                            // An ImageLoader focus qualifies on its own, even
                                            // while busy, because && binds tighter than ||. A
                                            // PageView focus needs flags equal to 1 and busy 0.
                                            // The focus's toMapTag becomes the link for the new
                                            // tab.
                                            if (slotCount < sessionSlots && (busy == 0 && Painter.pendingFocus != null && Painter.pendingFocus.flags == 1
                                                    && Painter.pendingFocus instanceof PageView || Painter.pendingFocus instanceof ImageLoader)) {
                                                Input.pendingLink = Painter.pendingFocus.toMapTag();
                                                String newTab = Strings.get(289);
                                                count++;
                                                menu.addItem(188, newTab, 1, null);
                                            }
                                        } else {
                                            int subCount = 0;
                                            Menu backMenu = new Menu(-1, 0, 0, true);
                                            String label = Strings.get(24);
                                            count++;
                                            menu.addItem(-1, label, 0, backMenu);
                                            if (slotCount < sessionSlots && (busy == 0 && Painter.pendingFocus != null && Painter.pendingFocus.flags == 1
                                                    && Painter.pendingFocus instanceof PageView || Painter.pendingFocus instanceof ImageLoader)) {
                                                Input.pendingLink = Painter.pendingFocus.toMapTag();
                                                String newTab = Strings.get(289);
                                                count++;
                                                menu.addItem(188, newTab, 1, null);
                                            }
                                            String back = Strings.get(59);
                                            subCount++;
                                            backMenu.addKeyedItem(28, back, '3', 0, null);
                                            // selectedMode 2 offers command 29. Mode 1 offers
                                            // command 30, and also 29 once selectedLevel is above
                                            // 1.
                                            if (selectedMode == 2) {
                                                String item = Strings.get(91);
                                                subCount++;
                                                backMenu.addItem(29, item, 1, null);
                                            } else if (selectedMode == 1) {
                                                String item = Strings.get(90);
                                                subCount++;
                                                backMenu.addItem(30, item, 1, null);
                                                if (selectedLevel > 1) {
                                                    String other = Strings.get(91);
                                                    subCount++;
                                                    backMenu.addItem(29, other, 2, null);
                                                }
                                            }
                                            // With cached pages an image item opens them, using
                                            // the canvas's linkIndex.
                                            if (Canvas2.data.pageCounts[slot] > 0) {
                                                backMenu.addImageItem(Strings.get(166), subCount, instance.getCanvas().linkIndex);
                                            }
                                        }
                                        if (Painter.pendingFocus != null && getClipboard().length() > 0 && Painter.pendingFocus instanceof TextEntry) {
                                            menu.addItem(37, Strings.get(22), count++, null);
                                        }
                                        // The list item (98) is hidden while the slot loads (bit
                                        // 0x10) or when the page is in mode 2.
                                        if ((Input.flags[slot] & 0x10) == 0 && (Canvas2.currentPage == null || Canvas2.currentPage.mode != 2)) {
                                            menu.addItem(98, Strings.get(125), count++, null);
                                        }
                                        Menu keyMenu;
                                        (keyMenu = new Menu(-1, 0, Resources.menuTop, true)).addKeyedItem(24, Strings.get(80), '*', 0, null);
                                        keyMenu.addKeyedItem(8, Strings.get(30), '0', 1, null);
                                        keyMenu.addKeyedItem(102, Strings.get(110), '#', 2, null);
                                        menu.addKeyedItem(-1, Strings.get(149), '1', count++, keyMenu);
                                        Menu toolsMenu = new Menu(-1, 0, 0, true);
                                        menu.addItem(-1, Strings.get(36), count++, toolsMenu);
                                        int toolCount = 0;
                                        // Find (103, key '7') is offered only when no load is
                                        // running and the canvas is not in view mode 2. Text
                                        // selection (156) is offered only when no pick, edit or
                                        // selection is under way and the view mode is 0.
                                        if (!ProgressBarPainter.active[slot] && this.canvas.viewMode != 2) {
                                            String item = Strings.get(136);
                                            toolCount++;
                                            toolsMenu.addKeyedItem(103, item, '7', 0, null);
                                        }
                                        if (!Painter.pickMode && !instance.getCanvas().editing && !instance.getCanvas().selecting && instance.getCanvas().viewMode == 0) {
                                            toolsMenu.addItem(156, Strings.get(23), toolCount++, null);
                                        }
                                        toolsMenu.addItem(183, Strings.get(281), toolCount++, null);
                                        // With bit 0x2000 the tools menu offers only command 5.
                                        // Otherwise it offers refresh (7), forward (4) when the
                                        // index is not equal to the count, cancel form (27) in
                                        // mode 1 or back (5) with a history entry, saved pages
                                        // with a file connection, and upgrade (18) when its flag
                                        // is set.
                                        if ((Input.flags[slot] & 0x2000) != 0) {
                                            toolsMenu.addItem(5, Strings.get(26), toolCount, null);
                                        } else {
                                            toolsMenu.addItem(7, Strings.get(28), toolCount++, null);
                                            if (selectedIndex != selectedCount) {
                                                toolsMenu.addKeyedItem(4, Strings.get(25), '9', toolCount++, null);
                                            }
                                            if (selectedMode == 1) {
                                                toolsMenu.addItem(27, Strings.get(29), toolCount++, null);
                                            } else if (selectedIndex >= 0) {
                                                toolsMenu.addItem(5, Strings.get(26), toolCount++, null);
                                            }
                                            if (THJava.hasFileConnection) {
                                                toolsMenu.addItem(123, Strings.get(4), toolCount++, null);
                                            }
                                            if (PersistentSettings.upgradeFlag != 0) {
                                                toolsMenu.addItem(18, Strings.get(42), toolCount, null);
                                            }
                                        }
                                        menu.addItem(173, Strings.get(275), count++, null);
                                    }
                                    // The value returned by MenuAdStore.attachMenus is added to
                                    // the running position, so the fixed closing items are
                                    // numbered after anything it inserted.
                                    int position = count + MenuAdStore.attachMenus(menu, count);
                                    menu.addItem(191, Strings.get(31), position++, null);
                                    if (THJava.hasFileApi) {
                                        menu.addItem(167, Strings.get(263), position++, null);
                                    }
                                    menu.addItem(17, Strings.get(39), position++, null);
                                    menu.addItem(104, Strings.get(18), position, null);
                                } else if (PersistentSettings.layout == 1) {
                                    menu = new Menu(-1, 0, Resources.menuTop, false);
                                    String label;
                                    if ((Input.flags[slot] & 0x100) != 0) {
                                        if (EditorSession.active != null && EditorSession.active.mode == 6) {
                                            label = Strings.get(115);
                                        } else {
                                            label = Strings.get(103);
                                        }
                                    } else {
                                        label = Strings.get(48);
                                    }
                                    count++;
                                    menu.addItem(90, label, 0, null);
                                    if ((Input.flags[THJava.activeSlot] & 0x200) != 0 && EditorSession.active != null
                                            && (EditorSession.active.mode == 4 || EditorSession.active.mode == 5)) {
                                        String item = Strings.get(287);
                                        count++;
                                        menu.addItem(184, item, 1, null);
                                    }
                                    menu.addItem(91, Strings.get(62), count++, null);
                                    if (EditorSession.active != null && EditorSession.active.predictive) {
                                        menu.addItem(198, Strings.get(64), count++, null);
                                    } else {
                                        menu.addItem(198, Strings.get(63), count++, null);
                                    }
                                    menu.addItem(36, Strings.get(21), count++, null);
                                    if (getClipboard().length() > 0) {
                                        menu.addItem(37, Strings.get(22), count++, null);
                                    }
                                    menu.addItem(94, Strings.get(79), count++, null);
                                    menu.addItem(92, Strings.get(122), count, null);
                                }
                                menu.refresh();
                                Resources.showMenu(menu);
                                result = 0;
                            }
                            break done;
                        case 2:
                            // Close: it ends pick mode and any text selection. Outside editors, a
                            // current alert is put back as the overlay with its own softkeys (9001
                            // and 9002), unless either pair of key flags 0xc or 0xa is fully set.
                            // Inside an editor, the editor is reopened in its mode.
                            Painter.pickMode = false;
                            instance.getCanvas().selectionStart = null;
                            instance.getCanvas().selectionEnd = null;
                            instance.getCanvas().repaint();
                            if ((Input.flags[THJava.activeSlot] & 0x200) == 0 && (Input.flags[slot] & 0x100) == 0) {
                                if (Alert.current != null && (Painter.keyFlags & 0xc) != 12 && (Painter.keyFlags & 0xa) != 10) {
                                    Painter.overlay = null;
                                    Resources.softkeys.setCommand(Alert.current.leftLabel, 9001, 0);
                                    Resources.softkeys.setCommand(Alert.current.rightLabel, 9002, 1);
                                    Painter.overlay = Alert.current;
                                } else {
                                    startHideTimer();
                                }
                            } else if (EditorSession.active != null) {
                                openEditor(EditorSession.active.mode);
                            }
                            pickerOpen = false;
                            Resources.showMenu(null);
                            updateCommands();
                            result = 0;
                            break done;
                        case 3:
                        case 28:
                            // On the home view without a menu screen, the list's last focused
                            // entry becomes the entry to edit.
                            if ((Input.flags[slot] & 1) != 0 && (Input.flags[slot] & 0x80) == 0) {
                                TextEntry.active = Selector.lastEntry;
                            }
                            instance.getCanvas().dirty = true;
                            openEditor(0);
                            result = 0;
                            break done;
                        case 4:
                            {
                                // Forward: <GF> with the session prefix. In large mode flags 40
                                // let a cached next entry be shown without a request; otherwise a
                                // plain send is made.
                                String markup = new StringBuffer().append(Canvas2.getSessionPrefix()).append("<GF>\r\n").toString();
                                if (largeMode) {
                                    sendWithPrefix(slot, markup, 40);
                                    break done;
                                }
                                send(slot, markup);
                                break done;
                            }
                        case 5:
                            Painter.pickMode = false;
                            instance.getCanvas().selectionStart = null;
                            instance.getCanvas().selectionEnd = null;
                            // Back: an open menu screen is closed. On an ordinary page outside RIM
                            // devices, key 13 is sent to the canvas with backPressed set.
                            // Everything else goes through command 113.
                            if ((Input.flags[slot] & 0x80) != 0) {
                                if (MenuController.active != null) {
                                    MenuController.active.close();
                                }
                                break done;
                            }
                            if ((Input.flags[slot] & 1) == 0 && !isRim) {
                                Painter.backPressed = true;
                                this.canvas.sendKey(13);
                                break done;
                            }
                            instance.handleCommand(slot, 113);
                            break done;
                        case 6:
                            // Stop needs a status text. In connection mode 0, a stop message is
                            // sent when a session exists and the status is longer than 3
                            // characters; in other modes, forceFlag makes the next request carry
                            // state. The session is aborted, the loading bits 0x20 and 8 are
                            // cleared, and navMode 2 steps back to 1.
                            if (instance.statusText != null) {
                                Canvas2.forceReload = true;
                                if (Canvas2.currentPage != null && Canvas2.currentPage.kind == 1) {
                                    Canvas2.homeRequested[slot] = false;
                                }
                                if (PersistentSettings.connectionMode == 0) {
                                    if (Session.slots[slot] != null && instance.statusText != null && instance.statusText.length() > 3) {
                                        try {
                                            Session.sendStop(slot);
                                        } catch (Exception e) {}
                                    }
                                } else {
                                    forceFlag = true;
                                }
                                Session.abort(slot);
                                if ((Input.flags[slot] & 0x20) != 0) {
                                    Input.flags[slot] &= ~0x20;
                                }
                                if ((Input.flags[slot] & 8) != 0) {
                                    Input.flags[slot] &= ~8;
                                    if (Painter.navMode == 2) {
                                        Painter.navMode = 1;
                                    }
                                }
                                Session.requestPending = false;
                                ProgressBarPainter.active[slot] = false;
                                Session.resetSlot(slot);
                                updateCommands();
                                result = 0;
                                if (Resources.activeMenu == null) {
                                    startHideTimer();
                                }
                                Canvas2.forceReload = true;
                            }
                            break done;
                        case 7:
                            send(slot, "<RF>\r\n");
                            break done;
                        case 8:
                            if (!ProgressBarPainter.active[slot]) {
                                Session.openHome(2, true);
                            }
                            break done;
                        case 14:
                            this.canvas.toggleFullScreen();
                            break done;
                        case 15:
                        case 16:
                            if ((Input.flags[slot] & 1) != 0) {
                                // 2 − mode swaps 0 and 2; for example, 2 becomes 0. The home view
                                // toggles Canvas2's mode, other pages start from the canvas mode,
                                // and key 5 is then sent to the canvas.
                                Canvas2.viewMode = (byte) (2 - Canvas2.viewMode);
                            } else {
                                Canvas2.viewMode = (byte) (2 - instance.getCanvas().viewMode);
                            }
                            if ((Input.flags[slot] & 1) != 0) {
                                updateCommands();
                            }
                            this.canvas.keyPressed(Canvas.KEY_NUM5);
                            break done;
                        case 17:
                            {
                                // The extra entry (string 172) appears only on ordinary pages
                                // while allowRetry holds. Popup choices are reported with tag 19.
                                if ((Input.flags[slot] & 1) == 0 && allowRetry) {
                                    String[] items = {Strings.get(71), Strings.get(152), Strings.get(153), Strings.get(154), Strings.get(155), Strings.get(156),
                                            Strings.get(157), Strings.get(172)};
                                    new Popup(items, Strings.get(39), 0, 19, slot).show();
                                    break done;
                                }
                                String[] items = {Strings.get(71), Strings.get(152), Strings.get(153), Strings.get(154), Strings.get(155), Strings.get(156),
                                        Strings.get(157)};
                                new Popup(items, Strings.get(39), 0, 19, slot).show();
                                break done;
                            }
                        case 18:
                            if (Session.connected) {
                                this.canvas.showUpgrade();
                            }
                            break done;
                        case 20:
                        case 104:
                        case 172:
                            // Exit: with the file API, command 172 starts a Downloader task
                            // instead. destroyApp can stop at an alert tagged 37 for unfinished
                            // downloads, and then notifyDestroyed is not called.
                            if (THJava.hasFileApi && command == 172) {
                                new Thread(new Downloader(7, (byte) 2, THJava.activeSlot)).start();
                                break done;
                            }
                            destroyApp(true);
                            if (Alert.current != null && Alert.current.getTag() == 37) {
                                break done;
                            }
                            notifyDestroyed();
                            break done;
                        case 24:
                            if (!ProgressBarPainter.active[slot]) {
                                Session.openHome(0, true);
                            }
                            Selector.expandedId = "";
                            break done;
                        case 27:
                            // Cancel form: the request is always <CN 0>, with the video tag after
                            // it when needed. A pending home request reopens the home view first,
                            // without resetting the view when video view was on. The form state is
                            // cleared whether or not a request was sent.
                            if (Painter.pickMode) {
                                Painter.pickMode = false;
                                instance.getCanvas().selectionStart = null;
                                instance.getCanvas().selectionEnd = null;
                            }
                            if (selectedMode == 1 && !Session.requestPending) {
                                String markup = "";
                                boolean resetView = true;
                                if (markup.indexOf("<url") < 0) {
                                    markup = "<CN 0>\r\n";
                                }
                                if (videoViewRequested[slot]) {
                                    resetView = false;
                                    if (Canvas2.videoParamFlags[slot] == 0) {
                                        PersistentSettings.version = 1;
                                    }
                                    videoViewRequested[slot] = false;
                                    markup = new StringBuffer().append(markup).append(getVideoParams()).toString();
                                }
                                if (Canvas2.videoParamFlags[slot] == 1) {
                                    markup = new StringBuffer().append(markup).append(getVideoParams()).toString();
                                    Canvas2.videoParamFlags[slot] = 0;
                                }
                                if (Canvas2.homeRequested[slot]) {
                                    Canvas2.homeRequested[slot] = false;
                                    Session.openHome(Canvas2.viewModes >> (slot << 1) & 3, resetView);
                                }
                                Session.requestPending = true;
                                send(slot, markup);
                            }
                            Input.clearForm(slot);
                            Input.formState[slot] = 0;
                            break done;
                        case 29:
                            // Form steps: mode 2 sends <CN 1>, and mode 1 above level 0 sends <CN
                            // 3>. Each send marks a request pending, so repeated presses are
                            // ignored until it clears.
                            if (selectedMode > 0 && !Session.requestPending) {
                                if (selectedMode == 2) {
                                    Session.requestPending = true;
                                    send(slot, "<CN 1>\r\n");
                                } else if (selectedMode == 1 && selectedLevel > 0) {
                                    Session.requestPending = true;
                                    send(slot, "<CN 3>\r\n");
                                }
                            }
                            break done;
                        case 30:
                            if (selectedMode > 0 && !Session.requestPending) {
                                Session.requestPending = true;
                                send(slot, "<CN 2>\r\n");
                            }
                            break done;
                        case 31:
                            new MenuController(3).open();
                            break done;
                        case 34:
                            {
                                // History picker: one menu entry per titled history item (command
                                // 35), plus a final entry running command 24. The menu starts a
                                // third of the width in and spans two thirds.
                                resetMenuHeight();
                                if (Input.players[slot] != null) {
                                    Input.players[slot].pause();
                                }
                                Resources.softkeys.setCommand(Strings.get(45), 101, 0);
                                Resources.softkeys.setCommand(Strings.get(20), 2, 1);
                                int size = Canvas2.data.history.size();
                                int index = 0;
                                Menu menu;
                                (menu = new Menu(size + 1, this.canvas.width / 3, Resources.menuTop, false)).setWidth((this.canvas.width << 1) / 3);
                                for (; index < size; index++) {
                                    BookmarkEntry entry;
                                    if ((entry = (BookmarkEntry) Canvas2.data.history.elementAt(index)).title != null) {
                                        menu.addEntry(35, entry, index);
                                    }
                                }
                                BookmarkEntry more;
                                (more = new BookmarkEntry()).title = Strings.get(148);
                                more.data = null;
                                menu.addEntry(24, more, index);
                                Resources.showMenu(menu);
                                result = 0;
                                pickerOpen = true;
                                this.canvas.repaint();
                                break done;
                            }
                        case 35:
                            pickerOpen = false;
                            break done;
                        case 36:
                            if ((Input.flags[slot] & 0x100) == 0 && (Input.flags[THJava.activeSlot] & 0x200) == 0) {
                                // Copy: on a page, the pending route or the page root gets
                                // select(0), and command 2 then closes the menu. In an editor, the
                                // editor's text, if any, becomes the clipboard.
                                if (hasPendingRoute && THJava.pendingRoute != null) {
                                    THJava.pendingRoute.select((byte) 0);
                                } else {
                                    Canvas2.currentPage.first.select((byte) 0);
                                }
                                handleCommand(slot, 2);
                            } else if ((Input.flags[slot] & 0x100) != 0 || (Input.flags[THJava.activeSlot] & 0x200) != 0) {
                                if (EditorSession.active != null && EditorSession.active.getText().length() > 0) {
                                    setClipboard(EditorSession.active.getText());
                                }
                                updateCommands();
                            }
                            instance.getCanvas().repaint();
                            break done;
                        case 37:
                            if (getClipboard().length() > 0) {
                                // Paste in the editor: the clipboard goes in at the cursor, or it
                                // replaces the span from the selection start up to the cursor. For
                                // example, "hello world" with selection start 6 and cursor 11
                                // becomes "hello X" with "X" pasted; with no selection and cursor
                                // 5 it becomes "helloX world".
                                if (EditorSession.active != null) {
                                    String text = EditorSession.active.getText();
                                    int cursor = EditorSession.active.getCursor();
                                    StringBuffer buffer;
                                    String head;
                                    if (EditorSession.active.hasSelection && EditorSession.active.selectionStart >= 0) {
                                        buffer = new StringBuffer();
                                        head = text.substring(0, EditorSession.active.selectionStart);
                                    } else {
                                        buffer = new StringBuffer();
                                        head = cursor > 0 ? text.substring(0, cursor) : "";
                                    }
                                    String merged = buffer.append(head).append(getClipboard()).append(text.substring(cursor)).toString();
                                    // In the search bar the new text also becomes the current and
                                    // the last search.
                                    if ((Input.flags[THJava.activeSlot] & 0x400) != 0) {
                                        resetSearch();
                                        searchText = merged;
                                        lastSearch = merged;
                                    }
                                    EditorSession.active.setText(merged);
                                    instance.getCanvas().dirty = true;
                                    instance.getCanvas().repaint();
                                } else if (Painter.pendingFocus != null && Painter.pendingFocus instanceof TextEntry) {
                                    // Pasting into a focused TextEntry outside the editor appends
                                    // the clipboard and stores the result back as UTF-8. Input
                                    // types 4 and 5 also commit it. An open menu screen's form
                                    // gets the new value, or the second value for a secondary
                                    // entry in kinds 1 to 3.
                                    TextEntry entry = (TextEntry) Painter.pendingFocus;
                                    String text = new StringBuffer().append(TextFont.fromUtf8Bytes(entry.text)).append(getClipboard()).toString();
                                    entry.text = TextFont.toUtf8Bytes(text);
                                    if (entry.inputType == 4 || entry.inputType == 5) {
                                        entry.commitText(text, false);
                                    }
                                    entry.parent.beginUpdate();
                                    entry.updateLayout();
                                    entry.parent.endUpdate();
                                    if (MenuController.active != null) {
                                        if (1 != MenuController.kind && 2 != MenuController.kind && 3 != MenuController.kind) {
                                            if (4 == MenuController.kind || 5 == MenuController.kind) {
                                                MenuController.active.screen.form.value = text;
                                            }
                                        } else if (entry.secondary) {
                                            MenuController.active.screen.form.secondValue = text;
                                        } else {
                                            MenuController.active.screen.form.value = text;
                                        }
                                    }
                                    instance.getCanvas().repaint();
                                }
                            }
                            break done;
                        case 90:
                        case 184:
                            if (EditorSession.active != null) {
                                // Commands 90 and 184 submit the text editor, 184 with the second
                                // argument true. In the inline editor (0x100) both just close it.
                                if ((Input.flags[slot] & 0x100) == 0) {
                                    if (command == 184) {
                                        EditorSession.active.submit(true, true);
                                    } else {
                                        EditorSession.active.submit(true, false);
                                    }
                                } else {
                                    EditorSession.active.close(false);
                                }
                            }
                            break done;
                        case 91:
                            {
                                if (EditorSession.active != null) {
                                    // The text box screen type is the editor mode plus one.
                                    TextBoxThread.screenType = (byte) (EditorSession.active.mode + 1);
                                }
                                TextBoxThread task = new TextBoxThread(slot);
                                instance.getCanvas().dirty = true;
                                task.start();
                                updateCommands();
                                result = 0;
                                break done;
                            }
                        case 92:
                            instance.getCanvas().dirty = true;
                            if (EditorSession.active != null) {
                                closeEditor(EditorSession.active.mode);
                            }
                            break done;
                        case 93:
                            if (PersistentSettings.layout == 1 && EditorSession.active != null) {
                                try {
                                    // Backspace: outside input mode 8 it is sent to the canvas as
                                    // key 8; in mode 8 it is typed straight into the editor.
                                    if (Resources.inputMode != 8) {
                                        instance.getCanvas().keyPressed(8);
                                    } else {
                                        EditorSession.active.typeKey(8);
                                    }
                                } catch (Exception e) {}
                                updateCommands();
                                result = 0;
                            }
                            break done;
                        case 94:
                            if (EditorSession.active != null) {
                                instance.getCanvas().dirty = true;
                                EditorSession.active.setText("");
                            }
                            break done;
                        case 96:
                            // In a text editor or the search bar, mode 3 submits and mode 2 runs
                            // openSearch for the next match. On the home view, a selected link of
                            // type 0 opens a quick MenuController(1).
                            if (((Input.flags[THJava.activeSlot] & 0x200) != 0 || (Input.flags[THJava.activeSlot] & 0x400) != 0)
                                    && EditorSession.active != null) {
                                if (EditorSession.active.mode == 3) {
                                    EditorSession.active.submit(true, false);
                                } else if (EditorSession.active.mode == 2) {
                                    openSearch();
                                }
                            }
                            if ((Input.flags[slot] & 1) != 0 && Label.selected != null && Label.selected.linkType == 0) {
                                MenuController controller;
                                (controller = new MenuController(1)).quick = true;
                                controller.open();
                            }
                            break done;
                        case 97:
                            // Toggles the expanded list entry, then cancels. With an editor or
                            // search open, that editor closes. Otherwise an open menu screen
                            // navigates with action 2, and the stop softkey comes back while the
                            // slot is still loading.
                            if (Label.selected != null && !Selector.expandedId.equals(Label.selected.id)) {
                                Selector.expandedId = Label.selected.id;
                            } else {
                                Selector.expandedId = "";
                            }
                            if ((Input.flags[THJava.activeSlot] & 0x200) == 0 && (Input.flags[THJava.activeSlot] & 0x400) == 0 || EditorSession.active == null) {
                                if ((Input.flags[slot] & 0x80) != 0 && MenuController.active != null) {
                                    ignoreKey = false;
                                    MenuController.active.navigate(null, 2);
                                    if (MenuController.active != null) {
                                        result = 1;
                                    }
                                    if (instance.statusText != null && ((Input.flags[slot] & 0x10) != 0 || ProgressBarPainter.active[slot])) {
                                        Resources.softkeys.setCommand(Strings.get(27), 6, 1);
                                        resetMenuHeight();
                                    }
                                }
                                break done;
                            }
                            closeEditor(EditorSession.active.mode);
                            break done;
                        case 98:
                            // Commands 98, 130, 132 and 191 close the slot's player and Canvas2
                            // media before a MenuController screen opens.
                            if (Resources.activeMenu == null) {
                                if (Input.players[slot] != null) {
                                    Clock.busy = false;
                                    Input.players[slot].close();
                                    Input.players[slot] = null;
                                }
                                Canvas2.closeMedia();
                                new MenuController(1).open();
                                result = 0;
                            }
                            break done;
                        case 99:
                            new MenuController(3).open();
                            break done;
                        case 100:
                            if ((Input.flags[slot] & 0x80) != 0 && MenuController.active != null) {
                                if (Label.selected != null && !Selector.expandedId.equals(Label.selected.id)) {
                                    Selector.expandedId = Label.selected.id;
                                } else {
                                    Selector.expandedId = "";
                                }
                                MenuController.active.navigate(null, 1);
                            }
                            break done;
                        case 101:
                            {
                                commandMenu.handleKey(8, getCanvas());
                                result = 0;
                                break done;
                            }
                        case 102:
                            if (!ProgressBarPainter.active[slot]) {
                                Session.openHome(1, true);
                            }
                            Selector.expandedId = "";
                            break done;
                        // Find: it opens the search bar unless the slot is loading, and preselects
                        // the last search text so that typing replaces it.
                        case 103:
                            if ((Input.flags[slot] & 0x10) == 0) {
                                Input.flags[THJava.activeSlot] |= 0x400;
                                Resources.showMenu(null);
                                openEditor(2);
                                if (lastSearch != null && lastSearch.length() > 0) {
                                    EditorSession.active.select(0, lastSearch.length());
                                }
                                result = 0;
                            }
                            break done;
                        case 105:
                            {
                                // The text of the delete confirmation depends on the slot's two
                                // view-mode bits: mode 2 chooses by link type 1, and mode 1 has
                                // its own text. Confirming runs command 151.
                                String message = "";
                                if (2 == (Canvas2.viewModes >> (slot << 1) & 3)) {
                                    if (Label.selected.linkType == 1) {
                                        message = Strings.get(232);
                                    } else {
                                        message = Strings.get(233);
                                    }
                                } else if (1 == (Canvas2.viewModes >> (slot << 1) & 3)) {
                                    message = Strings.get(234);
                                }
                                Alert.showForLabel(Strings.get(58), message, 3, 151, 0, Label.selected, slot).leftLabel = Strings.get(46);
                                break done;
                            }
                        case 106:
                            // Clear-list confirmation: an empty history (list mode 0) or feed list
                            // (mode 1) only shows string 214. Otherwise confirming runs command
                            // 152.
                            if (Selector.current != null) {
                                String message = "";
                                if (2 == (Canvas2.viewModes >> (slot << 1) & 3)) {
                                    message = Strings.get(142);
                                } else if (0 == (Canvas2.viewModes >> (slot << 1) & 3)) {
                                    message = Strings.get(143);
                                } else if (1 == (Canvas2.viewModes >> (slot << 1) & 3)) {
                                    message = Strings.get(144);
                                }
                                if (Selector.current.listMode == 0 && (Canvas2.data.history == null || Canvas2.data.history.size() <= 0)
                                        || Selector.current.listMode == 1 && (Canvas2.data.favorites == null || Canvas2.data.feeds.size() <= 0)) {
                                    Alert.show(Strings.get(58), Strings.get(214), 1, 0, 0, slot);
                                } else {
                                    Alert.show(Strings.get(58), message, 3, 152, 0, slot).leftLabel = Strings.get(47);
                                }
                            }
                            break done;
                        case 107:
                            // Drops the slot's session object before sending <SR 1>. Flags 112 add
                            // form-state carry-over to the secure pending send; flags 48 do not.
                            Session.slots[slot] = null;
                            if (largeMode) {
                                sendMarkup(slot, "<SR 1>\r\n", 112);
                                break done;
                            }
                            sendMarkup(slot, "<SR 1>\r\n", 48);
                            break done;
                        case 108:
                            send(slot, "<SR 0>\r\n");
                            break done;
                        case 109:
                            break platform;
                        case 110:
                            // Command 110 clears the reminder time before the platform request,
                            // and a true result from that request exits.
                            PersistentSettings.reminderTime = 0L;
                            PersistentSettings.save();
                            break platform;
                        case 111:
                            PersistentSettings.reminderTime = Clock.getTime();
                            PersistentSettings.save();
                            break done;
                        case 112:
                            // Sends <KD> quietly when connected. A kind-0 menu screen closes
                            // either way.
                            if (Session.connected) {
                                if ((Input.flags[slot] & 0x80) != 0 && MenuController.active != null && MenuController.kind == 0) {
                                    sendQuiet(slot, "<KD>\r\n");
                                    MenuController.active.close();
                                } else {
                                    sendQuiet(slot, "<KD>\r\n");
                                }
                            } else if ((Input.flags[slot] & 0x80) != 0 && MenuController.active != null && MenuController.kind == 0) {
                                MenuController.active.close();
                            }
                            ignoreKey = false;
                            break done;
                        case 113:
                            {
                                int index;
                                // Back: on the home view, a cached entry or stored form is
                                // reloaded locally after clearSelection leaves home mode, and the
                                // canvas takes Canvas2's view mode; otherwise <ST> is sent. On an
                                // ordinary page past index 0, <GB> is sent unless a request is
                                // pending. At index 0 or -1 the home view opens in the slot's list
                                // mode.
                                if ((index = Input.history[slot] & 0xffff) == 65535) {
                                    index = -1;
                                }
                                if ((Input.flags[slot] & 1) != 0) {
                                    if (Input.histories[slot] != null && Input.getEntry(slot, index) != null || Input.forms[slot] != null) {
                                        clearSelection();
                                        instance.getCanvas().viewMode = Canvas2.viewMode;
                                        Canvas2.viewMode = 0;
                                        loadSlotTarget(slot, index);
                                        break done;
                                    }
                                    send(slot, "<ST>\r\n");
                                    break done;
                                }
                                if (index > 0) {
                                    if (!Session.requestPending) {
                                        int sendFlags = 32;
                                        if (largeMode) {
                                            sendFlags = 40;
                                        }
                                        sendWithPrefix(slot, "<GB>\r\n", sendFlags);
                                    }
                                    break done;
                                }
                                Session.openHome(Canvas2.viewModes >> (slot << 1) & 3, true);
                                break done;
                            }
                        case 114:
                            send(slot, "<DR 1>\r\n");
                            break done;
                        case 115:
                            send(slot, "<DR 0>\r\n");
                            break done;
                        case 116:
                            if (EditorSession.active != null) {
                                try {
                                    if (Resources.inputMode != 8) {
                                        instance.getCanvas().keyPressed(8);
                                    } else {
                                        EditorSession.active.typeKey(8);
                                    }
                                } catch (Exception e) {}
                                result = 0;
                            }
                            break done;
                        case 118:
                            if (Alert.current != null) {
                                Menu menu = null;
                                // FormScreen mode 2 or 1 picks the first item label, and the
                                // second item runs command 121. The alert stays as the overlay
                                // behind the menu, and the method returns without the softkey
                                // restore.
                                if (FormScreen.mode == 2) {
                                    (menu = new Menu(2, 0, Resources.menuTop, false)).addItem(119, Strings.get(128), 0, null);
                                    menu.addItem(121, Strings.get(127), 1, null);
                                } else if (FormScreen.mode == 1) {
                                    (menu = new Menu(2, 0, Resources.menuTop, false)).addItem(119, Strings.get(107), 0, null);
                                    menu.addItem(121, Strings.get(127), 1, null);
                                }
                                Painter.overlay = null;
                                Resources.softkeys.setCommand(Strings.get(45), 101, 0);
                                Resources.softkeys.setCommand(Strings.get(20), 2, 1);
                                Painter.overlay = Alert.current;
                                Resources.showMenu(menu);
                            }
                            return;
                        case 119:
                            Alert.dismiss();
                            FormScreen.reset();
                            FormScreen.close();
                            break done;
                        case 120:
                            Alert.dismiss();
                            Session.openHome(2, false);
                            FormScreen.close();
                            break done;
                        case 121:
                            handleCommand(slot, 2);
                            Painter.setCurrent(new FormScreen(0, null, null, 0).getScreen());
                            break done;
                        case 122:
                            Alert.dismiss();
                            FormScreen.reset();
                            break done;
                        case 123:
                            // Saved pages need a file connection and canvas capability bit 2 to be
                            // clear. The root path "/" browses directly; other paths open text box
                            // 2 unless a request is pending.
                            if (THJava.hasFileConnection && (Painter.capabilities & 2) != 2) {
                                Downloader.setDirectory(SettingsStore.savedPagePath);
                                if (SettingsStore.savedPagePath.equals("/")) {
                                    Downloader.paused = false;
                                    Downloader.browse((byte) 0, slot);
                                } else if (!Session.requestPending) {
                                    new TextBoxThread(2, slot).start();
                                }
                            }
                            break done;
                        case 128:
                            if (THJava.hasFileConnection) {
                                // Applies the slot's font zone first when bit 0x2000 is set, then
                                // sends the current page's address as a location tag with the
                                // session prefix.
                                if ((Input.flags[slot] & 0x2000) != 0) {
                                    applyFontZone();
                                }
                                sendWithPrefix(slot, Session.formatLocation(Canvas2.currentPage.getAddress()), 0);
                            }
                            break done;
                        case 130:
                        case 132:
                            if (Input.players[slot] != null) {
                                Clock.busy = false;
                                Input.players[slot].close();
                                Input.players[slot] = null;
                            }
                            Canvas2.closeMedia();
                            (command == 130 ? new MenuController(4) : new MenuController(5)).open();
                            break done;
                        case 131:
                            moveToFolder();
                            break done;
                        case 133:
                            // Restarts the setup wizard from step 0 with option bit 2 set.
                            PersistentSettings.setupStep = 0;
                            PersistentSettings.optionFlags |= 2;
                            SetupWizard.show();
                            break done;
                        case 135:
                            // Accepts the prompt that sendMarkup raised with <EU>. Option bit 1 is
                            // saved, so the parked request in pendingMarkup is sent and later
                            // requests are no longer held back.
                            PersistentSettings.optionFlags |= 1;
                            PersistentSettings.save();
                            send(slot, pendingMarkup);
                            break done;
                        case 136:
                            // Starts a bookmark move with the selected label; commands 143 and 137
                            // finish or cancel it.
                            THJava.movingBookmark = true;
                            movedLabel = Label.selected;
                            updateCommands();
                            Selector.needsRefresh = true;
                            break done;
                        case 137:
                            if (THJava.movingBookmark) {
                                endBookmarkMove();
                            }
                            break done;
                        case 138:
                            {
                                // Lists the slot's cached page keys in a popup reported with tag
                                // 24.
                                String[] links = new String[Canvas2.data.pageCounts[slot]];
                                for (int i = 0; i < Canvas2.data.pageCounts[slot]; i++) {
                                    links[i] = Canvas2.data.pageKeys[slot][i];
                                }
                                new Popup(links, Strings.get(166), 0, 24, slot).show();
                                break done;
                            }
                        case 140:
                            // Retry: it resets the retry counter and resends the last request
                            // once, clearing it. With nothing stored, a refresh <RF> is sent.
                            PersistentSettings.retryCount = 0;
                            // String identity: only the exact empty-string instance assigned
                            // below and in Canvas2 counts as empty.
                            if (Canvas2.lastRequest != "") {
                                String request = Canvas2.lastRequest;
                                Canvas2.lastRequest = "";
                                send(slot, request);
                                break done;
                            }
                            send(slot, "<RF>\r\n");
                            break done;
                        case 141:
                            new TextBoxThread(2, slot).start();
                            break done;
                        case 142:
                            new TextBoxThread(3, slot).start();
                            break done;
                        case 143:
                            swapBookmarks();
                            break done;
                        case 145:
                            if (THJava.hasFileApi) {
                                // Downloads popup (tag 32). A selected download in state 3 passes
                                // command 127 to the popup. State 1 starts a Downloader task. Any
                                // other state is set to 4, and its position is reset when it has a
                                // connection, or command 169 goes to the popup when it has none.
                                // Without the popup, the last download is set to 4 and removed.
                                if (Painter.overlay != null && Painter.overlay.getTag() == 32) {
                                    Downloader selected;
                                    if ((selected = (Downloader) Downloader.downloads.elementAt(((Popup) Painter.overlay).selectedIndex)) != null) {
                                        if (selected.state == 3) {
                                            Painter.overlay.onCommand(127);
                                        } else if (selected.state == 1) {
                                            new Thread(new Downloader(4, (byte) 2, THJava.activeSlot)).start();
                                        } else {
                                            selected.state = 4;
                                            if (selected.connection == null) {
                                                ((Popup) Painter.overlay).onCommand(169);
                                            } else {
                                                selected.position = 0L;
                                            }
                                            Painter.overlay.onCommand(127);
                                            instance.getCanvas().repaint();
                                        }
                                    }
                                } else {
                                    Downloader.downloads.size();
                                    Downloader last;
                                    (last = (Downloader) Downloader.downloads.elementAt(Downloader.downloads.size() - 1)).state = 4;
                                    last.position = 0L;
                                    Downloader.downloads.removeElement(last);
                                }
                            }
                            break done;
                        case 149:
                            videoViewRequested[slot] = true;
                            send(slot, "<VW>\r\n");
                            break done;
                        case 150:
                        case 151:
                        case 152:
                            // Command 151 deletes list 0 and 152 deletes list 1. Command 150
                            // deletes list 2 and then list 0.
                            Selector.deleteEntries(command == 151 ? 0 : command == 152 ? 1 : 2);
                            if (command != 151 && command != 152) {
                                Selector.deleteEntries(0);
                            }
                            if (MenuController.active != null) {
                                MenuController.active.close();
                            }
                            Selector.expandedId = "";
                            updateCommands();
                            break done;
                        case 153:
                            {
                                try {
                                    // Toggles the rotated back buffer, and only with at least 32
                                    // KB free. Switching it on raises memoryThreshold by 50,000,
                                    // and switching it off lowers it by the same amount. If memory
                                    // runs out, the buffer stays off and an error is shown.
                                    if (largeMode) {
                                        Input.freeCache();
                                    }
                                    if (getFreeMemory() >= 32768L) {
                                        if (instance.getCanvas().zoomLevel == 0) {
                                            instance.getCanvas().releaseBuffers();
                                        }
                                        instance.getCanvas().backBuffer = null;
                                        System.gc();
                                        if (PersistentSettings.useBackBuffer) {
                                            memoryThreshold -= 50000;
                                            PersistentSettings.useBackBuffer = false;
                                            instance.getCanvas().bufferImage = null;
                                            instance.getCanvas().bufferSprite = null;
                                        } else {
                                            memoryThreshold += 50000;
                                            PersistentSettings.useBackBuffer = true;
                                            // The buffer height is the view height shifted right
                                            // by half the zoom level. For example, view height 320
                                            // and zoom level 2 give 160.
                                            int height = instance.getCanvas().getViewHeight() >> (instance.getCanvas().zoomLevel >> 1);
                                            instance.getCanvas().bufferImage = Image.createImage(instance.getCanvas().getViewWidth(), height);
                                            instance.getCanvas().bufferSprite = new Sprite(instance.getCanvas().bufferImage, instance.getCanvas().getViewWidth(), height);
                                            instance.getCanvas().bufferSprite.setTransform(Sprite.TRANS_ROT90);
                                        }
                                        instance.getCanvas().relayout(instance.getCanvas().width, instance.getCanvas().height, true);
                                        break done;
                                    }
                                    Session.showError(slot, Strings.get(52), Strings.get(57));
                                    break done;
                                } catch (OutOfMemoryError e) {
                                    reclaimMemory(memoryThreshold, null);
                                    PersistentSettings.useBackBuffer = false;
                                    Session.showError(slot, Strings.get(52), Strings.get(57));
                                    break done;
                                }
                            }
                        case 155:
                            {
                                // Copies the selection into a new mode-6 editor without disturbing
                                // the clipboard: the old clipboard is saved, command 36 and
                                // copySelection fill it, the copy is taken, and the old value is
                                // put back.
                                String saved = getClipboard();
                                handleCommand(slot, 36);
                                this.canvas.copySelection();
                                String copied = getClipboard();
                                setClipboard(saved);
                                instance.getCanvas().dirty = true;
                                TextBoxThread.savedText = copied;
                                openEditor(6);
                                TextBoxThread.savedText = "";
                                if (EditorSession.active != null) {
                                    EditorSession.active.setText(copied);
                                }
                                result = 0;
                                break done;
                            }
                        case 156:
                            {
                                // Starts text selection at (-1, -1) and returns, skipping the
                                // softkey restore.
                                instance.getCanvas().startSelection(-1, -1);
                                return;
                            }
                        case 160:
                            // When pendingAlert holds at least two values, they are saved under
                            // the focus target's id (or the name of a TextEntry). break leaves
                            // only the switch, so the submit step below runs next.
                            if (pendingAlert != null && pendingAlert.count >= 2) {
                                if (focusTarget instanceof ImageLoader) {
                                    focusLoader = (ImageLoader) focusTarget;
                                    PersistentSettings.saveField(new StringBuffer().append("").append(focusLoader.id).toString(), pendingAlert.first, pendingAlert.second);
                                    break;
                                }
                                if (focusTarget instanceof ImageItem) {
                                    focusImage = (ImageItem) focusTarget;
                                    PersistentSettings.saveField(new StringBuffer().append("").append(focusImage.id).toString(), pendingAlert.first, pendingAlert.second);
                                    break;
                                }
                                if (focusTarget instanceof FormScreen) {
                                    focusScreen = (FormScreen) focusTarget;
                                    PersistentSettings.saveField(new StringBuffer().append("").append(focusScreen.id).toString(), pendingAlert.first, pendingAlert.second);
                                    break;
                                }
                                if (focusTarget instanceof PageView) {
                                    focusView = (PageView) focusTarget;
                                    PersistentSettings.saveField(new StringBuffer().append("").append(focusView.id).toString(), pendingAlert.first, pendingAlert.second);
                                    break;
                                }
                                if (focusTarget instanceof TextEntry) {
                                    THJava.focusEntry = (TextEntry) focusTarget;
                                    PersistentSettings.saveField(new StringBuffer().append("").append(THJava.focusEntry.name).toString(), pendingAlert.first,
                                            pendingAlert.second);
                                }
                            }
                            break;
                        case 161:
                            break;
                        case 162:
                            CalraRel.out.println("Inside Manage Private Data Delete text ID");
                            PersistentSettings.privateDataId = null;
                            if (Session.connected) {
                                if ((Input.flags[slot] & 0x80) != 0 && MenuController.active != null && MenuController.kind == 0) {
                                    sendQuiet(slot, "<KD>\r\n");
                                    MenuController.active.close();
                                } else {
                                    sendQuiet(slot, "<KD>\r\n");
                                }
                            } else if ((Input.flags[slot] & 0x80) != 0 && MenuController.active != null && MenuController.kind == 0) {
                                MenuController.active.close();
                            }
                            ignoreKey = false;
                            break done;
                        case 164:
                            {
                                Menu menu;
                                (menu = new Menu(3, 0, Resources.menuTop, false)).addItem(36, Strings.get(21), 0, null);
                                menu.addItem(155, Strings.get(115), 1, null);
                                menu.addItem(180, Strings.get(281), 2, null);
                                Resources.softkeys.setCommand(Strings.get(45), 101, 0);
                                Resources.showMenu(menu);
                                result = 0;
                                break done;
                            }
                        case 167:
                            if (THJava.hasFileApi) {
                                // Before showing the downloads list, the slot's player is stopped
                                // and its state set to 2.
                                if (Input.players[slot] != null) {
                                    Input.players[slot].player.stop();
                                    Input.players[slot].state = 2;
                                }
                                new Popup(Downloader.listNames(), Strings.get(263), 0, 32, slot).showFull();
                            }
                            break done;
                        case 173:
                        case 174:
                            // Command 173 opens shortcut list 1 and command 174 opens list 0.
                            ShortcutHandler.open(command == 173 ? 1 : 0, true, null);
                            break done;
                        case 180:
                        case 183:
                            {
                                // Text box 11 is pre-filled. Command 180 in pick mode uses the
                                // copied selection, cut to the box's maximum size; otherwise the
                                // current page address is used, except for pages in mode 2.
                                TextBoxThread task = new TextBoxThread(11, THJava.activeSlot);
                                if (Painter.pickMode && command == 180) {
                                    handleCommand(slot, 36);
                                    String text;
                                    if ((text = getClipboard()).length() > task.textBox.getMaxSize()) {
                                        text = text.substring(0, task.textBox.getMaxSize());
                                    }
                                    task.textBox.setString(text);
                                } else if (Canvas2.currentPage != null && Canvas2.currentPage.mode != 2) {
                                    task.textBox.setString(Canvas2.currentPage.getAddress());
                                }
                                task.start();
                                break done;
                            }
                        case 181:
                            // <BS> goes through sendSerialized, so the session key is sent first
                            // when it has not been sent yet.
                            sendSerialized("<BS>\r\n");
                            break done;
                        case 182:
                            // Sends the pending shortcut with code 4, updates the overlay, reopens
                            // shortcut list 1 and clears the pending shortcut.
                            if (ShortcutHandler.pending != null) {
                                ShortcutHandler.send(ShortcutHandler.pending, 4);
                                if (Painter.overlay != null) {
                                    Painter.overlay.onUpdate();
                                }
                                ShortcutHandler.open(1, false, null);
                                ShortcutHandler.pending = null;
                            }
                            break done;
                        case 185:
                            {
                                // command is reused to hold the active slot number. The slot's
                                // neighbour comes from Input.previousSlot or Input.nextSlot.
                                short previous = (short) Input.previousSlot(command = (short) THJava.activeSlot);
                                Input.moveBack((short) command, previous);
                                break done;
                            }
                        case 186:
                            {
                                short next = (short) Input.nextSlot(command = (short) THJava.activeSlot);
                                Input.moveForward((short) command, next);
                                break done;
                            }
                        case 187:
                        case 188:
                            {
                                String link = Input.pendingLink;
                                // New tab: it needs a free slot and no close in progress. The new
                                // slot is linked after the current tail, the old slot is left
                                // through leaveSlot, and the progress bar moves to the new slot.
                                // With a link, the home view opens and the link is sent; without
                                // one, only the home view opens.
                                if (slotCount < sessionSlots && slotBusy == 0) {
                                    int tail = Input.tailSlot();
                                    lastSlot = THJava.activeSlot;
                                    Painter canvasRef = instance.getCanvas();
                                    byte savedMode = Canvas2.viewMode;
                                    if ((Input.flags[THJava.activeSlot] & 1) == 0) {
                                        savedMode = (byte) canvasRef.viewMode;
                                    }
                                    THJava.activeSlot = Input.allocateSlot();
                                    // high 16 bits: next slot, low 16 bits: previous slot
                                    Input.links[tail] = Input.links[tail] & 0xffff | THJava.activeSlot << 16 & ~0xffff;
                                    // The new slot's next pointer is the end marker sessionSlots +
                                    // 3 and its previous pointer is tail. For example, with 3
                                    // slots and tail 0, links[new] = (6 << 16) | 0 = 0x00060000.
                                    Input.links[THJava.activeSlot] = sessionSlots + 3 << 16 & ~0xffff | tail;
                                    slotCount++;
                                    leaveSlot(lastSlot);
                                    progressBar.index = (byte) THJava.activeSlot;
                                    // A link taken from an ordinary page is preceded by <FB index
                                    // count>, so the request carries the old tab's position.
                                    if (!"".equals(link)) {
                                        if ((Input.flags[lastSlot] & 1) == 0) {
                                            link = new StringBuffer().append("<FB ").append(selectedIndex).append(" ").append(selectedCount)
                                                    .append(">\r\n").append(link).toString();
                                        }
                                        selectedIndex = -1;
                                        Input.history[THJava.activeSlot] = 65535;
                                        Input.formState[THJava.activeSlot] = 0;
                                        Session.openHome(2, false);
                                        Canvas2.viewMode = savedMode;
                                        int busySlot;
                                        // The link is sent only when no other slot has an active
                                        // request and nothing is sending; otherwise it stays in
                                        // Input.pendingLink.
                                        if (((busySlot = Input.findActiveRequest()) < 0 || busySlot == THJava.activeSlot) && Input.findSendingSlot() < 0) {
                                            if (link.indexOf("<url") >= 0) {
                                                lastSlot = THJava.activeSlot;
                                            }
                                            send(THJava.activeSlot, link);
                                            Input.pendingLink = "";
                                        }
                                    } else {
                                        selectedIndex = -1;
                                        Input.history[THJava.activeSlot] = 65535;
                                        Input.formState[THJava.activeSlot] = 0;
                                        lastSlot = THJava.activeSlot;
                                        Session.openHome(2, false);
                                        Canvas2.viewMode = savedMode;
                                    }
                                }
                                instance.getCanvas().repaint();
                                break done;
                            }
                        case 189:
                            // Closes the active tab when more than one is open and no other close
                            // is running.
                            if (slotCount > 1 && slotBusy == 0) {
                                String savedStatus = instance.statusText;
                                slotBusy = 1;
                                try {
                                    int closing = THJava.activeSlot;
                                    Painter canvasRef = instance.getCanvas();
                                    byte savedMode = Canvas2.viewMode;
                                    if ((Input.flags[closing] & 1) == 0) {
                                        savedMode = (byte) canvasRef.viewMode;
                                    }
                                    if (Session.slots[closing] != null) {
                                        // The placeholder status "123" passes command 6's non-null
                                        // checks but not its length-above-3 check, so the session
                                        // is aborted without a stop message. The closing slot's
                                        // flags are zeroed first, and the status is restored
                                        // afterwards.
                                        if (instance.statusText == null) {
                                            instance.statusText = "123";
                                        }
                                        Input.flags[closing] = 0;
                                        instance.handleCommand(closing, 6);
                                        instance.statusText = savedStatus;
                                    }
                                    // Unlinks the closing slot. The next slot takes its previous
                                    // pointer (low half) and the previous slot takes its next
                                    // pointer (high half). At either end of the list, only the
                                    // remaining neighbour is updated.
                                    short previous = (short) Input.previousSlot(closing);
                                    short next;
                                    if ((next = (short) Input.nextSlot(closing)) >= 0 && previous < sessionSlots) {
                                        Input.links[next] = Input.links[next] & ~0xffff | Input.links[closing] & 0xffff;
                                        Input.links[previous] = Input.links[previous] & 0xffff | Input.links[closing] & ~0xffff;
                                    } else if (next >= 0) {
                                        Input.links[next] = Input.links[next] & ~0xffff | Input.links[closing] & 0xffff;
                                    } else {
                                        Input.links[previous] = Input.links[previous] & 0xffff | Input.links[closing] & ~0xffff;
                                    }
                                    Input.resetSlot(closing, -1);
                                    Input.releaseSlot(closing);
                                    slotCount--;
                                    // The next slot is preferred, then the previous one. A
                                    // home-view slot has its selection rebuilt from its packed
                                    // words, bits 1 and 2 cleared, and the home view reopened. Any
                                    // other slot goes through selectSlot.
                                    if (next >= 0) {
                                        THJava.activeSlot = next;
                                        lastSlot = next;
                                        if ((Input.flags[next] & 1) != 0) {
                                            if ((selectedIndex = Input.history[THJava.activeSlot] & 0xffff) == 65535) {
                                                selectedIndex = -1;
                                            }
                                            selectedCount = Input.history[THJava.activeSlot] >> 16 & 0xffff;
                                            selectedMode = Input.formState[THJava.activeSlot] & 0xffff;
                                            selectedLevel = Input.formState[THJava.activeSlot] >> 16 & 0xffff;
                                            Input.flags[THJava.activeSlot] &= ~3;
                                            Session.openHome(Canvas2.viewModes >> (THJava.activeSlot << 1) & 3, true);
                                            Canvas2.viewMode = savedMode;
                                        } else {
                                            // slot -1 makes selectSlot skip leaveSlot, because the
                                            // closing slot has already been reset and released.
                                            selectSlot(-1, next);
                                        }
                                    } else if (previous < sessionSlots) {
                                        THJava.activeSlot = previous;
                                        lastSlot = previous;
                                        if ((Input.flags[previous] & 1) != 0) {
                                            if ((selectedIndex = Input.history[THJava.activeSlot] & 0xffff) == 65535) {
                                                selectedIndex = -1;
                                            }
                                            selectedCount = Input.history[THJava.activeSlot] >> 16 & 0xffff;
                                            selectedMode = Input.formState[THJava.activeSlot] & 0xffff;
                                            selectedLevel = Input.formState[THJava.activeSlot] >> 16 & 0xffff;
                                            Input.flags[THJava.activeSlot] &= ~3;
                                            Session.openHome(Canvas2.viewModes >> (THJava.activeSlot << 1) & 3, true);
                                            Canvas2.viewMode = savedMode;
                                        } else {
                                            selectSlot(-1, previous);
                                        }
                                    }
                                    progressBar.index = (byte) THJava.activeSlot;
                                } finally {
                                    // The finally block allows tab changes again and restores the
                                    // status text if the close lost it.
                                    slotBusy = 0;
                                    if (instance.statusText == null && savedStatus != null) {
                                        instance.statusText = savedStatus;
                                    }
                                }
                            }
                            break done;
                        case 191:
                            if (Resources.activeMenu == null) {
                                if (Input.players[slot] != null) {
                                    Clock.busy = false;
                                    Input.players[slot].close();
                                    Input.players[slot] = null;
                                }
                                Canvas2.closeMedia();
                                clearPendingRoute();
                                new MenuController(0).open();
                            }
                            break done;
                        case 198:
                            // Toggles predictive input in the editor and refreshes the editing
                            // softkeys.
                            instance.getCanvas().dirty = true;
                            if (EditorSession.active != null) {
                                EditorSession.active.predictive = !EditorSession.active.predictive;
                            }
                            updateCommands();
                            result = 0;
                            break done;
                        default:
                            break done;
                    }
                    // submit the focused widget
                    Session.requestPending = true;
                    // Bit 0x800 makes sendMarkup handle the request as it handles one from an
                    // https page. A widget focus sends commandPrefix plus its toMapTag, or the
                    // bare tag with the bit cleared when ignoreNext was set. A FormScreen or
                    // TextEntry focus sends commandPrefix alone.
                    String markup = "";
                    Input.flags[slot] |= 0x800;
                    if (!(focusTarget instanceof FormScreen) && !(focusTarget instanceof TextEntry)) {
                        if ((focusItem = (Widget) focusTarget) != null) {
                            markup = focusItem.toMapTag();
                        }
                        if (!ignoreNext) {
                            send(slot, new StringBuffer().append(commandPrefix).append(markup).toString());
                        } else {
                            Input.flags[slot] &= ~0x800;
                            send(slot, markup);
                        }
                        ignoreNext = false;
                        break done;
                    }
                    send(slot, new StringBuffer().append(commandPrefix).append(markup).toString());
                    break done;
                }
                try {
                    // Asks the platform to open the URL that UrlQuery builds from
                    // Canvas2.pendingPlatformUrl. A true result, or command 110, shuts the MIDlet
                    // down. The URL is cleared afterwards, and errors are ignored.
                    if (instance.platformRequest(UrlQuery.QueryTheUrl(Canvas2.pendingPlatformUrl)) || command == 110) {
                        instance.destroyApp(true);
                        instance.notifyDestroyed();
                    }
                    Canvas2.pendingPlatformUrl = null;
                } catch (Exception e) {}
            }
            // Default softkeys come back, the player resumes and the hide timer restarts only
            // after a command that left no editor, search, overlay or menu screen open.
            if (result == 1 && (Input.flags[slot] & 0x400) == 0 && (Input.flags[slot] & 0x200) == 0 && Painter.overlay == null
                    && (Input.flags[THJava.activeSlot] & 0x80) == 0) {
                Resources.softkeys.setCommand(Strings.get(19), 1, 0);
                if (Input.players[slot] != null) {
                    Input.players[slot].resume();
                }
                startHideTimer();
            }
            return;
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            reclaimMemory(memoryThreshold, null);
            Painter.flush();
            return;
        }
    }

    /**
     * Makes the active slot's saved font zone current. Only when it differs are the fonts reset,
     * the layout rebuilt for the canvas width and contentTop recomputed, and the slot's label
     * width zeroed. For example, header 30, originY 100 and offsetY 20 give 30 − 80 = −50. Bit
     * 0x2000 and the slot data are cleared in every case.
     */
    final void applyFontZone() {
        if (Input.fontZones[activeSlot] != PersistentSettings.fontZone) {
            PersistentSettings.fontZone = Input.fontZones[activeSlot];
            Canvas2.resetFonts();
            scrollState = new Layout(instance.canvas.width);
            Painter.contentTop = Layout.headerHeight - (-canvas.offsetY + canvas.originY);
            ProgressBarPainter.labelWidths[activeSlot] = 0;
        }
        Input.flags[activeSlot] &= ~0x2000;
        Input.slotData[activeSlot] = null;
    }

    /**
     * Deletes the named record store of this suite and returns the size it had, in bytes. A store
     * that cannot be opened or deleted is reported as 0.
     */
    private static int releaseRecordStore(String name) {
        int size = 0;
        try {
            RecordStore store;
            size = (store = CalraRel.openRecordStore(name, false, "THJava")).getSize();
            store.closeRecordStore();
            CalraRel.deleteRecordStore(name, "THJava");
        } catch (Exception e) {}
        return size;
    }

    /**
     * Always deletes the History store first. If size is larger than the bytes freed, or size is
     * -1, every font set is deleted, the font zone goes back to 1, and the font state is queued
     * for the next session start. For example, size 5000 with 3000 freed deletes the fonts.
     */
    public static final void freeStoreSpace(int size) {
        if (size > 0 + releaseRecordStore("History") || size == -1) {
            TextFont.deleteFontSet(-1);
            PersistentSettings.fontZone = 1;
            Session.queueStartup(buildFontState());
        }
    }

    static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Frees page content from the end of the given owner until at least minFree bytes are available.
     */
    public static final void reclaimMemory(int minFree, Owner owner) {
        // Returns at once without a current page. The cheap steps come first: a garbage
        // collection, then Input's cache only while memory is still short.
        if (Canvas2.currentPage == null) {
            return;
        }
        System.gc();
        try {
            if (Runtime.getRuntime().freeMemory() < minFree) {
                Input.freeCache();
                System.gc();
            }
            if (owner == null) {
                // When no owner is given, the document is the open menu screen's document for
                // pages of kind 2 and the current page otherwise. It releases content to the
                // target first, then its root is trimmed.
                Document document;
                if (Canvas2.currentPage.kind == 2 && MenuController.active != null) {
                    document = MenuController.active.screen.document;
                } else {
                    document = Canvas2.currentPage;
                }
                owner = document.first;
                if (Runtime.getRuntime().freeMemory() < minFree) {
                    document.release(minFree);
                }
            }
            if (Runtime.getRuntime().freeMemory() < minFree) {
                if (owner != null) {
                    try {
                        int size = owner.children.size();
                        // The page root keeps its first 10 children. Nested owners can be emptied
                        // completely.
                        int keep = 0;
                        if (owner == Canvas2.currentPage.first) {
                            keep = 10;
                        }
                        // Children are removed from the end backwards, with a garbage collection
                        // whenever the remaining count is a multiple of 20, until enough memory is
                        // free.
                        while (Runtime.getRuntime().freeMemory() < minFree && size > keep) {
                            if (size % 20 == 0) {
                                System.gc();
                            }
                            Widget item;
                            // A nested owner is trimmed recursively and is removed only once it
                            // has no children left.
                            if ((item = (Widget) owner.children.elementAt(--size)) instanceof Owner) {
                                reclaimMemory(minFree, (Owner) item);
                                if (((Owner) item).children.size() == 0) {
                                    owner.children.removeElementAt(size);
                                }
                                continue;
                            }
                            owner.children.removeElementAt(size);
                            // Items with positive flags are also removed from the owner's own
                            // tracking through removeItem.
                            if (item.flags > 0) {
                                owner.removeItem(item);
                            }
                        }
                    } catch (Exception e) {
                        // A failure while trimming shows a non-closable choice alert whose two
                        // options run commands 118 and 120, with FormScreen in mode 1.
                        FormScreen.mode = 1;
                        Alert.showChoice(Strings.get(126), Strings.get(134), Strings.get(19), 118, Strings.get(20), 120, activeSlot).closable = false;
                    } catch (OutOfMemoryError e) {}
                }
                System.gc();
                return;
            }
            return;
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            return;
        }
    }

    /**
     * A routine memory check: it frees Input's cache when free memory falls below memoryThreshold,
     * releases page content to 25,000, and trims the browser caches only when free memory is then
     * above the threshold. Running out of memory during the check falls back to reclaimMemory.
     */
    public static final void runGcCheck() {
        if (Canvas2.currentPage == null) {
            return;
        }
        try {
            System.gc();
            if (Runtime.getRuntime().freeMemory() < memoryThreshold) {
                Input.freeCache();
                System.gc();
            }
            Canvas2.currentPage.release(25000);
            System.gc();
            if (memoryThreshold < Runtime.getRuntime().freeMemory()) {
                browser.trimCaches();
                System.gc();
            }
            return;
        } catch (OutOfMemoryError e) {
            Canvas2.currentPage.release(25000);
            reclaimMemory(memoryThreshold, null);
            System.gc();
            return;
        } catch (NullPointerException e) {
            return;
        }
    }

    /**
     * Counts how many entries of every zero-terminated font set equal one of the zone's three font
     * slots. The zone counts as complete only when the total is exactly three per set. For
     * example, two sets that each hold all three fonts give 6 = 3 × 2 and true; one missing font
     * gives 5 and false.
     */
    public static boolean hasFontSet(int zone) {
        int first = TextFont.getFontSlot(zone, 0);
        int second = TextFont.getFontSlot(zone, 1);
        int third = TextFont.getFontSlot(zone, 2);
        int found = 0;
        int[][] fontSets = TextFont.listFontSets();
        for (int i = 0; i < fontSets.length; i++) {
            for (int j = 0; j < fontSets[i].length && fontSets[i][j] != 0; j++) {
                if (fontSets[i][j] == first || fontSets[i][j] == second || fontSets[i][j] == third) {
                    found++;
                }
            }
        }
        if (found == 3 * fontSets.length) {
            return true;
        }
        return false;
    }

    /**
     * Builds <VP length params>. For example, rtsp=1 -P mpeg4=1 -P level=2 -P version=1 is 41
     * characters, so the result is <VP 41 rtsp=1 -P mpeg4=1 -P level=2 -P version=1> with CRLF.
     */
    public static String getVideoParams() {
        String params = new StringBuffer().append("rtsp=").append(supportsRtsp ? "1" : "0").append(" -P mpeg4=")
                .append(THJava.supportsVideo ? "1" : "0").append(" -P level=").append(PersistentSettings.videoLevel).append(" -P version=")
                .append(PersistentSettings.version).toString();
        return new StringBuffer().append("<VP ").append(params.length()).append(" ").append(params).append(">\r\n").toString();
    }

    /**
     * Builds <FZ,zone,zoomSet,font…> from the fonts up to the first 0. For example, zone 2,
     * zoomSet true and fonts {5, 7, 0} give <FZ,2,1,5,7> with CRLF. Session.forgetTag is then
     * called with "<FZ,".
     */
    public static String formatFontZone(int zone, int[] fonts) {
        String markup = new StringBuffer().append("<FZ,").append(zone).append(",").append(PersistentSettings.zoomSet ? 1 : 0).toString();
        for (int i = 0; i < fonts.length && fonts[i] != 0; i++) {
            markup = new StringBuffer().append(markup).append(",").append(fonts[i]).toString();
        }
        String result = new StringBuffer().append(markup).append(">\r\n").toString();
        Session.forgetTag("<FZ,");
        return result;
    }

    /**
     * Complete font state for a session start: a device-info tag, the zone tag for font set 0, the
     * language-pack tags, then <FO,null> on the home view or the page location otherwise. It needs
     * a current page with a URL outside the home view.
     */
    public static String buildFontState() {
        int[][] fontSets = TextFont.listFontSets();
        return new StringBuffer().append("<DFC ").append(Canvas2.getDeviceInfo()).append(">\r\n").append(formatFontZone(PersistentSettings.fontZone, fontSets[0]))
                .append(formatLanguagePacks(fontSets))
                .append((Input.flags[activeSlot] & 1) != 0 ? "<FO,null>\r\n" : Session.formatLocation(Canvas2.currentPage.url)).toString();
    }

    /**
     * Each language-pack record in state 1 takes the next font-set row, starting at row 1, because
     * row 0 goes into the zone tag. For example, pack id 12 with row {4, 9, 0} gives <LP 1 12 2 4
     * 9>; when the rows run out, the count is 0 and no fonts follow.
     */
    public static String formatLanguagePacks(int[][] fontSets) {
        String markup = "";
        int row = 1;
        for (int i = 0; i < SettingsStore.lpkRecords.size(); i++) {
            if (((FontEntry) SettingsStore.lpkRecords.elementAt(i)).state == 1) {
                int fontCount = 0;
                String fontList = "";
                String head = new StringBuffer().append(markup).append("<LP 1 ").append(((FontEntry) SettingsStore.lpkRecords.elementAt(i)).id)
                        .toString();
                for (int j = 0; row < fontSets.length && j < fontSets[row].length && fontSets[row][j] != 0; j++) {
                    fontList = new StringBuffer().append(fontList).append(" ").append(fontSets[row][j]).toString();
                    fontCount++;
                }
                markup = new StringBuffer().append(head).append(" ").append(fontCount).append(fontList).append(">\r\n").toString();
                row++;
            }
        }
        Session.forgetTag("<LP ");
        return markup;
    }

    /**
     * Applies zoom code zoom, with prefix put in front of the outgoing tags. Nothing happens while
     * the canvas is busy or no page is shown.
     */
    public final void changeZoom(String prefix, int zoom) {
        if (largeMode) {
            Input.freeCache();
        }
        if (!canvas.isBusy() && Canvas2.currentPage != null) {
            switch (zoom) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Codes 0 to 4 step up by one to levels 1 to 5, and the zoom is marked as
                    // chosen. Code 5 also becomes 6 in legacy mode; otherwise it becomes 3 on
                    // canvases wider than 176 px and 1 on narrower ones. Code 6 gets that 3-or-1
                    // choice only in legacy mode and stays 6 otherwise. For example, code 2 gives
                    // 3, and code 6 in legacy mode at width 240 gives 3.
                    PersistentSettings.zoomSet = true;
                    if (zoom == 5 && !legacyScroll) {
                        if (instance.canvas.width > 176) {
                            zoom = 3;
                            break;
                        }
                        zoom = 1;
                        break;
                    }
                    zoom++;
                    break;
                case 6:
                    if (legacyScroll) {
                        if (instance.canvas.width > 176) {
                            zoom = 3;
                        } else {
                            zoom = 1;
                        }
                        PersistentSettings.zoomSet = true;
                    }
                    break;
                default:
                    break;
            }
            // On the home view, the level is forced to 1 unless a zoom has been chosen, and a
            // device-info tag leads the markup when not connected.
            if ((Input.flags[activeSlot] & 1) != 0) {
                if (!PersistentSettings.zoomSet) {
                    zoom = 1;
                }
                int[][] fontSets = TextFont.listFontSets();
                String zoneMarkup = formatFontZone(zoom, fontSets[0]);
                if (!Session.connected) {
                    zoneMarkup = new StringBuffer().append("<DFC ").append(Canvas2.getDeviceInfo()).append(">\r\n").append(zoneMarkup).toString();
                }
                String packMarkup = formatLanguagePacks(fontSets);
                String markup = new StringBuffer().append(prefix).append(zoneMarkup).append(packMarkup).toString();
                // When not all fonts for the level are stored, they are requested with <FO,null>
                // appended. An open menu screen collects this in MenuController.pendingMarkup
                // instead of sending it.
                if (!hasFontSet(zoom)) {
                    if (MenuController.active != null) {
                        MenuController.pendingMarkup = new StringBuffer().append(MenuController.pendingMarkup).append(markup).append("<FO,null>\r\n").toString();
                        return;
                    }
                    send(activeSlot, new StringBuffer().append(markup).append("<FO,null>\r\n").toString());
                    return;
                }
                // With the fonts present, the level is applied locally and the markup is queued
                // for the next session start. The home view then reloads, or the open menu screen
                // is marked to reload; inside a menu screen only the layout is rebuilt.
                PersistentSettings.fontZone = (byte) zoom;
                Canvas2.resetFonts();
                Session.queueStartup(markup);
                if ((Input.flags[activeSlot] & 0x80) == 0) {
                    if (MenuController.active != null) {
                        MenuController.active.reloadPending = true;
                    } else {
                        Session.openHome(Canvas2.viewModes >> (activeSlot << 1) & 3, true);
                    }
                } else {
                    scrollState = new Layout(instance.canvas.width);
                    Painter.contentTop = Layout.headerHeight - (-canvas.offsetY + canvas.originY);
                    ProgressBarPainter.labelWidths[activeSlot] = 0;
                }
                if ((Input.flags[activeSlot] & 0x80) != 0 && MenuController.active != null && MenuController.kind == 0) {
                    MenuController.active.reloadPending = true;
                }
                return;
            }
            // On an ordinary page, the zone and pack tags plus the page location are sent, or
            // added to an open menu screen's pending markup.
            int[][] fontSets = TextFont.listFontSets();
            String zoneMarkup = formatFontZone(zoom, fontSets[0]);
            String packMarkup = formatLanguagePacks(fontSets);
            if (MenuController.active != null) {
                MenuController.pendingMarkup = new StringBuffer().append(MenuController.pendingMarkup).append(prefix).append(zoneMarkup).append(packMarkup)
                        .append(Session.formatLocation(Canvas2.currentPage.url)).toString();
                return;
            }
            send(activeSlot, new StringBuffer().append(prefix).append(zoneMarkup).append(packMarkup).append(Session.formatLocation(Canvas2.currentPage.url)).toString());
            return;
        }
    }

    /**
     * Copies a region of the image, scaled by 4/3 in both directions.
     */
    static Image scaleImage(Image image, int x, int y, int width, int height) {
        if (image == null) {
            return image;
        }
        // The arguments are in scaled coordinates; subtracting a quarter maps them back to the
        // source. For example, x 40 becomes 30 and width 80 becomes 60.
        int sourceX = x - (x >> 2);
        int sourceY = y - (y >> 2);
        int sourceWidth = width - (width >> 2);
        int sourceHeight = height - (height >> 2);
        // A region that overruns the image edge by up to 2 px is clipped; a larger overrun returns
        // the image unscaled.
        if (sourceX + sourceWidth > image.getWidth() || sourceY + sourceHeight > image.getHeight()) {
            if (sourceX + sourceWidth - image.getWidth() > 2) {
                return image;
            }
            if (sourceY + sourceHeight - image.getHeight() > 2) {
                return image;
            }
            sourceWidth -= sourceX + sourceWidth - image.getWidth();
            sourceHeight -= sourceY + sourceHeight - image.getHeight();
        }
        // The target size is 4/3 of the source plus the remainder modulo 3, which leftover pixels
        // need. For example, width 62 gives 82 + 2 = 84, and width 60 gives exactly 80.
        int scaledWidth = (sourceWidth << 2) / 3;
        int scaledHeight = (sourceHeight << 2) / 3;
        int row = sourceY;
        int targetWidth = scaledWidth + sourceWidth % 3;
        int targetHeight = scaledHeight + sourceHeight % 3;
        int[] line = new int[sourceWidth];
        int[] target;
        int position;
        int targetRow;
        try {
            // If the target buffer cannot be allocated, memory is reclaimed and the unscaled image
            // is returned.
            target = new int[targetWidth * targetHeight];
            position = 0;
            targetRow = 0;
        } catch (OutOfMemoryError e) {
            reclaimMemory(memoryThreshold, null);
            return image;
        }
        // Vertically, each group of four target rows reads three source rows. The row where
        // (targetRow & 3) == 2 reuses the line buffer and repeats the previous row. The last
        // source row is read without advancing, so it repeats to the bottom.
        for (; targetRow < targetHeight; targetRow++) {
            if (row + 1 == sourceY + sourceHeight) {
                image.getRGB(line, 0, sourceWidth, sourceX, row, sourceWidth, 1);
            } else if ((targetRow & 3) != 2) {
                image.getRGB(line, 0, sourceWidth, sourceX, row, sourceWidth, 1);
                row++;
            }
            int lineStart = position;
            int column = 0;
            while (column < sourceWidth) {
                // Horizontally, every three source pixels become four by doubling the middle one:
                // a b c becomes a b b c.
                if (sourceWidth - column >= 3) {
                    target[position] = line[column];
                    int middle = line[column + 1];
                    target[position + 1] = middle;
                    target[position + 2] = middle;
                    target[position + 3] = line[column + 2];
                    position += 4;
                    column += 3;
                    continue;
                }
                // Leftover pixels (fewer than 3) are copied unchanged, and the row is padded with
                // its last pixel up to targetWidth. For example, width 62 gives 80 + 2 copied + 2
                // padded = 84.
                for (int rest = column; rest < sourceWidth; rest++) {
                    target[position++] = line[rest];
                }
                if (position - lineStart < targetWidth) {
                    while (position - lineStart < targetWidth) {
                        target[position] = target[position - 1];
                        position++;
                    }
                }
                break;
            }
        }
        return Image.createRGBImage(target, targetWidth, targetHeight, true);
    }

    /**
     * For the text editor (bit 0x200) over an entry of input type 4 or 5, sets the editor's
     * scrollX to the entry's left edge relative to its parent. Painter.suppressScroll is raised
     * only during the assignment.
     */
    static void syncEditorCursor() {
        if ((Input.flags[activeSlot] & 0x200) != 0 && TextEntry.active != null) {
            int inputType;
            if ((inputType = TextEntry.active.inputType) != 4 && inputType != 5) {
                return;
            }
            int x = TextEntry.active.left;
            if (TextEntry.active.parent != null) {
                x -= TextEntry.active.parent.getX();
            }
            if (TextEntry.editor != null) {
                Painter.suppressScroll = true;
                TextEntry.editor.scrollX = x;
                TextEntry.editor.scrollX = x;
                Painter.suppressScroll = false;
            }
        }
    }

    /**
     * Opens an editor in mode. Modes 0 and 6 use the inline editor (bit 0x100, and on the home
     * view focus and navigation are reset). Mode 2 uses the search bar (bit 0x400, and a request
     * is marked pending). Other modes use the text editor (bit 0x200). An EditorSession is created
     * only when none is active. Errors are swallowed, and out-of-memory reclaims memory.
     */
    static void openEditor(int mode) {
        try {
            resetMenuHeight();
            if (mode != 0 && mode != 6) {
                if (mode == 2) {
                    Input.flags[activeSlot] |= 0x400;
                    Session.requestPending = true;
                } else {
                    Input.flags[activeSlot] |= 0x200;
                }
            } else {
                if ((Input.flags[activeSlot] & 1) != 0) {
                    instance.canvas.beginPaint();
                    Painter.pendingFocus = null;
                    Painter.navMode = 0;
                    Selector.needsRefresh = true;
                }
                Input.flags[activeSlot] |= 0x100;
            }
            if (EditorSession.active == null) {
                if (TextEntry.active != null) {
                    // viewTop is the top of the view in content coordinates. An entry above it
                    // scrolls up (direction 1) by the gap, and one whose bottom is past the view
                    // height scrolls down (direction 6). For example, viewTop 100 and entry top 80
                    // scroll up by 20.
                    int viewTop = -instance.canvas.offsetY + instance.canvas.originY;
                    int direction = 0;
                    int distance = 0;
                    if (TextEntry.active.top - viewTop < 0) {
                        direction = 1;
                        distance = viewTop - TextEntry.active.top;
                    } else if (TextEntry.active.bottom - viewTop > instance.canvas.getViewHeight()) {
                        direction = 6;
                        distance = TextEntry.active.bottom - viewTop - instance.canvas.getViewHeight();
                    }
                    if (direction != 0) {
                        instance.canvas.smoothScroll = false;
                        instance.canvas.scrollBy(distance);
                        instance.canvas.scroll(direction);
                    }
                    int width = TextEntry.active.getWidth();
                    // A mode-0 editor fills the view less 60 px; other modes keep the entry's own
                    // height.
                    int height = mode == 0 ? instance.canvas.getViewHeight() - 60 : TextEntry.active.getHeight();
                    int x = TextEntry.active.left;
                    int y = TextEntry.active.top;
                    if (TextEntry.active.parent != null) {
                        x -= TextEntry.active.parent.getX();
                        y -= TextEntry.active.parent.getY();
                    }
                    // In layout 1, modes 4 and 5 with the entry starting left of the view scroll
                    // sideways so that the entry's left edge sits at most 20 px in, and the
                    // position is then recomputed.
                    if (x < 0 && (mode == 4 || mode == 5) && PersistentSettings.layout == 1) {
                        int top = -instance.canvas.offsetY + instance.canvas.originY;
                        instance.canvas.scrollTo(TextEntry.active.left - Math.min(TextEntry.active.left, 20), top);
                        x = TextEntry.active.left;
                        y = TextEntry.active.top;
                        if (TextEntry.active.parent != null) {
                            x -= TextEntry.active.parent.getX();
                            y -= TextEntry.active.parent.getY();
                        }
                    }
                    // The editor's y position is converted to screen space by the canvas origin.
                    // In view mode 2 the toolbar height is added for those modes.
                    int editorY = y - instance.canvas.originY;
                    if (PersistentSettings.layout == 1 && (mode == 4 || mode == 5) && instance.canvas.viewMode == 2) {
                        editorY += instance.canvas.toolbarHeight;
                    }
                    // The inline editor spans the view width less 8 px. Mode 6 starts 4 px in and
                    // reaches the entry's right edge less 3. Other modes match the entry.
                    if ((Input.flags[activeSlot] & 0x100) != 0 && mode == 0) {
                        TextEntry.editor = new EditorSession(x, editorY, instance.canvas.getViewWidth() - 8, height, mode, activeSlot);
                    } else if (mode == 6) {
                        TextEntry.editor = new EditorSession(4, editorY, TextEntry.active.right - 3, height, mode, activeSlot);
                    } else {
                        TextEntry.editor = new EditorSession(x, editorY, width, height, mode, activeSlot);
                    }
                } else if (mode != 0 && mode != 6) {
                    // Without a focused entry, only search (mode 2) creates a session: a 10 px bar
                    // just above the status line. Other text-editor modes create none.
                    if (mode == 2) {
                        new EditorSession(5, Resources.screenHeight - Canvas2.statusFont.getHeight() - 10, instance.canvas.getViewWidth(), 10, mode, activeSlot);
                    }
                } else {
                    // Modes 0 and 6 without an entry get a full editor below the header, 14 px
                    // lower on the home view.
                    new EditorSession(2, Layout.headerHeight + ((Input.flags[activeSlot] & 1) != 0 ? 14 : 0), instance.canvas.getViewWidth() - 5,
                            instance.canvas.getViewHeight() - 60, mode, activeSlot);
                }
            }
            Resources.softkeys.setCommand(Strings.get(19), 1, 0);
            updateCommands();
            return;
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            reclaimMemory(memoryThreshold, null);
            Painter.flush();
            return;
        }
    }

    /**
     * Clears the editor bit for mode: 0x100 for modes 0 and 6; 0x400 for mode 2, together with the
     * search flags and the pending request; 0x200 otherwise. It dismisses any active session and
     * restores the softkeys, the highlight and the hide timer.
     */
    static void closeEditor(int mode) {
        try {
            if (mode != 0 && mode != 6) {
                if (mode == 2) {
                    searchFound = false;
                    searchAtEnd = false;
                    Input.flags[activeSlot] &= ~0x400;
                    Session.requestPending = false;
                } else {
                    Input.flags[activeSlot] &= 0xfdff;
                }
            } else {
                Input.flags[activeSlot] &= 0xfeff;
            }
            if (EditorSession.active != null) {
                // Closing a search also unhighlights the current match, redraws the page and
                // empties the results.
                if (mode == 2 && instance.searchResults.size() > 0 && instance.resultIndex >= 0) {
                    PageView match;
                    (match = (PageView) instance.searchResults.elementAt(instance.resultIndex)).highlighted = 0;
                    match.refresh();
                    Canvas2.currentPage.renderFull();
                    repaintCanvas();
                    instance.searchResults.removeAllElements();
                    searchIndex = -1;
                }
                EditorSession.active.dismiss();
            }
            Resources.softkeys.setCommand(Strings.get(19), 1, 0);
            instance.canvas.setHighlight(0);
            updateCommands();
            startHideTimer();
            instance.canvas.repaint();
            return;
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            reclaimMemory(THJava.memoryThreshold, null);
            Painter.flush();
            return;
        }
    }

    static void clearPendingRoute() {
        if (hasPendingRoute) {
            hasPendingRoute = false;
            pendingRoute = null;
        }
    }

    /**
     * Clearing bit 1 takes the slot out of home-view mode, and the list selection, focused entry
     * and pending focus are dropped.
     */
    private static void clearSelection() {
        Input.flags[activeSlot] &= 0xfffe;
        Selector.current = null;
        Selector.lastEntry = null;
        TextEntry.active = null;
        Label.selected = null;
        Painter.pendingFocus = null;
    }

    /**
     * Sets the softkeys for the current state. Position 0 always gets menu command 1 first. The
     * search bar shows find (96) and either backspace (116) or cancel (97). An ordinary page shows
     * stop (6) while loading, cancel form (27), back (5) or command 0. A menu screen gets save
     * (100) and cancel. The home view shows back, cancel move (137) or a blank key. An editor
     * shows backspace (93) or a blank key. Any open menu is closed.
     */
    static void updateCommands() {
        Resources.softkeys.setCommand(Strings.get(19), 1, 0);
        int editorMode = EditorSession.active != null ? EditorSession.active.mode : -1;
        if ((Input.flags[activeSlot] & 0x400) != 0 && editorMode == 2) {
            String text = EditorSession.active == null ? "" : EditorSession.active.getText();
            Resources.softkeys.setCommand(Strings.get(115), 96, 0);
            if (showImages && PersistentSettings.layout == 1 && text != null && text.length() > 0 && !isRim) {
                Resources.softkeys.setCommand(Strings.get(99), 116, 1);
            } else {
                Resources.softkeys.setCommand(Strings.get(20), 97, 1);
            }
        } else if ((Input.flags[activeSlot] & 0x100) == 0 && (Input.flags[activeSlot] & 0x200) == 0) {
            if ((Input.flags[activeSlot] & 0x80) == 0 && (Input.flags[activeSlot] & 1) == 0) {
                if (instance.statusText != null && ((Input.flags[activeSlot] & 0x10) != 0 || ProgressBarPainter.active[activeSlot])) {
                    Resources.softkeys.setCommand(Strings.get(27), 6, 1);
                    resetMenuHeight();
                } else if (selectedMode == 1) {
                    Resources.softkeys.setCommand(Strings.get(29), 27, 1);
                } else if (selectedIndex >= 0) {
                    Resources.softkeys.setCommand(Strings.get(26), 5, 1);
                } else {
                    Resources.softkeys.setCommand(Strings.get(40), 0, 1);
                }
            } else if ((Input.flags[activeSlot] & 0x80) != 0) {
                Resources.softkeys.setCommand(Strings.get(51), 100, 0);
                Resources.softkeys.setCommand(Strings.get(20), 97, 1);
            } else {
                int hasFirstPage = 0;
                if (largeMode) {
                    hasFirstPage = Input.getEntry(activeSlot, 0) != null ? 1 : 0;
                }
                if (hasFirstPage != 0 && selectedCount > 0) {
                    Resources.softkeys.setCommand(Strings.get(26), 5, 1);
                } else if (movingBookmark) {
                    Resources.softkeys.setCommand(Strings.get(20), 137, 1);
                } else {
                    Resources.softkeys.setCommand("", 0, 1);
                }
            }
        } else {
            String text;
            if ((text = EditorSession.active == null ? "" : EditorSession.active.getText()) != null && text.length() > 0 && !isRim
                    && PersistentSettings.layout == 1) {
                Resources.softkeys.setCommand(Strings.get(46), 93, 1);
            } else {
                Resources.softkeys.setCommand("", 0, 1);
            }
        }
        Resources.showMenu(null);
        if (isRim) {
            instance.canvas.refreshRim();
        }
    }

    /**
     * Shows a two-choice popup reported with tag 30, titled string 248 followed by a colon,
     * carrying the decoded data text.
     */
    static void showPrivacyPrompt(byte[] data) {
        Popup popup;
        (popup = new Popup(new String[]{Strings.get(118), Strings.get(117)}, new StringBuffer().append(Strings.get(248)).append(":").toString(),
                0, 30, activeSlot)).data = TextFont.fromUtf8Bytes(data);
        popup.show();
    }

    /**
     * Stops the hide timer and moves the menu top down to the full screen height.
     */
    public static void resetMenuHeight() {
        cancelHideTimer();
        Resources.menuTop = Resources.screenHeight;
    }

    /**
     * Sets bit 1 in EventTask.running and schedules a fresh EventTask(0) for 2 s later on a new
     * Timer. cancelHideTimer clears the bit again.
     */
    public static void startHideTimer() {
        EventTask.running |= 1;
        // The timer of an earlier start is ended, so only one timer thread runs.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        hideTimer = new Timer();
        hideTask = new EventTask(0);
        hideTimer.schedule(hideTask, 2000L);
    }

    public static void cancelHideTimer() {
        EventTask.running &= ~1;
        if (hideTimer != null && hideTask != null) {
            hideTimer.cancel();
        }
    }

    /**
     * serviceRepaints makes the paint happen before returning, except on RIM devices, where only a
     * repaint is requested.
     */
    static void repaintCanvas() {
        instance.canvas.repaint();
        if (!isRim) {
            instance.canvas.serviceRepaints();
        }
    }

    /**
     * Collects the page views containing the search text, sorted by position.
     */
    private synchronized void collectMatches(Owner owner) {
        if (searchText != null && !searchText.equals("")) {
            // Lower-cased in place, so comparisons with the lower-cased view text ignore case.
            searchText = searchText.toLowerCase();
            int size = owner.children.size();
            for (int i = 0; i < size; i++) {
                Widget item;
                if ((item = (Widget) owner.children.elementAt(i)) instanceof Owner) {
                    collectMatches((Owner) item);
                } else if (item instanceof PageView) {
                    PageView view = (PageView) item;
                    int low = 0;
                    int middle = -1;
                    if (TextFont.fromUtf8Bytes(view.text).toLowerCase().indexOf(searchText) >= 0) {
                        if (searchResults.isEmpty()) {
                            searchResults.addElement(view);
                        } else {
                            if (searchResults.size() != 1) {
                                int high = searchResults.size() - 1;
                                // A binary search, with middle rounded up, for the last result at
                                // or before the new view in (top, left) order. The view is
                                // inserted right after it, so equal positions keep match order.
                                // For example, with tops 10, 20 and 30 and a new 25, 25 lands
                                // after 20. A new 5 ends with middle −1 and is inserted first.
                                while (low != high) {
                                    middle = low + (high - low + 1) / 2;
                                    PageView probe = (PageView) searchResults.elementAt(middle);
                                    if (view.top >= probe.top && (view.top != probe.top || view.left >= probe.left)) {
                                        low = middle;
                                        continue;
                                    }
                                    if (low + 1 != high) {
                                        high = middle;
                                        continue;
                                    }
                                    if (middle == high) {
                                        middle = low;
                                        PageView lower = (PageView) searchResults.elementAt(middle);
                                        if (view.top < lower.top || view.top == lower.top && view.left < lower.left) {
                                            middle--;
                                        }
                                    } else {
                                        middle = high;
                                    }
                                    break;
                                }
                                searchResults.insertElementAt(view, middle + 1);
                                continue;
                            }
                            // With one result, a direct comparison decides whether the new view
                            // goes before or after it.
                            PageView first = (PageView) searchResults.firstElement();
                            if (view.top >= first.top && (view.top != first.top || view.left >= first.left)) {
                                searchResults.insertElementAt(view, 1);
                            } else {
                                searchResults.insertElementAt(view, 0);
                            }
                        }
                    }
                }
            }
            return;
        }
        // An empty or missing search text marks the search as ended, and paintOverlay shows that.
        searchAtEnd = true;
    }

    /**
     * Moves to the next or previous match, starting from searchIndex inside the result at
     * resultIndex. When that view has no further match, its highlight is cleared and the search
     * continues in the neighbouring result, wrapping at both ends; searchIndex -1 there means from
     * the start or from the end. It needs every result to contain the text, as collectMatches
     * ensures, or the loop does not end. Always returns 1.
     */
    final int findNext(boolean forward) {
        PageView view;
        while (true) {
            instance.searchText = instance.searchText.toLowerCase();
            String text = TextFont.fromUtf8Bytes((view = (PageView) searchResults.elementAt(resultIndex)).text).toLowerCase();
            if (forward) {
                if (searchIndex < 0) {
                    searchIndex = text.indexOf(searchText);
                } else {
                    int offset;
                    if ((offset = text.substring(searchIndex + 1).indexOf(searchText)) >= 0) {
                        searchIndex += offset + 1;
                    } else {
                        searchIndex = -1;
                    }
                }
                if (searchIndex < 0) {
                    resultIndex++;
                    if (resultIndex >= searchResults.size()) {
                        resultIndex = 0;
                    }
                    view.highlighted = 0;
                    view.refresh();
                    forward = true;
                    continue;
                }
                view.highlighted = 1;
            } else {
                if (searchIndex < 0) {
                    searchIndex = lastMatchIndex(text);
                } else {
                    searchIndex = lastMatchIndex(text.substring(0, searchIndex));
                }
                if (searchIndex < 0) {
                    resultIndex--;
                    if (resultIndex < 0) {
                        resultIndex = searchResults.size() - 1;
                    }
                    view.highlighted = 0;
                    view.refresh();
                    forward = false;
                    continue;
                }
                view.highlighted = 1;
            }
            break;
        }
        if (view.highlighted == 1) {
            view.refresh();
            instance.canvas.repaint();
            searchFound = true;
            int x = view.left;
            int y = view.top;
            // The found view is placed 50 px from the left and 75 px from the top when far enough
            // in. For example, left 130 and top 90 scroll to (80, 0).
            if (x > 100) {
                x -= 50;
            } else {
                x = 0;
            }
            if (y > 100) {
                y -= 75;
            } else {
                y = 0;
            }
            instance.canvas.scrollTo(x, y);
        }
        return 1;
    }

    /**
     * Returns the start of the last occurrence of searchText, or -1 if there is none, by stepping
     * past each match and adding up the offsets. For example, "abab" with "ab" adds 1 (at 0) and 2
     * (at 1 in "bab"), so 3 − 1 = 2.
     */
    private static int lastMatchIndex(String text) {
        int index = 0;
        String rest;
        for (int offset = (rest = text.toLowerCase()).indexOf(instance.searchText); offset >= 0; offset = (rest = rest.substring(offset))
                .indexOf(instance.searchText)) {
            offset++;
            index += offset;
        }
        index--;
        return index;
    }

    /**
     * While the search has ended, draws a band above the status line with string 164 at x 65.
     * Canvas2's graphics colour is saved and set back afterwards.
     */
    final void paintOverlay(Graphics graphics) {
        if (searchAtEnd) {
            int top = Resources.screenHeight - Canvas2.statusFont.getHeight() - 10;
            int color = Canvas2.graphics.getColor();
            graphics.setColor(16775628);
            graphics.fillRect(0, top, canvas.getViewWidth(), canvas.getViewHeight() - top);
            graphics.setColor(16711680);
            Canvas2.getFont(2, false).drawString(graphics, Strings.get(164), 65, top + 2 + Canvas2.getFont(2, false).getAscent());
            Canvas2.graphics.setColor(color);
        }
    }

    /**
     * Starts a fresh search from lastSearch, with empty results and no current result. A null
     * lastSearch becomes "".
     */
    static void resetSearch() {
        instance.searchText = lastSearch;
        searchAtEnd = false;
        searchFound = false;
        instance.searchResults = new Vector();
        instance.resultIndex = -1;
        if (lastSearch == null) {
            lastSearch = "";
        }
    }

    /**
     * On the first step of a search the matches are collected and the search restarts at the first
     * result. Later steps go straight to findNext. With no match, searchAtEnd shows the not-found
     * band.
     */
    private void openSearch() {
        if (!searchFound) {
            collectMatches(Canvas2.currentPage.first);
            resultIndex = 0;
            searchIndex = -1;
        }
        if (searchResults.size() > 0) {
            findNext(true);
            Resources.softkeys.setCommand(Strings.get(20), 97, 1);
            return;
        }
        searchAtEnd = true;
        if (!showImages) {
            Resources.softkeys.setCommand(Strings.get(40), 96, 0);
        }
    }

    /**
     * Fills the device flags from class probes, the microedition.platform property, and the media
     * Manager's supported content types and protocols. jpegSupport comes from loading a bundled
     * test image. A null platform string leaves most device flags false.
     */
    private static void detectPlatform() {
        String property = System.getProperty("microedition.platform");
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            hasMessagingApi = true;
        } catch (Exception e) {
            hasMessagingApi = false;
        }
        if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
            hasFileConnection = true;
        } else {
            hasFileConnection = false;
        }
        THJava.hasFileApi = hasFileConnection;
        if (property != null) {
            if (property.indexOf("P910") != -1) {
                isP910 = true;
            }
        } else {
            isP910 = false;
        }
        try {
            Class.forName("net.rim.device.api.system.DeviceInfo");
            isRim = true;
        } catch (ClassNotFoundException e) {
            isRim = false;
        }
        if (property != null) {
            String lower;
            // "windows ce" or "moto_q" in the platform string marks Windows CE. Otherwise "intent
            // jte" sets isIntentJte.
            if ((lower = property.toLowerCase()).indexOf("windows ce") < 0 && lower.indexOf("moto_q") < 0) {
                if (lower.indexOf("intent jte") >= 0) {
                    THJava.isIntentJte = true;
                    isWindowsCe = false;
                }
            } else {
                isWindowsCe = true;
            }
        }
        isSony = property != null && property.indexOf("Sony") != -1;
        // Any of five Samsung utility classes, or "sgh" in the platform string, marks the device.
        // run then forces connection mode 1.
        isSamsung = isClassAvailable("com.samsung.util.AudioClip") || isClassAvailable("com.samsung.util.LCDLight") || isClassAvailable("com.samsung.util.SM")
                || isClassAvailable("com.samsung.util.SMS") || isClassAvailable("com.samsung.util.Vibration")
                || property != null && property.toLowerCase().indexOf("sgh") >= 0;
        // RIM devices are grouped with the P900, P910 and P990 platform strings in isNokiaP.
        if (isRim) {
            isNokiaP = true;
        } else if (property != null) {
            if (property.indexOf("P910") != -1 || property.indexOf("P900") != -1 || property.indexOf("P990") != -1) {
                isNokiaP = true;
            }
        } else {
            isNokiaP = false;
        }
        String[] models = {"Nokia6101", "Nokia6020", "Nokia6070"};
        if (property != null) {
            for (int i = 0; i < models.length; i++) {
                if (property.indexOf(models[i]) != -1) {
                    isNokia6xxx = true;
                }
            }
        } else {
            isNokia6xxx = false;
        }
        // Video support is read from the content types offered over rtsp. The null query lists
        // every protocol, and any name containing 3gp sets supports3gp.
        String[] supportedContentTypes = Manager.getSupportedContentTypes("rtsp");
        try {
            for (int i = 0; i < supportedContentTypes.length; i++) {
                if (supportedContentTypes[i].toLowerCase().equals("video/mpeg4")
                        || supportedContentTypes[i].toLowerCase().equals("video/mp4")) {
                    THJava.supportsVideo = true;
                    break;
                }
            }
        } catch (Exception e) {}
        String[] supportedProtocols = Manager.getSupportedProtocols(null);
        try {
            for (int i = 0; i < supportedProtocols.length; i++) {
                if (supportedProtocols[i].toLowerCase().indexOf("3gp") >= 0) {
                    supports3gp = true;
                }
            }
        } catch (Exception e) {}
        // supportsRtsp needs the rtsp protocol plus both supports3gp and supportsVideo.
        // getVideoParams reports it.
        try {
            for (int i = 0; i < supportedProtocols.length; i++) {
                if (supportedProtocols[i].toLowerCase().equals("rtsp")) {
                    supportsRtsp = supports3gp && THJava.supportsVideo;
                }
            }
        } catch (Exception e) {}
        try {
            CalraRel.createImage("/jtest.jpg", "THJava");
            // jpegSupport is 0 when the image cannot be loaded, and also when the platform string
            // is a substring of "j2me".
            jpegSupport = property != null && "j2me".indexOf(property.toLowerCase()) != -1 ? 0 : 1;
            return;
        } catch (Exception e) {
            jpegSupport = 0;
            return;
        }
    }

    /**
     * Sends markup, prefixed with the session key the first time it is available.
     */
    static void sendSerialized(String markup) {
        String message = null;
        int length;
        // With no session key stored yet, the markup is queued in Session.queuedMarkup (migration
        // bit 4). When connected, <KS 0> is sent and keyState set to 2; otherwise a bare line is
        // sent and migration bit 8 set.
        if ((length = PersistentSettings.sessionKey.length()) <= 0) {
            PersistentSettings.migrationFlags |= 4;
            if (Session.queuedMarkup != null) {
                Session.queuedMarkup = new StringBuffer().append(Session.queuedMarkup).append(markup).toString();
            } else {
                Session.queuedMarkup = markup;
            }
            String request;
            if (Session.connected) {
                request = "<KS 0>\r\n";
                instance.keyState = 2;
            } else {
                request = "\r\n";
                PersistentSettings.migrationFlags |= 8;
            }
            sendMarkup(activeSlot, request, 0);
            return;
        }
        // keyState 0 builds <KS hexlength key> followed by the markup; for example, a 26-character
        // key gives length 1a. keyState 2 sends the markup as it is.
        if (instance.keyState == 0) {
            instance.keyState = 1;
            message = new StringBuffer().append("<KS ").append(Integer.toHexString(length)).append(" ").append(PersistentSettings.sessionKey)
                    .append(">\r\n").append(markup).toString();
        } else if (instance.keyState == 2) {
            message = markup;
            sendMarkup(activeSlot, message, 0);
        }
        // Right after the key message is built, the state moves to 2. When connected, the message
        // is sent with flag 0x10 for a secure session; otherwise it is queued and a bare line is
        // sent.
        if (instance.keyState == 1) {
            instance.keyState = 2;
            if (Session.connected) {
                sendMarkup(activeSlot, message, 16);
                return;
            }
            PersistentSettings.migrationFlags |= 4;
            if (Session.queuedMarkup != null) {
                Session.queuedMarkup = new StringBuffer().append(Session.queuedMarkup).append(message).toString();
            } else {
                Session.queuedMarkup = message;
            }
            sendMarkup(activeSlot, "\r\n", 0);
        }
    }

    /**
     * Compares a string built by FormScreen.Handler1 from the first byte table with two
     * application properties: the one named by a string built from the second table, and one named
     * by a third built string plus "-1", cut to the first 16 characters. Only when both match does
     * setup run; otherwise a built message is printed and nothing is created.
     */
    public void startPoint() {
        byte[] expected = {(byte) 66, (byte) 98, (byte) 100, (byte) 97, (byte) 50, (byte) 30, (byte) 28, (byte) 55,
                (byte) 73, (byte) 110, (byte) 87, (byte) 100, (byte) 101, (byte) 101, (byte) 77, (byte) 54};
        byte[] propertyName = {(byte) 77, (byte) 60, (byte) 60, (byte) 89, (byte) 101, (byte) 98, (byte) 25, (byte) 61,
                (byte) 73, (byte) 109, (byte) 88};
        String value = FormScreen.Handler1(expected);
        String key = FormScreen.Handler1(propertyName);
        String appProperty = getAppProperty(key);
        String prefix = getAppProperty(new StringBuffer().append(FormScreen.Handler1("M<<Yeb".getBytes())).append("-1").toString())
                .substring(0, expected.length);
        if (value.equals(appProperty) && value.equals(prefix)) {
            canvas = null;
            keyState = 0;
            pendingSlot = -1;
            browser = null;
            // Slot 0 becomes the only open slot. Its next pointer (high half) is the end marker
            // sessionSlots + 3, and its previous pointer (low half) is 0xffff. Bit 1 marks the
            // home view and bit 2 marks the slot on screen.
            Input.links[activeSlot] |= sessionSlots + 3 << 16;
            Input.links[activeSlot] |= 0xffff;
            Input.flags[activeSlot] |= 1;
            Input.flags[activeSlot] |= 2;
            THJava midlet = this;
            try {
                detectPlatform();
                // instance is set before the Painter is created and shown, because repaintCanvas
                // and the startup thread reach the canvas through it.
                instance = midlet;
                midlet.canvas = new Painter();
                Painter.setCurrent(midlet.canvas);
                repaintCanvas();
                midlet.progressBar = new ProgressBarPainter();
                new Thread(instance).start();
                return;
            } catch (Exception e) {
                return;
            } catch (OutOfMemoryError e) {
                return;
            }
        }
        CalraRel.out.println(FormScreen.Handler1("P\\jNcg".getBytes()));
    }

    /**
     * Reapplies the static initializer's defaults, recomputing memoryThreshold from the current
     * total memory. Fields that the initializer leaves alone, such as instance, commandMenu,
     * focusTarget and the search state, keep their values.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("THJava");
        hasMessagingApi = false;
        hasFileConnection = false;
        hasFileApi = false;
        legacyScroll = true;
        experimental = false;
        isFallback = false;
        memoryThreshold = (int) ((Runtime.getRuntime().totalMemory() - 140000L) / 10L);
        isP910 = false;
        jpegSupport = 0;
        isRim = false;
        THJava.isIntentJte = false;
        isWindowsCe = false;
        isSony = false;
        isSamsung = false;
        isNokiaP = false;
        hasPendingRoute = false;
        pendingRoute = null;
        isNokiaModel = false;
        isNokia6xxx = false;
        showHints = true;
        showImages = true;
        showBack = true;
        THJava.supportsVideo = false;
        supportsRtsp = false;
        supports3gp = false;
        ignoreKey = false;
        allowRetry = true;
        sessionStarted = false;
        browser = null;
        selectedIndex = -1;
        selectedCount = 0;
        selectedMode = 0;
        selectedLevel = 0;
        pickerOpen = false;
        cmdSelect = null;
        cmdConfirm = null;
        cmdBack = null;
        cmdCancel = null;
        cmdSave = null;
        cmdCopy = null;
        cmdPaste = null;
        cmdClear = null;
        cmdSubmit = null;
        cmdBookmarks = null;
        Strings.get(37);
        focusImage = null;
        focusLoader = null;
        focusEntry = null;
        focusScreen = null;
        focusView = null;
        ignoreNext = false;
        sessionSlots = 3;
        activeSlot = 0;
        lastSlot = 0;
        slotCount = 1;
        slotBusy = 0;
        scrollState = null;
        hideTimer = null;
        clockTimer = null;
        hideTask = null;
        clockTask = null;
        pageViews = new PageView[sessionSlots];
        largeMode = true;
        forceFlag = false;
        videoViewRequested = new boolean[sessionSlots];
        for (int i = 0; i < sessionSlots; i++) {
            videoViewRequested[i] = false;
        }
        movingBookmark = false;
        movedLabel = null;
        pendingMarkup = null;
        lastMarkup = null;
    }

    /**
     * Sets every static field to zero, false or null, including instance and the per-slot arrays.
     * These values differ from the defaults: selectedIndex becomes 0 rather than -1, sessionSlots
     * becomes 0, and legacyScroll, showImages and largeMode become false. staticClinitSuperClone
     * restores the defaults, but not instance or commandMenu.
     */
    public static void staticSuperCleaningRoutine() {
        hasMessagingApi = false;
        videoViewRequested = null;
        hasFileConnection = false;
        hasFileApi = false;
        legacyScroll = false;
        experimental = false;
        isFallback = false;
        memoryThreshold = 0;
        isP910 = false;
        jpegSupport = 0;
        isRim = false;
        isIntentJte = false;
        isWindowsCe = false;
        isSony = false;
        isSamsung = false;
        isNokiaP = false;
        hasPendingRoute = false;
        pendingRoute = null;
        isNokiaModel = false;
        isNokia6xxx = false;
        showHints = false;
        showImages = false;
        showBack = false;
        supportsVideo = false;
        supportsRtsp = false;
        supports3gp = false;
        ignoreKey = false;
        allowRetry = false;
        instance = null;
        commandMenu = null;
        sessionStarted = false;
        browser = null;
        selectedIndex = 0;
        selectedCount = 0;
        selectedMode = 0;
        selectedLevel = 0;
        pickerOpen = false;
        cmdSelect = null;
        cmdConfirm = null;
        cmdBack = null;
        cmdCancel = null;
        cmdSave = null;
        cmdCopy = null;
        cmdPaste = null;
        cmdClear = null;
        cmdSubmit = null;
        cmdBookmarks = null;
        focusTarget = null;
        focusItem = null;
        focusImage = null;
        focusLoader = null;
        focusEntry = null;
        focusScreen = null;
        focusView = null;
        pendingAlert = null;
        commandPrefix = null;
        ignoreNext = false;
        sessionSlots = 0;
        activeSlot = 0;
        lastSlot = 0;
        slotCount = 0;
        slotBusy = 0;
        scrollState = null;
        hideTimer = null;
        clockTimer = null;
        hideTask = null;
        clockTask = null;
        pageViews = null;
        largeMode = false;
        forceFlag = false;
        movingBookmark = false;
        movedLabel = null;
        pendingMarkup = null;
        lastMarkup = null;
        searchAtEnd = false;
        searchFound = false;
        searchIndex = 0;
        lastSearch = null;
        TBH = null;
        TBHT = null;
    }
}
