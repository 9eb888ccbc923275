package PelviTix;

import java.util.Map;
import java.util.TreeMap;

/**
 * One attr, input or output row of a script's info: its XML attributes as written (name, key,
 * other:internalcolumnname, ...) and info:type (data, input or output), info:name, info:iskey,
 * info:description and info:datatype. Names ignore case.
 */
public class ColumnAttributes {
    final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public String getAttribute(String name) {
        return attributes.get(name);
    }
}
