package PelviTix;

/**
 * What a log message is about, and the connection's log that writes such messages.
 */
public enum LogCategory {
    SCHEMA;

    /** The engine's Logger taking numbered levels: 1 error, 2 warning, 3 and up information. */
    public static class Log extends Logger {
        public Log(LogLevel level) {
            super(level);
        }

        public void log(int level, LogCategory category, String message) {
            log(category + ": " + message, level <= 1 ? LogLevel.ERROR : level == 2 ? LogLevel.WARNING : LogLevel.INFO);
        }
    }
}
