package unnamed;

/**
 * Stand-in for the host's URL hook, which sees every address the app opens or hands to the
 * platform. The host here has nothing to change in them, so the address goes on as it is.
 */
final class UrlQuery {
	UrlQuery(THJava app) {
	}

	static String QueryTheUrl(String url) {
		return url;
	}
}
