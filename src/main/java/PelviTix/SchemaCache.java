package PelviTix;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The schema of a connection: its tables and each table's columns, built once and kept in the
 * connection's cache until SYS_CLEARMETADATACACHE. A build runs OneDriveSchemaProvider.load and
 * groups the column rows it commits by their TableName, keeping the first of a name (ignoring case).
 */
public final class SchemaCache {
    private static final String KEY = "schema:";

    private SchemaCache() {
    }

    public static TableInfo[] tables(DriveConnection connection) throws SQLException {
        return connection.getTables(null, null, null);
    }

    /** The table's columns; an unknown table gives an SQLException naming it. */
    public static TableSchema getSchema(DriveConnection connection, String tableName) throws SQLException {
        TableInfo[] found = connection.getTables(null, null, tableName);
        if (found.length == 0) {
            throw new SQLException("Table " + tableName + " was not found.");
        }
        String key = KEY + found[0].getName().toLowerCase();
        TableSchema schema = (TableSchema) connection.cache.get(key);
        if (schema == null) {
            synchronized (connection) {
                schema = (TableSchema) connection.cache.get(key);
                if (schema == null) {
                    build(connection).forEach(connection.cache::putIfAbsent);
                    schema = (TableSchema) connection.cache.get(key);
                }
            }
        }
        return schema;
    }

    /**
     * Empties the cache: all of it (cacheType All or none, without a name), or the columns of every
     * table or of the named one (All, Tables, Views, TableColumns); procedures keep no cache. The
     * next read rebuilds.
     */
    public static void clear(DriveConnection connection, String cacheType, String name) {
        if (Strings.isEmpty(name) && (Strings.isEmpty(cacheType) || cacheType.equalsIgnoreCase("All"))) {
            connection.cache.clear();
        } else if (Strings.isEmpty(cacheType) || cacheType.matches("(?i)All|Tables|Views|TableColumns")) {
            connection.cache.keySet().removeIf(key -> Strings.isEmpty(name) ? key.startsWith(KEY)
                    : key.equalsIgnoreCase(KEY + name));
        }
    }

    /** Every table's schema, under its cache key. */
    private static Map<String, TableSchema> build(DriveConnection connection) throws SQLException {
        Context context = new Context();
        context.set("connection", connection);
        new OneDriveSchemaProvider().load(context);
        Map<String, TableSchema> schemas = new HashMap<>();
        for (TableInfo table : tables(connection)) {
            schemas.put(KEY + table.getName().toLowerCase(), new TableSchema(table));
        }
        for (Row row : context.getRows()) {
            TableSchema schema = schemas.get(KEY + Strings.defaultIfEmpty(row.get("TableName"), "").toLowerCase());
            if (schema != null && row.get("ColumnName") != null
                    && schema.getColumns().stream().noneMatch(c -> c.getName().equalsIgnoreCase(row.get("ColumnName")))) {
                schema.getColumns().add(new ColumnInfo(row));
            }
        }
        return schemas;
    }
}
