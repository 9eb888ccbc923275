package PelviTix;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The columns a filter may name at the source (Graph): the schema's filterable columns by name;
 * values is null when filters are off.
 */
public class SourceFilter {
    Map<String, ColumnDef> values;

    public void setColumns(List<ColumnDef> columns) {
        values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (ColumnDef column : columns) {
            if (column.isFilterable()) {
                values.put(column.getName(), column);
            }
        }
    }
}
