// Stand-in for Microsoft Graph, its sign-in service and the licence server, used for running and testing
// the driver here: an HTTP server on 127.0.0.1 answering from seeded data.
package graphstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.json.JSONObject;

/**
 * The stand-in server. Under its root: v1.0/... (Graph, see GraphApi), {tenant}/oauth2/v2.0/authorize|token and
 * {tenant}/v2.0/adminconsent (sign-in), license/activate|trial (refused).
 */
public final class GraphStandIn {
	private final HttpServer server;
	private final String root;
	final Store store;
	private final GraphApi api;
	private static final String GRAPH = "https://graph.microsoft.com/.default";
	private final Map<String, Session> tokens = new HashMap<>(), refreshTokens = new HashMap<>(), codes = new HashMap<>();

	/** Who a token or code stands for: a user (null for the client-credentials grant) and the client. */
	record Session(String user, String client, String scope) {
	}

	/** An HTTP answer; type and location may be null. */
	record Reply(int status, String type, byte[] body, String location) {
		static Reply json(int status, JSONObject o) {
			return new Reply(status, "application/json; charset=utf-8", Store.bytes(o.toString()), null);
		}
	}

	/** A Graph error, {"error":{"code","message"}}, with its HTTP status. */
	static final class Fail extends RuntimeException {
		final int status;
		final String code;

