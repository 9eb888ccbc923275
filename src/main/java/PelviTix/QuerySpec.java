package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a SELECT: its select list, FROM, WHERE, GROUP BY, ORDER BY, LIMIT and DISTINCT.
 */
public class QuerySpec implements Cloneable {
    /** An ORDER BY item. */
    public record OrderItem(SqlColumn column, boolean descending) {
    }

    protected SqlList<SqlColumn> columns = new SqlList<>();
    protected FromItem from;
    protected Condition where;
    protected SqlList<SqlColumn> groupBy = new SqlList<>();
    protected List<OrderItem> orderBy = new ArrayList<>();
    /** The LIMIT, or -1 when there is none. */
    protected int limit = -1;
    protected boolean distinct;

    public SqlList<SqlColumn> getColumns() {
        return columns;
    }

    public void setSelectList(SqlList<SqlColumn> columns) {
        this.columns = columns;
    }

    public FromItem getFromItem() {
        return from;
    }

    public Condition getWhere() {
        return where;
    }

    public SqlList<SqlColumn> getGroupBy() {
        return groupBy;
    }

    public List<OrderItem> getOrderBy() {
        return orderBy;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isDistinct() {
        return distinct;
    }

    /** A copy with its own select list (the items themselves are shared). */
    @Override
    public QuerySpec clone() {
        try {
            QuerySpec copy = (QuerySpec) super.clone();
            copy.columns = new SqlList<>();
            copy.columns.addAll(columns);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return SqlFormatter.getInstance().format(this);
    }
}
