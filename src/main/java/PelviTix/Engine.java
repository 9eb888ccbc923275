package PelviTix;

import java.sql.SQLException;
import java.util.List;

/**
 * Runs one SQL statement of the driver: parses it, then answers it from a table, a script
 * (EXEC and the sys_ views) or by itself. (Skeleton; owned by the SQL part.)
 */
public final class Engine {
    private Engine() {
    }

    public static QueryResult execute(DriveConnection connection, String sql, List<Object> parameters) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("Not supported yet: " + sql);
    }
}
