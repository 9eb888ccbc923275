package PelviTix;

import java.sql.SQLException;

/**
 * The ops onedriveadoGetOAuthAuthorizationURL and onedriveadoGetAdminOAuthAuthorizationURL: the URL
 * a user opens to sign in ({tenant}/oauth2/v2.0/authorize) or an admin opens to consent for the
 * tenant ({tenant}/v2.0/adminconsent), from OAuthClientId, CallbackUrl, State, Scope and Prompt.
 */
public class OAuthAuthorizationUrlCommand extends GraphCommand {
    @Override
    public void execute(Context context) throws SQLException {
        String root = loginRoot(context);
        String clientId = setting(context, "OAuthClientId");
        String callback = setting(context, "CallbackUrl");
        String state = context.getInput("State");
        String scope = context.getInput("Scope");
        if (Strings.contains(context.getString("op"), "Admin", true)) {
            context.put("URL", root + "/v2.0/adminconsent?" + form("client_id", clientId, "redirect_uri", callback, "state", state, "scope", scope));
        } else {
            context.put("URL", root + "/oauth2/v2.0/authorize?" + form("client_id", clientId, "response_type", "code", "redirect_uri", callback,
                    "scope", scope, "state", state, "prompt", Strings.defaultIfEmpty(context.getInput("Prompt"), "select_account")));
        }
        context.commit();
    }
}
