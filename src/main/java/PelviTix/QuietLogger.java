package PelviTix;

/**
 * The logger of LogLevel.NONE: writes nothing.
 */
public class QuietLogger extends Logger {
    public QuietLogger() {
        super(LogLevel.NONE);
    }
}
