package PelviTix;

/**
 * The roots of Microsoft Graph and of the sign-in service for an AzureEnvironment, or the root the
 * GraphRoot setting names (a stand-in), which then serves every request.
 */
public final class GraphEndpoints {
    /** The GraphRoot setting of the connection last configured; null when it has none. */
    private static volatile String graphRoot;

    private GraphEndpoints() {
    }

    /** Takes the GraphRoot setting of these settings (or clears it when they have none). */
    static void use(ConnectionSettings settings) {
        String root = settings.get("GraphRoot");
        graphRoot = Strings.isEmpty(root) ? null : root.endsWith("/") ? root : root + "/";
    }

    /** The Graph base of these settings (the root they name, then "v1.0/"), such as https://graph.microsoft.com/v1.0/. */
    static String graphBase(ConnectionSettings settings) {
        use(settings);
        return baseUrl(settings.get("AzureEnvironment")) + "v1.0/";
    }

    /** The Graph root, such as https://graph.microsoft.com/ (without the version). */
    public static String baseUrl(String azureEnvironment) {
        if (graphRoot != null) {
            return graphRoot;
        }
        switch (Strings.defaultIfEmpty(azureEnvironment, "GLOBAL").toUpperCase()) {
            case "CHINA": return "https://microsoftgraph.chinacloudapi.cn/";
            case "USGOVT": return "https://graph.microsoft.us/";
            case "USGOVTDOD": return "https://dod-graph.microsoft.us/";
            default: return "https://graph.microsoft.com/";
        }
    }

    /** The sign-in root, such as https://login.microsoftonline.com/. */
    public static String loginUrl(String azureEnvironment) {
        if (graphRoot != null) {
            return graphRoot;
        }
        switch (Strings.defaultIfEmpty(azureEnvironment, "GLOBAL").toUpperCase()) {
            case "CHINA": return "https://login.chinacloudapi.cn/";
            case "USGOVT": case "USGOVTDOD": return "https://login.microsoftonline.us/";
            default: return "https://login.microsoftonline.com/";
        }
    }
}
