package PelviTix;

/**
 * An error raised while a statement runs against the data source.
 */
public class DriverException extends ConnectorException {
    public DriverException(String message) {
        super(message);
    }

    public DriverException(String code, String message) {
        super(code, message);
    }

    public DriverException(ErrorInfo info, Throwable cause) {
        super(info, cause);
    }
}
