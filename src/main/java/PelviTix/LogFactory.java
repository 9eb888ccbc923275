package PelviTix;

/**
 * Gives the logger for a rewrite's options: a QuietLogger when they log nothing.
 */
public final class LogFactory {
    private LogFactory() {
    }

    public static Logger getLogger(RewriteOptions options) {
        return options.logLevel == LogLevel.NONE ? new QuietLogger() : new Logger(options.logLevel);
    }
}
