package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import calrarel.Host;

public class PingerTest {

	private pinger app;

	private HttpServer server;

	@After
	public void exit() throws Exception {
		if (app != null) {
			app.commandAction(new Command("Exit", Command.EXIT, 2), app.form);
		}
		if (server != null) {
			server.stop(0);
		}
	}

	private String ping(String port) throws Exception {
		app = (pinger) Host.launch("pinger");
		assertSame(app.form, Host.current());
		app.host.setString("127.0.0.1");
		app.port.setString(port);
		app.commandAction(new Command("Ok", Command.OK, 1), app.form);
		Host.waitFor(new Host.Check() {
			public boolean ok() {
				return app.form.size() > 0;
			}
		});
		return ((StringItem) app.form.get(0)).getText();
	}

	private HttpServer serve(HttpServer s, final int status) {
		server = s;
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void socketPingFindsAListeningPort() throws Exception {
		ServerSocket listening = new ServerSocket(0);
		try {
			assertEquals("127.0.0.1 is alive\n", ping("" + listening.getLocalPort()));
		} finally {
			listening.close();
		}
	}

	@Test
	public void socketPingToAClosedPortHasNoAnswer() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals("no answer from 127.0.0.1\n", ping("" + closed.getLocalPort()));
	}

	@Test
	public void httpPingCountsOnlyStatus200() throws Exception {
		serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), 200);
		assertEquals("127.0.0.1 is alive\n", ping("80"));
		exit();
		app = null;
		serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), 404);
		assertEquals("no answer from 127.0.0.1\n", ping("80"));
	}

	@Test
	public void httpsPingReachesATrustedServer() throws Exception {
		File store = File.createTempFile("pinger", ".p12");
		store.delete();
		store.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "local", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		serve(https, 200);
		assertEquals("127.0.0.1 is alive\n", ping("443"));
	}

	@Test
	public void stopRebuildsTheForm() throws Exception {
		ServerSocket listening = new ServerSocket(0);
		try {
			ping("" + listening.getLocalPort());
			app.commandAction(new Command("Stop", Command.STOP, 1), app.form);
			assertSame(app.host, app.form.get(0));
			assertEquals(4, app.form.size());
			Thread.sleep(200);
			assertEquals(4, app.form.size());
		} finally {
			listening.close();
		}
	}

	@Test
	public void exitEndsThePingsAndReturnsToTheList() throws Exception {
		final ServerSocket listening = new ServerSocket(0);
		final int[] pings = new int[1];
		new Thread(() -> {
			try {
				while (true) {
					listening.accept().close();
					pings[0]++;
				}
			} catch (Exception e) {
				// closed
			}
		}).start();
		try {
			app = (pinger) Host.launch("pinger");
			app.host.setString("127.0.0.1");
			app.port.setString("" + listening.getLocalPort());
			((TextField) app.form.get(2)).setString("1");
			app.commandAction(new Command("Ok", Command.OK, 1), app.form);
			Host.waitFor(() -> pings[0] > 0);
			app.commandAction(new Command("Exit", Command.EXIT, 2), app.form);
			app = null;
			Host.waitForList();
			Thread.sleep(300);
			int pinged = pings[0];
			Thread.sleep(2200);
			assertEquals(pinged, pings[0]);
		} finally {
			listening.close();
		}
	}
}
