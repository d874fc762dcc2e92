/*
 * Checks over TCP whether the host and port typed into pinger's form accept a connection, once per
 * timer run. A run counts as alive when the socket and its input stream both open; it then appends
 * an alive line and flashes or vibrates according to the ticked options. An IOException appends a
 * "no answer" line instead. The finally block closes the stream and then the connection, each in
 * its own try, so a failure on one does not skip the other.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import calrarel.CalraRel;

class SocketPingTask extends TimerTask {
	private final pinger app;

	static {
		CalraRel.classLoaded("pinger$1pingTimerTask");
	}

	SocketPingTask(pinger app) {
		this.app = app;
	}

	public void run() {
		SocketConnection pingConn = null;
		InputStream in = null;
		try {
			pingConn = (SocketConnection) Connector.open(new StringBuffer().append("socket://").append(app.host.getString()).append(":").append(app.port.getString()).toString());
			in = pingConn.openInputStream();
			app.form.append(new StringBuffer().append(app.host.getString()).append(" is alive\n").toString());
			if (app.options.isSelected(0)) {
				// flash blocks this timer thread for about two seconds before the next run.
				app.flash();
			}
			if (app.options.isSelected(1)) {
				app.display.vibrate(app.vInterval);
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
			try {
				if(pingConn!=null) {
					pingConn.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("pinger$1pingTimerTask");
	}

	public static void staticSuperCleaningRoutine() {}

}
