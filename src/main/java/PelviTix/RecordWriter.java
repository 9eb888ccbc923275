/*
 * Turns the rows a script pushes into a QueryResult. The constructor fixes the declared columns in
 * order. write keeps each row. result then adds, when the writer is open, one column for each
 * field name not yet seen. It builds one value array per row in column order, converting text and
 * numbers to each column's type. Column names match ignoring case throughout.
 */
package PelviTix;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

/**
 * Collects the rows a script pushes and gives them as a QueryResult: first the declared columns
 * (typed by xs:type, VARCHAR otherwise), then, when the writer is open (a view, or an output "*"),
 * every other field the rows carry.
 */
public class RecordWriter {
    private final QueryResult result = new QueryResult();
    private final List<Row> rows = new ArrayList<>();
    private final String table;
    private boolean open;

    public RecordWriter(String table, List<Element> declared, boolean open, boolean procedure) {
        this.table = table;
        this.open = open;
        result.procedure = procedure;
        for (Element e : declared) {
            // Dropping '#' makes "#id" and "id" the same column, and a repeated name keeps its
            // first declaration; "*" opens the writer instead of adding a column.
            String name = e.getAttribute("name").replace("#", "");
            if (name.equals("*")) {
                this.open = true;
            } else if (column(name) == null) {
                add(name, sqlType(e.getAttribute("xs:type")), Strings.toInt(e.getAttribute("columnsize"), 2000));
            }
        }
    }

    public void write(Row row) {
        rows.add(row.copy());
    }

    public QueryResult result() {
        for (Row row : rows) {
            if (open) {
                // A new column is typed from the first row that carries the field. Boolean,
                // Integer and Long are tested before Number, so a Short or BigDecimal value gives
                // DOUBLE.
                row.getFields().forEach((name, value) -> {
                    if (column(name) == null) {
                        add(name, value instanceof Boolean ? Types.BOOLEAN : value instanceof Integer ? Types.INTEGER
                                : value instanceof Long ? Types.BIGINT : value instanceof Number ? Types.DOUBLE : Types.VARCHAR, 2000);
                    }
                });
            }
        }
        for (Row row : rows) {
            Object[] values = new Object[result.columns.size()];
            for (int i = 0; i < values.length; i++) {
                // Each value is looked up by column name, so rows missing a field still fill every
                // position.
                values[i] = convert(row.getObject(result.columns.get(i).name), result.columns.get(i).sqlType);
            }
            result.rows.add(values);
        }
        return result;
    }

    private ResultColumn column(String name) {
        for (ResultColumn c : result.columns) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    private void add(String name, int sqlType, int size) {
        result.columns.add(new ResultColumn(name, sqlType, JDBCType.valueOf(sqlType).getName(), table, size));
    }

    private static int sqlType(String xsType) {
        // Any other name, such as "date", falls to VARCHAR.
        switch (xsType.toLowerCase()) {
            case "boolean": return Types.BOOLEAN;
            case "int": case "integer": return Types.INTEGER;
            case "long": return Types.BIGINT;
            case "double": case "float": case "decimal": return Types.DOUBLE;
            default: return Types.VARCHAR;
        }
    }

    /** A text or number value as the column's type; other values and values that do not parse stay as they are. */
    private static Object convert(Object value, int sqlType) {
        // Empty text is kept as it is, not parsed.
        if (!(value instanceof String || value instanceof Number) || value.toString().isEmpty()) {
            return value;
        }
        String s = value.toString();
        try {
            switch (sqlType) {
                // Boolean.valueOf never throws, so "yes" becomes false.
                case Types.BOOLEAN: return Boolean.valueOf(s);
                case Types.INTEGER: return Integer.valueOf(s);
                case Types.BIGINT: return Long.valueOf(s);
                case Types.DOUBLE: return Double.valueOf(s);
                // A number in a VARCHAR column becomes its text: 5 gives "5".
                default: return s;
            }
        } catch (NumberFormatException e) {
            // For example, "4.2" in an INTEGER column stays the string "4.2".
            return value;
        }
    }
}
