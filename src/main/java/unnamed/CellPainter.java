package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The download manager: the files that Save As saves, each downloaded from its address into its
 * path of the file system (FileHandle), one at a time, the others waiting. Its list, on a screen of
 * its own over the tab, shows one row (-122) a download with its state; its menu (-122) shows the
 * details of one, pauses, resumes or downloads it again, and deletes one or all. A download's
 * state: -1 waiting, 0 downloading, 1 paused, 3 ended (done, or failed); -2 when there is none.
 */
public final class CellPainter extends ItemRenderer {

    private static final byte WAITING = -1;

    private static final byte DOWNLOADING = 0;

    private static final byte PAUSED = 1;

    private static final byte ENDED = 3;

    private final Vector downloads = new Vector();

    CellPainter(Browser2 browser) {
        super(browser, null);
        this.openCommand = new Region(WebClient.fileLabels[2], (short) -1);
        this.backCommand = new Region(WebClient.fileLabels[1], (short) -1);
        String[] labels = WebClient.downloadLabels;
        this.mainMenu = new MenuPanel(8, -122, browser);
        this.mainMenu.addItem(labels[15], (byte) 1, null);
        this.mainMenu.addItem(labels[3], (byte) 10, null);
        this.mainMenu.addItem(labels[4], (byte) 11, null);
        this.mainMenu.addItem(labels[5], (byte) 12, null);
        this.mainMenu.addItem(labels[6], (byte) 3, null);
        this.mainMenu.addItem(labels[22], (byte) 13, null);
        buildList();
    }

    /**
     * Adds the download of the address into the file at path ("/c/page.html").
     */
    void add(String url, String path) {
        this.downloads.addElement(new Download(url, path));
        this.browser.showHint(WebClient.fileLabels[37]);
        next();
        changed();
    }

    /**
     * The state of the download chosen in the list, -2 when there is none.
     */
    public byte getState() {
        Download download = chosen();
        return download == null ? -2 : download.state;
    }

