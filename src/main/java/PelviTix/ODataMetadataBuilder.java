/*
 * Fetches and reads an OData CSDL document into an ODataMetadata, which is held until close. parse
 * works in passes over the DOM. First it registers every entity, complex and enum type under its
 * namespace-qualified name and its schema alias. Then it reads each type's base type, properties,
 * keys and navigation properties. Next it prepends base properties to complex and enum types that
 * have a base. Last it builds entity sets from each schema's entity containers.
 */
package PelviTix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a $metadata (CSDL) document into ODataMetadata with the JDK's DOM parser: the schemas, their
 * entity, complex and enum types (property and navigation types resolved by namespace or alias,
 * Collection(...) unwrapped, complex types with their base types' properties first), keys, base and
 * derived types, and the entity sets of the entity containers.
 */
public class ODataMetadataBuilder {
    /**
     * Set by parse and cleared by close; getMetadata returns null before any parse or after close.
     */
    private ODataMetadata metadata;

    /**
     * Fetches the $metadata document of the context's connection from its Graph base (with the
     * connection's token) and reads it.
     */
    public void load(Context context, TableInfo table) throws SchemaException {
        ProviderConnection connection = (ProviderConnection) context.get("connection");
        String xml;
        try {
            HttpRequest request = RequestFactory.create(connection);
            request.setAccept("application/xml");
            request.setUrl(GraphEndpoints.graphBase(connection) + "$metadata");
            xml = new RequestSender().send(new RequestConnection(request, true), "GET");
        } catch (DriverException e) {
            throw ErrorFactory.wrap(e);
        }
        parse(xml);
    }

    public ODataMetadata getMetadata() {
        return metadata;
    }

    /** Lets go of the document read. */
    public void close() {
        metadata = null;
    }

    /** Reads the CSDL text. */
    public ODataMetadata parse(String xml) throws SchemaException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // A document with a DOCTYPE declaration is rejected, which ends in SchemaException
            // like any other parse error.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new SchemaException("The $metadata document could not be read: " + Strings.getMessage(e));
        }
        metadata = new ODataMetadata();
        metadata.version = doc.getDocumentElement().getAttribute("Version");
        Map<String, EntityType> entities = new HashMap<>();
        // EnumType elements land in complexes too, because every kind other than EntityType goes
        // there.
        Map<String, EntityType> complexes = new HashMap<>();
        // Keeps document order, so the second pass reads types in the order they were declared.
        Map<Element, EntityType> byElement = new LinkedHashMap<>();
        // Schema elements are found at any depth and in any namespace, in document order.
        List<Element> schemas = descendants(doc.getDocumentElement(), "Schema");
        for (Element s : schemas) {
            ODataSchema schema = new ODataSchema();
            schema.namespace = s.getAttribute("Namespace");
            schema.alias = s.getAttribute("Alias");
            metadata.schemas.add(schema);
            for (Element e : children(s, null)) {
                String kind = e.getLocalName();
                // Only types are registered in this pass. Reading their contents waits until all
                // names exist, so a base or property type declared in a later schema still
                // resolves.
                if (kind.equals("EntityType") || kind.equals("ComplexType") || kind.equals("EnumType")) {
                    EntityType t = kind.equals("EnumType") ? new EnumType() : new EntityType();
                    t.name = e.getAttribute("Name");
                    t.namespace = schema.namespace;
                    t.open = "true".equals(e.getAttribute("OpenType"));
                    t.hasStream = "true".equals(e.getAttribute("HasStream"));
                    for (int i = 0; i < e.getAttributes().getLength(); i++) {
                        Node a = e.getAttributes().item(i);
                        t.attributes.put(a.getNodeName(), a.getNodeValue());
                    }
                    schema.entityTypes.put(schema.namespace + "." + t.name, t);
                    Map<String, EntityType> names = kind.equals("EntityType") ? entities : complexes;
                    names.put(schema.namespace + "." + t.name, t);
                    // With alias graph, type microsoft.graph.user is also reachable as graph.user.
                    // An absent Alias attribute reads as empty and adds nothing.
                    if (!schema.alias.isEmpty()) {
                        names.put(schema.alias + "." + t.name, t);
                    }
                    byElement.put(e, t);
                }
            }
        }
        for (Map.Entry<Element, EntityType> entry : byElement.entrySet()) {
            readType(entry.getKey(), entry.getValue(), entities, complexes);
        }
        List<EntityType> inherited = new ArrayList<>();
        // complexes holds a type twice when its schema has an alias; the done list keeps the
        // second visit from copying base properties again. Entity types are not given inherited
        // properties here.
        for (EntityType t : complexes.values()) {
            inherit(t, inherited);
        }
        // Indexing by position pairs each Schema element with the ODataSchema added for it in the
        // first pass, since both lists follow the same order.
        for (int i = 0; i < schemas.size(); i++) {
            for (Element container : children(schemas.get(i), "EntityContainer")) {
                for (Element e : children(container, "EntitySet")) {
                    EntitySet set = new EntitySet();
                    set.name = e.getAttribute("Name");
                    // EntityType may name the type by namespace or by alias. When it names no
                    // known entity type, entityType is null and typeName keeps the attribute text.
                    set.entityType = entities.get(e.getAttribute("EntityType"));
                    set.typeName = set.entityType == null ? e.getAttribute("EntityType") : set.entityType.namespace + "." + set.entityType.name;
                    for (Element b : children(e, "NavigationPropertyBinding")) {
                        set.navigationBindings.put(b.getAttribute("Path"), b.getAttribute("Target"));
                    }
                    ODataSchema schema = metadata.schemas.get(i);
                    schema.entitySets.add(set);
                    if (set.entityType != null) {
                        // When several sets use one type, the first one declared stays the type's
                        // set.
                        schema.entitySetMap.putIfAbsent(set.entityType.namespace + "." + set.entityType.name, set);
                    }
                }
            }
        }
        return metadata;
    }

    private static void readType(Element e, EntityType t, Map<String, EntityType> entities, Map<String, EntityType> complexes) {
        // The base type is looked up among entity types first, then among complex and enum types;
        // an unknown base leaves baseType unset.
        EntityType base = e.getAttribute("BaseType").isEmpty() ? null
                : entities.getOrDefault(e.getAttribute("BaseType"), complexes.get(e.getAttribute("BaseType")));
        if (base != null) {
            t.baseType = base;
            base.derivedTypes.add(t);
        }
        for (Element p : children(e, "Property")) {
            ODataProperty property = new ODataProperty();
            property.name = p.getAttribute("Name");
            property.type = unwrap(p.getAttribute("Type"));
            property.collection = !property.type.equals(p.getAttribute("Type"));
            // Null unless the type names a complex or enum type registered by the first pass.
            property.complexType = complexes.get(property.type);
            // Only an explicit false makes a property non-nullable; a missing attribute keeps it
            // nullable.
            property.nullable = !"false".equals(p.getAttribute("Nullable"));
            property.maxLength = Strings.coalesce(p.getAttribute("MaxLength"));
            property.defaultValue = Strings.coalesce(p.getAttribute("DefaultValue"));
            property.precision = Strings.toInt(p.getAttribute("Precision"), -1);
            property.scale = Strings.toInt(p.getAttribute("Scale"), -1);
            t.properties.add(property);
            t.propertyMap.put(property.name, property);
        }
        for (Element key : children(e, "Key")) {
            for (Element ref : children(key, "PropertyRef")) {
                // At this point propertyMap holds only this element's own properties. A
                // PropertyRef naming anything else, such as an inherited property, adds no key.
                ODataProperty property = t.propertyMap.get(ref.getAttribute("Name"));
                if (property != null) {
                    property.key = true;
                    t.keys.add(new EntityType.Key(property));
                }
            }
        }
        // namespace and targetSet of the navigation property are left unset here.
        for (Element n : children(e, "NavigationProperty")) {
            NavigationProperty navigation = new NavigationProperty();
            navigation.name = n.getAttribute("Name");
            navigation.type = unwrap(n.getAttribute("Type"));
            navigation.collection = !navigation.type.equals(n.getAttribute("Type"));
            navigation.nullable = !"false".equals(n.getAttribute("Nullable"));
            t.navigationProperties.add(navigation);
        }
    }

    /** Puts the base complex type's properties before the type's own (once per type). */
    private static void inherit(EntityType t, List<EntityType> done) {
        // The base is handled first, so its own inherited properties are already in front. For C
        // based on B based on A, B becomes A,B and then C becomes A,B,C.
        if (t.baseType != null && !done.contains(t)) {
            done.add(t);
            inherit(t.baseType, done);
            t.properties.addAll(0, t.baseType.properties);
        }
    }

    private static String unwrap(String type) {
        // "Collection(" is 11 characters, so Collection(microsoft.graph.user) gives
        // microsoft.graph.user; any other text comes back unchanged.
        return type.startsWith("Collection(") && type.endsWith(")") ? type.substring(11, type.length() - 1) : type;
    }

    /**
     * Only direct element children are taken, matched by local name in any namespace; a null name
     * takes every child element.
     */
    private static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static List<Element> descendants(Element root, String localName) {
        List<Element> list = new ArrayList<>();
        org.w3c.dom.NodeList all = root.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < all.getLength(); i++) {
            list.add((Element) all.item(i));
        }
        return list;
    }
}
