/*
 * A worker thread whose run method does one of three jobs, chosen by the mode passed to the
 * constructor. Mode 0 lays out the Painter again at its current size. Mode 2 animates a per-slot
 * progress percentage until the thread is cancelled or the session token for that slot changes.
 * Mode 3 opens a connection for url into the session and sets success or failed. Session and url
 * must be set before the thread starts, and cancelled is polled between sleeps to stop mode 2. An
 * OutOfMemoryError in any mode triggers memory reclamation.
 */
package unnamed;

import javax.microedition.io.Connector;

import calrarel.CalraRel;

final class PageLoaderThread extends Thread {
	private byte mode = 0;

	private Painter view = null;

	boolean cancelled = false;

	Session session = null;

	/**
	 * Time added up in mode 2 while the percent sits at its cap. At 30000 ms with a cache present,
	 * or at 60000 ms in any case, the slot is closed.
	 */
	private long elapsedMillis = 0L;

	public boolean success = false;

	public boolean failed = false;

	public String url = "";

	static {
		CalraRel.classLoaded("bh");
	}

	PageLoaderThread(Painter display, byte mode) {
		view = display;
		this.mode = mode;
	}

	public final void run() {
		try {
			if (mode == 0) {
				view.relayout(view.getWidth(), view.getHeight(), false);
				return;
			}
			if (mode == 2) {
				int cached = 0;
				if (THJava.instance.getCanvas().currentCache != null) {
					cached = 1;
				}
				ProgressBarPainter bar = THJava.instance.progressBar;
				// Cap for the simulated percent: 20 on a fresh bar, or 10 above the value already
				// shown, so 15 gives 25.
				int maxPercent = 20;
				long sessionId = session.sessionId;
				int slot = session.slotId & 65535;
				if (bar.percents[slot] > 0) {
					maxPercent = 10 + bar.percents[slot];
				}
				if (((bar) != null) && (bar.percents[slot] <= 0)
						&& (sessionId == Session.sessionTokens[slot])) {
					bar.percents[slot] = 0;
				}
				// The token captured at entry identifies this load; once
				// Session.sessionTokens[slot] changes, a newer load owns the slot and the loop
				// ends.
				while (!((cancelled) || (sessionId != Session.sessionTokens[slot]))) {
					if (cached == 0) {
						bar.setPercent(slot, bar.percents[slot]);
					}
					if (((view.isShown()) || (cached != 0))) {
						view.repaint();
					}
					if (cached != 0) {
						if (THJava.instance.getCanvas().currentCache != null) {
							Clock.sleep(1000);
							if (sessionId == Session.sessionTokens[slot]) {
								Painter.animFrame++;
								Painter.animFrame &= 3; // Rotate through 4 frames
								continue;
							}
						}
					} else {
						// The wait grows with the percent: at 0 it is 500 ms, and at 20 it is 500
						// + (20 << 5) = 1140 ms, so the bar slows as it climbs.
						sleep(500 + (bar.percents[slot] << 5));
						if (sessionId == Session.sessionTokens[slot]) {
							if (bar.percents[slot] < maxPercent) {
								bar.percents[slot]++;
								continue;
							} else if ((bar.percents[slot]) == maxPercent) {
								elapsedMillis += (500 + (bar.percents[slot] << 5));
								if (elapsedMillis >= 30000L
										&& THJava.instance.getCanvas().currentCache != null) {
									THJava.instance.handleCommand(slot, 6);
									session.running = false;
									session.closeSlot(slot, false, false);
									return;
								}
								if (elapsedMillis < 60000L) {
									continue;
								}
								THJava.instance.handleCommand(slot, 6);
								session.running = false;
								session.closeSlot(slot, false, false);
							}
						}
					}
					// Reached when the token changed during the sleep, the cache went away, the
					// percent passed its cap, or the slot was closed after 60000 ms.
					break;
				}
				return;
			}
			if (mode == 3) {
				session.connection = Connector.open(UrlQuery.QueryTheUrl(url));
				success = true;
			}
			return;
		} catch (Exception exception) {
			if (mode == 3) {
				failed = true;
			}
			return;
		} catch (OutOfMemoryError err) {
			THJava.reclaimMemory(THJava.memoryThreshold, null);
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bh");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
