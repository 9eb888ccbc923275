package PelviTix;

/**
 * An error in a query: its text, its conditions or a rule the driver applies to it.
 */
public class QueryException extends DriverException {
    public QueryException(String message) {
        super(message);
    }

    /** code is the SQL state. */
    public QueryException(String code, String message) {
        super(code, message);
    }

    public QueryException(ErrorInfo info, Throwable cause) {
        super(info, cause);
    }
}
