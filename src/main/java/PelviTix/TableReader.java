package PelviTix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the rows of a SELECT on a table: opens OneDriveTable with a context holding "query",
 * "connection" and "pageprovider", opens it again for each URL it queues (as "rows@next") until
 * none is left, then fills the columns Graph names otherwise and applies the WHERE conditions
 * Graph did not handle. Rows come in Graph's order.
 */
public final class TableReader {
    private TableReader() {
    }

    public static List<Row> read(DriveConnection connection, Query query) throws SQLException {
        Context context = new Context();
        PageProvider pages = new PageProvider();
        context.set("query", query);
        context.set("connection", connection);
        context.set("pageprovider", pages);
        OneDriveTable first = new OneDriveTable();
        first.open(context);
        for (String url = pages.next(); url != null; url = pages.next()) {
            context.set("rows@next", url);
            new OneDriveTable().open(context);
        }
        List<Condition> driverSide = new ArrayList<>();
        Map<String, Object> handled = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        split(query.getWhere(), first.table, driverSide, handled);
        List<Row> rows = new ArrayList<>();
        for (Row row : context.getRows()) {
            fill(row, first.table.schema, handled);
            boolean matches = true;
            for (Condition condition : driverSide) {
                matches = matches && condition.matches(row);
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Sorts the ANDed conditions into those Graph handles (supportsFilter; column -> value) and the rest. */
    private static void split(Condition condition, QueryBuilder builder, List<Condition> driverSide, Map<String, Object> handled) {
        if (condition instanceof CompoundCondition && ((CompoundCondition) condition).getOperator() == LogicalOperator.And) {
            split(((CompoundCondition) condition).getLeft(), builder, driverSide, handled);
            split(((CompoundCondition) condition).getRight(), builder, driverSide, handled);
        } else if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getLeft() instanceof ColumnRef
                && builder.supportsFilter(((ComparisonCondition) condition).getLeft().getName(), (ComparisonCondition) condition)) {
            ComparisonCondition comparison = (ComparisonCondition) condition;
            handled.put(comparison.getLeft().getName(), ((Literal) comparison.getRight()).getTypedValue().getValue());
        } else if (condition != null) {
            driverSide.add(condition);
        }
    }

    /**
     * Sets each schema column the row lacks from the Graph field its other:internalcolumnname
     * names (such as MemberId from id), or, for a column with other:reflectvalue, from the WHERE
     * equality Graph handled.
     */
    private static void fill(Row row, TableSchema schema, Map<String, Object> handled) {
        for (ColumnDef column : schema == null ? new ArrayList<ColumnDef>() : schema.getColumns()) {
            if (row.getObject(column.getName()) != null) {
                continue;
            }
            String internal = Strings.defaultIfEmpty(column.getProperty("other:internalcolumnname"), "");
            Object value = row.getObject(Strings.replace(internal.startsWith("CData.") ? internal.substring(6) : internal, ".", "_"));
            if (value == null && Strings.toBoolean(column.getProperty("other:reflectvalue"), false)) {
                value = handled.get(column.getName());
            }
            if (value != null) {
                row.put(column.getName(), value);
            }
        }
    }
}
