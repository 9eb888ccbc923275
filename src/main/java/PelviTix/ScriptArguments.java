package PelviTix;

import java.util.Map;
import java.util.TreeMap;

/**
 * The inputs a script is run with (an EXEC's parameters, a sys_ view's conditions), by name
 * ignoring case.
 */
public class ScriptArguments extends TreeMap<String, Object> {
    public ScriptArguments(Map<String, Object> inputs) {
        super(String.CASE_INSENSITIVE_ORDER);
        if (inputs != null) {
            putAll(inputs);
        }
    }
}
