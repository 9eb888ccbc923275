package PelviTix;

import java.sql.SQLException;
import java.util.Map;

/**
 * What a statement looks up while it reads a table: the session it inherits from SessionStore,
 * the table's metadata (from SchemaCache) and the values of its WHERE equalities.
 */
public class ContextStore extends SessionStore {
    /** The kind of value a side of a condition holds. */
    public enum DataType {
        STRING, NUMBER, BOOLEAN, DATE, NULL
    }

    /** The table metadata loaded last on this thread; QueryBuilder.configure takes its schema. */
    private static final ThreadLocal<DriveMetadata> LOADED = new ThreadLocal<>();

    private ContextStore() {
    }

    /** The table's properties; an unknown table is an error when required, else null. */
    public static TableMetadata getMetadata(Context context, String tableName, boolean required) throws QueryException {
        TableInfo info = findTable(context, tableName, required);
        return info == null ? null : new TableMetadata(info);
    }

    /** The table's properties and schema, kept in the statement's session; unknown: see getMetadata. */
    public static DriveMetadata getDriveInfo(Context context, String tableName, boolean required) throws QueryException {
        Map<String, Object> session = getSession(context);
        DriveMetadata info = (DriveMetadata) get(session, "driveinfo:" + tableName.toLowerCase());
        if (info == null) {
            if (!required && findTable(context, tableName, false) == null) {
                return null;
            }
            info = createDriveInfo(context, null, null, tableName);
            put(session, "driveinfo:" + tableName.toLowerCase(), info);
        }
        LOADED.set(info);
        return info;
    }

    /** Loads the table's properties and schema (the connection has one catalog and schema). */
    public static DriveMetadata createDriveInfo(Context context, String schema, String catalog, String tableName) throws QueryException {
        TableInfo info = findTable(context, tableName, true);
        try {
            DriveMetadata metadata = new DriveMetadata(info, SchemaCache.getSchema((DriveConnection) context.get("connection"), info.getName()), null);
            LOADED.set(metadata);
            return metadata;
        } catch (SQLException e) {
            throw unknownTable(tableName, e);
        }
    }

    static DriveMetadata loaded() {
        return LOADED.get();
    }

    /** The value of the first "column = literal" in the condition (ignoring case), or null. */
    public static String getConditionValue(Condition condition, String column) {
        if (condition instanceof CompoundCondition) {
            String value = getConditionValue(((CompoundCondition) condition).getLeft(), column);
            return value != null ? value : getConditionValue(((CompoundCondition) condition).getRight(), column);
        }
        if (condition instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) condition;
            if (c.getOperator() == ComparisonOperator.EQUAL && c.getLeft() instanceof ColumnRef && c.getRight() instanceof Literal
                    && Strings.equalsIgnoreCase(c.getLeft().getName(), column)) {
                return ((Literal) c.getRight()).getTypedValue().getString(null);
            }
        }
        return null;
    }

    private static TableInfo findTable(Context context, String tableName, boolean required) throws QueryException {
        try {
            for (TableInfo info : SchemaCache.tables((DriveConnection) context.get("connection"))) {
                if (info.getName().equalsIgnoreCase(tableName)) {
                    return info;
                }
            }
        } catch (SQLException e) {
            throw unknownTable(tableName, e);
        }
        if (required) {
            throw unknownTable(tableName, null);
        }
        return null;
    }

    private static QueryException unknownTable(String tableName, SQLException cause) {
        return new QueryException(new ErrorInfo(ErrorCategory.SQL, 393217, cause != null ? Strings.getMessage(cause)
                : "Table " + tableName + " was not found."), cause);
    }
}
