package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import calrarel.Host;

public class RelaunchTest {

	@Test
	public void webClientStartsCleanEachTime() throws Exception {
		HandlerUI earlier = null;
		for (int run = 0; run < 3; run++) {
			final WebClient app = (WebClient) Host.launch("WebClient");
			Host.waitFor(() -> Host.current() == WebClient.session);
			assertNotNull(WebClient.handler);
			assertNotSame(earlier, WebClient.handler);
			earlier = WebClient.handler;
			Host.exit(app);
			Host.start();
			assertNull(WebClient.session);
			assertNull(WebClient.handler);
		}
	}
}
