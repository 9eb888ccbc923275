/*
 * Holds one connection's settings as text in a case-insensitive map, filled from the Properties
 * given at construction; the getters read it directly or through Strings conversions, and the
 * setters change it.
 */
package PelviTix;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The settings of one connection (the jdbc:onedrive: URL's Name=Value pairs and the Properties
 * given to connect), looked up by name ignoring case.
 */
public class ConnectionSettings {
    /**
     * With CASE_INSENSITIVE_ORDER, "pagesize" and "Pagesize" name one entry, so a later put under
     * either spelling replaces it.
     */
    private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ConnectionSettings(Properties properties) {
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
    }

    public String getProperty(String name) {
        return values.get(name);
    }

    public String get(String name) {
        return values.get(name);
    }

    public void setProperty(String name, String value) {
        // A null value removes the name instead of storing null.
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    public void set(String name, String value) {
        setProperty(name, value);
    }

    public int getInt(String name, int fallback) {
        return Strings.toInt(values.get(name), fallback);
    }

    public boolean getBoolean(String name, boolean fallback) {
        return Strings.toBoolean(values.get(name), fallback);
    }

    /**
     * Returns the live map, so changes made through it change these settings.
     */
    public Map<String, String> getValues() {
        return values;
    }
}
