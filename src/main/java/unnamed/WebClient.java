/*
 * Acts as the application entry point: it builds the browser session and main screen on first
 * start, picks which displayable to show again on resume, and shuts the session down on destroy.
 * startPoint does one-time setup on its first call, guarded by the starting flag. That setup gets
 * the display, creates the Browser2 session, opens and loads the AppConfig store and profile,
 * builds the BrowserScreen with the stored full-screen flag, and starts the session. Later calls
 * either resume after pauseApp or simply show the session again. The static string tables hold
 * user-visible labels indexed by position; the static initializer sets them, and
 * staticClinitSuperClone sets them again.
 */
package unnamed;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

/**
 * Holds the lifecycle state of one run. The static session, instance and handler fields are shared
 * by every WebClient, so the most recently constructed object and the most recently started
 * session are the ones reachable from static code.
 */
public class WebClient extends FakeMIDlet implements Startable {

    /**
     * Stays null until startPoint's first call assigns it; the startup catch block tests it to
     * decide whether to rethrow.
     */
    public FakeDisplay display = null;
    /**
     * Set by pauseApp and cleared by the next startPoint call that takes the resume branch; while
     * it is false, later startPoint calls just show the session.
     */
    private boolean paused = false;
    /**
     * True only until the first startPoint call, which clears it before any setup runs, so a
     * failed setup is not retried by a later call.
     */
    private boolean starting = true;
    /**
     * Read only on resume, and nothing in this class sets it. When true, resume tries to keep
     * whatever was on screen; when false, it returns to the main screen.
     */
    public boolean keepPageOnResume = false;
    /**
     * Mirrors the stored full-screen flag read during startup, and holds the same value as the
     * screen's own fullScreen field.
     */
    public boolean fullScreenMode = false;
    /**
     * Static, so code outside this instance can reach it; it is null until startPoint constructs
     * it and again after either static reset method runs.
     */
    public static Browser2 session = null;
    /**
     * Created during first startup after the config data is loaded; resume shows it when it
     * exists.
     */
    public BrowserScreen screen = null;
    /**
     * Set by the constructor, so after construction it points at the newest WebClient.
     */
    public static WebClient instance = null;

