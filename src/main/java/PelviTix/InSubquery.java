/*
 * Holds a column tested against a list of value expressions. matches evaluates both sides against
 * the row and succeeds on the first equal item, and toString prints the condition back as SQL
 * text.
 */
package PelviTix;

import java.util.List;

/**
 * column IN (...): the parenthesised part is a list of values (subqueries are not supported).
 */
public class InSubquery extends Condition {
    private final SqlColumn column;
    private final SqlList<SqlColumn> values;

    public InSubquery(SqlColumn column, SqlList<SqlColumn> values) {
        this.column = column;
        this.values = values;
    }

    public SqlColumn getColumn() {
        return column;
    }

    /** The parenthesised values. */
    public SqlList<SqlColumn> getSubquery() {
        return values;
    }

    @Override
    public boolean matches(Row row) throws QueryException {
        Object value = column.evaluate(row);
        // Items are checked in order, and the first equal one ends the search; an empty list never
        // matches.
        for (SqlColumn item : values) {
            if (ComparisonOperator.EQUAL.test(value, item.evaluate(row))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addColumns(List<ColumnRef> columns) {
        column.addColumns(columns);
    }

    @Override
    public String toString() {
        // With literals 'a' and 'b' in the list, the text ends IN ('a', 'b').
        StringBuilder sb = new StringBuilder().append(column).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(values.get(i));
        }
        return sb.append(')').toString();
    }
}
