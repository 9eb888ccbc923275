package PelviTix;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/**
 * The kinds of value the engine converts to: each has its JDBC type and turns a value (often the
 * text Graph gave) into its Java type.
 */
public enum DataType {
    STRING(Types.VARCHAR), INTEGER(Types.INTEGER), LONG(Types.BIGINT), DOUBLE(Types.DOUBLE),
    BOOLEAN(Types.BOOLEAN), TIMESTAMP(Types.TIMESTAMP);

    public final int sqlType;

    DataType(int sqlType) {
        this.sqlType = sqlType;
    }

    public String getTypeName() {
        return JDBCType.valueOf(sqlType).getName();
    }

    /** The kind for a java.sql.Types code; unknown codes are text. */
    public static DataType of(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                return INTEGER;
            case Types.BIGINT:
                return LONG;
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC:
                return DOUBLE;
            case Types.BOOLEAN: case Types.BIT:
                return BOOLEAN;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: case Types.DATE: case Types.TIME:
                return TIMESTAMP;
            default:
                return STRING;
        }
    }

    /** The kind of a value as it is, such as a literal's. */
    public static DataType of(Object value) {
        if (value instanceof Integer) {
            return INTEGER;
        }
        if (value instanceof Number) {
            return value instanceof Double || value instanceof Float || value instanceof BigDecimal ? DOUBLE : LONG;
        }
        return value instanceof Boolean ? BOOLEAN : value instanceof java.util.Date ? TIMESTAMP : STRING;
    }

    /**
     * The value in this kind's Java type (String, Integer, Long, Double, Boolean, Timestamp from ISO
     * text). Empty text is null for the non-text kinds; a value that does not convert is kept as is.
     */
    public Object convert(Object value) {
        if (value == null || this == STRING) {
            return value == null ? null : value.toString();
        }
        String s = value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            switch (this) {
                case INTEGER:
                    return value instanceof Number ? ((Number) value).intValue() : new BigDecimal(s).intValue();
                case LONG:
                    return value instanceof Number ? ((Number) value).longValue() : new BigDecimal(s).longValue();
                case DOUBLE:
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(s);
                case BOOLEAN:
                    return value instanceof Boolean ? value : Boolean.valueOf(s);
                default:
                    if (value instanceof java.util.Date) {
                        return new Timestamp(((java.util.Date) value).getTime());
                    }
                    try {
                        return Timestamp.from(OffsetDateTime.parse(s).toInstant());
                    } catch (DateTimeParseException e) {
                        return Timestamp.valueOf(LocalDateTime.parse(s.replace(' ', 'T')));
                    }
            }
        } catch (RuntimeException e) {
            return value;
        }
    }
}
