package unnamed;

/**
 * URL tests.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * An address the browser can load: http or https, or a host without a scheme.
     */
    static boolean isValidUrl(String url) {
        if (url == null || url.trim().length() == 0 || url.indexOf(' ') != -1) {
            return false;
        }
        int scheme = url.indexOf("://");
        return scheme == -1 || url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * A link of the page to a web address, which can be opened in a tab of its own.
     */
    static boolean isEmbeddedUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
