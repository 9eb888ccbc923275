package PelviTix;

import java.util.List;

/**
 * A condition around another that is not sent to Graph: NOT, NOT LIKE and IS NOT NULL (negated),
 * and IN lists (an InSubquery inside).
 */
public class WrapperCondition extends Condition {
    private final Condition inner;
    private final boolean negated;

    public WrapperCondition(Condition inner, boolean negated) {
        this.inner = inner;
        this.negated = negated;
    }

    public Condition getInner() {
        return inner;
    }

    @Override
    public boolean matches(Row row) throws QueryException {
        return negated != inner.matches(row);
    }

    @Override
    public void addColumns(List<ColumnRef> columns) {
        inner.addColumns(columns);
    }

    @Override
    public String toString() {
        return negated ? "NOT (" + inner + ")" : inner.toString();
    }
}
