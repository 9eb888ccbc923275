package PelviTix;

/**
 * The drive settings of a connection as the table and command code read them: the Graph base URL
 * (root + "v1.0/"), the DriveId, and which kind of sign-in the connection uses.
 */
public class DriveConfig {
    /** Graph base of the connection configured last, such as https://graph.microsoft.com/v1.0/. */
    public static String baseUrl = GraphEndpoints.baseUrl(null) + "v1.0/";

    /** The context a command runs in (set by the commands that extend this class). */
    protected Context commandContext;

    private String driveId;

    /** Sets the Graph base from the connection and copies the driver options it sets (Pagesize). */
    public static void configure(ConnectionSettings options, ConnectionSettings settings) {
        baseUrl = GraphEndpoints.graphBase(settings);
        options.set("pagesize", settings.get("Pagesize"));
    }

    public void load(ConnectionSettings settings) {
        driveId = settings.get("DriveId");
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    /** Whether the connection signs in as an application (no user): AzureServicePrincipal(Cert) or OAuthGrantType=CLIENT. */
    public static boolean usesClientGrant(ConnectionSettings settings) {
        String scheme = settings.get("AuthScheme");
        return Strings.equalsIgnoreCase(scheme, "AzureServicePrincipal") || Strings.equalsIgnoreCase(scheme, "AzureServicePrincipalCert")
                || Strings.equalsIgnoreCase(settings.get("OAuthGrantType"), "CLIENT");
    }

    /** Whether the connection is to a personal Microsoft account (AzureTenant=consumers). */
    public static boolean isPersonalAccount(ProviderConnection connection) {
        return Strings.equalsIgnoreCase(connection.get("AzureTenant"), "consumers");
    }
}
