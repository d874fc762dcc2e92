package unnamed;

import calrarel.Host;
import gateway.Gateway;

/**
 * Try THJava by hand: opens MicroEmulator's window with the host's list, serves the test site,
 * starts the gateway stand-in and starts THJava behind its licence check on it. Run with
 * mvn -q test-compile exec:exec@thjava
 */
public final class TryTHJava {
	public static void main(String[] args) throws Exception {
		// The window opens first, so that THJava has a display to start on.
		Host.startWindow();
		Gateway gateway = Gateway.start(0, BehindCheck.serveSite() + "index.html");
		// THJava starts last, because it needs the address of the gateway that is already running.
		BehindCheck.start(gateway.address());
	}
}
