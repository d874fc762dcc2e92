package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

/**
 * Reports a host as alive only on HTTP status 200; redirects and errors count as no answer.
 */
class HttpPingTask extends TimerTask {
	private final pinger o;

	static {
		CalraRel.classLoaded("pinger$1httpTimerTask");
	}

	HttpPingTask(pinger t) {
		o = t;
	}

	public void run() {
		HttpConnection conn=null;
		try {
			// Only the host field is used; the port field is ignored, so the default HTTP port
			// applies.
			conn = (HttpConnection) Connector.open(new StringBuffer().append("http://").append(o.host.getString()).toString());
			int responseCode = conn.getResponseCode();
			if (responseCode != 200) {
				o.form.append(new StringBuffer().append("no answer from ").append(o.host.getString()).append("\n").toString());
			} else {
				o.form.append(new StringBuffer().append(o.host.getString()).append(" is alive\n").toString());
				if (o.options.isSelected(0)) {
					o.flash();
				}
				if (o.options.isSelected(1)) {
					// Vibrates for vInterval milliseconds.
					o.display.vibrate(o.vInterval);
				}
			}
		} catch (IOException e) {
			// An unreachable host or a failed connection is shown the same way as a non-200
			// status.
			o.form.append(new StringBuffer().append("no answer from ").append(o.host.getString()).append("\n").toString());
		} finally {
			try {
				// Null when open failed, so there is nothing to close.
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
