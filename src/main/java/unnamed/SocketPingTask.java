package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import calrarel.CalraRel;

/**
 * Counts a host as alive as soon as a TCP connection opens and yields an input stream; nothing is
 * sent or read.
 */
class SocketPingTask extends TimerTask {
	private final pinger o;

	static {
		CalraRel.classLoaded("pinger$1pingTimerTask");
	}

	SocketPingTask(pinger t) {
		o = t;
	}

	public void run() {
		SocketConnection pingConn = null;
		InputStream in = null;
		try {
			pingConn = (SocketConnection) Connector.open(new StringBuffer().append("socket://").append(o.host.getString()).append(":").append(o.port.getString()).toString());
			in = pingConn.openInputStream();
			o.form.append(new StringBuffer().append(o.host.getString()).append(" is alive\n").toString());
			if (o.options.isSelected(0)) {
				o.flash();
			}
			if (o.options.isSelected(1)) {
				o.display.vibrate(o.vInterval);
			}
		} catch (IOException e) {
			o.form.append(new StringBuffer().append("no answer from ").append(o.host.getString()).append("\n").toString());
		} finally {
			try {
				// The stream is closed before the connection, and each close has its own try so a
				// failure in one still runs the other.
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
