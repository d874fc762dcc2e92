package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * The file manager: the roots, folders and files of the phone (FileHandle), one row (-121) an
 * entry, on a screen of its own over the tab. The select key opens a folder; Back goes up, and
 * from the roots leaves. Opened to choose, it gives a form's file field a file, or Save As a folder:
 * the select key or Select takes the file, Select takes the folder shown, Cancel Select leaves
 * without. Its menu (-121) holds Open, Delete and the two of a choice; '0' reads the folder again.
 */
public final class ShapePainter extends IconPainter {

    /**
     * The field that takes the choice, null when nothing is chosen; whether it takes a folder.
     */
    private SaveState field;

    private boolean folders;

    /**
     * The name of the entry of the folder above.
     */
    private static final String UP = "../";

    ShapePainter(Browser2 browser, Screen screen, SaveState field, boolean folders) {
        super(browser, screen);
        this.field = field;
        this.folders = folders;
        String[] labels = WebClient.fileLabels;
        this.openCommand = new Region(labels[2], (short) -1);
        this.backCommand = new Region(labels[1], (short) -1);
        screen.setSpots(this.openCommand, this.backCommand);
        this.mainMenu = new MenuPanel(6, -121, browser);
        this.mainMenu.addItem(labels[3], (byte) 3, null);
        this.mainMenu.addItem(labels[4], (byte) 103, null);
        if (field != null) {
            this.mainMenu.addItem(labels[folders ? 19 : 21], (byte) 0, null);
            this.mainMenu.addItem(labels[46], (byte) 102, null);
        }
        screen.setContainer(this);
        screen.title = labels[0];
        show(null);
    }

    /**
     * Whether a file or folder is being chosen.
     */
    public boolean hasSelection() {
        return this.field != null;
    }

    public boolean hasItems() {
        return this.config != null && this.config.records.size() > (this.path == null ? 0 : 1);
    }

    /**
     * Reads the folder shown again.
     */
    public void refresh() {
        show(this.path);
    }

    /**
     * Shows the folder ("/c/photos/"), or the roots for null.
     */
    void show(String folder) {
        String[] names;
        try {
            names = folder == null ? new FileHandle().listRoots() : list(folder);
        } catch (Exception e) {
            this.browser.showHint(WebClient.fileLabels[22]);
            return;
        }
        this.path = folder;
        Config list = new Config();
        list.pageType = 1;
        list.font = this.browser.fontId;
        list.title = folder == null ? WebClient.fileLabels[0] : folder;
        list.records = new Vector();
        list.handler = this;
        LayoutBuilder layout = LayoutBuilder.create(list);
        // A folder starts with the entry of the folder above it.
        for (int i = folder == null ? 0 : -1; i < names.length; i++) {
            SaveState entry = new SaveState((byte) -121);
            entry.name = i < 0 ? UP : names[i];
            list.records.addElement(entry);
            layout.addListRow(AppConfig.lineHeight(list.font) + 4, -121);
        }
        layout.arrange();
        list.indexes = new short[list.records.size()];
        for (short i = 0; i < list.indexes.length; i++) {
            list.indexes[i] = i;
        }
        list.selectedIndex = (short) (list.indexes.length > 0 ? 0 : -1);
        list.join();
        this.config = list;
        if (this.screen.items.size() == 0) {
            this.screen.addItem(list);
        } else {
            this.screen.setItemAt(this.screen.currentIndex, list);
        }
        this.screen.refreshSpots();
        this.browser.refreshScreen();
    }

    private static String[] list(String folder) throws IOException {
        FileHandle handle = new FileHandle("file://" + folder, Connector.READ);
        try {
            return handle.listFiles();
        } finally {
            handle.closeFile();
        }
    }

    /**
     * The path of the entry chosen in the list, or null.
     */
    private String chosen() {
        int row = this.config.selectedIndex;
        if (row < 0 || row >= this.config.records.size()) {
            return null;
        }
        return (this.path == null ? "/" : this.path) + ((SaveState) this.config.records.elementAt(this.config.indexes[row])).name;
    }

    public void dispatch(Region command) {
        if (command == this.openCommand) {
            this.screen.setLayer(this.mainMenu);
            this.mainMenu.open(this.screen);
        } else if (command == this.backCommand) {
            if (this.path == null) {
                leave();
            } else {
                up();
            }
        }
        this.browser.refreshScreen();
    }

    /**
     * A command of the menu (-121): 3 Open, 103 Delete, 0 Select, 102 Cancel Select.
     */
    void runAction(byte action) {
        String chosen = chosen();
        switch (action) {
            case 3:
                open(chosen);
                break;
            case 103:
                try {
                    FileHandle handle = new FileHandle("file://" + chosen, Connector.READ_WRITE);
                    handle.deleteFile();
                    handle.closeFile();
                } catch (Exception e) {
                    this.browser.showHint(WebClient.fileLabels[22]);
                }
                refresh();
                break;
            case 0:
                if (this.folders) {
                    take(this.path);
                } else if (chosen != null && !chosen.endsWith("/")) {
                    take(chosen);
                }
                break;
            case 102:
                leave();
                break;
            default:
                break;
        }
    }

    private void up() {
        String up = this.path.substring(0, this.path.lastIndexOf('/', this.path.length() - 2) + 1);
        show(up.length() <= 1 ? null : up);
    }

    /**
     * Opens a folder; a file is taken when one is chosen.
     */
    private void open(String chosen) {
        if (chosen == null) {
            return;
        }
        if (chosen.endsWith("/" + UP)) {
            up();
        } else if (chosen.endsWith("/")) {
            show(chosen);
        } else if (this.field != null && !this.folders) {
            take(chosen);
        }
    }

    private void take(String chosen) {
        if (chosen == null) {
            this.browser.showHint(WebClient.fileLabels[this.folders ? 19 : 21]);
            return;
        }
        this.field.name = chosen;
        leave();
    }

    private void leave() {
        this.screen.dispose();
        this.browser.refreshScreen();
    }

    /**
     * Select opens the chosen entry and '0' the menu of the row; the other keys are the list's.
     */
    public void handleKey(int key) {
        boolean menuOpen = this.mainMenu.activeState == 1;
        if (!menuOpen && (key == 8 || key == 53)) {
            open(chosen());
        } else if (!menuOpen && key == 48) {
            this.screen.openCell();
        } else {
            super.handleKey(key);
        }
    }
}
