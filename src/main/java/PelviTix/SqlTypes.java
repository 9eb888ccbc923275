package PelviTix;

import java.sql.JDBCType;

/**
 * Names of the java.sql.Types codes.
 */
public final class SqlTypes {
    private SqlTypes() {
    }

    /** The type's name, such as "VARCHAR" for 12 or "DOUBLE" for 8. */
    public static String getTypeName(int sqlType) {
        try {
            return JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            return "OTHER";
        }
    }
}
