package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Loads a page and what it refers to for a Screen. A page's loader (open) fetches the page over
 * HTTP, counts its bytes through a LimitedInputStream, has HtmlParser read it into the
 * LayoutBuilder and shows it laid out; a page that cannot be loaded shows the error page instead,
 * with Back and Retry. The loader of the page's sub-resources (start, request) fetches the style
 * sheets the parser waits for and the images, which the page gets as they arrive. A page's
 * refresh (its meta tag) comes back to timerFired.
 */
public final class ResourceLoader implements Runnable {

    /**
     * The item being loaded.
     */
    Config currentTask;

    /**
     * The address of the page.
     */
    String url;

    /**
     * The parser that waits for the style sheets that it asked for.
     */
    HtmlParser parser;

    /**
     * The loader of the page's images.
     */
    ResourceLoader imageLoader;

    private final LayoutBuilder layout;

    private Browser2 browser;

    private Screen screen;

    private Object data;

    private volatile boolean running = true;

    private volatile boolean loading;

    private final Vector requests = new Vector();

    /**
     * The page's refresh: seconds and address.
     */
    private String refresh;

    static {
        CalraRel.classLoaded("ResourceLoader");
    }

    ResourceLoader(Config config, LayoutBuilder layout) {
        this.currentTask = config;
        this.layout = layout;
    }

    /**
     * Loads the page at url into the item of the screen; data is what a form posts.
     */
    void open(Browser2 browser, Screen screen, String url, Object data) {
        this.browser = browser;
        this.screen = screen;
        this.url = url;
        this.data = data;
        this.loading = true;
        screen.setEffect(this);
        screen.setState(1);
        progress(0, 1);
        new Thread(this).start();
    }

    /**
     * Starts the loader of sub-resources, which then waits for requests.
     */
    void start() {
        this.browser = WebClient.session;
        new Thread(this).start();
    }

    /**
     * Asks for a sub-resource: an image by its address, a style sheet as "ext:css:" and its
     * address (ext true: the parser waits for it).
     */
    void request(String key, boolean ext) {
        synchronized (this.requests) {
            this.requests.addElement(key);
            this.loading = true;
            this.requests.notify();
        }
    }

    boolean isRunning() {
        return this.running;
    }

    /**
     * Whether the page loads out of sight, in a tab not shown.
     */
    boolean isSuspended() {
        return this.screen != null && (this.screen.canvas == null || this.screen.canvas.currentScreen() != this.screen);
    }

    boolean isLoading() {
        return this.loading;
    }

    /**
     * Stops loading.
     */
    void release() {
        this.running = false;
        this.loading = false;
        synchronized (this.requests) {
            this.requests.removeAllElements();
            this.requests.notify();
        }
    }

    public void run() {
        if (this.url == null) {
            serve();
        } else {
            loadPage();
        }
    }

    private void progress(int step, int of) {
        if (this.screen != null) {
            this.screen.setProgress(WebClient.progressMessages[step], of, 4);
            this.screen.requestFullRepaint();
        }
    }

