package PelviTix;

import java.util.Map;
import java.util.TreeMap;

/**
 * A table or view the connection offers: its name and its properties ("entity",
 * "other:maxpagesizevalue", "other:supportsSelect", "other:tablehref", ...), by name ignoring case.
 */
public class TableInfo {
    private final String name;
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public TableInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
