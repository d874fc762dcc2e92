package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.InputConnection;

import calrarel.CalraRel;

/**
 * Same as the HTTP check but over HTTPS, so the TLS handshake must also succeed.
 */
class HttpsPingTask extends TimerTask {
	private final pinger o;

	static {
		CalraRel.classLoaded("pinger$1httpsTimerTask");
	}

	HttpsPingTask(pinger t) {
		o = t;
	}

	public void run() {
		HttpConnection conn = null;
		InputConnection inputConn = null;
		InputStream in = null;
		try {
			// The Connector result is cast to HttpsConnection, so the platform must return that
			// type for an https URL.
			conn = (HttpsConnection) Connector.open(new StringBuffer().append("https://").append(o.host.getString()).toString());
			inputConn = (InputConnection) conn;
			// Opens the data stream before reading the status; the stream itself is never read or
			// written, and is closed before the connection.
			in = inputConn.openDataInputStream();
			int responseCode = conn.getResponseCode();
			if (responseCode != 200) {
				o.form.append(new StringBuffer().append("no answer from ").append(o.host.getString()).append("\n").toString());
			} else {
				o.form.append(new StringBuffer().append(o.host.getString()).append(" is alive\n").toString());
				if (o.options.isSelected(0)) {
					o.flash();
				}
				if (o.options.isSelected(1)) {
					o.display.vibrate(o.vInterval);
				}
			}
		} catch (IOException e) {
			// Handshake failures land here too and are shown as no answer.
			o.form.append(new StringBuffer().append("no answer from ").append(o.host.getString()).append("\n").toString());
		} finally {
			try {
				if(in!=null) {
					in.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				if(conn!=null) {
					conn.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("pinger$1httpsTimerTask");
	}

	public static void staticSuperCleaningRoutine() {}

}
