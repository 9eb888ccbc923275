package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The GROUP BY columns that split rows into groups (none: one group of all rows).
 */
public class PartitionSpec {
    final List<String> columns;

    public PartitionSpec(List<String> columns) {
        this.columns = columns;
    }

    /** The row's group: its values of the columns. */
    List<Object> key(Row row) {
        List<Object> key = new ArrayList<>();
        for (String column : columns) {
            key.add(row.getObject(column));
        }
        return key;
    }

    /** A group's result row, holding the group's values of the columns. */
    Row project(Row row) {
        Row result = new Row();
        for (String column : columns) {
            result.put(column, row.getObject(column));
        }
        return result;
    }
}