    static {
        // Reports the class load to the host runtime before any field is set;
        // staticClinitSuperClone repeats this call.
        CalraRel.classLoaded("WebClient");
        // These assignments repeat the field defaults, so both static reset paths start from the
        // same null state.
        session = null;
        instance = null;
        // Each table is read by index, so entries cannot be reordered or removed without shifting
        // every later index. Empty strings and repeats such as "Forward" at 15 and 21 still hold
        // their slots; for example, index 5 is "Exit" and index 13 is "Reload".
        mainMenuItems = new String[]{"Open", "Navigation", "Tools", "Phones", "Preferences", "Exit", "Start Page", "Enter URL", "Quick Search", "Bookmarks", "Search", "Site", "Help", "Reload", "", "Forward", "Save As", "System Settings", "Display Settings", "Network Settings", "Browser Settings", "Forward", "Back", "Tabs", "Right Switch", "Left Switch", "New Tab", "Close Tab", "Open In Back", "", "", "Add Bookmark", "Reload", "Send SMS", "Personal Settings", "Copy", "Selected Text", "Selected Link", "Current Screen", "File Manager", "Files", "Download Manager", "Save As", "My Shortcuts", "Restore Default", "Clear History", "Find in Page", "Zoom Image", "Page Content", "Save to NovaDisk", "Make Call", "Themes", "", "Rotate Screen", "Check Network", "Minimize Nova", "Close Others", "Save Image", "Close Tab", "History", "Quick Menu", "Font Size", "Large", "Medium", "Small", "About", "Auto Refresh", "Share", "Operating Mode", "Common Mode", "Mouse Mode", "Nova Basics", "Share to Community", "Share by SMS"};
        softkeyLabels = new String[]{"Menu", "Cancel", "Save", "Forward", "Back", "OK", "", "Back", "Switch", "Choose", "Search", "Micro", "Photo", "Remake"};
        editLabels = new String[]{"OK", "Cancel", "Clear", "Paste", "URL History"};
        // Slots 5 through 13 are empty, so "Opening..." sits at index 14; the trailing spaces on
        // "Connecting " and "Downloading Image " leave room for text appended after them.
        progressMessages = new String[]{"Connecting ", "Receiving Data", "Downloading Image ", "Opening Page", "Wait Auto Refresh", "", "", "", "", "", "", "", "", "", "Opening..."};
        String[] storageMessages = new String[]{"", "", "", "", "", "RMS space is full"};
        // "Error Code: " at 1 and "Response Code: " at 2 end in a space so a number can be
        // appended directly; entries 6 to 9 are action labels such as "Back" and "Retry".
        errorMessages = new String[]{"Page Loading Error", "Error Code: ", "Response Code: ", " *Please check the network configuration is corrected", " *This site may not be available or too busy", "Try following step: ", "Back", "Retry", "Check Network", "Try Search"};
        // The option names follow their group headers: "Font Size" at 0 is followed by its three
        // sizes at 1 to 3, and "Image Quality" at 4 by five levels at 5 to 9. Inserting a value
        // inside a group shifts every later header.
        settingsLabels = new String[]{"Font Size", "Small", "Medium", "Large", "Image Quality", "No Image", "Micro", "Low", "Normal", "High", "Network Type", "Monternet", "Direct Internet", "Cache", "Page Size", "Download Block Size", "Use Phone Browser", "HTTP", "Pre-read Type", "No", "Yes", "", "Smooth Scrolling", "Fullscreen View", "System Settings", "Save Successfully", "Secondary Connection", "Save login record", "Auto Login", "Browser Type", "Browser identification (UA)", "WAP Compression", "Browser", "Page Optimization", "Content Folding", "Disable", "Disable", "UA Type", "Shadow Connection (Recommended for SE non touch screen series to use this).", "Backlight Settings", "Rotate Screen Settings", "Rotate to Left", "Rotate to Right", "Scroll Bar Settings", "Disable", "Proxy Server Settings", "Default Agent", "Pop-up Info", "Reject", "Accept", "Advanced Auto Fill URL Input", "Zoom Mode", "Sound Alert", ""};
        // This is the largest table, and several fragments in it are joined to other text, such as
        // " Pixels", "Tabs limit is " and "Switched to ". A few labels, like "Tips/Information:",
        // appear at more than one index.
        dialogTexts = new String[]{"Submit", "Reset", "Enter URL Here", "Search", "Zoom Ratio", "Please Select", "Network Normal", "Network connection error, please contact your service provider for network settings check.", "Recommended to quit Nova and re-initialization,", "Bookmarks", "History", "More", "Space Key", "Tips: storage space less, please clean up disk data!", "", "", "", "", "\"OK\" will use phone browser to download; attention some Nokia S40v3 handset need to exit NovaWeb when clicking download link.", "Untitle", "Enter Keyword", "Traffic Log", "", "Phone Number", "Message Content", "Send", "Tell a Friend", "", "Send SMS", "Tips/Information:", "Sure to Exit Nova 7.2 Browser? Translated by ~jdoe~", " Pixels", "Tips/Information:", "Copy failed", "Clipboard content is empty!", "Clipboard", "OK", "Modify", "Delete", "Delete All", "Back", "Login", "Page Details", "Page URL", "Link URL", "Image URL", "Free Memory", "Total Memory", "Operation Successful!", "Sure to do this?", "Operation failed!", "Browse...", "No input record!", "Page URL:", "Focus Image URL:", "Focus Link URL:", "Page Title:", "Total Images:", "Total Objects:", "Total Memory:", "Free Memory:", "Upload", "Download", "Cache", "URL History", "Browsing History", "Traffic Log", "Cookies", "Successfully Cleared", "Edit", "Error", "Search Engines", "Tabs limit is ", "\"OK\" will use phone browser to download and instant installation; press OK to continue, some nokia s40 phones need to exit NovaWeb when downloading. \"Cancel\" will use HTTP to download, but can not immediately installing.", "Hey, I'm using Nova Browser. It has superfast browsing, multitab, download manager and many more features. Visit http://forum.novaweb.example to download.", "Original Image", "Adapt to Screen", "File Name", "Installation", "Open", "Save", "Cancel", ": Use own browser to download and install", ": Use own browser to download and open the file", ": Nova will download the file and save it to your phone", "Tips", "", "", "Preview: You can directly view file content", ": Not recommended options, for advanced users only", "(Recommended)", "(Not recommended)", "Enter Refresh Time (S)", "Refresh Time Between 30-999 Seconds.", "Restore Nova to default settings and delete all user data?", "\"1\" default key to view large image", "Copy success", "Copy failed, content too more!", "Paste failed, to many content!", "Switched to ", "Pattern", "Enter Text", "Playback not supported", "This feature use a common way of sending text messages will not result in additional cost.", "Upload Image", "Initialize camera...", "Image Size:", "Uploading Image", "Initialization failed!", "Capturing Photo...", "Failed to start taking pictures, we recommend that you restart your browser and try again", " [Warm Mention] ", "1. Sony Ericsson mobile phone for the first time using the camera function will need to restart your browser", "2. System calls asking whether to allow the camera, please choose", "Select Community Share", "Site Under Construction", "Scan failed", "Delete all Clipboard Items?", ""};
        bookmarkLabels = new String[]{"Bookmarks", "Menu", "Back", "Open", "New", "New Bookmark", "New Folder", "Manage", "Edit", "Move Up", "Move Down", "Move to Folder", "Sync. Manager", "Delete", "Delete All", "Export", "Import", "New Bookmark", "Folder", "Title", "Address", "Save", "Edit Bookmark", "Edit Folder", "OK", "Sure to delete bookmark?", "Folder", "/", "Sure to Delete all Bookmark?", "Entered content not completed, please fill-out full and continue!", "Bookmark Sync", "Open In Back", "Bookmark with same name already exists, overwrite?", "Move to Top", "Move to Bottom", "Share Bookmark"};
        shortcutLabels = new String[]{"Restore Default", "Space Key", "Shortcut key cannot be changed!", "Save Successfully!"};
        upgradeLabels = new String[]{"Check Updates", "View Details", "Server busy, please wait for update!", "Download upgrade package (with own browser, direct download):", "", "Download Installation Package Address", "Client Upgrade"};
        omaLabels = new String[]{"OMA Download", "Download file by OMA agreement?", "Type", "Name", "Size", "Vendor", "ObjectURI", "InstallNotifyURI", "NextURI", "InstallParam", "OMA Error Message, OjbectURI not found"};
        fileLabels = new String[]{"File System", "Back", "Menu", "Open", "Delete", "Copy", "Paste", "Rename", "Operation", "Properties", "Location", "Size", "Modified Time", "Readable", "Writable", "Hide", "Name", "Copy successful, select folder to paste.", "Please copy the file!", "Select Folder", "Exit", "Select File", "File operation failed!", "Download", "File Name", "Enter FileName", "Save Path", "Select Folder", "Save", "*Please check, the file name are too long", "*Please check, the file name contains special characters", "File already exists, please rename filename to save!", "Failed to create a file:", "Proposed to amend the file management right.", "Please try another folder", "Cause by phone restrictions, Nova will rename the file to download; ", "Data saved into memory card or in the download folder file \"_\" was renamed in to \".\" Can be installed properly.", "Download Task Added Successfully", "Successfully Downloaded", "The file not support for HTTP, paused will re-downloading it, continue?", "Downloading Files, Sure You Want to Quit?", "Image", "Music", "Ringtone", "Image", "Video", "Cancel Select", "Save Page", "Saved Pages"};
        downloadLabels = new String[]{"Switch Tab", "Exit", "Download Manager", "Pause Download", "Resume Download", "Re-Download", "Delete Task", "Waiting", "Paused", "Done", "Error", "Delete source file", "Task already downloaded", "Downloading Task", "", "Detailed Info", "Save Path", "File Size", "Already downloaded", "Speed", "File Manager", "Support HTTP", "Delete All", "Failed to create a file", "Upload", "Disk space is full", "Advanced", "New Download", "Downloading", "Downloaded", "Start All", "Pause All", "Nova Browser 7.2", "Use Phone Browser"};
        themeNames = new String[]{"Themes", "Black", "Pink", "Blue", "Night", "Orange"};
        // The leading spaces on most status lines suggest they are appended after the
        // "Initializing:" prefix at index 0. The three "tel:" entries at 21 to 23 line up in order
        // with the three card labels at 18 to 20.
        startupMessages = new String[]{"Initializing:", " Nova Browser 7.2", " Configurating Data", " Dynamic Data", " Check for Update", " Updating data", " Enter Nova 7.2", " Operation Cancelled...", " Testing Network", " Welcome to Nova 7.2", " Starting", " Network Test Completed", "Detecting device font, please wait...", "for ", " Time", "", "Network Failed", "Recommended to contact your local carrier for data service package launch", "Mobile Card: ", "Unicom Card: ", "Telecom Card: ", "tel:10086", "tel:10010", "tel:10000", "Click to call", "Click Here to go Start Page"};
        symbolLabels = new String[]{"OK", "Open In New Tab", "Symbol/Paste (*)", "Clear", "Back", "Delete"};
        // "'1' - New Tab" appears at both 4 and 7, so a caller picks a hint by its index, not by
        // its text.
        keyHints = new String[]{"'0' Start Page", "'9' - Forward", "'7' - Back", "'*' Reload", "'1' - New Tab", "'3' - Switch Tab", "'#+2' Bookmark", "'1' - New Tab", "'1' - Add Bookmark"};
        keyMenuHelp = new String[]{"Back to Start Page", "Quick Menu", "Move Up", "Switch Tabs", "Page Up/Move Left", "Confirm", "Page Down/Move Right", "Back", "Move Down", "Forward", "Reload", "Enter Address", "Open In Backgrnd", "Bookmarks", "Previous Tab", "Add Bookmark", "Quick Search", "Close Tab", "File Manager", "Copy", "Page Top/Bottom", "No Image/Normal", "Switch Fullscreen", "System Settings", "Pop-up Menu", "Page Details", "Clear History", "Download Manager", "Change Themes", "Rotate Screen", "Save Image", "Open read link"};
    }


