package PelviTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows a reduction runs over split into groups (in the order groups first appear), and each
 * group's result row that the reducers fill. Without GROUP BY there is one group, even of no rows.
 */
public class ReduceContext {
    final Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
    final Map<List<Object>, Row> results = new LinkedHashMap<>();

    public ReduceContext(List<Row> rows, PartitionSpec partition) {
        for (Row row : rows) {
            List<Object> key = partition.key(row);
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
            results.computeIfAbsent(key, k -> partition.project(row));
        }
        if (groups.isEmpty() && partition.columns.isEmpty()) {
            groups.put(List.of(), List.of());
            results.put(List.of(), new Row());
        }
    }

    public List<Row> getResults() {
        return new ArrayList<>(results.values());
    }
}
