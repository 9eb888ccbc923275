package PelviTix;

import java.util.Map;

/** Helpers for the static lookup tables. */
class TableUtils {
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void putEntry(Map table, Object key, Object value) {
        table.put(key, value);
    }
}