    private void loadPage() {
        Config page = this.currentTask;
        String failure = null;
        LayoutBuilder result = this.layout;
        HttpConnection connection = null;
        try {
            connection = connect(this.url, this.data);
            int code = connection.getResponseCode();
            String base = connection.getURL();
            if (base != null && base.indexOf("://") != -1 && this.url.indexOf('#') == -1) {
                page.url = base;
            }
            if (code >= 400) {
                failure = WebClient.errorMessages[2] + code;
            } else {
                progress(1, 2);
                String[] type = AppConfig.parseContentType(connection.getType());
                InputStream in = new LimitedInputStream(connection.openInputStream());
                if (type[0].startsWith("image/")) {
                    byte[] bytes = readAll(in);
                    imageArrived(page, page.url, bytes);
                    this.layout.addImage(AppConfig.toBytes(page.url), 0, 0, false, -1, null);
                } else if (type[0].startsWith("text/plain")) {
                    this.layout.setBackground(-1, true);
                    this.layout.addText(new String(readAll(in), type[1] == null ? "UTF-8" : type[1]).toCharArray(), -1, 0, 0);
                } else {
                    parse(page, in, type[1]);
                }
                in.close();
            }
        } catch (IOException e) {
            failure = WebClient.errorMessages[1] + e.getMessage();
        } catch (RuntimeException e) {
            failure = WebClient.errorMessages[1] + e;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
        if (!this.running) {
            if (this.imageLoader != null) {
                this.imageLoader.release();
            }
            return;
        }
        if (failure != null) {
            result = errorPage(page, failure);
        }
        final LayoutBuilder shown = result;
        this.browser.display.callSerially(new Runnable() {
            public void run() {
                show(shown);
            }
        });
    }

    /**
     * The page, read: laid out, in the history, its images still on their way, its refresh timed.
     */
    private void show(LayoutBuilder shown) {
        if (!this.running) {
            return;
        }
        Config page = this.currentTask;
        shown.arrange();
        this.loading = false;
        this.screen.setState(0);
        this.screen.setEffect(this.imageLoader);
        int hash = this.url.indexOf('#');
        if (hash != -1 && page.anchors != null && page.anchors.get(this.url.substring(hash + 1)) != null) {
            page.scrollPos = ((Integer) page.anchors.get(this.url.substring(hash + 1))).intValue();
        }
        page.join();
        this.browser.pageLoaded(page);
        if (this.refresh != null) {
            int semicolon = this.refresh.indexOf(';');
            this.browser.schedule(new ActionTask(0, this), 1000L * Math.max(0, AppConfig.parseInt(this.refresh.substring(0, semicolon))));
        }
    }

    /**
     * The page's refresh is due: its address replaces the page, if the page is still shown in its
     * screen.
     */
    void timerFired() {
        if (this.refresh != null && this.screen.canvas != null && this.screen.getRawCurrentItem() == this.currentTask) {
            this.browser.loadPage(this.screen, this.refresh.substring(this.refresh.indexOf(';') + 1), null, true);
        }
    }

    private void parse(Config page, InputStream in, String charset) throws IOException {
        HtmlTokenizer tokenizer = new HtmlTokenizer();
        tokenizer.setInput(in, charset);
        HtmlParser parser = new HtmlParser(this.browser, this, page, this.screen, this.layout);
        parser.tokenizer = tokenizer;
        parser.baseUrl = page.url;
        parser.formHandler = page.forms = new FormHandler();
        progress(3, 3);
        tokenizer.next();
        while (!parser.eof && this.running) {
            parser.parse();
            if (!parser.eof) {
                tokenizer.next();
            }
        }
        tokenizer.close();
        this.imageLoader = parser.loaderThread;
        if (parser.refreshUrls != null && parser.refreshUrls.size() > 0) {
            String first = (String) parser.refreshUrls.elementAt(0);
            this.refresh = first.substring(first.indexOf('|') + 1);
        }
    }

    /**
     * The error page: what went wrong, and Back and Retry.
     */
    private LayoutBuilder errorPage(Config page, String failure) {
        String[] texts = WebClient.errorMessages;
        LayoutBuilder error = LayoutBuilder.create(page, true);
        error.setTitle(texts[0]);
        error.setBackground(-1, true);
        error.setFont(1, javax.microedition.lcdui.Font.SIZE_LARGE);
        error.addText(texts[0].toCharArray(), -1, 0, 0);
        error.restoreFont();
        error.lineBreak();
        error.addText(failure.toCharArray(), -1, 0, 0);
        error.lineBreak();
        error.addText(texts[3].toCharArray(), -1, 0, 0);
        error.lineBreak();
        error.addText(texts[4].toCharArray(), -1, 0, 0);
        error.lineBreak();
        error.addText(texts[5].toCharArray(), -1, 0, 0);
        error.lineBreak();
        error.addText(texts[6].toCharArray(), error.beginAction((byte) 12), 0, 0);
        error.addText("  ".toCharArray(), -1, 0, 0);
        error.addText(texts[7].toCharArray(), error.beginAction((byte) 14), 0, 0);
        error.endBlock(true);
        return error;
    }

    /**
     * An HTTP request for the address: GET, or POST with the form's data. The browser's
     * connection follows redirections.
     */
    private HttpConnection connect(String address, Object post) throws IOException {
        String target = address;
        int hash = target.indexOf('#');
        if (hash != -1) {
            target = target.substring(0, hash);
        }
        HttpConnection connection = (HttpConnection) Connector.open(target, Connector.READ_WRITE, true);
        if (post != null) {
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream out;
            if (post instanceof Object[]) {
                Object[] form = (Object[]) post;
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------izQ290kHh6g3Yn2IeyJCoc");
                out = connection.openOutputStream();
                HtmlParser.buildMultipartForm((String[]) form[0], (String[]) form[1], (String) form[2], out, this.currentTask, this);
            } else {
                byte[] body = (byte[]) post;
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                out = connection.openOutputStream();
                out.write(body);
            }
            out.close();
        }
        return connection;
    }

    /**
     * The bytes of the stream up to its end; the page parser reads its page with it too.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteCollector out = new ByteCollector();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) > 0) {
            for (int i = 0; i < n; i++) {
                out.write(buffer[i]);
            }
        }
        return out.getBytes();
    }

    /**
     * The loop of the sub-resources: each request in turn, until the loader is released.
     */
    private void serve() {
        while (this.running) {
            String key;
            synchronized (this.requests) {
                while (this.running && this.requests.size() == 0) {
                    this.loading = false;
                    try {
                        this.requests.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (!this.running) {
                    break;
                }
                key = (String) this.requests.elementAt(0);
                this.requests.removeElementAt(0);
            }
            if (key.startsWith("ext:css:")) {
                loadStyleSheet(key.substring("ext:css:".length()));
            } else if (key.startsWith("ucad://")) {
                wake();
            } else {
                loadImage(key);
            }
        }
        wake();
    }

    /**
     * Lets the parser, which waits for its style sheet, go on.
     */
    private void wake() {
        if (this.parser != null) {
            synchronized (this.parser) {
                this.parser.notify();
            }
        }
    }

    private void loadStyleSheet(String address) {
        try {
            HttpConnection connection = connect(address, null);
            try {
                if (connection.getResponseCode() < 400) {
                    String[] type = AppConfig.parseContentType(connection.getType());
                    InputStream in = new LimitedInputStream(connection.openInputStream());
                    String sheet = new String(readAll(in), type[1] == null ? "UTF-8" : type[1]);
                    in.close();
                    if (this.parser != null) {
                        this.parser.addStyleSheet(sheet);
                    }
                }
            } finally {
                connection.close();
            }
        } catch (IOException e) {
        } catch (RuntimeException e) {
        }
        wake();
    }

    private void loadImage(final String address) {
        final Config page = this.currentTask;
        if (page.imageData != null && page.imageData.get(address) != null) {
            return;
        }
        try {
            HttpConnection connection = connect(address, null);
            try {
                if (connection.getResponseCode() < 400) {
                    InputStream in = new LimitedInputStream(connection.openInputStream());
                    final byte[] bytes = readAll(in);
                    in.close();
                    if (this.running && this.browser != null) {
                        this.browser.display.callSerially(new Runnable() {
                            public void run() {
                                imageArrived(page, address, bytes);
                                if (page.layout != null) {
                                    page.layout.arrange();
                                    page.join();
                                }
                                browser.refreshScreen();
                            }
                        });
                    }
                }
            } finally {
                connection.close();
            }
        } catch (IOException e) {
        } catch (RuntimeException e) {
        }
    }

    /**
     * The bytes of an image of the page arrived: they and the image's size go to the page, which
     * shows them from its next layout.
     */
    private static void imageArrived(Config page, String address, byte[] bytes) {
        try {
            Image image = Image.createImage(bytes, 0, bytes.length);
            synchronized (page) {
                if (page.imageData == null) {
                    page.imageData = new Hashtable();
                    page.imageSizes = new Hashtable();
                }
                page.imageData.put(address, bytes);
                page.imageSizes.put(address, new int[] { image.getWidth(), image.getHeight() });
                page.pendingCount++;
            }
        } catch (RuntimeException e) {
            // Not an image.
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ResourceLoader");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
