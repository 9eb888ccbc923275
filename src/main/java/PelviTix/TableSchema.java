package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of one table, in order, with the table's properties.
 */
public class TableSchema {
    private final TableInfo table;
    private final List<ColumnDef> columns = new ArrayList<>();

    public TableSchema(TableInfo table) {
        this.table = table;
    }

    public TableInfo getTable() {
        return table;
    }

    public List<ColumnDef> getColumns() {
        return columns;
    }

    /** The column by name ignoring case; an unknown name gives an SQLException. */
    public ColumnDef getColumn(String name) throws java.sql.SQLException {
        for (ColumnDef column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        throw new java.sql.SQLException("Column not found: " + name);
    }
}
