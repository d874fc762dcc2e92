package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * One request of a slot to the gateway server, run on its own thread: it posts the markup to
 * serverHost and reads the answer. The answer is a packed stream (see DataReader) of messages,
 * each a kind byte and its body, ending at kind -1; kind 1 is a page (see Canvas2.readPage).
 */
public final class Session implements Runnable {
	/** The request of each slot. */
	static Session[] slots;
	static boolean requestPending;
	/** True once the server has answered. */
	static boolean connected;
	/** True once the first page of the run has been shown. */
	static boolean initialized;
	static boolean commandSent;
	/** Markup that goes out ahead of the next request. */
	static String queuedMarkup;
	/** The id of the request that each slot's progress belongs to. */
	static long[] sessionTokens;
	static long savedCounter;
	private static long lastId;

	/** lastSlot in the high and the slot in the low 16 bits. */
	int slotId;
	boolean showProgress = true;
	boolean yieldOnStart = true;
	boolean noCache;
	boolean secure;
	boolean insecure;
	Input formState;
	long sessionId;
	boolean running;
	Connection connection;
	private String markup;

	static {
		CalraRel.classLoaded("Session");
		staticInit();
	}

	private static void staticInit() {
		slots = new Session[THJava.sessionSlots];
		requestPending = false;
		connected = false;
		initialized = false;
		commandSent = false;
		queuedMarkup = null;
		sessionTokens = new long[THJava.sessionSlots];
		savedCounter = 0L;
		lastId = 0L;
	}

	Session() {
		this("");
	}

	Session(String markup) {
		this.markup = markup;
	}

	/**
	 * Opens the session: the first request tells the server the device and asks for the start
	 * page.
	 */
	final void connect(boolean start) {
		markup = new StringBuffer().append("<DFC ").append(Canvas2.getDeviceInfo()).append(">\r\n").append(markup).append(start ? "<ST>\r\n" : "")
				.toString();
		new Thread(this).start();
	}

	static void queueStartup(String markup) {
		queuedMarkup = queuedMarkup == null ? markup : queuedMarkup + markup;
	}

	/**
	 * Drops the queued tags that start with the prefix, as a newer one is being built.
	 */
	static void forgetTag(String prefix) {
		if (queuedMarkup == null) {
			return;
		}
		StringBuffer kept = new StringBuffer();
		int start = 0;
		int end;
		while ((end = queuedMarkup.indexOf(">\r\n", start)) >= 0) {
			if (!queuedMarkup.startsWith(prefix, start)) {
				kept.append(queuedMarkup.substring(start, end + 3));
			}
			start = end + 3;
		}
		kept.append(queuedMarkup.substring(start));
		queuedMarkup = kept.length() > 0 ? kept.toString() : null;
	}

	/**
	 * The markup that opens a page at the address.
	 */
	static String formatLocation(String url) {
		return url == null ? "" : "<url," + url + ">\r\n";
	}

	static void showError(int slot, String title, String message) {
		Alert.show(title, message, 1, 0, 0, slot);
	}

	/**
	 * Closes the connection of the slot's request, which ends it at the server too. The request
	 * is marked stopped first, so that its run does not report the closed connection as an error.
	 */
	static void sendStop(int slot) {
		Session session = slots[slot];
		if (session != null && session.connection != null) {
			session.running = false;
			try {
				session.connection.close();
			} catch (Exception e) {
			}
		}
	}

	static void abort(int slot) {
		if (slots[slot] != null) {
			slots[slot].running = false;
			sendStop(slot);
		}
	}

	/**
	 * Ends the slot's load: its flags, progress and request.
	 */
	static void resetSlot(int slot) {
		Input.flags[slot] &= ~0x18;
		sessionTokens[slot] = ++lastId;
		ProgressBarPainter.active[slot] = false;
		slots[slot] = null;
	}

