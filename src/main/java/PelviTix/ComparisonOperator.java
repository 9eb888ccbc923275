package PelviTix;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * The operator of a ComparisonCondition, and how two values compare: as numbers when both are
 * numbers (or numeric text), otherwise as text.
 */
public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_EQUAL("<="), GREATER(">"), GREATER_EQUAL(">="),
    LIKE("LIKE"), IS_NULL("IS NULL");

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");

    public final String symbol;

    ComparisonOperator(String symbol) {
        this.symbol = symbol;
    }

    /** Whether left op right holds; a null side never matches (except for IS NULL). */
    public boolean test(Object left, Object right) {
        if (this == IS_NULL) {
            return left == null;
        }
        if (left == null || right == null) {
            return false;
        }
        if (this == LIKE) {
            StringBuilder regex = new StringBuilder();
            for (char c : right.toString().toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(left.toString()).matches();
        }
        int c = compare(left, right);
        switch (this) {
            case EQUAL: return c == 0;
            case NOT_EQUAL: return c != 0;
            case LESS: return c < 0;
            case LESS_EQUAL: return c <= 0;
            case GREATER: return c > 0;
            default: return c >= 0;
        }
    }

    /** Orders two non-null values: numbers as numbers, values of one comparable class by it, else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        String s = v.toString().trim();
        return (v instanceof Number || v instanceof String) && NUMBER.matcher(s).matches() ? new BigDecimal(s) : null;
    }
}
