package PelviTix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the rows of a SELECT on a table: opens OneDriveTable with a context holding "query",
 * "connection" and "pageprovider", opens it again for each URL it queues (as "rows@next") until
 * none is left, then fills the columns Graph names otherwise and keeps the rows that meet the
 * WHERE, in Graph's order. What supportsFilter let go to Graph narrows the requests; the WHERE is
 * still checked on every row, because Graph's $filter reaches only a listing's first request (the
 * queued folder URLs carry none) and the Folders filter ignores the WHERE.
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
        Map<String, Object> equal = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Condition.equalities(query.getWhere(), equal);
        List<Row> rows = new ArrayList<>();
        for (Row row : context.getRows()) {
            fill(row, first.queryBuilder.schema, equal);
            if (query.getWhere() == null || query.getWhere().matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Sets each schema column the row lacks from the Graph field its other:internalcolumnname
     * names (such as MemberId from id; not a navigation column's key), or, for a column with
     * other:reflectvalue (FileId, GroupId, owner_user_id...), from the WHERE's equality on it.
     */
    private static void fill(Row row, TableSchema schema, Map<String, Object> equal) {
        for (ColumnDef column : schema == null ? new ArrayList<ColumnDef>() : schema.getColumns()) {
            if (row.getObject(column.getName()) != null || Strings.toBoolean(column.getProperty("other:isnavigation"), false)) {
                continue;
            }
            String internal = Strings.defaultIfEmpty(column.getProperty("other:internalcolumnname"), "");
            Object value = row.getObject((internal.startsWith("CData.") ? internal.substring(6) : internal).replace('.', '_'));
            if (value == null && Strings.toBoolean(column.getProperty("other:reflectvalue"), false)) {
                value = equal.get(column.getName());
            }
            if (value != null) {
                row.put(column.getName(), value);
            }
        }
    }
}
