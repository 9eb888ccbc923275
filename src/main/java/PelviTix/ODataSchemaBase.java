package PelviTix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the OData schema builders share: the connection, the properties of the table being
 * described, the result the columns are written to, the builder options, and the lookups of
 * tables, procedures' parameters, entity types and type names.
 */
public abstract class ODataSchemaBase {
    protected ProviderConnection connection;
    protected TableInfo tableProperties;
    protected SchemaResult result;
    protected boolean includeEtag;
    protected boolean includeParentReference;
    protected boolean unicodeStrings;
    protected final StringPool stringPool = new StringPool();

    public static String getCatalogName(ProviderConnection connection, TableInfo table) {
        return table == null ? null : table.getProperty("other:catalog");
    }

    public static String getSchemaName(ProviderConnection connection, TableInfo table) {
        return table == null ? null : table.getProperty("other:schema");
    }

    /** The connection's table named name; see getTable. */
    public static TableInfo findTable(ProviderConnection connection, Context context, TableInfo table, String catalog,
            String schema, String name, boolean required) throws SchemaException {
        return getTable(connection, catalog, schema, name, required, false);
    }

    /** The connection's table named name (ignoring case): null, or an error when required, if none. */
    public static TableInfo getTable(ProviderConnection connection, String catalog, String schema, String name,
            boolean required, boolean refresh) throws SchemaException {
        for (TableInfo table : connection.getTables(catalog, schema, name)) {
            return table;
        }
        if (required) {
            throw new SchemaException("The table " + name + " was not found.");
        }
        return null;
    }

    /** The parameters of the procedure, from its script. */
    public static ParameterInfo[] getProcedureParameters(ProviderConnection connection, String procedure) throws SchemaException {
        return new ResourceSchemaReader(connection, null).getParameters(procedure);
    }

    protected void validate(Context context) throws SchemaException {
        if (connection == null) {
            throw new SchemaException("There is no connection to load the schema of.");
        }
    }

    /** The name trimmed, with blanks, '/' and '\' made '_'. */
    protected String cleanName(String name) {
        return name == null ? null : name.trim().replaceAll("[\\s/\\\\]", "_");
    }

    /** The format the table's data comes in: Graph answers in JSON. */
    protected String getFormat(TableInfo table, ProviderConnection connection) {
        return "JSON";
    }

    /** The entity type named name: bare, or qualified by a schema's namespace or alias. */
    protected EntityType findEntity(List<ODataSchema> schemas, String name) {
        int dot = name.lastIndexOf('.');
        String qualifier = dot < 0 ? null : name.substring(0, dot);
        for (ODataSchema schema : schemas) {
            if (qualifier == null || qualifier.equals(schema.namespace) || qualifier.equals(schema.alias)) {
                EntityType type = schema.entityTypes.get(schema.namespace + "." + name.substring(dot + 1));
                if (type != null) {
                    return type;
                }
            }
        }
        return null;
    }

    /** The schema's name of a java.sql.Types code, such as string or datetime. */
    protected String getTypeName(int sqlType) {
        return TypeMapper.typeName(sqlType);
    }

    /** One instance of each name built, so repeated names share their text. */
    protected static final class StringPool {
        private final Map<String, String> names = new HashMap<>();

        public String intern(CharSequence name) {
            return names.computeIfAbsent(name.toString(), n -> n);
        }
    }
}
