package PelviTix;

/**
 * A table that may start from a URL of its own (a drive's root children) instead of its path.
 */
public interface RecursiveTable {
    /** The URL to start from, or null to use the table's own request. */
    String getRecursionUrl() throws DriverException;
}
