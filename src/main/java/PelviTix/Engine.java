/*
 * execute parses the SQL and sends a procedure call to ScriptRunner; every other statement goes
 * through select. select gets its rows from rows(), which recurses through subquery FROMs and
 * opens the base table through a Source. While the table is read, the Source fills a shared map
 * from lower-cased column name to ResultColumn. select must read that map only after rows()
 * returns, because it uses the map to type the result columns and to expand *. FromSource waits
 * until getItems to read, and it reads a sys_ view through ScriptRunner or a table through
 * TableReader.
 */
package PelviTix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Runs one SQL statement of the driver: parses it, then answers it from a table (TableReader), a
 * script (EXEC and the sys_ views, through ScriptRunner) or by itself (SELECT without FROM). What
 * Graph does not do the engine does on the rows: the no-table select items (through
 * NestedQuerySelectRewriter), MIN and GROUP BY (through MinimumReducer), ORDER BY, LIMIT, DISTINCT,
 * and the projection to result columns typed from the schema.
 */
public final class Engine {
    /** Opens the rows of a SELECT's FROM (filtered by its WHERE); the opener records the columns' types by lower-cased name. */
    interface Source extends BiFunction<SelectStatement, Map<String, ResultColumn>, ItemSource> {
    }

    /** The rows of a table or sys_ view, read when asked for; reads are always read-only. */
    private static final class FromSource implements ItemSource {
        private final DriveConnection connection;
        private final SelectStatement spec;
        /**
         * This is the same map that select passes in, so the caller sees the column types once
         * getItems has run.
         */
        private final Map<String, ResultColumn> types;

        FromSource(DriveConnection connection, SelectStatement spec, Map<String, ResultColumn> types) {
            this.connection = connection;
            this.spec = spec;
            this.types = types;
        }

        public void setReadOnly(boolean readOnly) {
        }

        public void close() {
        }

        /**
         * The read happens here, not in the constructor, so rows are fetched only when rows() asks
         * for them.
         */
        public List<Row> getItems() throws SQLException {
            return read(connection, spec, types);
        }
    }

    private Engine() {
    }

    public static QueryResult execute(DriveConnection connection, String sql, List<Object> parameters) throws SQLException {
        Query query = SqlParser.parse(sql, parameters);
        // A procedure call passes its parameters to the script as inputs, in their given order,
        // and skips all the row work below.
        if (query.isProcedure()) {
            Map<String, Object> inputs = new LinkedHashMap<>();
            for (NamedTypedValue parameter : query.getParameters()) {
                inputs.put(parameter.name, parameter.getValue());
            }
            return ScriptRunner.run(connection, query.getProcedure(), inputs);
        }
        // The lambda binds the connection, so rows() can open a FROM with only the spec and the
        // types map.
        return select(connection, (SelectStatement) query.getSpec(), (spec, types) -> new FromSource(connection, spec, types));
    }

    public static boolean isView(String name) {
        // The test ignores case, so "SYS_Files" is a view as well as "sys_files".
        return name.toLowerCase().startsWith("sys_");
    }

    /** The table's columns from the schema, as result columns; an unknown table gives an SQLException naming it. */
    public static List<ResultColumn> schemaColumns(DriveConnection connection, String table) throws SQLException {
        List<ResultColumn> columns = new ArrayList<>();
        for (ColumnDef column : SchemaCache.getSchema(connection, table).getColumns()) {
            // Size is 0, and writability comes from the column definition.
            ResultColumn c = new ResultColumn(column.getName(), column.getSqlType(), column.getTypeName(), table, 0);
            c.readOnly = column.isReadOnly();
            columns.add(c);
        }
        return columns;
    }

