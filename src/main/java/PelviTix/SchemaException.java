package PelviTix;

/**
 * An error while the schema (tables, columns, metadata) is built.
 */
public class SchemaException extends DriverException {
    public SchemaException(String message) {
        super(message);
    }

    public SchemaException(ErrorInfo info, Throwable cause) {
        super(info, cause);
    }
}