    /**
     * Whether a download is going on or waiting, which the exit warns of.
     */
    public boolean isHidden() {
        for (int i = 0; i < this.downloads.size(); i++) {
            byte state = ((Download) this.downloads.elementAt(i)).state;
            if (state == WAITING || state == DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    private Download chosen() {
        int row = this.config == null ? -1 : this.config.selectedIndex;
        return row < 0 || row >= this.downloads.size() ? null : (Download) this.downloads.elementAt(row);
    }

    /**
     * Shows the list over the tab.
     */
    void show() {
        this.screen = new Screen(this.browser);
        this.browser.currentScreen().setSubWindow(this.screen);
        this.screen.setContainer(this);
        this.screen.title = WebClient.downloadLabels[2];
        this.screen.setSpots(this.openCommand, this.backCommand);
        this.screen.addItem(this.config);
        this.browser.refreshScreen();
    }

    private boolean isShown() {
        return this.screen != null && this.browser.currentScreen() == this.screen;
    }

    /**
     * The list of the downloads, one row each; it is the browser's cell of the downloads, which
     * the menu and the exit ask.
     */
    private void buildList() {
        Config list = new Config();
        list.pageType = 1;
        list.font = this.browser.fontId;
        list.title = WebClient.downloadLabels[2];
        list.painter = this;
        list.handler = this;
        LayoutBuilder layout = LayoutBuilder.create(list);
        for (int i = 0; i < this.downloads.size(); i++) {
            layout.addListRow(2 * AppConfig.lineHeight(list.font) + 4, -122);
        }
        layout.arrange();
        list.selectedIndex = (short) (this.downloads.size() > 0 ? 0 : -1);
        list.join();
        this.config = list;
        this.browser.focusCell = list;
        this.browser.selectedCell = list;
    }

    /**
     * The list is built again after a download was added or deleted.
     */
    private void changed() {
        buildList();
        if (isShown()) {
            this.screen.setItemAt(this.screen.currentIndex, this.config);
            this.screen.refreshSpots();
        }
        this.browser.refreshScreen();
    }

    /**
     * Starts the first waiting download when none is going on.
     */
    private synchronized void next() {
        for (int i = 0; i < this.downloads.size(); i++) {
            if (((Download) this.downloads.elementAt(i)).state == DOWNLOADING) {
                return;
            }
        }
        for (int i = 0; i < this.downloads.size(); i++) {
            Download download = (Download) this.downloads.elementAt(i);
            if (download.state == WAITING) {
                download.state = DOWNLOADING;
                new Thread(download).start();
                return;
            }
        }
    }

    /**
     * A row: the file's name, and its state or how much of it came.
     */
    public void renderItem(byte type, GraphicsWrapper g, Config config, int row) {
        if (row >= this.downloads.size()) {
            return;
        }
        Download download = (Download) this.downloads.elementAt(row);
        boolean chosen = row == config.selectedIndex;
        int x = config.xs[row];
        int y = config.ys[row];
        int width = config.widths[row];
        int height = config.heights[row];
        int line = AppConfig.lineHeight(config.font);
        if (chosen) {
            g.setColor(this.browser.colors[12]);
            g.fillRect(x, y, width, height);
        }
        g.setColor(this.browser.colors[chosen ? 11 : 10]);
        g.setFont(AppConfig.getFont(config.font));
        g.drawText(AppConfig.truncate(download.path.substring(download.path.lastIndexOf('/') + 1), width - 4, config.font, ".."), x + 2, y + 2, width - 4, line, 1, 2);
        String[] labels = WebClient.downloadLabels;
        String state;
        switch (download.state) {
            case WAITING:
                state = labels[7];
                break;
            case PAUSED:
                state = labels[8];
                break;
            case ENDED:
                state = labels[download.failed ? 10 : 9];
                break;
            default:
                state = labels[28] + " " + download.received + (download.size > 0 ? "/" + download.size : "");
                break;
        }
        g.drawText(state, x + 2, y + 2 + line, width - 4, line, 1, 2);
    }

    /**
     * A command of the menu (-122). Pausing a download whose server cannot go on from where it
     * stopped asks first, as it then starts again; target is the download once confirmed.
     */
    void runAction(byte action, Object target) {
        Download download = target != null ? (Download) target : chosen();
        if (download == null) {
            return;
        }
        switch (action) {
            case 1:
                this.screen.showLines(new String[] { download.url, WebClient.downloadLabels[16] + ": " + download.path,
                        WebClient.downloadLabels[17] + ": " + download.size, WebClient.downloadLabels[18] + ": " + download.received });
                break;
            case 10:
                if (target == null && download.state == DOWNLOADING && !download.resumable) {
                    this.browser.requestAction((byte) -122, action, download);
                    return;
                }
                download.state = PAUSED;
                break;
            case 11:
            case 12:
                if (action == 12 || download.state == ENDED && !download.failed) {
                    download.received = 0;
                }
                download.failed = false;
                download.state = WAITING;
                next();
                break;
            case 3:
                download.state = PAUSED;
                this.downloads.removeElement(download);
                changed();
                break;
            case 13:
                for (int i = 0; i < this.downloads.size(); i++) {
                    ((Download) this.downloads.elementAt(i)).state = PAUSED;
                }
                this.downloads.removeAllElements();
                changed();
                break;
            default:
                break;
        }
        this.browser.refreshScreen();
    }

    public void dispatch(Region command) {
        if (command == this.openCommand) {
            this.screen.setLayer(this.mainMenu);
            this.mainMenu.open(this.screen);
        } else if (command == this.backCommand) {
            this.screen.dispose();
        }
        this.browser.refreshScreen();
    }

    /**
     * One download, on a thread of its own while it goes on.
     */
    private final class Download implements Runnable {
        final String url;

        final String path;

        volatile byte state = WAITING;

        boolean failed;

        /**
         * Whether its server can go on from where it stopped (a range of bytes).
         */
        boolean resumable;

        long size = -1;

        long received;

        Download(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public void run() {
            HttpConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            FileHandle file = null;
            try {
                connection = (HttpConnection) Connector.open(this.url);
                if (this.received > 0) {
                    connection.setRequestProperty("Range", "bytes=" + this.received + "-");
                }
                int code = connection.getResponseCode();
                if (code != HttpConnection.HTTP_OK && code != HttpConnection.HTTP_PARTIAL) {
                    throw new IOException(WebClient.errorMessages[2] + code);
                }
                boolean append = code == HttpConnection.HTTP_PARTIAL;
                this.resumable = append || "bytes".equals(connection.getHeaderField("Accept-Ranges"));
                if (!append) {
                    this.received = 0;
                }
                long length = connection.getLength();
                this.size = length < 0 ? -1 : this.received + length;
                file = new FileHandle("file://" + this.path, Connector.READ_WRITE);
                if (!append && file.exists()) {
                    file.deleteFile();
                }
                if (!file.exists()) {
                    file.createFile();
                }
                out = append ? file.openOutputAt(this.received) : file.openOutput();
                in = connection.openInputStream();
                byte[] buffer = new byte[1024];
                int n;
                while (this.state == DOWNLOADING && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    this.received += n;
                    if (isShown()) {
                        browser.refreshScreen();
                    }
                }
                if (this.state == DOWNLOADING) {
                    this.state = ENDED;
                    browser.showHint(WebClient.fileLabels[38]);
                }
            } catch (Exception e) {
                if (this.state == DOWNLOADING) {
                    this.state = ENDED;
                    this.failed = true;
                }
            } finally {
                close(in, out, connection, file);
            }
            next();
            browser.refreshScreen();
        }

        private void close(InputStream in, OutputStream out, HttpConnection connection, FileHandle file) {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.close();
                }
                if (file != null) {
                    file.closeFile();
                }
            } catch (IOException e) {
            }
        }
    }
}
