package unnamed;

/**
 * URL tests, and the address a link of a page points at.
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
        // Addresses without a scheme pass; any other scheme than http or https fails.
        return scheme == -1 || url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * A link of the page to a web address, which can be opened in a tab of its own.
     */
    static boolean isEmbeddedUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * The address of a link or an image of the page at base: an absolute address as it is, one
     * from the root of the host ("/a"), a query ("?q"), a fragment ("#f") or a path relative to
     * the page's folder, with "." and ".." resolved.
     */
    static String resolve(String base, String link) {
        if (link == null) {
            return base;
        }
        link = link.trim();
        if (base == null || base.length() == 0 || link.indexOf("://") != -1 || link.startsWith("ext:") || link.startsWith("mailto:")
                || link.startsWith("tel:") || link.startsWith("javascript:")) {
            return link;
        }
        int scheme = base.indexOf("://");
        // The search starts after "://" so the scheme's slashes are skipped; -1 means the base has
        // no path.
        int hostEnd = scheme == -1 ? -1 : base.indexOf('/', scheme + 3);
        String origin = hostEnd == -1 ? stripQuery(base) : base.substring(0, hostEnd);
        String path = hostEnd == -1 ? "/" : stripQuery(base.substring(hostEnd));
        // A link that is empty after trimming points at the page itself.
        if (link.length() == 0) {
            return base;
        }
        if (link.startsWith("//")) {
            // The link takes the base's scheme with its colon: "https:" + "//c/d"; a base without
            // a scheme gives "http:".
            return (scheme == -1 ? "http:" : base.substring(0, scheme + 1)) + link;
        }
        if (link.startsWith("#")) {
            int hash = base.indexOf('#');
            return (hash == -1 ? base : base.substring(0, hash)) + link;
        }
        if (link.startsWith("?")) {
            return origin + path + link;
        }
        if (!link.startsWith("/")) {
            // A relative link joins the page's folder: path "/c/d.html" with "e.png" gives
            // "/c/e.png".
            link = path.substring(0, path.lastIndexOf('/') + 1) + link;
        }
        return origin + normalizePath(link);
    }

    private static String stripQuery(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int hash = url.indexOf('#');
        if (query != -1) {
            end = query;
        }
        if (hash != -1 && hash < end) {
            end = hash;
        }
        return url.substring(0, end);
    }

    /**
     * The path with its "." and ".." steps taken; the query stays as it is.
     */
    private static String normalizePath(String path) {
        int query = path.indexOf('?');
        int hash = path.indexOf('#');
        int end = query == -1 ? (hash == -1 ? path.length() : hash) : (hash == -1 ? query : Math.min(query, hash));
        String rest = path.substring(end);
        String[] steps = AppConfig.split(path.substring(0, end), "/");
        java.util.Vector kept = new java.util.Vector();
        for (int i = 0; i < steps.length; i++) {
            if ("..".equals(steps[i])) {
                // A ".." above the root is dropped, so "/../a" becomes "/a".
                if (kept.size() > 0) {
                    kept.removeElementAt(kept.size() - 1);
                }
            } else if (!".".equals(steps[i]) && steps[i].length() > 0) {
                kept.addElement(steps[i]);
            }
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < kept.size(); i++) {
            out.append('/').append(kept.elementAt(i));
        }
        String last = path.substring(0, end);
        // A trailing slash stays when the path ends in a folder step: "/a/b/.." gives "/a/", and
        // an empty path gives "/".
        if (out.length() == 0 || last.endsWith("/") || last.endsWith("/.") || last.endsWith("/..")) {
            out.append('/');
        }
        return out.toString() + rest;
    }
}
