package PelviTix;

import java.sql.SQLException;
import java.util.Map;

/**
 * Runs a script of OneDriveSchemaRegistry (a stored procedure or a sys_ view) with the given
 * inputs and gives its rows. (Skeleton; owned by the script part.)
 */
public final class ScriptRunner {
    private ScriptRunner() {
    }

    /** name is a procedure or view name such as "CreateFolder" or "sys_tables". */
    public static QueryResult run(DriveConnection connection, String name, Map<String, Object> inputs) throws SQLException {
        throw new SQLException("Unknown procedure or view: " + name);
    }
}
