/*
 * Holds one comparison of a WHERE clause and tests it on a row by evaluating both sides and
 * handing the two values to the operator's test; it also reports every table column either side
 * reads.
 */
package PelviTix;

import java.util.List;

/**
 * left op right, such as Name = 'a', Size > 10, Name LIKE 'a%' or Name IS NULL (no right side).
 */
public class ComparisonCondition extends Condition {
    private final SqlColumn left;
    private final ComparisonOperator operator;
    private final SqlColumn right;

    public ComparisonCondition(SqlColumn left, ComparisonOperator operator, SqlColumn right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SqlColumn getLeft() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public SqlColumn getRight() {
        return right;
    }

    @Override
    public boolean matches(Row row) throws QueryException {
        // A missing right side, as for IS NULL, is passed as null, so the left value alone decides
        // the result.
        return operator.test(left.evaluate(row), right == null ? null : right.evaluate(row));
    }

    @Override
    public void addColumns(List<ColumnRef> columns) {
        left.addColumns(columns);
        if (right != null) {
            right.addColumns(columns);
        }
    }

    @Override
    public String toString() {
        return left + " " + operator.symbol + (right == null ? "" : " " + right);
    }
}
