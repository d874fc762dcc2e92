package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import javax.microedition.rms.RecordStore;

import com.sun.net.httpserver.HttpServer;

import calrarel.Host;

/**
 * Starts THJava behind its licence check: it does what startPoint does once the check has passed
 * (the slot bits, the platform probe, instance, canvas, progressBar, the worker thread), so
 * run() goes on from there. It also serves the test site and starts the gateway stand-in.
 */
public final class BehindCheck {
	/** The path and query of the last request that the test site got. */
	public static volatile String lastAddress;

	/**
	 * A web server for the pages in src/test/resources/site; returns its base address.
	 */
	public static String serveSite() throws IOException {
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			lastAddress = exchange.getRequestURI().toString();
			InputStream page = BehindCheck.class.getResourceAsStream("/site" + exchange.getRequestURI().getPath());
			try {
				// As slow as a real network, so the load bar shows; slow pages take longer.
				Thread.sleep(exchange.getRequestURI().getPath().startsWith("/slow") ? 3000 : 300);
			} catch (InterruptedException e) {
			}
			if (page == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] data = new byte[page.available()];
				new java.io.DataInputStream(page).readFully(data);
				exchange.sendResponseHeaders(200, data.length);
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.close();
			}
			exchange.close();
		});
		site.start();
		return "http://127.0.0.1:" + site.getAddress().getPort() + "/";
	}

	/**
	 * Starts THJava for a new user: no record stores.
	 */
	public static THJava start(String serverHost) throws Exception {
		for (String store : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
			RecordStore.deleteRecordStore(store);
		}
		return restart(serverHost);
	}

	/**
	 * Starts THJava again with serverHost pointing at the gateway, from fresh static state as the
	 * host gives it on a new launch; what the last run stored stays.
	 */
	public static THJava restart(String serverHost) throws Exception {
		THJava.staticClinitSuperClone();
		Input.staticClinitSuperClone();
		Session.staticClinitSuperClone();
		Canvas2.staticClinitSuperClone();
		Painter.staticClinitSuperClone();
		Resources.staticClinitSuperClone();
		Alert.staticClinitSuperClone();
		ProgressBarPainter.staticClinitSuperClone();
		PersistentSettings.staticClinitSuperClone();
		SettingsStore.staticClinitSuperClone();
		Strings.staticClinitSuperClone();
		Selector.staticClinitSuperClone();
		MenuController.staticClinitSuperClone();
		EditorSession.staticClinitSuperClone();
		TextEntry.staticClinitSuperClone();
		Label.staticClinitSuperClone();
		Downloader.staticClinitSuperClone();
		TextBoxThread.staticClinitSuperClone();
		MenuAdStore.staticClinitSuperClone();
		InstalledWidget.staticClinitSuperClone();
		EventTask.staticClinitSuperClone();
		TextFont.staticClinitSuperClone();
		FontLoader.staticClinitSuperClone();
		PersistentSettings.serverHost = serverHost;

		THJava app = new THJava();
		Host.adopt(app);
		app.keyState = 0;
		app.pendingSlot = -1;
		Input.links[THJava.activeSlot] |= THJava.sessionSlots + 3 << 16;
		Input.links[THJava.activeSlot] |= 0xffff;
		Input.flags[THJava.activeSlot] |= 1;
		Input.flags[THJava.activeSlot] |= 2;
		Method detectPlatform = THJava.class.getDeclaredMethod("detectPlatform");
		detectPlatform.setAccessible(true);
		detectPlatform.invoke(null);
		THJava.instance = app;
		Field canvas = THJava.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		canvas.set(app, new Painter());
		Painter.setCurrent(app.getCanvas());
		THJava.repaintCanvas();
		app.progressBar = new ProgressBarPainter();
		new Thread(app).start();
		return app;
	}
}
