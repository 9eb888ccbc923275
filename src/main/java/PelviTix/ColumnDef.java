package PelviTix;

/**
 * A column of a table's schema as the query side reads it.
 */
public interface ColumnDef {
    String getName();

    int getSqlType();

    String getTypeName();

    boolean isKey();

    boolean isReadOnly();

    /** Whether an equality on this column may be sent to Graph. */
    boolean isFilterable();

    /** An attribute of the column, such as "isfilterableColumn" or "other:internalcolumnname". */
    String getProperty(String name);
}
