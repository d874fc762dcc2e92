package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

class HttpPingTask extends TimerTask {
	private final pinger app;

	static {
		CalraRel.classLoaded("pinger$1httpTimerTask");
	}

	HttpPingTask(pinger app) {
		this.app = app;
	}

	public void run() {
		HttpConnection conn=null;
		try {
			// The host text is used verbatim, so any path or port typed with it becomes part of
			// the URL.
			conn = (HttpConnection) Connector.open(new StringBuffer().append("http://").append(app.host.getString()).toString());
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				app.form.append(new StringBuffer().append("no answer from ").append(app.host.getString()).append("\n").toString());
			} else {
				app.form.append(new StringBuffer().append(app.host.getString()).append(" is alive\n").toString());
				// Index 0 is "Flash on alive" and index 1 is "Vibrate on alive", following the
				// append order in pinger's constructor.
				if (app.options.isSelected(0)) {
					// flash sleeps four times for 500 ms on this timer thread, which holds up the
					// next scheduled run by about two seconds.
					app.flash();
				}
				if (app.options.isSelected(1)) {
					app.display.vibrate(app.vInterval);
				}
			}
		} catch (IOException e) {
			app.form.append(new StringBuffer().append("no answer from ").append(app.host.getString()).append("\n").toString());
		} finally {
			// A failure while closing is printed and not passed on, so the timer keeps running
			// later checks.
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
		CalraRel.classLoaded("pinger$1httpTimerTask");
	}

	public static void staticSuperCleaningRoutine() {}
}
