package PelviTix;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Makes the requests of a connection: each carries "Authorization: Bearer" with the connection's
 * OAuthAccessToken. Under the client grant (AuthScheme=AzureServicePrincipal) without a token,
 * one is got once with the client-credentials grant and kept in the connection's settings.
 */
public final class RequestFactory {
    private RequestFactory() {
    }

    public static HttpRequest create(ConnectionSettings connection) throws DriverException {
        GraphEndpoints.use(connection);
        HttpRequest req = new HttpRequest();
        req.setAccept("application/json");
        String token = connection.get("OAuthAccessToken");
        if (Strings.isEmpty(token) && DriveConfig.usesClientGrant(connection)) {
            synchronized (connection) {
                token = connection.get("OAuthAccessToken");
                if (Strings.isEmpty(token)) {
                    token = clientCredentialsToken(connection);
                    connection.setProperty("OAuthAccessToken", token);
                }
            }
        }
        if (!Strings.isEmpty(token)) {
            req.setAuthorization("Bearer " + token);
        }
        return req;
    }

    private static String clientCredentialsToken(ConnectionSettings connection) throws DriverException {
        String env = connection.get("AzureEnvironment");
        return token(GraphEndpoints.loginUrl(env) + Strings.defaultIfEmpty(connection.get("AzureTenant"), "common") + "/oauth2/v2.0/token",
                "grant_type=client_credentials&client_id=" + encode(connection.get("OAuthClientId"))
                + "&client_secret=" + encode(connection.get("OAuthClientSecret"))
                + "&scope=" + encode(GraphEndpoints.baseUrl(env) + ".default")).optString("access_token");
    }

    /** POSTs the form to a sign-in token endpoint and gives its JSON answer. */
    static JSONObject token(String url, String form) throws DriverException {
        HttpRequest req = new HttpRequest();
        req.setUrl(url);
        req.setContentType("application/x-www-form-urlencoded");
        req.setAccept("application/json");
        req.setBody(form);
        return new JSONObject(new RequestSender().send(new RequestConnection(req, false), "POST"));
    }

    private static String encode(String s) {
        return URLEncoder.encode(Strings.defaultIfEmpty(s, ""), StandardCharsets.UTF_8);
    }
}
