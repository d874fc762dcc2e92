package unnamed;

/**
 * The URL hook, which sees every address the app opens or hands to the platform. Nothing in
 * the suite changes them, so the address goes on as it is.
 */
final class UrlQuery {
	UrlQuery(THJava app) {
	}

	/**
	 * Returns url unchanged, null included; the constructor keeps nothing.
	 */
	static String QueryTheUrl(String url) {
		return url;
	}
}
