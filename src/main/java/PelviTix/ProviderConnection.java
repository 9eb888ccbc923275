package PelviTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A connection as the schema and table code see it: its settings, its tables and its cache of
 * metadata. The tables' properties come from the registry's views where one has the table's name.
 */
public class ProviderConnection extends ConnectionSettings {
    /** Table name, then the entity type whose metadata it takes and its default request path. */
    private static final String[][] TABLES = {
        {"Files", "driveItem", "me/drive/root/children"},
        {"Folders", "driveItem", "me/drive/root"},
        {"SharedResources", "driveItem", "me/drive/root/children"},
        {"Drives", "microsoft.graph.drive", "me/drives"},
        {"Permissions", "permission", "me/drive/root/permissions"},
        {"FileVersions", "microsoft.graph.driveItemVersion", "me/drive/root/versions"},
        {"Users", "user", "users"},
        {"Groups", "microsoft.graph.group", "groups"},
        {"GroupMembers", "", "groups"},
        {"SensitivityLabels", "", "security/dataSecurityAndGovernance/sensitivityLabels"},
    };

    /** Cached metadata of this connection, emptied by SYS_CLEARMETADATACACHE. */
    public final Map<String, Object> cache = new ConcurrentHashMap<>();

    public ProviderConnection(Properties properties) {
        super(properties);
    }

    /** The connection's log; the Verbosity setting (0 none, 1 errors, 2 warnings, 3 all) says what it writes. */
    public LogCategory.Log getLogger() {
        return new LogCategory.Log(LogLevel.values()[Math.max(0, Math.min(3, getInt("Verbosity", 1)))]);
    }

    public boolean isEnabled(ConnectionSetting setting, boolean fallback) {
        return getBoolean(setting.name(), fallback);
    }

    /** The stored procedures (the registry's .rsb scripts) named name, all when it is null. */
    public ProcedureInfo[] getProcedures(String catalog, String schema, String name) throws ProviderException {
        return new ResourceSchemaReader(this, null).getProcedures(name);
    }

    /** The tables of an OData feed URL: this connection reads Graph, not feeds, so there are none. */
    public TableInfo[] getFeedTables(String catalog, String schema, String feedUrl) {
        return new TableInfo[0];
    }

    /** The tables whose name matches name (all when it is null); catalog and schema are not used. */
    public TableInfo[] getTables(String catalog, String schema, String name) throws ScriptLoadException {
        List<TableInfo> tables = new ArrayList<>();
        List<String[]> views = OneDriveSchemaRegistry.forOneDrive().getViews();
        for (String[] table : TABLES) {
            if (name != null && !name.equalsIgnoreCase(table[0])) {
                continue;
            }
            TableInfo info = new TableInfo(table[0]);
            for (String[] view : views) {
                if (view[2].equalsIgnoreCase(table[0])) {
                    for (int i = 3; i + 1 < view.length; i += 2) {
                        info.setProperty(view[i], view[i + 1]);
                    }
                }
            }
            info.setProperty("entity", table[1]);
            info.setProperty("other:tablepath", table[2]);
            tables.add(info);
        }
        return tables.toArray(new TableInfo[0]);
    }
}
