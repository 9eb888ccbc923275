package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the connection's schema provider. begin takes the connection from the load's
 * context; writeTables reads the connection's $metadata document with ODataTableSchemaBuilder's
 * code and hands each entity set to addEntityTable, which makes the set's columns with that code.
 * Every column made passes processColumn before it is written into the context as a committed row
 * of column attributes (TableName, ColumnName, DataTypeName, IsKey, other:internalcolumnname, ...).
 */
public abstract class SchemaProviderBase extends ODataTableSchemaBuilder {
    /** The Users properties Graph returns when a user is read without $select. */
    private static final List<String> DEFAULT_USER_PROPERTIES = List.of("id", "businessPhones", "displayName", "givenName",
            "jobTitle", "mail", "mobilePhone", "officeLocation", "preferredLanguage", "surname", "userPrincipalName");

    protected ConnectionSettings settings;
    /** The context the column rows are written to: the load's. */
    protected Context columnContext;
    /** The columns made for the table being added, written when it is complete. */
    protected List<ColumnInfo> pendingColumns = new ArrayList<>();
    /** Whether the $metadata document may be kept between loads (the schema cache keeps the result instead). */
    protected boolean cacheMetadata = true;
    /** Whether the columns that link to navigation properties (Linked...) are made. */
    protected boolean includeNavigationColumns = true;
    /** Whether writeTables hands the entity sets to addEntityTable. */
    protected boolean includeEntitySets = true;

    /** Takes the load's connection (its "connection") and context. */
    protected void begin(Context context) throws ProviderException {
        connection = (ProviderConnection) context.get("connection");
        settings = connection;
        columnContext = context;
        tableProperties = new TableInfo("");
        result = new SchemaResult(context);
        try {
            validate(context);
        } catch (SchemaException e) {
            throw ErrorFactory.wrap(e);
        }
    }

    /** Reads the $metadata document; the entity sets reach addEntityTable through addEntitySetColumns. */
    protected void writeTables(Context context) throws ProviderException {
        includeLinkedColumns = includeNavigationColumns;
        navigationPropertiesAsViews = false;
        try {
            loadMetadata(context);
        } catch (SchemaException e) {
            throw ErrorFactory.wrap(e);
        }
    }

    @Override
    protected void addEntitySetColumns(ODataMetadata metadata, Context context) throws SchemaException {
        for (ODataSchema schema : metadata == null || !includeEntitySets ? new ArrayList<ODataSchema>() : metadata.schemas) {
            for (EntitySet set : schema.entitySets) {
                boolean own = false;
                for (TableInfo table : connection.getTables(null, null, null)) {
                    if (set.entityType != null && set.entityType.name.equals(table.getProperty("entity"))) {
                        own = true;
                        addEntityTable(metadata, context, table.getName(), set, schema, null, set.typeName);
                    }
                }
                if (set.entityType != null && !own) {
                    addEntityTable(metadata, context, set.name, set, schema, null, set.typeName);
                }
            }
        }
    }

    /** Makes the columns of the entity set's type (base types first, keys first) as table tableName. */
    protected void addEntityTable(ODataMetadata document, Context context, String tableName, EntitySet entitySet,
            ODataSchema schema, NavigationProperty navigation, String entityName) throws ProviderException {
        try {
            if (includeEtag) {
                addEtagColumn(entityName, tableName, entitySet.entityType.namespace);
            }
            addEntityColumns(document, context, tableName, entitySet.entityType, schema, entitySet, entityName);
            inDerivedPass = true;
            addDerivedColumns(document, context, tableName, entitySet.entityType, schema, entitySet, entityName);
        } catch (SchemaException e) {
            throw ErrorFactory.wrap(e);
        } finally {
            inDerivedPass = false;
            columnNames.clear();
        }
        for (ColumnInfo column : new ArrayList<>(pendingColumns)) {
            // attributes a skipped column left in the context must not reach the next one
            columnContext.newRow();
            processColumn(column);
        }
        pendingColumns.clear();
        columnContext.newRow();
    }

    /** Holds a column the builder made until its table is complete. */
    @Override
    protected void addColumn(ColumnInfo column) {
        pendingColumns.add(column);
    }

    /** Writes the column as a row of attributes (on top of those already put in the context). */
    protected void processColumn(ColumnInfo column) throws ProviderException {
        columnContext.put("other:datasourcedatatype", column.dataType);
        try {
            super.addColumn(column);
        } catch (SchemaException e) {
            throw ErrorFactory.wrap(e);
        }
    }

    /**
     * Whether Graph gives the column when its table is read without $select, as Users is: a
     * property returned by default.
     */
    protected boolean isColumnSupported(ColumnInfo column) {
        return Strings.containsIgnoreCase(DEFAULT_USER_PROPERTIES, column.columnName);
    }
}