		Fail(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private GraphStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		store = new Store(root);
		api = new GraphApi(this);
		JSONObject seeded = store.seed.getJSONObject("tokens");
		for (String t : seeded.keySet()) {
			JSONObject j = seeded.getJSONObject(t);
			(j.optBoolean("refresh") ? refreshTokens : tokens).put(t, new Session(j.optString("user", null), j.getString("client"), GRAPH));
		}
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1 (port 0 = a free port) with fresh seed data. */
	public static GraphStandIn start(int port) {
		try {
			return new GraphStandIn(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The root every URL is built on: "http://127.0.0.1:PORT/". */
	public String root() {
		return root;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		System.out.println("Graph stand-in listening on " + start(Integer.parseInt(args[0])).root());
	}

	private void handle(HttpExchange x) throws IOException {
		Reply r;
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			synchronized (this) {
				r = route(x.getRequestMethod(), x.getRequestURI(), x.getRequestHeaders().getFirst("Authorization"), body);
			}
		} catch (RuntimeException e) {
			Fail f = e instanceof Fail ? (Fail) e : e instanceof org.json.JSONException
					? new Fail(400, "BadRequest", "Invalid JSON: " + e.getMessage()) : new Fail(500, "generalException", e.toString());
			r = Reply.json(f.status, new JSONObject().put("error", new JSONObject().put("code", f.code).put("message", f.getMessage())));
		}
		if (r.type() != null)
			x.getResponseHeaders().set("Content-Type", r.type());
		if (r.location() != null)
			x.getResponseHeaders().set("Location", r.location());
		boolean empty = r.body() == null || r.body().length == 0;
		x.sendResponseHeaders(r.status(), empty ? -1 : r.body().length);
		if (!empty)
			x.getResponseBody().write(r.body());
		x.close();
	}

	private Reply route(String method, URI uri, String auth, byte[] body) {
		String path = uri.getPath().substring(1);
		Map<String, String> q = params(uri.getRawQuery());
		if (path.startsWith("v1.0/"))
			return api.answer(method, path.substring(5), q, body, auth);
		String[] s = path.split("/");
		if (s.length == 2 && s[0].equals("license") && s[1].matches("activate|trial") && method.equals("POST"))
			throw new Fail(403, "LicenseRefused", "This licence server refuses every " + (s[1].equals("trial") ? "trial." : "activation."));
		if (path.endsWith("/oauth2/v2.0/authorize") && s.length == 4)
			return authorize(s[0], q, false);
		if (path.endsWith("/v2.0/adminconsent") && s.length == 3)
			return authorize(s[0], q, true);
		if (path.endsWith("/oauth2/v2.0/token") && s.length == 4 && method.equals("POST"))
			return token(s[0], params(new String(body, StandardCharsets.UTF_8)));
		throw new Fail(404, "NotFound", "No stand-in endpoint for " + method + " /" + path + ".");
	}

	static Map<String, String> params(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String p : raw == null ? new String[0] : raw.split("&"))
			if (!p.isEmpty()) {
				int i = p.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%2C", ",");
	}

	/** The session of a bearer token, or 401 InvalidAuthenticationToken. */
	Session session(String auth) {
		if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank())
			throw new Fail(401, "InvalidAuthenticationToken", "Access token is empty.");
		Session s = tokens.get(auth.substring(7).trim());
		if (s == null)
			throw new Fail(401, "InvalidAuthenticationToken", "CompactToken parsing failed with error code: 80049217");
		return s;
	}

	private static Reply oauthError(String error, String description) {
		return Reply.json(400, new JSONObject().put("error", error).put("error_description", description));
	}

	/** The error for an unknown tenant or client, or null. */
	private Reply unknown(String tenant, String client) {
		if (!tenant.matches("common|organizations|" + store.tenant.getString("id") + "|" + store.tenant.getString("domain")))
			return oauthError("invalid_tenant", "AADSTS90002: Tenant '" + tenant + "' not found.");
		if (client == null || !store.clients.containsKey(client))
			return oauthError("invalid_client", "AADSTS700016: Application with identifier '" + client + "' was not found.");
		return null;
	}

	private Reply authorize(String tenant, Map<String, String> q, boolean admin) {
		String redirect = q.get("redirect_uri");
		Reply bad = unknown(tenant, q.get("client_id"));
		// Any redirect_uri is accepted, and no sign-in or consent page is shown. The reply
		// redirects at once, with a code for the seeded signedInUser or with admin_consent=True.
		// The Microsoft identity platform instead requires a redirect URI registered for the app
		// and signs the user in first.
		if (bad != null || redirect == null || !admin && !"code".equals(q.get("response_type")))
			return bad != null ? bad : oauthError("invalid_request", "redirect_uri and response_type=code are required.");
		StringBuilder to = new StringBuilder(redirect).append(redirect.contains("?") ? '&' : '?');
		if (admin)
			to.append("admin_consent=True&tenant=").append(store.tenant.getString("id"));
		else {
			String code = "code-" + UUID.randomUUID();
			codes.put(code, new Session(store.seed.getString("signedInUser"), q.get("client_id"), q.getOrDefault("scope", GRAPH)));
			to.append("code=").append(code);
		}
		if (q.containsKey("state"))
			to.append("&state=").append(enc(q.get("state")));
		return new Reply(302, null, null, to.toString());
	}

	private Reply token(String tenant, Map<String, String> f) {
		String client = f.get("client_id"), secret = f.get("client_secret"), grant = f.get("grant_type");
		Reply bad = unknown(tenant, client);
		if (bad != null)
			return bad;
		if (secret != null && !secret.equals(store.clients.get(client).getString("secret")))
			return oauthError("invalid_client", "AADSTS7000215: Invalid client secret provided.");
		Session from;
		if ("authorization_code".equals(grant)) {
			// The code is redeemed without comparing redirect_uri or a code_verifier against the
			// authorization request, which the Microsoft identity platform does.
			from = codes.remove(String.valueOf(f.get("code")));
			if (from == null || !from.client().equals(client))
				return oauthError("invalid_grant", "AADSTS70000: The authorization code is not valid.");
		} else if ("refresh_token".equals(grant)) {
			from = refreshTokens.get(String.valueOf(f.get("refresh_token")));
			if (from == null || !from.client().equals(client))
				return oauthError("invalid_grant", "AADSTS9002313: The refresh token is not valid.");
		} else if ("client_credentials".equals(grant)) {
			// Only client_secret is accepted for this grant, so a request carrying a
			// certificate-based client_assertion gets invalid_client here, unlike the real token
			// endpoint, which accepts such an assertion.
			if (secret == null || !String.valueOf(f.get("scope")).endsWith("/.default"))
				return oauthError(secret == null ? "invalid_client" : "invalid_scope",
						"client_secret and a scope ending in /.default are required.");
			from = new Session(null, client, f.get("scope"));
		} else
			return oauthError("unsupported_grant_type", "AADSTS70003: Unsupported grant type '" + grant + "'.");
		Session s = new Session(from.user(), client, f.getOrDefault("scope", from.scope()));
		String access = "at-" + UUID.randomUUID();
		tokens.put(access, s);
		JSONObject o = new JSONObject().put("token_type", "Bearer").put("scope", s.scope()).put("expires_in", 3600).put("access_token", access);
		if (s.user() != null) {
			String refresh = "rt-" + UUID.randomUUID();
			refreshTokens.put(refresh, s);
			o.put("refresh_token", refresh);
		}
		return Reply.json(200, o);
	}
}
