package PelviTix;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * The URLs still to request for one statement (next pages, sub-folders), in the order queued. A
 * URL already queued once is not queued again.
 */
public class PageProvider {
    private final ArrayDeque<String> queue = new ArrayDeque<>();
    private final Set<String> seen = new HashSet<>();

    public void addUrl(String url) {
        if (!Strings.isEmpty(url) && seen.add(url)) {
            queue.add(url);
        }
    }

    /** The next URL to request, or null when none is left. */
    public String next() {
        return queue.poll();
    }
}