    /**
     * Records itself in the static instance field; no other setup happens until the host calls
     * startApp or startPoint.
     */
    public WebClient() {
        instance = this;
    }

    /**
     * Handles the first start, a resume after pauseApp, and any other repeat call; the two flags
     * choose which one runs. A failure during first start either escapes when no display was
     * obtained or is printed while the session is shown.
     */
    public void startPoint() {
        if (this.starting) {
            // Cleared before any setup, so even if the setup throws, a later call takes the resume
            // or plain-show path instead of initializing twice.
            this.starting = false;

            try {
                // Obtained first because the catch block uses it: if this line throws, display
                // stays null and the error is rethrown.
                this.display = FakeDisplay.getDisplay(this);
                // Built before the profile load because AppConfig.loadProfile receives it; it is
                // also the fallback displayable in the catch block and on resume.
                session = new Browser2(this);
                // The store must be open before loadRecords reads from it. Clearing the dirty flag
                // right after loading leaves the loaded data marked as unchanged.
                AppConfig.openStore();
                AppConfig.loadRecords();
                AppConfig.setDirty(false);
                // Needs the session built above; its boolean result is passed on through
                // setProfileLoaded.
                boolean profileLoaded = AppConfig.loadProfile(session);
                AppConfig.setProfileLoaded(profileLoaded);
                // Created only after the records are loaded, so the full-screen flag read on the
                // next line comes from the stored data.
                this.screen = new BrowserScreen(this);
                // A chained assignment: screen.fullScreen receives the stored flag, and the value
                // of that assignment goes to fullScreenMode, so both hold the same boolean.
                this.fullScreenMode = this.screen.fullScreen = AppConfig.readFlag(Browser2.fullScreenKey);
                // A local copy of the flag that is passed to session.start below.
                boolean fullScreen = this.fullScreenMode;
                // The screen is shown before its state is set and before the session starts, so
                // anything the session does while starting happens with the screen already
                // current.
                this.display.setCurrent(this.screen);
                // State 1 is the value the resume path checks for, so that the screen is re-shown
                // while it is still in this state.
                this.screen.setState(1);
                // prepare runs before start on the same session, and start receives the
                // full-screen flag captured above.
                session.prepare();
                session.start(fullScreen);
            } catch (Throwable error) {
                // Startup failed: without a display the start fails in the host, which reports why;
                // with one, the error goes to the host's output and the profile screen is shown.
                if (this.display == null) {
                    throw error;
                }
                CalraRel.out.println(error);
                this.display.setCurrent(session);
            } finally {
                // Runs after both success and failure. The null check skips finishStartup only
                // when the Browser2 constructor itself threw and the field was never assigned.
                if (session != null) {
                    session.finishStartup();
                }

            }
        } else if (this.paused) {
            // When keeping the page, there are three cases in turn: the main screen if it is still
            // in state 1, then any other current displayable, then the session.
            if (this.keepPageOnResume) {
                if (this.screen != null && this.screen.state == 1) {
                    this.display.setCurrent(this.screen);
                } else if (this.display.getCurrent() != null && !(this.display.getCurrent() instanceof BrowserScreen)) {
                    this.display.setCurrent(this.display.getCurrent());
                } else {
                    this.display.setCurrent(session);
                }
            } else if (this.screen != null) {
                this.display.setCurrent(this.screen);
            }

            // Cleared only after a displayable is chosen, so a later call with no pause in between
            // takes the final branch.
            this.paused = false;
        } else {
            // Reached on any call after first start when there has been no pause since the last
            // resume.
            this.display.setCurrent(session);
        }

    }


