package PelviTix;

import java.sql.SQLException;

/**
 * Gives a table's columns, in schema order, as select items (a sys_ view's columns are known only
 * when it runs, so for one it gives *).
 */
public final class ColumnResolver {
    private ColumnResolver() {
    }

    public static SqlList<SqlColumn> resolveColumns(DriveConnection connection, FromItem table) throws SQLException {
        SqlList<SqlColumn> columns = new SqlList<>();
        if (Engine.isView(table.getName())) {
            columns.add(new AllColumns());
            return columns;
        }
        for (ResultColumn column : Engine.schemaColumns(connection, table.getName())) {
            columns.add(new ColumnRef(column.name));
        }
        return columns;
    }
}
