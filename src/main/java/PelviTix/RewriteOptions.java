package PelviTix;

/**
 * How a rewrite runs: the level its warnings are logged at.
 */
public class RewriteOptions {
    public final LogLevel logLevel;

    public RewriteOptions(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
