package PelviTix;

import java.util.Hashtable;

/**
 * An entity set of a $metadata document: its name, its entity type (and that type's name) and its
 * navigation property bindings (path to target set).
 */
public class EntitySet {
    public String name;
    public EntityType entityType;
    public String typeName;
    public boolean contained;
    public final Hashtable<String, String> navigationBindings = new Hashtable<>();
}
