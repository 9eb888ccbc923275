package PelviTix;

import java.util.List;
import java.util.Map;

/**
 * A condition of a WHERE clause, evaluated on a row.
 */
public abstract class Condition {
    /** Whether the row meets the condition (fields looked up ignoring case, numbers compared as numbers). */
    public abstract boolean matches(Row row) throws QueryException;

    /** Adds the table columns the condition reads. */
    public abstract void addColumns(List<ColumnRef> columns);

    /** Puts each "column = literal" that the condition ANDs together into equal (column -> value). */
    public static void equalities(Condition condition, Map<String, Object> equal) {
        if (condition instanceof CompoundCondition && ((CompoundCondition) condition).getOperator() == LogicalOperator.And) {
            equalities(((CompoundCondition) condition).getLeft(), equal);
            equalities(((CompoundCondition) condition).getRight(), equal);
        } else if (condition instanceof ComparisonCondition) {
            ComparisonCondition comparison = (ComparisonCondition) condition;
            if (comparison.getOperator() == ComparisonOperator.EQUAL && comparison.getLeft() instanceof ColumnRef
                    && comparison.getRight() instanceof Literal) {
                equal.put(comparison.getLeft().getName(), ((Literal) comparison.getRight()).getTypedValue().getValue());
            }
        }
    }
}
