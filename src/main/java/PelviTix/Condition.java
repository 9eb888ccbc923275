package PelviTix;

import java.util.List;

/**
 * A condition of a WHERE clause, evaluated on a row.
 */
public abstract class Condition {
    /** Whether the row meets the condition (fields looked up ignoring case, numbers compared as numbers). */
    public abstract boolean matches(Row row) throws QueryException;

    /** Adds the table columns the condition reads. */
    public abstract void addColumns(List<ColumnRef> columns);
}
