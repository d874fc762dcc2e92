package unnamed;

import calrarel.Host;

/**
 * Try WebClient by hand: serves the test pages on loopback and opens MicroEmulator's window with
 * the host's list. Choose WebClient, then Menu, Open, Enter URL and the address printed here. Run
 * with mvn -q test-compile exec:exec@webclient
 */
public final class TryWebClient {
	public static void main(String[] args) throws Exception {
		String site = PageServer.start();
		// The port is known only once the server is up, so the full address is printed for typing
		// into Enter URL.
		System.out.println("The pages are at " + site + "index.html");
		Host.startWindow();
	}
}
