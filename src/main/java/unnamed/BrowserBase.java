package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The browser's canvases. A timer tick repaints them.
 */
public abstract class BrowserBase extends Canvas {

    /**
     * Each timer tick only asks for a repaint, which paint then serves.
     */
    public void onTimer() {
        repaint();
    }
}
