package PelviTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * An entity or complex type of a $metadata document: its properties (in document order and by
 * name), keys, navigation properties, base and derived types and its element's attributes.
 */
public class EntityType {
    public String name;
    public String namespace;
    public EntityType baseType;
    public final List<EntityType> derivedTypes = new ArrayList<>();
    public final List<ODataProperty> properties = new ArrayList<>();
    public final TreeMap<String, ODataProperty> propertyMap = new TreeMap<>();
    public final List<Key> keys = new ArrayList<>();
    public final List<NavigationProperty> navigationProperties = new ArrayList<>();
    /** Association links by column; v4 documents (Graph's) have none. */
    public final Hashtable<String, Vector> associations = new Hashtable<>();
    public final Hashtable<String, String> attributes = new Hashtable<>();
    public boolean hasStream;
    public boolean open;

    /** A key of the type: the property a PropertyRef names. */
    public static class Key {
        private final ODataProperty property;

        public Key(ODataProperty property) {
            this.property = property;
        }

        public ODataProperty getProperty() {
            return property;
        }
    }
}
