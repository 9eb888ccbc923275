/*
 * Turns a parsed query back into one line of SQL. format(QuerySpec) writes the clauses in SELECT,
 * FROM, WHERE, GROUP BY, ORDER BY, LIMIT order, skipping empty ones, and uses format(SqlColumn)
 * for each select item so aliases appear; the other parts rely on their own toString.
 */
package PelviTix;

/**
 * Writes statements and select items back as SQL text (for logs and the query's text).
 */
public final class SqlFormatter {
    private static final SqlFormatter INSTANCE = new SqlFormatter();

    public static SqlFormatter getInstance() {
        return INSTANCE;
    }

    /** The item with its alias, such as 'x' AS Tag. */
    public String format(SqlColumn column) {
        return column.getAlias() == null ? column.toString() : column + " AS " + column.getAlias();
    }

    public String format(QuerySpec spec) {
        StringBuilder sb = new StringBuilder("SELECT ").append(spec.isDistinct() ? "DISTINCT " : "");
        for (int i = 0; i < spec.getColumns().size(); i++) {
            sb.append(i > 0 ? ", " : "").append(format(spec.getColumns().get(i)));
        }
        if (spec.getFromItem() != null) {
            sb.append(" FROM ").append(spec.getFromItem());
        }
        if (spec.getWhere() != null) {
            sb.append(" WHERE ").append(spec.getWhere());
        }
        for (int i = 0; i < spec.getGroupBy().size(); i++) {
            // The first group column brings the GROUP BY keyword and each later one a comma; ORDER
            // BY below works the same way.
            sb.append(i > 0 ? ", " : " GROUP BY ").append(spec.getGroupBy().get(i));
        }
        for (int i = 0; i < spec.getOrderBy().size(); i++) {
            QuerySpec.OrderItem item = spec.getOrderBy().get(i);
            sb.append(i > 0 ? ", " : " ORDER BY ").append(item.column()).append(item.descending() ? " DESC" : "");
        }
        // A negative limit leaves LIMIT out, while zero or more is written.
        return spec.getLimit() >= 0 ? sb.append(" LIMIT ").append(spec.getLimit()).toString() : sb.toString();
    }
}
