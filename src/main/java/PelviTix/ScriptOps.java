package PelviTix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * The ops of the sys_ views and the system procedures (ClassRegistry names them): list the
 * tables, columns and keys, read a table, test the connection, clear the metadata cache and ask
 * the licence server.
 */
public final class ScriptOps {
    private ScriptOps() {
    }

    static DriveConnection connection(Context context) {
        return (DriveConnection) context.getObject("connection");
    }

    /** The schemas of the input TableName's table, or of every table when it is not given. */
    static List<TableSchema> schemas(Context context) throws SQLException {
        DriveConnection conn = connection(context);
        String name = context.getInput("TableName");
        List<TableSchema> list = new ArrayList<>();
        for (TableInfo table : SchemaCache.tables(conn)) {
            if (name == null || name.equalsIgnoreCase(table.getName())) {
                list.add(SchemaCache.getSchema(conn, table.getName()));
            }
        }
        if (list.isEmpty() && name != null) {
            list.add(SchemaCache.getSchema(conn, name));
        }
        return list;
    }

    static void putTable(Context context, TableInfo table) {
        context.put("CatalogName", Strings.defaultIfEmpty(table.getProperty("other:catalog"), "CData"));
        context.put("SchemaName", Strings.defaultIfEmpty(table.getProperty("other:schema"), "OneDrive"));
        context.put("TableName", table.getName());
    }

    /** onedriveadoListViews (sys_tables): one row per table; VIEW where the registry's view says so. */
    public static class ListViews implements Command {
        @Override
        public void execute(Context context) throws SQLException {
            List<String[]> views = OneDriveSchemaRegistry.forOneDrive().getViews();
            for (TableInfo table : SchemaCache.tables(connection(context))) {
                String type = "TABLE";
                for (String[] view : views) {
                    type = view[2].equalsIgnoreCase(table.getName()) ? view[0] : type;
                }
                context.put("Id", table.getName());
                putTable(context, table);
                context.put("TableType", type);
                context.put("Description", Strings.coalesce(table.getProperty("description"), table.getProperty("desc")));
                context.put("IsUpdateable", Strings.toBoolean(table.getProperty("other:isUpdateable"), false));
                context.commit();
            }
        }
    }

    /** onedriveadoListColumns (sys_tablecolumns): the columns of the TableName table, or of all. */
    public static class ListColumns implements Command {
        @Override
        public void execute(Context context) throws SQLException {
            for (TableSchema schema : schemas(context)) {
                for (ColumnDef column : schema.getColumns()) {
                    putTable(context, schema.getTable());
                    context.put("ColumnName", column.getName());
                    context.put("IsKey", column.isKey());
                    context.put("SystemDataType", column.getTypeName());
                    context.put("IsReadOnly", column.isReadOnly());
                    context.put("Description", column.getProperty("description"));
                    context.put("DataType", column.getSqlType());
                    context.commit();
                }
            }
        }
    }

    /** coreListIndexes (sys_indexes): the key columns of the TableName table, or of all. */
    public static class ListIndexes implements Command {
        @Override
        public void execute(Context context) throws SQLException {
            for (TableSchema schema : schemas(context)) {
                for (ColumnDef column : schema.getColumns()) {
                    if (column.isKey()) {
                        context.put("IndexName", "PK_" + schema.getTable().getName());
                        context.put("ColumnName", column.getName());
                        putTable(context, schema.getTable());
                        context.put("IsUnique", true);
                        context.put("IsPrimary", true);
                        context.put("Type", column.getTypeName());
                        context.put("SortOrder", "A");
                        context.commit();
                    }
                }
            }
        }
    }

    /** coreClearMetadataCache (SYS_CLEARMETADATACACHE): empties the cached schema, all or CacheType/Name. */
    public static class ClearMetadataCache implements Command {
        @Override
        public void execute(Context context) {
            SchemaCache.clear(connection(context), context.getInput("CacheType"), context.getInput("Name"));
        }
    }

    /** onedriveadoExecuteSearch (sys_data): the rows of the table that the input Table names. */
    public static class ExecuteSearch implements Command {
        @Override
        public void execute(Context context) throws SQLException {
            Query query = SqlParser.parse("SELECT * FROM [" + context.getInput("Table") + "]", null);
            for (Row row : TableReader.read(connection(context), query)) {
                context.setCurrentRow(row);
                context.commit();
            }
        }
    }

    /** onedriveadoTestConnection (sys_connect): one Graph request with the connection's token; Success, or its error. */
    public static class TestConnection implements Command {
        @Override
        public void execute(Context context) throws SQLException {
            DriveConnection conn = connection(context);
            HttpRequest req = RequestFactory.create(conn);
            req.setUrl(GraphEndpoints.graphBase(conn) + (DriveConfig.usesClientGrant(conn) ? "users?$top=1" : "me"));
            new RequestSender().send(new RequestConnection(req, false), "GET");
            context.put("Success", true);
            context.commit();
        }
    }

    /**
     * coreInstallLicense (SYS_ACTIVATELICENSE with a ProductKey, SYS_INSTALLTRIALLICENSE): posts the
     * inputs to the licence server at GraphRoot; its refusal is the caller's error. The vendor's
     * host is never asked, and no licence is ever granted or written.
     */
    public static class InstallLicense implements Command {
        @Override
        public void execute(Context context) throws SQLException {
            String root = connection(context).get("GraphRoot");
            if (Strings.isEmpty(root)) {
                throw new SQLException("License server not reachable: no licence server is configured.");
            }
            HttpRequest req = new HttpRequest();
            req.setUrl((root.endsWith("/") ? root : root + "/") + "license/" + (context.getInput("ProductKey") == null ? "trial" : "activate"));
            req.setContentType("application/json");
            req.setAccept("application/json");
            req.setBody(new JSONObject(context.getInputs()).toString());
            String answer = new RequestSender().send(new RequestConnection(req, false), "POST");
            throw new SQLException("The licence server did not grant a licence: " + answer);
        }
    }
}
