package PelviTix;

import java.sql.SQLException;

import org.json.JSONObject;

/**
 * The op onedriveadoGetOAuthAccessToken: POSTs the token form to {tenant}/oauth2/v2.0/token, with
 * the authorization code (Verifier) or, when GrantType is REFRESH, the OAuthRefreshToken; gives
 * OAuthAccessToken, OAuthRefreshToken and ExpiresIn, and the connection uses the new token.
 */
public class OAuthAccessTokenCommand extends GraphCommand {
    @Override
    public void execute(Context context) throws SQLException {
        String url = loginRoot(context) + "/oauth2/v2.0/token";
        String form;
        String clientId = setting(context, "OAuthClientId");
        String secret = setting(context, "OAuthClientSecret");
        if (Strings.equalsIgnoreCase(context.getInput("GrantType"), "REFRESH")) {
            form = form("grant_type", "refresh_token", "refresh_token", context.getInput("OAuthRefreshToken"),
                    "client_id", clientId, "client_secret", secret);
        } else {
            form = form("grant_type", "authorization_code", "code", context.getInput("Verifier"), "redirect_uri", setting(context, "CallbackUrl"),
                    "client_id", clientId, "client_secret", secret, "scope", context.getInput("Scope"));
        }
        JSONObject token = RequestFactory.token(url, form);
        connection.setProperty("OAuthAccessToken", token.optString("access_token", null));
        context.put("OAuthAccessToken", token.optString("access_token", null));
        context.put("OAuthRefreshToken", token.optString("refresh_token", null));
        context.put("ExpiresIn", token.optString("expires_in", null));
        context.commit();
    }
}
