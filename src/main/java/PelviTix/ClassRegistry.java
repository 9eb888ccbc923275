package PelviTix;

import java.util.HashMap;
import java.util.Map;

/**
 * The driver's own registry of ops: a script's op name, normalized (Strings.normalize), to the
 * Command class that runs it. An op whose class is not built gives null.
 */
public class ClassRegistry {
    private static final Map<String, String> OPS = new HashMap<>();

    static {
        String[][] ops = {
            {"onedriveadoExecuteOperation", "PelviTix.ExecuteOperation"},
            {"onedriveadoExecuteSearch", "PelviTix.ScriptOps$ExecuteSearch"},
            {"onedriveadoListViews", "PelviTix.ScriptOps$ListViews"},
            {"onedriveadoListColumns", "PelviTix.ScriptOps$ListColumns"},
            {"coreListIndexes", "PelviTix.ScriptOps$ListIndexes"},
            {"onedriveadoTestConnection", "PelviTix.ScriptOps$TestConnection"},
            {"coreClearMetadataCache", "PelviTix.ScriptOps$ClearMetadataCache"},
            {"coreInstallLicense", "PelviTix.ScriptOps$InstallLicense"},
            {"onedriveadoFetchAdditionalUserFields", "PelviTix.FetchAdditionalUserFieldsCommand"},
            {"onedriveadoGetOAuthAccessToken", "PelviTix.OAuthAccessTokenCommand"},
            {"onedriveadoGetOAuthAuthorizationURL", "PelviTix.OAuthAuthorizationUrlCommand"},
            {"onedriveadoGetAdminOAuthAuthorizationURL", "PelviTix.OAuthAuthorizationUrlCommand"},
        };
        for (String[] op : ops) {
            OPS.put(Strings.normalize(op[0]), op[1]);
        }
    }

    /** The class of the op, or null. */
    public Class findClass(String name) {
        String type = OPS.get(name);
        try {
            return type == null ? null : Class.forName(type);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
