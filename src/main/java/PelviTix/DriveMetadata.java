package PelviTix;

/**
 * What the query builder knows of a table: its properties and its schema, or, for one column of
 * it, that column's properties.
 */
public class DriveMetadata extends TableMetadata {
    final TableSchema schema;
    final ColumnDef column;

    public DriveMetadata(TableInfo info, TableSchema schema, ColumnDef column) {
        super(info);
        this.schema = schema;
        this.column = column;
    }

    public String getTableName() {
        return info.getName();
    }

    /** The column's property when this is a column, else the table's. */
    public String getProperty(String key) {
        return column != null ? column.getProperty(key) : get(key);
    }
}
