package PelviTix;

/**
 * A column of a result: its name, SQL type (java.sql.Types), type name, table, size and flags.
 */
public class ResultColumn {
    public String name;
    public int sqlType;
    public String typeName;
    public String tableName;
    public int size;
    public boolean nullable = true;
    public boolean readOnly = true;

    public ResultColumn(String name, int sqlType, String typeName, String tableName, int size) {
        this.name = name;
        this.sqlType = sqlType;
        this.typeName = typeName;
        this.tableName = tableName;
        this.size = size;
    }
}
