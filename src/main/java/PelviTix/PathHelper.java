package PelviTix;

import java.io.File;

/**
 * File path helpers.
 */
final class PathHelper {
    private PathHelper() {
    }

    /** path joined to directory (the path alone when there is no directory). */
    static String combine(String directory, String path) {
        return Strings.isNullOrEmpty(directory) ? path : new File(directory, path).getPath();
    }
}
