package PelviTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One Schema of a $metadata document: its namespace and alias, its types keyed by namespace-qualified
 * name, and its entity sets (in document order, and keyed by the qualified name of their entity type).
 */
public class ODataSchema {
    public String namespace = "";
    public String alias = "";
    public final Hashtable<String, EntityType> entityTypes = new Hashtable<>();
    public final List<EntitySet> entitySets = new ArrayList<>();
    public final Hashtable<String, EntitySet> entitySetMap = new Hashtable<>();
}
