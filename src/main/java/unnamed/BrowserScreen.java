package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen shown while the browser starts. State 1: the start is running; 2: the start is
 * over, and showing this screen again (after a pause) shows the browser.
 */
public final class BrowserScreen extends BrowserBase {

    private final WebClient client;

    /**
     * The stored full-screen setting, which the start reads before it shows this screen.
     */
    boolean fullScreen;

    int state;

    public BrowserScreen(WebClient client) {
        this.client = client;
        setFullScreenMode(true);
    }

    void setState(int state) {
        this.state = state;
        repaint();
    }

    protected void showNotify() {
        // The session is shown only once the start is over (state 2) and a session exists; in
        // state 1 this screen stays.
        if (this.state == 2 && WebClient.session != null) {
            this.client.display.setCurrent(WebClient.session);
        }
    }

    protected void paint(Graphics g) {
        // The colours come from the theme of the stored level, so this screen matches the
        // browser's bar.
        int[] colors = LevelTable.levels[Browser2.themeOf(PersistentStore.currentLevel)];
        g.setColor(colors[LevelTable.BAR]);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(colors[LevelTable.BAR_TEXT]);
        // Starts one line above the middle, so the two message lines sit centred around it.
        int y = getHeight() / 2 - g.getFont().getHeight();
        g.drawString(WebClient.startupMessages[0], getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(WebClient.startupMessages[1].trim(), getWidth() / 2, y + g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
    }
}
