package PelviTix;

/**
 * What an error is about.
 */
public enum ErrorCategory {
    GENERAL, SQL, OAUTH, DATA_SOURCE
}
