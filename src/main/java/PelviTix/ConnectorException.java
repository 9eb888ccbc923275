package PelviTix;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * The engine's error: a SQLException with the engine's error code, category and properties
 * (such as http.status_code). The more specific errors extend it.
 */
public class ConnectorException extends SQLException {
    private ErrorCategory category = ErrorCategory.GENERAL;
    private final Hashtable<String, String> properties = new Hashtable<>();
    private boolean logged = true;

    public ConnectorException(String message) {
        super(message);
    }

    public ConnectorException(String code, String message) {
        super(message, code);
    }

    public ConnectorException(ErrorInfo info, Throwable cause) {
        super(info.message, null, info.code, cause);
        category = info.category;
        properties.putAll(info.properties);
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public boolean isLogged() {
        return logged;
    }

    public ConnectorException setLogged(boolean logged) {
        this.logged = logged;
        return this;
    }
}
