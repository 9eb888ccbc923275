package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression of a statement, and a select item with its alias: a column, a literal, a
 * function call or *.
 */
public abstract class SqlColumn implements Cloneable {
    protected String alias;

    /** The column's name for a column, otherwise the expression's text. */
    public String getName() {
        return toString();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The name of the result column: the alias, or else the name. */
    public String getLabel() {
        return alias != null ? alias : getName();
    }

    /** The value on a row (its fields looked up ignoring case). */
    public abstract Object evaluate(Row row) throws QueryException;

    /** Adds the table columns the expression reads. */
    public void addColumns(List<ColumnRef> columns) {
    }

    /** Whether the expression reads a table column (false for a literal or a function of literals). */
    public boolean usesColumns() {
        List<ColumnRef> columns = new ArrayList<>();
        addColumns(columns);
        return !columns.isEmpty();
    }

    @Override
    public SqlColumn clone() {
        try {
            return (SqlColumn) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
