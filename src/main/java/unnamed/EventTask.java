/*
 * Runs one timed job per instance, chosen by the action code given to the constructor. Code 0
 * slides the menu down, 1 repaints, 2 draws one frame of a busy indicator, 3 keeps scrolling a
 * view while it is shown, 8 finishes a pound-key chord, 9 wakes waiters on the app instance, and
 * 10 shuts the app down while exiting. handleKey and action 8 share the static timer as chord
 * state: a pound press arms it, and the next key within one second is read as a tab or zoom
 * command. staticClinitSuperClone restores the static initializer's values, and
 * staticSuperCleaningRoutine clears them.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

final class EventTask extends TimerTask {

    /**
     * Selects the branch of run; the scroll constructor always sets 3.
     */
    private int action = 0;
    /**
     * Pixels added to menuTop on each 10 ms pass of action 0.
     */
    private static int step;
    /**
     * Action 0 keeps looping only while bit 0 is set, so the cleanup routine's 0 ends any slide in
     * progress.
     */
    static byte running;
    private static Calendar calendar;
    private static Date date;
    private Painter view = null;
    public int scrollAmount = 0;
    /**
     * Amount passed to scrollBy in place of scrollAmount while input flags 0x100, 0x200 or 0x400
     * are set or an overlay is up.
     */
    private int idleScroll = -100000;
    /**
     * Frame index 0 to 7 for action 2; action 3 also advances it on each normal scroll step.
     */
    int cursorFrame = 0;
    /**
     * Set only between a pound press and either the next key or the one-second expiry.
     */
    public static Timer timer;

    static {
        CalraRel.classLoaded("bz");
        step = 3;
        running = 1;
        calendar = Calendar.getInstance();
        date = new Date();
        timer = null;
    }

    EventTask(int code) {
        action = code;
    }

    EventTask(Painter view, int amount, int idle) {
        this.view = view;
        scrollAmount = amount;
        idleScroll = idle;
        action = 3;
    }

    public final void run() {
        try {
            if (action == 0) {
                while (1 == (running & 1)) {
                    // The slide stops once menuTop is within 4 pixels of contentHeight: with
                    // contentHeight 300 and step 3 from 0, menuTop goes 294, 297 and then stops.
                    if (Resources.menuTop >= THJava.instance.getCanvas().contentHeight - 4) {
                        break;
                    }
                    // An open menu, any of these input flags or an overlay ends the slide early
                    // and cancels the hide timer.
                    if (Resources.activeMenu != null
                            || (Input.flags[THJava.activeSlot] & 0x200) != 0
                            || (Input.flags[THJava.activeSlot] & 0x400) != 0
                            || (Input.flags[THJava.activeSlot] & 1) != 0
                            || (Input.flags[THJava.activeSlot] & 0x100) != 0
                            || (Input.flags[THJava.activeSlot] & 0x80) != 0
                            || Painter.overlay != null) {
                        THJava.cancelHideTimer();
                        break;
                    }
                    Resources.menuTop += step;
                    THJava.instance.getCanvas().repaint();
                    Clock.sleep(10);
                }
            }
            else if (action == 1) {
                THJava.instance.getCanvas().repaint();
            } else if (action == 2) {
                // Animated busy indicator drawn in the middle of the region
                LayoutInfo region = null;
                Owner owner = null;
                Graphics g = Canvas2.graphics;
                int left = region.left - owner.getX();
                int top = region.top - owner.getY();
                int right = left + region.width() - 1;
                int bottom = top + region.height() - 1;
                // Centre of the region, found by averaging its inclusive edges.
                int x = (left + right) >> 1;
                int y = (top + bottom) >> 1;
                int pos = 0;
                if (cursorFrame == pos) {
                    g.setColor(0);
                    Painter.fillRect(left, top, region.width(), region.height(), g);
                    g.setColor(0x99CCFF);
                    // On frame 0 the region is cleared to black and eight 4x8 bars are drawn 6
                    // pixels apart: i = 0, 1, 2 start at x-23, x-17, x-11; 3 and 4 at x-5 and x+1;
                    // 5, 6, 7 at x+7, x+13, x+19.
                    for (int i = 0; i < 8; i++) {
                        if (i == 3) {
                            Painter.fillRect(x - 5, y - 4, 4, 8, g);
                        } else if (i == 4) {
                            Painter.fillRect(x + 1, y - 4, 4, 8, g);
                        } else {
                            if (i < 3) {
                                Painter.fillRect(x - (((4 - i) * 6) - 1), y - 4, 4, 8, g);
                            } else if (i < 8) {
                                Painter.fillRect(x + ((i - 4) * 6 + 1), y - 4, 4, 8, g);
                            }
                        }
                    }
                }
                // The bar for the current frame is drawn in white at the same position, so the
                // white bar moves one slot per run.
                g.setColor(0xffffff);
                if (cursorFrame == 3) {
                    Painter.fillRect(x - 5, y - 4, 4, 8, g);
                } else if (cursorFrame == 4) {
                    Painter.fillRect(x + 1, y - 4, 4, 8, g);
                } else {
                    if (cursorFrame < 3) {
                        Painter.fillRect(x - (((4 - cursorFrame) * 6) - 1), y - 4, 4, 8, g);
                    } else if (cursorFrame < 8) {
                        Painter.fillRect(x + ((cursorFrame - 4) * 6 + 1), y - 4, 4, 8, g);
                    }

                }
                cursorFrame++;
                // Wraps the frame back to 0: 7 becomes 8, and 8 & 7 is 0.
                cursorFrame &= 7;
                THJava.repaintCanvas();
            }
            else if (action == 3) {
                // A single navigate(0) runs first, only in layout mode 0 with fontZone 6 and
                // legacyScroll on, with none of these flags set and resources not busy.
                if (view.layoutMode == 0 && PersistentSettings.fontZone == 6
                        && THJava.legacyScroll
                		&& (Input.flags[THJava.activeSlot] & 0x200) == 0
                		&& (Input.flags[THJava.activeSlot] & 0x100) == 0
                		&& (Input.flags[THJava.activeSlot] & 0x400) == 0
                        && !Resources.isBusy()) {
                    view.navigate(0);
                }
                // Repeats every 50 ms until scrollAmount falls to 0 or the view is hidden;
                // scrollAmount is public, so other code can end the loop.
                while (scrollAmount > 0 && view.isShown()) {
                    if (!view.suspended) {
                        if ((Input.flags[THJava.activeSlot] & 0x100) != 0
                                ||
                                (Input.flags[THJava.activeSlot] & 0x200) != 0
                        || (Input.flags[THJava.activeSlot] & 0x400) !=0
                                || Painter.overlay != null) {
                            view.scrollBy(idleScroll);
                        } else {
                            view.scrollBy(scrollAmount);
                            cursorFrame++;
                        }
                        view.flush();
                    } else if (!Painter.paused) {
                        if (ProgressBarPainter.active[THJava.activeSlot]) {
                            view.releaseResources();
                        }
                        view.refresh();
                    }
                    Clock.sleep(50);
                }
            } else if (action == 8) {
                // If the timer is still set, no second key came within the second; the timer is
                // cleared and this task is posted to the display thread, where this run takes the
                // else branch and sends command 102.
                if (timer != null) {
                    timer = null;
                    FakeDisplay.getDisplay(THJava.instance).callSerially(this);
                } else if (!ProgressBarPainter.active[THJava.activeSlot]) {
                    if (Canvas2.currentPage != null &&
                            (Canvas2.currentPage.kind == 0 || Canvas2.currentPage.kind == 1)) {
                        THJava.instance.handleCommand(THJava.activeSlot, 102);
                    }
                }
            } else if (action == 9) {
                // Wakes a thread waiting on the app instance's monitor.
                synchronized (THJava.instance) {
                    THJava.instance.notify();
                }
            } else if (action == 10 && THJava.exiting) {
                Downloader.downloads.removeAllElements();
                THJava.instance.destroyApp(true);
                THJava.instance.notifyDestroyed();
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError oome) {
            THJava.reclaimMemory(THJava.memoryThreshold, null);
        }
    }

    /**
     * Handles key press.
     *
     * @param k The Key code.
     */
    public static boolean handleKey(final int keyCode) {
    	// Stays -1 unless the key code is negative, so positive codes such as number keys never
    	// match a game action.
    	int gameAction = -1;
        try {
            if (keyCode < 0) {
                gameAction = THJava.instance.getCanvas().getGameAction(keyCode);
            }
        } catch (Exception e) {
        }
        // Only pages of kind 0 or 1 take part in chords; on other pages the method returns false.
        if (Canvas2.currentPage != null &&
                (Canvas2.currentPage.kind == 0 || Canvas2.currentPage.kind == 1)) {
            // A first pound press arms a one-second timer and consumes the key.
            if (keyCode == Canvas.KEY_POUND && timer == null) {
            	timer = new Timer();
                timer.schedule(new EventTask(8), 1000L);
                return true;
            } if (timer != null) {
                timer.cancel();
                timer = null;
                if (gameAction == Canvas.UP || (THJava.numericKeys && keyCode == 1)) {
                	Input.pendingLink = "";
                	// The focused link is passed to the new tab only when index ends up 0, meaning
                	// no active request, no sending slot, selectedMode not 1 and flag 0x2000
                	// clear.
                	int index = 1;
                	if (Input.findActiveRequest() < 0 && Input.findSendingSlot() < 0
                           	 && THJava.selectedMode != 1 && (Input.flags[THJava.activeSlot] & 0x2000) == 0) {
                       index = 0;
                	}
                	
                	// With flag bit 1 set, a focused Label of linkType 0 gives its url wrapped as
                	// "<url,...>\r\n".
                	if ((Input.flags[THJava.activeSlot] & 1) != 0) {
                        Label label = null;
                		if (Painter.pendingFocus != null &&
                        		Painter.pendingFocus instanceof Label) {
                        	label = (Label)(Painter.pendingFocus);
                        }
                        if (label!=null && label.linkType == 0) {
                        	if (index == 0) {
                        		Input.pendingLink =  "<url," + label.url + ">\r\n";
                        	} else {
                        		Input.pendingLink =  "";
                        	}
                        }	
                	} else if ( (Painter.pendingFocus != null && Painter.pendingFocus.flags == 1 &&
                			(Painter.pendingFocus instanceof PageView) || (Painter.pendingFocus instanceof ImageLoader))) {
                		if (index == 0) {
                			Input.pendingLink = Painter.pendingFocus.toMapTag();
                		} else {
                            Input.pendingLink =  "";
                		}
                	}
                	
                	THJava.instance.handleCommand(THJava.activeSlot, 188); 
                	CalraRel.out.println("Open New Tab");
                    return true;
                } else if (gameAction == Canvas.DOWN || (THJava.numericKeys && keyCode == 6)) {
                	THJava.instance.handleCommand(THJava.activeSlot, 189);
                	CalraRel.out.println("Close Tab");
                	return true;
                } else if (gameAction == Canvas.LEFT || (THJava.numericKeys && keyCode == 2)) {
                	THJava.instance.handleCommand(THJava.activeSlot, 186);
                	CalraRel.out.println("Prev Tab");
                	return true;
                } else if (gameAction == Canvas.RIGHT || (THJava.numericKeys && keyCode == 5)) {
                	THJava.instance.handleCommand(THJava.activeSlot, 185);
                	CalraRel.out.println("Next Tab");
                	return true;
                } else if (keyCode == Canvas.KEY_NUM2) {
                    // The upper limit is 6 when THJava is enabled and 5 otherwise. Key 56 below
                    // only acts while the font zone is above 1.
                    if (PersistentSettings.fontZone < (THJava.legacyScroll ? 6 : 5)) {
                        // Key 2 passes the current fontZone to changeZoom, while key 8 below
                        // passes fontZone - 2.
                        THJava.instance.changeZoom("", PersistentSettings.fontZone);
                    }
                    return true;
                } else if (keyCode == Canvas.KEY_NUM8) {
                    if (PersistentSettings.fontZone > 1) {
                        THJava.instance.changeZoom("", PersistentSettings.fontZone - 2);
                    }
                    return true;
                } else if (keyCode == Canvas.KEY_POUND) {
                    // Pound twice within the second sends command 102 at once, unless the progress
                    // painter is active or flag 0x80 is set.
                    if (!ProgressBarPainter.active[THJava.activeSlot] && (Input.flags[THJava.activeSlot] & 0x80) == 0) {
                        THJava.instance.handleCommand(THJava.activeSlot, 102);
                    }
                    return true;
                }
            }
        }
        // A key that matches no chord still leaves the timer cancelled.
        return false;
    }

    static void drawClock(final Graphics g) {
        // Drawn only when the clock row coincides with menuTop.
        if (Resources.clockY == Resources.menuTop) {
            String time = "";
            date.setTime(Clock.getTime());
            calendar.setTime(date);
            // HOUR runs 0 to 11, so 0 is shown as 12 and single digits get a leading zero: 13:05
            // gives "01:05".
            int value = calendar.get(Calendar.HOUR);
            if (value == 0) {
                value = 12;
            }
            if (value < 10) {
                time += "0";
            }
            time += value;
            time += ":";
            value = calendar.get(Calendar.MINUTE);
            if (value < 10) {
                time += "0";
            }
            time += value;
            // White copies offset one pixel in each of four directions, with black text on top,
            // give the time an outline.
            g.setColor(0xffffff);
            g.drawString(time, Resources.clockX - 1, Resources.clockY + 4, 0);
            g.drawString(time, Resources.clockX + 1, Resources.clockY + 4, 0);
            g.drawString(time, Resources.clockX, Resources.clockY + 4 - 1, 0);
            g.drawString(time, Resources.clockX, Resources.clockY + 4 + 1, 0);
            g.setColor(0);
            g.drawString(time, Resources.clockX, Resources.clockY + 4, 0);
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bz");
        step = 3;
        running = 1;
        calendar = Calendar.getInstance();
        date = new Date();
        timer = null;
    }

    public static void staticSuperCleaningRoutine() {
        // running 0 also ends any action 0 loop still in progress.
        step = 0;
        running = 0;
        calendar = null;
        date = null;
        timer = null;
    }

}
