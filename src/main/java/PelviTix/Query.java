package PelviTix;

import java.util.List;

/**
 * A parsed statement: a SELECT (its QuerySpec) or an EXEC of a procedure with its parameters.
 * This is the "query" a table reads from its Context.
 */
public class Query {
    private final QuerySpec spec;
    private final String procedure;
    private final List<NamedTypedValue> parameters;

    public Query(QuerySpec spec) {
        this.spec = spec;
        this.procedure = null;
        this.parameters = null;
    }

    public Query(String procedure, List<NamedTypedValue> parameters) {
        this.spec = null;
        this.procedure = procedure;
        this.parameters = parameters;
    }

    public QuerySpec getSpec() {
        return spec;
    }

    /** The select list. */
    public SqlList<SqlColumn> getColumns() {
        return spec.getColumns();
    }

    /** The FROM item (its getName() is the table's name). */
    public FromItem getTable() {
        return spec.getFromItem();
    }

    /** The WHERE condition, or null. */
    public Condition getWhere() {
        return spec.getWhere();
    }

    public boolean isProcedure() {
        return procedure != null;
    }

    public String getProcedure() {
        return procedure;
    }

    /** The EXEC's parameters (name, type and value), in order. */
    public List<NamedTypedValue> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return spec != null ? spec.toString() : "EXEC " + procedure;
    }
}
