package PelviTix;

import java.sql.Types;

/**
 * Maps the OData (Edm) type of a property, or the schema's type name (string, long, datetime, ...),
 * to a java.sql.Types code, and a code to the schema's type name: the engine's registry between
 * type names and type ids.
 */
public final class TypeMapper extends AbstractNameRegistry {
    /** The registry, for the callers that look names and ids up through AbstractNameRegistry. */
    public static final TypeMapper INSTANCE = new TypeMapper();

    /** A code, its schema name, then the Edm types it stands for. */
    private static final Object[][] TYPES = {
        {Types.VARCHAR, "string", "Edm.String", "Edm.Guid", "Edm.Duration"},
        {Types.BOOLEAN, "bool", "Edm.Boolean"},
        {Types.TINYINT, "tinyint", "Edm.Byte", "Edm.SByte"},
        {Types.SMALLINT, "smallint", "Edm.Int16"},
        {Types.INTEGER, "int", "Edm.Int32"},
        {Types.BIGINT, "long", "Edm.Int64"},
        {Types.DOUBLE, "double", "Edm.Double"},
        {Types.REAL, "float", "Edm.Single"},
        {Types.DECIMAL, "decimal", "Edm.Decimal"},
        {Types.TIMESTAMP, "datetime", "Edm.DateTimeOffset", "Edm.DateTime"},
        {Types.DATE, "date", "Edm.Date"},
        {Types.TIME, "time", "Edm.TimeOfDay", "Edm.Time"},
        {Types.VARBINARY, "binary", "Edm.Binary", "Edm.Stream"},
    };

    private TypeMapper() {
    }

    /**
     * The code of a type such as "Edm.Int64", "graph.itemReference|Edm.String" (the part after the
     * last '|') or "long"; anything else is VARCHAR (NVARCHAR for strings when unicode is set).
     */
    public static int toSqlType(String type, boolean unicode) {
        String t = type == null ? "" : type.substring(type.lastIndexOf('|') + 1);
        int code = Types.VARCHAR;
        for (Object[] row : TYPES) {
            for (int i = 2; i < row.length; i++) {
                if (row[i].equals(t)) {
                    code = (Integer) row[0];
                }
            }
            if (((String) row[1]).equalsIgnoreCase(t)) {
                code = (Integer) row[0];
            }
        }
        return code == Types.VARCHAR && unicode ? Types.NVARCHAR : code;
    }

    /** The schema's name of the code; string for codes it does not know. */
    public static String typeName(int sqlType) {
        for (Object[] row : TYPES) {
            if ((Integer) row[0] == sqlType) {
                return (String) row[1];
            }
        }
        return "string";
    }

    @Override
    public String getNameById(int i) {
        return typeName(i);
    }

    @Override
    public int getIdByName(String s) {
        return toSqlType(s, false);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
