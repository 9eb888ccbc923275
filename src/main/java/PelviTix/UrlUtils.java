package PelviTix;

/**
 * URL helpers.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** The URL trimmed, without a trailing '/'. */
    public static String normalize(String url) {
        String u = url == null ? "" : url.trim();
        return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
    }
}
