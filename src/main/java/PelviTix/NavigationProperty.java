package PelviTix;

/**
 * A navigation property of an entity type: its name, target type (without Collection(...)) and
 * whether it is a collection.
 */
public class NavigationProperty {
    public String name;
    public String type;
    public String namespace;
    public String targetSet;
    public boolean collection;
    public boolean nullable = true;
}
