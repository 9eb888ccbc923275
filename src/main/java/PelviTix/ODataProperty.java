package PelviTix;

import java.util.Hashtable;

/**
 * A structural property of an entity or complex type: its name, type (without Collection(...)),
 * the complex or enum type it names, and its facets.
 */
public class ODataProperty {
    public String name;
    public String type;
    public EntityType complexType;
    public boolean key;
    public boolean nullable = true;
    public boolean collection;
    public boolean required;
    public String maxLength;
    public String defaultValue;
    public int scale = -1;
    public int precision = -1;
    public final Hashtable<String, String> options = new Hashtable<>();
}