    static QueryResult select(DriveConnection connection, SelectStatement select, Source source) throws SQLException {
        QueryResult result = new QueryResult();
        Map<String, ResultColumn> types = new LinkedHashMap<>();
        List<Row> rows;
        // A SELECT without FROM evaluates its items against one empty row, which gives exactly one
        // result row and leaves types empty.
        if (select instanceof NoTableQuery) {
            rows = label(select, List.of(new Row()));
        } else {
            QuerySpec wrapped;
            try {
                // A null result means there was nothing to rewrite, and the select is read as it
                // is; any exception that is not an SQLException becomes a QueryException with its
                // message.
                wrapped = new NestedQuerySelectRewriter(new RewriteContext(select, connection)).rewrite(new RewriteOptions(LogLevel.WARNING));
            } catch (Exception e) {
                throw e instanceof SQLException ? (SQLException) e : new QueryException(Strings.getMessage(e));
            }
            rows = rows(wrapped != null ? (SelectStatement) wrapped : select, types, source);
        }
        List<String> names = new ArrayList<>();
        for (SqlColumn item : select.getColumns()) {
            if (item instanceof AllColumns) {
                // * expands to every recorded column in the order the read recorded them, because
                // types is a LinkedHashMap.
                for (ResultColumn column : types.values()) {
                    result.columns.add(column);
                    names.add(column.name);
                }
            } else {
                // columnOf reads types and the labelled rows, so it has to run after rows().
                result.columns.add(columnOf(item, types, rows));
                names.add(item.getLabel());
            }
        }
        // Each emitted row's converted values are kept as a list, and list equality compares
        // element by element, so DISTINCT compares whole result rows.
        Set<List<Object>> seen = new HashSet<>();
        for (Row row : rows) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                // Each value is converted to its column's type; for example, the text "42" in an
                // INTEGER column becomes 42, and "abc" is kept as it is.
                values[i] = DataType.of(result.columns.get(i).sqlType).convert(row.getObject(names.get(i)));
            }
            // DISTINCT is checked before LIMIT (a negative limit means none), so with LIMIT 2 the
            // rows a, a, b give a, b.
            if ((!select.isDistinct() || seen.add(Arrays.asList(values))) && (select.getLimit() < 0 || result.rows.size() < select.getLimit())) {
                result.rows.add(values);
            }
        }
        return result;
    }

    /** The spec's rows keyed by its items' labels; a subquery FROM (a wrap) is run first, then the outer items added. */
    private static List<Row> rows(SelectStatement spec, Map<String, ResultColumn> types, Source source) throws SQLException {
        if (spec.getFromItem().isSubquery()) {
            // The inner query is read first and fills the same types map; each outer item is then
            // evaluated on the inner row and stored in that row under its label.
            List<Row> rows = rows(spec.getFromItem().getSubquery(), types, source);
            for (Row row : rows) {
                for (SqlColumn item : spec.getColumns()) {
                    row.put(item.getLabel(), item.evaluate(row));
                }
            }
            return rows;
        }
        // columnsRead narrows the read to the columns the query uses.
        ItemSource items = source.apply(columnsRead(spec), types);
        List<Row> rows;
        try {
            // The items are copied into a list that later steps can replace, and close runs in
            // finally whether or not the read fails.
            rows = new ArrayList<>(items.getItems());
        } catch (Exception e) {
            throw e instanceof SQLException ? (SQLException) e : new QueryException(Strings.getMessage(e));
        } finally {
            items.close();
        }
        List<ReduceJob> jobs = new ArrayList<>();
        for (SqlColumn item : spec.getColumns()) {
            if (item instanceof FunctionCall && ((FunctionCall) item).isAggregate()) {
                // Only aggregate calls become jobs; argumentOf requires exactly one column
                // argument, and typeOf requires that column to be in types, so this has to follow
                // the read.
                jobs.add(new ReduceJob(argumentOf(item), DataType.of(typeOf(argumentOf(item), types).sqlType), item.getLabel()));
            }
        }
        // Reduction runs for any aggregate or for GROUP BY alone, and in both cases the context's
        // results replace the rows.
        if (!jobs.isEmpty() || !spec.getGroupBy().isEmpty()) {
            List<String> groupBy = new ArrayList<>();
            for (SqlColumn column : spec.getGroupBy()) {
                groupBy.add(column.getName());
            }
            PartitionSpec partition = new PartitionSpec(groupBy);
            ReduceContext context = new ReduceContext(rows, partition);
            // All jobs work on one context, and its results are taken only after the loop.
            for (ReduceJob job : jobs) {
                try {
                    new MinimumReducer(job, context, partition).run();
                } catch (Exception e) {
                    throw e instanceof SQLException ? (SQLException) e : new QueryException(Strings.getMessage(e));
                }
            }
            rows = context.getResults();
        }
        List<QuerySpec.OrderItem> order = spec.getOrderBy();
        List<Object[]> keys = new ArrayList<>();
        for (Row row : rows) {
            // Each key holds the ORDER BY values followed by the row itself; with no ORDER BY the
            // key holds only the row, and every comparison gives 0.
            Object[] key = new Object[order.size() + 1];
            for (int i = 0; i < order.size(); i++) {
                key[i] = orderColumn(spec, order.get(i).column()).evaluate(row);
            }
            key[order.size()] = row;
            keys.add(key);
        }
        keys.sort((a, b) -> {
            for (int i = 0; i < order.size(); i++) {
                // Nulls sort first ascending and last descending, because the whole result is
                // negated; for example, 3, null, 1 gives null, 1, 3 ascending and 3, 1, null
                // descending. List.sort is stable, so ties keep their read order.
                int c = a[i] == null ? (b[i] == null ? 0 : -1) : b[i] == null ? 1 : ComparisonOperator.compare(a[i], b[i]);
                if (c != 0) {
                    return order.get(i).descending() ? -c : c;
                }
            }
            return 0;
        });
        rows = new ArrayList<>();
        for (Object[] key : keys) {
            // LIMIT is applied here only without DISTINCT; with DISTINCT every row is kept, so
            // select can drop duplicates before it counts toward the limit.
            if (spec.getLimit() < 0 || rows.size() < spec.getLimit() || spec.isDistinct()) {
                rows.add((Row) key[order.size()]);
            }
        }
        // The rows are rebuilt from the select items, so only labelled items (or every field for
        // *) remain.
        return label(spec, rows);
    }

    /** The spec with a select list of the columns it reads (items, WHERE, GROUP BY, ORDER BY), or * when it reads them all. */
    private static SelectStatement columnsRead(SelectStatement spec) {
        List<ColumnRef> used = new ArrayList<>();
        boolean all = false;
        for (SqlColumn item : spec.getColumns()) {
            // Once * appears, no names are gathered, and the read list becomes *.
            all |= item instanceof AllColumns;
            item.addColumns(used);
        }
        if (spec.getWhere() != null) {
            spec.getWhere().addColumns(used);
        }
        for (SqlColumn column : spec.getGroupBy()) {
            column.addColumns(used);
        }
        for (QuerySpec.OrderItem item : spec.getOrderBy()) {
            orderColumn(spec, item.column()).addColumns(used);
        }
        SqlList<SqlColumn> columns = new SqlList<>();
        Set<String> names = new HashSet<>();
        for (ColumnRef column : used) {
            // Names are deduplicated without regard to case, and the first spelling seen is kept.
            if (!all && names.add(column.getName().toLowerCase())) {
                columns.add(new ColumnRef(column.getName()));
            }
        }
        // If the query reads no column, for example when it selects only literals, the read falls
        // back to *.
        if (columns.isEmpty()) {
            columns.add(new AllColumns());
        }
        // The read spec is a clone, so the original keeps its select list for labelling.
        SelectStatement read = (SelectStatement) spec.clone();
        read.setSelectList(columns);
        return read;
    }

    private static List<Row> label(SelectStatement spec, List<Row> rows) throws QueryException {
        List<Row> labelled = new ArrayList<>();
        for (Row row : rows) {
            Row out = new Row();
            for (SqlColumn item : spec.getColumns()) {
                if (item instanceof AllColumns) {
                    // * copies every field of the source row under its existing name.
                    row.getFields().forEach(out::put);
                } else {
                    out.put(item.getLabel(), item.evaluate(row));
                }
            }
            labelled.add(out);
        }
        return labelled;
    }

    /** An ORDER BY column that names a select item's alias orders by that item. */
    private static SqlColumn orderColumn(SelectStatement spec, SqlColumn column) {
        // Only a bare column name can refer to an alias; for example, SELECT MIN(x) AS m ... ORDER
        // BY m orders by the MIN item's value.
        if (column instanceof ColumnRef) {
            for (SqlColumn item : spec.getColumns()) {
                if (item.getAlias() != null && item.getAlias().equalsIgnoreCase(column.getName())) {
                    return item;
                }
            }
        }
        return column;
    }

    private static String argumentOf(SqlColumn aggregate) throws QueryException {
        List<SqlColumn> arguments = ((FunctionCall) aggregate).getArguments();
        // For example, MIN(a) passes, while MIN(a, b) or MIN(1) is rejected.
        if (arguments.size() != 1 || !(arguments.get(0) instanceof ColumnRef)) {
            throw new QueryException(aggregate + ": MIN takes one column.");
        }
        return arguments.get(0).getName();
    }

    private static ResultColumn typeOf(String column, Map<String, ResultColumn> types) throws QueryException {
        // The types keys are lower-cased, so the name is lowered before the lookup.
        ResultColumn type = types.get(column.toLowerCase());
        if (type == null) {
            throw new QueryException("Unknown column: " + column);
        }
        return type;
    }

    /** The result column of an item: a column's or MIN's from the schema, others by their value. */
    private static ResultColumn columnOf(SqlColumn item, Map<String, ResultColumn> types, List<Row> rows) throws QueryException {
        ResultColumn base;
        if (item instanceof ColumnRef || item instanceof FunctionCall && ((FunctionCall) item).isAggregate()) {
            base = typeOf(item instanceof ColumnRef ? item.getName() : argumentOf(item), types);
        } else {
            // A literal is typed by its own value; any other item is typed by its value in the
            // first row under its label; an empty result or a null value gives a text column.
            Object value = item instanceof Literal ? ((Literal) item).getTypedValue().getValue() : rows.isEmpty() ? null : rows.get(0).getObject(item.getLabel());
            DataType type = item instanceof Literal || value != null ? DataType.of(value) : DataType.STRING;
            base = new ResultColumn(null, type.sqlType, type.getTypeName(), null, 0);
        }
        ResultColumn column = new ResultColumn(item.getLabel(), base.sqlType, base.typeName, base.tableName, base.size);
        // Only a plain column reference can be writable, and only when its schema column is
        // writable.
        column.readOnly = base.readOnly || !(item instanceof ColumnRef);
        return column;
    }

    /** The rows of a table (TableReader) or sys_ view (ScriptRunner, the WHERE equalities as its inputs). */
    private static List<Row> read(DriveConnection connection, SelectStatement spec, Map<String, ResultColumn> types) throws SQLException {
        String name = spec.getFromItem().getName();
        if (isView(name)) {
            Map<String, Object> inputs = new LinkedHashMap<>();
            // The WHERE's equalities become the view script's inputs.
            Condition.equalities(spec.getWhere(), inputs);
            QueryResult view = ScriptRunner.run(connection, name, inputs);
            for (ResultColumn column : view.columns) {
                types.put(column.name.toLowerCase(), column);
            }
            List<Row> rows = new ArrayList<>();
            for (Object[] values : view.rows) {
                Row row = new Row();
                for (int i = 0; i < values.length; i++) {
                    row.put(view.columns.get(i).name, values[i]);
                }
                inputs.forEach((input, value) -> {
                    if (!types.containsKey(input.toLowerCase())) {
                        row.put(input, value); // an input the view does not output is met by every row
                    }
                });
                // The full WHERE is still applied to each view row.
                if (spec.getWhere() == null || spec.getWhere().matches(row)) {
                    rows.add(row);
                }
            }
            return rows;
        }
        for (ResultColumn column : schemaColumns(connection, name)) {
            types.put(column.name.toLowerCase(), column);
        }
        // Each plainly selected column must exist in the schema; an unknown one raises "Unknown
        // column" before the table is read.
        for (SqlColumn column : spec.getColumns()) {
            if (column instanceof ColumnRef) {
                typeOf(column.getName(), types);
            }
        }
        return TableReader.read(connection, new Query(spec));
    }
}
