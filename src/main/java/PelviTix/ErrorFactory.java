/*
 * Builds the engine's exception types either from an ErrorInfo or from a cause. Both wrap methods
 * go through infoOf, which puts the new message together with a ConnectorException cause's
 * category, code and HTTP status property, so the wrapped error keeps its identity.
 */
package PelviTix;

/**
 * Makes the engine's errors.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static QueryException create(int code, ErrorCategory category, String message) {
        return new QueryException(new ErrorInfo(category, code, message), null);
    }

    /** Keeps the message and the cause's code and properties. */
    public static DriverException wrap(String message, Throwable cause) {
        return new DriverException(infoOf(cause, message), cause);
    }

    public static ProviderException wrap(Throwable cause) {
        // A ProviderException comes back unchanged, so wrapping it again adds no second layer; any
        // other cause keeps its own message.
        if (cause instanceof ProviderException) {
            return (ProviderException) cause;
        }
        return new ProviderException(infoOf(cause, Strings.getMessage(cause)), cause);
    }

    public static DriverException fromInfo(ErrorInfo info) {
        return new DriverException(info, null);
    }

    public static ConnectorException toException(ErrorInfo info) {
        return new ConnectorException(info, null);
    }

    private static ErrorInfo infoOf(Throwable cause, String message) {
        ErrorInfo info = new ErrorInfo(ErrorCategory.GENERAL, 0, message);
        // Only the http.status_code property is carried over. A cause that is not a
        // ConnectorException, an IOException for example, gives GENERAL with code 0.
        if (cause instanceof ConnectorException) {
            ConnectorException e = (ConnectorException) cause;
            info = new ErrorInfo(e.getCategory(), e.getErrorCode(), message);
            String status = e.getProperty("http.status_code");
            if (status != null) {
                info.property("http.status_code", status);
            }
        }
        return info;
    }
}