    /**
     * Only records the pause; nothing is released, and the next startPoint call uses the flag to
     * pick the resume path.
     */
    public void pauseApp() {
        this.paused = true;
    }


    /**
     * The unconditional argument is not read; destruction is handed entirely to the static
     * session's shutdown.
     */
    public void destroyApp(boolean unconditional) {
        session.shutdown();
    }


    /**
     * Creates the handler lazily, so repeated startApp calls reuse one static HandlerUI; after
     * staticSuperCleaningRoutine nulls it, the next call builds a new one bound to this instance.
     */
    public void startApp() {
        if (handler == null) {
            handler = new HandlerUI(this);
        }

    }

    // Repeats the static initialization of this class
    public static void staticClinitSuperClone() {
        // Like the static initializer, this clears session and instance, so any running session is
        // no longer reachable through these fields after it runs.
        CalraRel.classLoaded("WebClient");
        session = null;
        instance = null;
        // The tables below must match the static initializer entry for entry, because both fill
        // the same fields and callers index into them.
        mainMenuItems = new String[]{"Open", "Navigation", "Tools", "Phones", "Preferences", "Exit", "Start Page", "Enter URL", "Quick Search", "Bookmarks", "Search", "Site", "Help", "Reload", "", "Forward", "Save As", "System Settings", "Display Settings", "Network Settings", "Browser Settings", "Forward", "Back", "Tabs", "Right Switch", "Left Switch", "New Tab", "Close Tab", "Open In Back", "", "", "Add Bookmark", "Reload", "Send SMS", "Personal Settings", "Copy", "Selected Text", "Selected Link", "Current Screen", "File Manager", "Files", "Download Manager", "Save As", "My Shortcuts", "Restore Default", "Clear History", "Find in Page", "Zoom Image", "Page Content", "Save to NovaDisk", "Make Call", "Themes", "", "Rotate Screen", "Check Network", "Minimize Nova", "Close Others", "Save Image", "Close Tab", "History", "Quick Menu", "Font Size", "Large", "Medium", "Small", "About", "Auto Refresh", "Share", "Operating Mode", "Common Mode", "Mouse Mode", "Nova Basics", "Share to Community", "Share by SMS"};
        softkeyLabels = new String[]{"Menu", "Cancel", "Save", "Forward", "Back", "OK", "", "Back", "Switch", "Choose", "Search", "Micro", "Photo", "Remake"};
        editLabels = new String[]{"OK", "Cancel", "Clear", "Paste", "URL History"};
        progressMessages = new String[]{"Connecting ", "Receiving Data", "Downloading Image ", "Opening Page", "Wait Auto Refresh", "", "", "", "", "", "", "", "", "", "Opening..."};
        String[] storageMessages = new String[]{"", "", "", "", "", "RMS space is full"};
        errorMessages = new String[]{"Page Loading Error", "Error Code: ", "Response Code: ", " *Please check the network configuration is corrected", " *This site may not be available or too busy", "Try following step: ", "Back", "Retry", "Check Network", "Try Search"};
        settingsLabels = new String[]{"Font Size", "Small", "Medium", "Large", "Image Quality", "No Image", "Micro", "Low", "Normal", "High", "Network Type", "Monternet", "Direct Internet", "Cache", "Page Size", "Download Block Size", "Use Phone Browser", "HTTP", "Pre-read Type", "No", "Yes", "", "Smooth Scrolling", "Fullscreen View", "System Settings", "Save Successfully", "Secondary Connection", "Save login record", "Auto Login", "Browser Type", "Browser identification (UA)", "WAP Compression", "Browser", "Page Optimization", "Content Folding", "Disable", "Disable", "UA Type", "Shadow Connection (Recommended for SE non touch screen series to use this).", "Backlight Settings", "Rotate Screen Settings", "Rotate to Left", "Rotate to Right", "Scroll Bar Settings", "Disable", "Proxy Server Settings", "Default Agent", "Pop-up Info", "Reject", "Accept", "Advanced Auto Fill URL Input", "Zoom Mode", "Sound Alert", ""};
        dialogTexts = new String[]{"Submit", "Reset", "Enter URL Here", "Search", "Zoom Ratio", "Please Select", "Network Normal", "Network connection error, please contact your service provider for network settings check.", "Recommended to quit Nova and re-initialization,", "Bookmarks", "History", "More", "Space Key", "Tips: storage space less, please clean up disk data!", "", "", "", "", "\"OK\" will use phone browser to download; attention some Nokia S40v3 handset need to exit NovaWeb when clicking download link.", "Untitle", "Enter Keyword", "Traffic Log", "", "Phone Number", "Message Content", "Send", "Tell a Friend", "", "Send SMS", "Tips/Information:", "Sure to Exit Nova 7.2 Browser? Translated by ~jdoe~", " Pixels", "Tips/Information:", "Copy failed", "Clipboard content is empty!", "Clipboard", "OK", "Modify", "Delete", "Delete All", "Back", "Login", "Page Details", "Page URL", "Link URL", "Image URL", "Free Memory", "Total Memory", "Operation Successful!", "Sure to do this?", "Operation failed!", "Browse...", "No input record!", "Page URL:", "Focus Image URL:", "Focus Link URL:", "Page Title:", "Total Images:", "Total Objects:", "Total Memory:", "Free Memory:", "Upload", "Download", "Cache", "URL History", "Browsing History", "Traffic Log", "Cookies", "Successfully Cleared", "Edit", "Error", "Search Engines", "Tabs limit is ", "\"OK\" will use phone browser to download and instant installation; press OK to continue, some nokia s40 phones need to exit NovaWeb when downloading. \"Cancel\" will use HTTP to download, but can not immediately installing.", "Hey, I'm using Nova Browser. It has superfast browsing, multitab, download manager and many more features. Visit http://forum.novaweb.example to download.", "Original Image", "Adapt to Screen", "File Name", "Installation", "Open", "Save", "Cancel", ": Use own browser to download and install", ": Use own browser to download and open the file", ": Nova will download the file and save it to your phone", "Tips", "", "", "Preview: You can directly view file content", ": Not recommended options, for advanced users only", "(Recommended)", "(Not recommended)", "Enter Refresh Time (S)", "Refresh Time Between 30-999 Seconds.", "Restore Nova to default settings and delete all user data?", "\"1\" default key to view large image", "Copy success", "Copy failed, content too more!", "Paste failed, to many content!", "Switched to ", "Pattern", "Enter Text", "Playback not supported", "This feature use a common way of sending text messages will not result in additional cost.", "Upload Image", "Initialize camera...", "Image Size:", "Uploading Image", "Initialization failed!", "Capturing Photo...", "Failed to start taking pictures, we recommend that you restart your browser and try again", " [Warm Mention] ", "1. Sony Ericsson mobile phone for the first time using the camera function will need to restart your browser", "2. System calls asking whether to allow the camera, please choose", "Select Community Share", "Site Under Construction", "Scan failed", "Delete all Clipboard Items?", ""};
        bookmarkLabels = new String[]{"Bookmarks", "Menu", "Back", "Open", "New", "New Bookmark", "New Folder", "Manage", "Edit", "Move Up", "Move Down", "Move to Folder", "Sync. Manager", "Delete", "Delete All", "Export", "Import", "New Bookmark", "Folder", "Title", "Address", "Save", "Edit Bookmark", "Edit Folder", "OK", "Sure to delete bookmark?", "Folder", "/", "Sure to Delete all Bookmark?", "Entered content not completed, please fill-out full and continue!", "Bookmark Sync", "Open In Back", "Bookmark with same name already exists, overwrite?", "Move to Top", "Move to Bottom", "Share Bookmark"};
        shortcutLabels = new String[]{"Restore Default", "Space Key", "Shortcut key cannot be changed!", "Save Successfully!"};
        upgradeLabels = new String[]{"Check Updates", "View Details", "Server busy, please wait for update!", "Download upgrade package (with own browser, direct download):", "", "Download Installation Package Address", "Client Upgrade"};
        omaLabels = new String[]{"OMA Download", "Download file by OMA agreement?", "Type", "Name", "Size", "Vendor", "ObjectURI", "InstallNotifyURI", "NextURI", "InstallParam", "OMA Error Message, OjbectURI not found"};
        fileLabels = new String[]{"File System", "Back", "Menu", "Open", "Delete", "Copy", "Paste", "Rename", "Operation", "Properties", "Location", "Size", "Modified Time", "Readable", "Writable", "Hide", "Name", "Copy successful, select folder to paste.", "Please copy the file!", "Select Folder", "Exit", "Select File", "File operation failed!", "Download", "File Name", "Enter FileName", "Save Path", "Select Folder", "Save", "*Please check, the file name are too long", "*Please check, the file name contains special characters", "File already exists, please rename filename to save!", "Failed to create a file:", "Proposed to amend the file management right.", "Please try another folder", "Cause by phone restrictions, Nova will rename the file to download; ", "Data saved into memory card or in the download folder file \"_\" was renamed in to \".\" Can be installed properly.", "Download Task Added Successfully", "Successfully Downloaded", "The file not support for HTTP, paused will re-downloading it, continue?", "Downloading Files, Sure You Want to Quit?", "Image", "Music", "Ringtone", "Image", "Video", "Cancel Select", "Save Page", "Saved Pages"};
        downloadLabels = new String[]{"Switch Tab", "Exit", "Download Manager", "Pause Download", "Resume Download", "Re-Download", "Delete Task", "Waiting", "Paused", "Done", "Error", "Delete source file", "Task already downloaded", "Downloading Task", "", "Detailed Info", "Save Path", "File Size", "Already downloaded", "Speed", "File Manager", "Support HTTP", "Delete All", "Failed to create a file", "Upload", "Disk space is full", "Advanced", "New Download", "Downloading", "Downloaded", "Start All", "Pause All", "Nova Browser 7.2", "Use Phone Browser"};
        themeNames = new String[]{"Themes", "Black", "Pink", "Blue", "Night", "Orange"};
        startupMessages = new String[]{"Initializing:", " Nova Browser 7.2", " Configurating Data", " Dynamic Data", " Check for Update", " Updating data", " Enter Nova 7.2", " Operation Cancelled...", " Testing Network", " Welcome to Nova 7.2", " Starting", " Network Test Completed", "Detecting device font, please wait...", "for ", " Time", "", "Network Failed", "Recommended to contact your local carrier for data service package launch", "Mobile Card: ", "Unicom Card: ", "Telecom Card: ", "tel:10086", "tel:10010", "tel:10000", "Click to call", "Click Here to go Start Page"};
        symbolLabels = new String[]{"OK", "Open In New Tab", "Symbol/Paste (*)", "Clear", "Back", "Delete"};
        keyHints = new String[]{"'0' Start Page", "'9' - Forward", "'7' - Back", "'*' Reload", "'1' - New Tab", "'3' - Switch Tab", "'#+2' Bookmark", "'1' - New Tab", "'1' - Add Bookmark"};
        keyMenuHelp = new String[]{"Back to Start Page", "Quick Menu", "Move Up", "Switch Tabs", "Page Up/Move Left", "Confirm", "Page Down/Move Right", "Back", "Move Down", "Forward", "Reload", "Enter Address", "Open In Backgrnd", "Bookmarks", "Previous Tab", "Add Bookmark", "Quick Search", "Close Tab", "File Manager", "Copy", "Page Top/Bottom", "No Image/Normal", "Switch Fullscreen", "System Settings", "Pop-up Menu", "Page Details", "Clear History", "Download Manager", "Change Themes", "Rotate Screen", "Save Image", "Open read link"};
    }

    // Drops the static references held by this class
    public static void staticSuperCleaningRoutine() {
        // Unlike staticClinitSuperClone, this keeps the string tables and only clears the three
        // object references, including the handler that startApp checks for null.
        session = null;
        instance = null;
        handler = null;
    }

    /**
     * The following fields are the label tables filled by the static initializer; each one is
     * indexed by position.
     */
    public static String[] mainMenuItems;
    public static String[] softkeyLabels;
    public static String[] editLabels;
    public static String[] progressMessages;
    public static String[] errorMessages;
    public static String[] settingsLabels;
    public static String[] dialogTexts;
    public static String[] bookmarkLabels;
    public static String[] shortcutLabels;
    public static String[] upgradeLabels;
    public static String[] omaLabels;
    public static String[] fileLabels;
    public static String[] downloadLabels;
    public static String[] themeNames;
    public static String[] startupMessages;
    public static String[] symbolLabels;
    public static String[] keyHints;
    public static String[] keyMenuHelp;
    /**
     * Shared by all instances; startApp creates it only while it is null, and
     * staticSuperCleaningRoutine resets it.
     */
    public static HandlerUI handler;
}
