package PelviTix;

/**
 * An error while a script of the schema registry is loaded.
 */
public class ScriptLoadException extends ProviderException {
    public ScriptLoadException(String message) {
        super("rsb:script", message);
    }
}
