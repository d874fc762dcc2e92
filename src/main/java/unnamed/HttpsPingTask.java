package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

import calrarel.CalraRel;

class HttpsPingTask extends TimerTask {
	private final pinger app;

	static {
		CalraRel.classLoaded("pinger$1httpsTimerTask");
	}

	HttpsPingTask(pinger app) {
		this.app = app;
	}

	public void run() {
		HttpConnection conn = null;
		InputStream in = null;
		try {
			// Connector returns an HttpsConnection for an https URL, so the cast holds; the
			// variable keeps the HttpConnection type, which is all the status check needs.
			conn = (HttpsConnection) Connector.open(new StringBuffer().append("https://").append(app.host.getString()).toString());
			// Opens the data stream before reading the status; the stream itself is never read or
			// written, and is closed before the connection.
			in = conn.openDataInputStream();
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				app.form.append(new StringBuffer().append("no answer from ").append(app.host.getString()).append("\n").toString());
			} else {
				app.form.append(new StringBuffer().append(app.host.getString()).append(" is alive\n").toString());
				// As in the HTTP task, flash blocks this timer thread for about two seconds before
				// the next run can start.
				if (app.options.isSelected(0)) {
					app.flash();
				}
				if (app.options.isSelected(1)) {
					app.display.vibrate(app.vInterval);
				}
			}
		} catch (IOException e) {
			app.form.append(new StringBuffer().append("no answer from ").append(app.host.getString()).append("\n").toString());
		} finally {
			try {
				if(in!=null) {
					in.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A separate try means that a failure while closing the stream still lets the
			// connection be closed.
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
