package PelviTix;

import java.sql.SQLException;

/**
 * The schema of a connection: its tables and each table's columns, built once and kept in the
 * connection's cache until SYS_CLEARMETADATACACHE. (Skeleton; owned by the schema part.)
 */
public final class SchemaCache {
    private SchemaCache() {
    }

    public static TableInfo[] tables(DriveConnection connection) throws SQLException {
        return connection.getTables(null, null, null);
    }

    /** The table's columns; an unknown table gives an SQLException naming it. */
    public static TableSchema getSchema(DriveConnection connection, String tableName) throws SQLException {
        throw new SQLException("Not built yet: " + tableName);
    }

    /** Empties the cache: everything, or only what cacheType and name say. */
    public static void clear(DriveConnection connection, String cacheType, String name) {
        connection.cache.clear();
    }
}
