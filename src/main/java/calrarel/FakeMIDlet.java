package calrarel;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * An app that the host runs inside the suite. It is not a MIDlet itself: the host creates it,
 * forwards its own life cycle to it and lends it the suite's properties and platform.
 */
public abstract class FakeMIDlet {

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	/**
	 * Run by the host once per launch, after startApp.
	 */
	public void startPoint() {
	}

	/**
	 * Tells the host that the app has ended; the host shows its list again.
	 */
	public final void notifyDestroyed() {
		// The host acts only if this is its current app; an app that already ended changes
		// nothing.
		CalraRel.host.appExited(this);
	}

	public final String getAppProperty(String key) {
		// Properties come from the suite's descriptor, since the app has none of its own.
		return CalraRel.host.getAppProperty(key);
	}

	public final boolean platformRequest(String url) throws ConnectionNotFoundException {
		return CalraRel.host.platformRequest(url);
	}
}
