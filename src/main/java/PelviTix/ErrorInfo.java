package PelviTix;

import java.util.Hashtable;

/**
 * The parts of an error before it is thrown: category, code, message and properties.
 */
public class ErrorInfo {
    final ErrorCategory category;
    final int code;
    final String message;
    final Hashtable<String, String> properties = new Hashtable<>();

    public ErrorInfo(ErrorCategory category, int code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }

    public ErrorInfo property(String name, String value) {
        properties.put(name, value);
        return this;
    }
}
