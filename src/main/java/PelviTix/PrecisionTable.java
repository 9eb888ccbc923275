package PelviTix;

import java.sql.Types;
import java.util.Map;

/**
 * The default precision of the numeric java.sql.Types codes, or the ones a map gives.
 */
public class PrecisionTable {
    private final Map<Integer, Integer> precisions;

    /** precisions: code to precision; null for the defaults. */
    public PrecisionTable(Map<Integer, Integer> precisions) {
        this.precisions = precisions;
    }

    public int getDefaultPrecision(int sqlType) {
        if (precisions != null && precisions.containsKey(sqlType)) {
            return precisions.get(sqlType);
        }
        switch (sqlType) {
            case Types.DECIMAL: case Types.NUMERIC: return 38;
            case Types.BIGINT: return 19;
            case Types.INTEGER: return 10;
            case Types.SMALLINT: return 5;
            case Types.TINYINT: return 3;
            case Types.DOUBLE: case Types.FLOAT: return 15;
            case Types.REAL: return 7;
            default: return 0;
        }
    }
}
