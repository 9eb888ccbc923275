package PelviTix;

/**
 * A SELECT made from another one by a rewrite: Mode.Full keeps all the source's clauses, Mode.None
 * only its select list and FROM. nested marks the inner query of a wrap.
 */
public class DerivedTable extends SelectStatement {
    /** Which of the source's clauses the derived table keeps. */
    public enum Mode {
        None, Full
    }

    private final boolean nested;

    public DerivedTable(SelectStatement source, boolean nested, Mode mode) {
        this.nested = nested;
        columns = source.columns;
        from = source.from;
        if (mode == Mode.Full) {
            where = source.where;
            groupBy = source.groupBy;
            orderBy = source.orderBy;
            limit = source.limit;
            distinct = source.distinct;
        }
    }

    public boolean isNested() {
        return nested;
    }
}