	/**
	 * Shows the slot's local list page of the view: 0 history, 1 feeds, 2 favorites.
	 */
	static void openHome(int view, boolean reset) {
		int slot = THJava.activeSlot;
		// Opened from the stored lists at the start, before any connection.
		if (!THJava.sessionStarted) {
			THJava.startSession();
		}
		Canvas2.viewModes = Canvas2.viewModes & ~(3 << (slot << 1)) | (view & 3) << (slot << 1);
		Input.flags[slot] |= 1;
		Canvas2.currentPage = Selector.build(view);
		Painter.title = Strings.get(view == 0 ? 80 : view == 1 ? 110 : 30);
		Painter.scrollRange = Canvas2.currentPage.first.contentHeight;
		Painter.pendingFocus = null;
		Label.selected = null;
		if (reset) {
			THJava.instance.getCanvas().resetScroll();
		}
		THJava.updateCommands();
		THJava.instance.getCanvas().repaint();
	}

	final void closeSlot(int slot, boolean keep, boolean notify) {
		running = false;
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	public final void run() {
		int slot = slotId & 0xffff;
		running = true;
		sessionId = ++lastId;
		sessionTokens[slot] = sessionId;
		Input.flags[slot] |= 0x10;
		String request = queuedMarkup != null ? queuedMarkup + markup : markup;
		queuedMarkup = null;
		Painter canvas = THJava.instance.getCanvas();
		if (showProgress) {
			THJava.instance.startLoading(slot);
			PageLoaderThread animation = new PageLoaderThread(canvas, (byte) 2);
			animation.session = this;
			animation.start();
		}
		DataReader reader = null;
		try {
			PageLoaderThread opener = new PageLoaderThread(canvas, (byte) 3);
			opener.session = this;
			opener.url = (secure ? "https://" : "http://") + PersistentSettings.serverHost + "/";
			opener.start();
			opener.join();
			if (!opener.success || !running) {
				throw new IllegalStateException("no connection");
			}
			HttpConnection http = (HttpConnection) connection;
			http.setRequestMethod(HttpConnection.POST);
			http.setRequestProperty("User-Agent", PersistentSettings.userAgent);
			if (noCache) {
				http.setRequestProperty("Cache-Control", "no-cache");
			}
			byte[] body = request.getBytes();
			OutputStream out = http.openOutputStream();
			out.write(body);
			out.close();
			reader = new DataReader(http.openInputStream());
			new Thread(reader).start();
			Input.flags[slot] = Input.flags[slot] & ~0x10 | 8;
			Canvas2.loadingSlot = slot;
			byte kind;
			while (running && (kind = reader.readByte()) != -1) {
				if (kind == 1) {
					show(slot, Canvas2.readPage(reader, slot));
				} else {
					receive(kind, reader, slot);
				}
			}
			connected = true;
		} catch (Exception e) {
			if (running) {
				showError(slot, Strings.get(52), Strings.get(53));
			}
		} finally {
			if (reader != null) {
				reader.finish();
			}
			closeSlot(slot, false, false);
			Canvas2.loadingSlot = -1;
			if (slots[slot] == this) {
				resetSlot(slot);
			} else {
				Input.flags[slot] &= ~0x18;
			}
			requestPending = false;
			if (markup.indexOf("<QT>") >= 0) {
				// The exit waits for the server to take the quit.
				synchronized (THJava.instance) {
					THJava.instance.notify();
				}
			}
			// An alert or list that the answer opened keeps its soft keys.
			if (Painter.overlay == null) {
				THJava.updateCommands();
			}
			canvas.repaint();
		}
	}

	/**
	 * The server's messages other than pages: 2 a language pack (language id, flags, the strings
	 * as Strings keeps them), 3 the status, 4 the licence to accept, 5 widgets (as
	 * InstalledWidget.readWidgets reads them), 6 a number to call or to text (1 for text, number),
	 * 7 a file to download (address, name), 8 the menu links (as MenuAdStore keeps them), 10 the
	 * font zone that pages are laid out for and 11 a font (its size, and the record that FontLoader
	 * reads from the store "FontData" and the size).
	 */
	private static void receive(byte kind, DataReader in, int slot) {
		switch (kind) {
			case 2: {
				int language = Canvas2.readNumber(in);
				byte flags = (byte) Canvas2.readNumber(in);
				Strings.save(Canvas2.readBlock(in), language, flags);
				break;
			}
			case 3:
				THJava.instance.onStatus(Canvas2.readBlock(in));
				break;
			case 4:
				Alert.showChoice(Strings.get(58), TextFont.fromUtf8Bytes(Canvas2.readBlock(in)), Strings.get(158), 135, Strings.get(20), 0, slot);
				break;
			case 5:
				InstalledWidget.readWidgets(in);
				InstalledWidget.updateInstalled(0, false, null);
				break;
			case 6: {
				boolean text = Canvas2.readNumber(in) == 1;
				CallDialer.dial(TextFont.fromUtf8Bytes(Canvas2.readBlock(in)), text);
				break;
			}
			case 7:
				Downloader.offer(TextFont.fromUtf8Bytes(Canvas2.readBlock(in)), TextFont.fromUtf8Bytes(Canvas2.readBlock(in)), slot);
				break;
			case 8:
				MenuAdStore.syncRecords(Canvas2.readBlock(in), false);
				break;
			case 10:
				PersistentSettings.fontZone = (byte) Canvas2.readNumber(in);
				Input.fontZones[slot] = PersistentSettings.fontZone;
				Canvas2.resetFonts();
				break;
			case 11: {
				String name = "FontData" + Canvas2.readNumber(in);
				byte[] font = Canvas2.readBlock(in);
				try {
					RecordStore store = CalraRel.openRecordStore(name, true, "Session");
					if (store.getNumRecords() > 0) {
						store.setRecord(1, font, 0, font.length);
					} else {
						store.addRecord(font, 0, font.length);
					}
					store.closeRecordStore();
				} catch (Exception e) {
				}
				Canvas2.resetFonts();
				break;
			}
			default:
				throw new IllegalArgumentException("message " + kind);
		}
	}

	/**
	 * Makes the page the slot's current history entry and shows it: a page read for back or
	 * forward takes the neighbouring entry, one read again (Refresh, a font zone) the current one,
	 * and these replace the entry there; any other takes the one after the current entry.
	 */
	private void show(int slot, Document page) {
		int index = Input.history[slot] & 0xffff;
		if (index == 65535) {
			index = -1;
		}
		Input entry = new Input();
		entry.page = page;
		entry.title = page.getTitle();
		boolean back = markup.indexOf("<GB") >= 0;
		boolean again = markup.indexOf("<RF") >= 0 || markup.indexOf("<FZ,") >= 0;
		entry.index = back ? Math.max(index - 1, 0) : again ? Math.max(index, 0) : index + 1;
		Input.putEntry(slot, entry, back || again || markup.indexOf("<GF") >= 0);
		Input.flags[slot] &= ~1;
		Canvas2.data.addHistory(entry.title == null ? "" : entry.title, page.getAddress(), null, null);
		initialized = true;
		if (slot != THJava.activeSlot) {
			return;
		}
		THJava.selectedIndex = entry.index;
		THJava.selectedCount = Input.history[slot] >> 16 & 0xffff;
		THJava.selectedMode = 0;
		Painter canvas = THJava.instance.getCanvas();
		Canvas2.currentPage = page;
		canvas.resetScroll();
		Painter.scrollRange = page.first.contentHeight * Painter.trackLength / Painter.scaleBase;
		Painter.title = entry.title;
		Painter.pendingFocus = null;
		canvas.beginPaint();
		canvas.setBusy(true);
		canvas.endPaint();
		canvas.setBusy(false);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Session");
		staticInit();
	}

	public static void staticSuperCleaningRoutine() {
		slots = null;
		queuedMarkup = null;
		sessionTokens = null;
	}
}
