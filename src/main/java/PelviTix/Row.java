package PelviTix;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One row of fields, looked up by name ignoring case; fields keep the order they were set in.
 */
public class Row {
    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
    private final HashMap<String, String> names = new HashMap<>();

    /** The field as text, or null when it is not set. */
    public String get(String name) {
        Object value = getObject(name);
        return value == null ? null : value.toString();
    }

    public Object getObject(String name) {
        String key = names.get(name.toLowerCase());
        return key == null ? null : fields.get(key);
    }

    public void set(String name, String value) {
        put(name, value);
    }

    public void put(String name, Object value) {
        String key = names.putIfAbsent(name.toLowerCase(), name);
        fields.put(key == null ? name : key, value);
    }

    /** Removes the field; "*" removes every field. */
    public void remove(String name) {
        if ("*".equals(name)) {
            fields.clear();
            names.clear();
        } else {
            String key = names.remove(name.toLowerCase());
            if (key != null) {
                fields.remove(key);
            }
        }
    }

    public boolean hasFields() {
        return !fields.isEmpty();
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    public Row copy() {
        Row row = new Row();
        fields.forEach(row::put);
        return row;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
