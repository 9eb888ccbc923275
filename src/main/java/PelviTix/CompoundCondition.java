/*
 * Joins two conditions by AND or OR, testing a row with both and collecting the columns both read;
 * Condition.equalities walks only the AND nodes of such trees to find column equalities.
 */
package PelviTix;

import java.util.List;

/**
 * Two conditions joined by AND or OR.
 */
public class CompoundCondition extends Condition {
    private final LogicalOperator operator;
    private final Condition left;
    private final Condition right;

    public CompoundCondition(LogicalOperator operator, Condition left, Condition right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public Condition getLeft() {
        return left;
    }

    public Condition getRight() {
        return right;
    }

    @Override
    public boolean matches(Row row) throws QueryException {
        // Java's && and || short-circuit, so the right condition is not evaluated once the left
        // one decides the result.
        return operator == LogicalOperator.And ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
    }

    @Override
    public void addColumns(List<ColumnRef> columns) {
        left.addColumns(columns);
        right.addColumns(columns);
    }

    @Override
    public String toString() {
        return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
    }
}
