package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

/**
 * A single task type whose behaviour is chosen by the action code. The view constructor always
 * selects action 3.
 */
final class EventTask extends TimerTask {

    private int action = 0;
    private static int step;
    static byte running;
    private static Calendar calendar;
    private static Date date;
    private Painter view = null;
    public int scrollAmount = 0;
    private int idleScroll = -100000;
    int cursorFrame = 0;
    public static Timer timer;

    static {
        CalraRel.classLoaded("bz");
        step = 3;
        running = 1;
        calendar = Calendar.getInstance();
        date = new Date();
        timer = null;
    }

    EventTask(int tf) {
        action = tf;
    }

    EventTask(Painter view, int amt, int idle) {
        this.view = view;
        scrollAmount = amt;
        idleScroll = idle;
        action = 3;
    }

    public final void run() {
        try {
            if (action == 0) {
                // Auto-scroll runs while bit 1 of running is set. It advances step units every 10
                // ms and stops 4 units short of the content height.
                while (1 == (running & 1)) {
                    if (Resources.menuTop >= THJava.instance.getCanvas().contentHeight - 4) {
                        break;
                    }
                    // Any open dialog, focus form or listed flag ends auto-scroll and resets
                    // command state.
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
                LayoutInfo cr = null;
                Owner cb = null;
                Graphics mr = Canvas2.graphics;
                // Eight 4x8 cells sit 6 apart around the centre x: left edges at x-23, x-17, x-11,
                // x-5, x+1, x+7, x+13 and x+19.
                int ux = cr.left - cb.getX();
                int uy = cr.top - cb.getY();
                int lx = ux + cr.width() - 1;
                int ly = uy + cr.height() - 1;
                int x = (ux + lx) >> 1;
                int y = (uy + ly) >> 1;
                int pos = 0;
                // pos is always 0, so the background and all light-blue cells are redrawn only on
                // frame 0.
                if (cursorFrame == pos) {
                    mr.setColor(0);
                    Painter.fillRect(ux, uy, cr.width(), cr.height(), mr);
                    mr.setColor(0x99CCFF);
                    for (int i = 0; i < 8; i++) {
                        if (i == 3) {
                            Painter.fillRect(x - 5, y - 4, 4, 8, mr);
                        } else if (i == 4) {
                            Painter.fillRect(x + 1, y - 4, 4, 8, mr);
                        } else {
                            if (i < 3) {
                                Painter.fillRect(x - (((4 - i) * 6) - 1), y - 4, 4, 8, mr);
                            } else if (i < 8) {
                                Painter.fillRect(x + ((i - 4) * 6 + 1), y - 4, 4, 8, mr);
                            }
                        }
                    }
                }
                // The current cell is painted white over the row. cursorFrame then wraps through 0
                // to 7.
                mr.setColor(0xffffff);
                if (cursorFrame == 3) {
                    Painter.fillRect(x - 5, y - 4, 4, 8, mr);
                } else if (cursorFrame == 4) {
                    Painter.fillRect(x + 1, y - 4, 4, 8, mr);
                } else {
                    if (cursorFrame < 3) {
                        Painter.fillRect(x - (((4 - cursorFrame) * 6) - 1), y - 4, 4, 8, mr);
                    } else if (cursorFrame < 8) {
                        Painter.fillRect(x + ((cursorFrame - 4) * 6 + 1), y - 4, 4, 8, mr);
                    }

                }
                cursorFrame++;
                cursorFrame &= 7;
                THJava.repaintCanvas();
            }
            else if (action == 3) {
                if (view.layoutMode == 0 && PersistentSettings.fontZone == 6
                        && THJava.legacyScroll
                		&& (Input.flags[THJava.activeSlot] & 0x200) == 0
                		&& (Input.flags[THJava.activeSlot] & 0x100) == 0
                		&& (Input.flags[THJava.activeSlot] & 0x400) == 0
                        && !Resources.isBusy()) {
                    view.navigate(0);
                }
                // The loop ends only when the view stops being shown or scrollAmount drops to zero
                // or below. While blocked by a flag or a focus form, it scrolls by idleScroll
                // instead.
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
                // Scheduled by handleKey after 1000 ms. If no key cancelled the timer, the timer
                // is cleared and the task is re-posted through callSerially. That second run sends
                // command 102 unless the progress painter is active.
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
                // Wakes a thread waiting on the THJava instance monitor.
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
    public static boolean handleKey(final int k) {
    	int gameAction = -1;
        try {
            if (k < 0) {
                gameAction = THJava.instance.getCanvas().getGameAction(k);
            }
        } catch (Exception e) {
        }
        if (Canvas2.currentPage != null &&
                (Canvas2.currentPage.kind == 0 || Canvas2.currentPage.kind == 1)) {
            // Key 35 with no pending timer starts the one-second window and is consumed. A key
            // pressed inside the window cancels it and is read as a tab command.
            if (k == 35 && timer == null) {
            	timer = new Timer();
            	EventTask et = null;
                et = new EventTask(8);
                timer.schedule(et, 1000L);
                return true;
            } if (timer != null) {
                timer.cancel();
                timer = null;
                if (gameAction == 1 || (THJava.numericKeys && k == 1)) {
                	Input.pendingLink = "";
                	int index = 1;
                	// Index 0 carries the focused link or map tag into the new tab. It needs both
                	// pointer coordinates negative, selectedMode other than 1 and flag 0x2000
                	// clear.
                	if (Input.findActiveRequest() < 0 && Input.findSendingSlot() < 0
                           	 && THJava.selectedMode != 1 && (Input.flags[THJava.activeSlot] & 0x2000) == 0) {
                       index = 0;
                	}
                	
                	if ((Input.flags[THJava.activeSlot] & 1) != 0) {
                        Label txt = null;
                		if (Painter.pendingFocus != null &&
                        		Painter.pendingFocus instanceof Label) {
                        	txt = (Label)(Painter.pendingFocus);
                        }
                        if (txt!=null && txt.linkType == 0) {
                        	if (index == 0) {
                        		Input.pendingLink =  "<url," + txt.url + ">\r\n";
                        	} else {
                        		Input.pendingLink =  "";
                        	}
                        }	
                	} else if ( (Painter.pendingFocus != null && ((Widget)(Painter.pendingFocus)).flags == 1 &&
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
                } else if (gameAction == 6 || (THJava.numericKeys && k == 6)) {
                	THJava.instance.handleCommand(THJava.activeSlot, 189);
                	CalraRel.out.println("Close Tab");
                	return true;
                } else if (gameAction == 2 || (THJava.numericKeys && k == 2)) {
                	THJava.instance.handleCommand(THJava.activeSlot, 186);
                	CalraRel.out.println("Prev Tab");
                	return true;
                } else if (gameAction == 5 || (THJava.numericKeys && k == 5)) {
                	THJava.instance.handleCommand(THJava.activeSlot, 185);
                	CalraRel.out.println("Next Tab");
                	return true;
                } else if (k == 50) {
                    // The upper limit is 6 when THJava is enabled and 5 otherwise. Key 56 below
                    // only acts while the font zone is above 1.
                    if (PersistentSettings.fontZone < (THJava.legacyScroll ? 6 : 5)) {
                        THJava.instance.changeZoom("", PersistentSettings.fontZone);
                    }
                    return true;
                } else if (k == 56) {
                    if (PersistentSettings.fontZone > 1) {
                        THJava.instance.changeZoom("", PersistentSettings.fontZone - 2);
                    }
                    return true;
                } else if (k == 35) {
                    if (!ProgressBarPainter.active[THJava.activeSlot] && (Input.flags[THJava.activeSlot] & 0x80) == 0) {
                        THJava.instance.handleCommand(THJava.activeSlot, 102);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws only while clockY equals scrollY. The hour is in 12-hour form with 0 shown as 12, and
     * both fields are zero-padded, so 9:05 becomes "09:05".
     */
    static void drawClock(final Graphics mr) {
        if (Resources.clockY == Resources.menuTop) {
            String tmp = "";
            date.setTime(Clock.getTime());
            calendar.setTime(date);
            int val = calendar.get(Calendar.HOUR);
            if (val == 0) {
                val = 12;
            }
            if (val < 10) {
                tmp += "0";
            }
            tmp += val;
            tmp += ":";
            val = calendar.get(Calendar.MINUTE);
            if (val < 10) {
                tmp += "0";
            }
            tmp += val;
            // Four white copies offset by one pixel form an outline around the black text drawn
            // last.
            mr.setColor(0xffffff);
            mr.drawString(tmp, Resources.clockX - 1, Resources.clockY + 4, 0);
            mr.drawString(tmp, Resources.clockX + 1, Resources.clockY + 4, 0);
            mr.drawString(tmp, Resources.clockX, Resources.clockY + 4 - 1, 0);
            mr.drawString(tmp, Resources.clockX, Resources.clockY + 4 + 1, 0);
            mr.setColor(0);
            mr.drawString(tmp, Resources.clockX, Resources.clockY + 4, 0);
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

    /**
     * Nulls calendar and date, so drawClock needs staticClinitSuperClone to run again first.
     */
    public static void staticSuperCleaningRoutine() {
        step = 0;
        running = 0;
        calendar = null;
        date = null;
        timer = null;
    }

}
