package PelviTix;

import java.util.Map;
import java.util.TreeMap;

/**
 * What one run of a script works in: the connection, the script's named items (rows such as
 * "_input" and a call's out item) and the writer of its output rows.
 */
public class ScriptContext {
    public final DriveConnection connection;
    private final Map<String, Row> items = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    RecordWriter writer;

    public ScriptContext(DriveConnection connection) {
        this.connection = connection;
    }

    /** The named item, made empty on first use. */
    public Row item(String name) {
        return items.computeIfAbsent(name, k -> new Row());
    }

    public void setItem(String name, Row row) {
        items.put(name, row);
    }
}
