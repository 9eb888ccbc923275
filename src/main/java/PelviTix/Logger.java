package PelviTix;

import java.util.logging.Level;

/**
 * The engine's log: writes the messages at or below its level to java.util.logging's "PelviTix"
 * logger.
 */
public class Logger {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("PelviTix");
    private final LogLevel level;

    public Logger(LogLevel level) {
        this.level = level;
    }

    public void log(String message, LogLevel level) {
        if (level != LogLevel.NONE && level.compareTo(this.level) <= 0) {
            LOG.log(level == LogLevel.ERROR ? Level.SEVERE : level == LogLevel.WARNING ? Level.WARNING : Level.INFO, message);
        }
    }
}
