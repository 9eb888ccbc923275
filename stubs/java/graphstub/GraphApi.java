// Stand-in for Microsoft Graph, used for running and testing the driver here: its v1.0 requests.
package graphstub;

import graphstub.GraphStandIn.Fail;
import graphstub.GraphStandIn.Reply;
import graphstub.GraphStandIn.Session;
import graphstub.Store.Drive;
import graphstub.Store.Item;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/** Answers the Graph v1.0 requests from the Store, changing it for the writing ones. */
final class GraphApi {
	private static final Pattern DRIVE = Pattern.compile("(?:(me)|users/([^/]+)|groups/([^/]+))/drive(/.*)?|drives/([^/]+)(/.*)?"),
			ITEM = Pattern.compile("/(?:root|items/([^/:]+))(?::/?([^:]*):?)?(/.*)?");
	private static final String CB = "@microsoft.graph.conflictBehavior";
	private final GraphStandIn g;
	private final Store st;

	/** A request and the caller. */
	private record Req(String method, Map<String, String> q, byte[] body, Session who) {
		JSONObject json() {
			return new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
		}
	}

	GraphApi(GraphStandIn g) {
		this.g = g;
		this.st = g.store;
	}

	Reply answer(String method, String path, Map<String, String> q, byte[] body, String auth) {
		// $metadata here is built from the seed's short type list, far smaller than the full CSDL
		// document Graph serves.
		if (path.equals("$metadata"))
			return new Reply(200, "application/xml", Store.bytes(metadata()), null);
		return dispatch(new Req(method, q, body, g.session(auth)), path);
	}

	private Reply dispatch(Req r, String p) {
		Matcher m = DRIVE.matcher(p);
		if (m.matches())
			return driveRoute(r, m.group(5) != null ? drive(m.group(5)) : m.group(3) != null ? groupDrive(m.group(3))
					: userDrive(m.group(1) != null ? me(r) : user(m.group(2)).getString("id")), m.group(5) != null ? m.group(6) : m.group(4));
		String[] s = p.split("/");
		if (!s[0].matches("subscriptions|copilot"))
			need(r, "GET");
		if (p.equals("users"))
			return list(r, map(st.users.values(), u -> userJson(r, u)), p, "users");
		if (p.equals("groups"))
			return list(r, map(st.groups.values(), this::groupJson), p, "groups");
		if (s[0].matches("me|users") && s.length <= (s[0].equals("me") ? 2 : 3)) {
			String u = s[0].equals("me") ? me(r) : user(s[1]).getString("id");
			if (s.length == (s[0].equals("me") ? 1 : 2))
				return one(r, st.userJson(st.users.get(u), r.q.containsKey("$select")));
			if (s[s.length - 1].equals("drives"))
				return list(r, List.of(st.driveJson(userDrive(u))), p, "drives");
		}
		if (s[0].equals("groups") && s.length <= 3) {
			JSONObject gr = group(s[1]);
			if (s.length == 2)
				return one(r, groupJson(gr));
			if (s[2].equals("members"))
				return list(r, map(gr.getJSONArray("members").toList(), id -> userJson(r, st.users.get(id))), p, "directoryObjects");
			if (s[2].equals("drives"))
				return list(r, List.of(st.driveJson(groupDrive(s[1]))), p, "drives");
		}
		if (p.startsWith("security/dataSecurityAndGovernance/sensitivityLabels") && s.length <= 4) {
			if (s.length == 3)
				return list(r, map(st.labels.values(), st::labelJson), p, "sensitivityLabels");
			if (st.labels.containsKey(s[3]))
				return one(r, st.labelJson(st.labels.get(s[3])));
			throw notFound();
		}
		if (s[0].equals("subscriptions") && s.length <= 2)
			return subscriptions(r, s.length > 1 ? s[1] : null);
		if (p.equals("copilot/retrieval") && r.method.equals("POST"))
			return retrieval(r);
		throw segment(s[s.length - 1]);
	}

	private static <T> List<JSONObject> map(Collection<T> c, Function<T, JSONObject> f) {
		List<JSONObject> l = new ArrayList<>();
		for (T t : c)
			l.add(f.apply(t));
		return l;
	}

	private static String me(Req r) {
		if (r.who.user() == null)
			throw new Fail(400, "BadRequest", "/me request is only valid with delegated authentication flow.");
		return r.who.user();
	}

	/** x, or the Graph error when it is missing. */
	private static <T> T found(T x, int status, String code, String message) {
		if (x == null)
			throw new Fail(status, code, message);
		return x;
	}

	private JSONObject user(String id) {
		return found(st.findUser(id), 404, "ResourceNotFound", "User not found.");
	}

	private JSONObject group(String id) {
		return found(st.groups.get(id), 404, "Request_ResourceNotFound", "Resource '" + id
				+ "' does not exist or one of its queried reference-property objects are not present.");
	}

	private Drive userDrive(String userId) {
		return found(st.driveOf(userId, null), 404, "ResourceNotFound", "User's mysite not found.");
	}

	private Drive groupDrive(String groupId) {
		group(groupId);
		return found(st.driveOf(null, groupId), 404, "itemNotFound", "The group has no drive.");
	}

	private Drive drive(String id) {
		return found(st.drives.get(id), 400, "invalidRequest", "The provided drive id appears to be malformed, or does not represent a valid drive.");
	}

	private static Fail segment(String name) {
		return new Fail(400, "BadRequest", "Resource not found for the segment '" + name + "'.");
	}

	private static Fail notFound() {
		return new Fail(404, "itemNotFound", "The resource could not be found.");
	}

	private static void need(Req r, String method) {
		if (!r.method.equals(method))
			throw new Fail(405, "BadRequest", "Specified HTTP method is not allowed for the request target.");
	}

	private JSONObject groupJson(JSONObject gr) {
		JSONObject o = new JSONObject(gr.toMap());
		o.remove("members");
		return o;
	}

	private JSONObject userJson(Req r, Object u) {
		return st.userJson((JSONObject) u, r.q.containsKey("$select")).put("@odata.type", "#microsoft.graph.user");
	}

	private static Reply one(Req r, JSONObject o) {
		return Reply.json(200, select(r, o));
	}

	/** $select: the named top-level properties, id and the annotations. */
	private static JSONObject select(Req r, JSONObject o) {
		if (r.q.containsKey("$select")) {
			List<String> keep = Arrays.asList(r.q.get("$select").toLowerCase().replace(" ", "").split(","));
			o.keySet().removeIf(k -> !k.equals("id") && !k.startsWith("@odata") && !keep.contains(k.toLowerCase()));
		}
		return o;
	}

	/** A page of $top (default 200) from $skiptoken, with an @odata.nextLink on the same path while more remain. */
	private Reply list(Req r, List<JSONObject> all, String path, String context) {
		String filter = r.q.get("$filter");
		List<JSONObject> l = new ArrayList<>(all);
		for (String term : filter == null ? new String[0] : filter.trim().split("(?i)\\s+and\\s+")) {
			// Only eq and ne terms joined by and are understood; Graph's $filter also has other
			// operators and functions, such as startswith, which this stub answers with a 400.
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)([\\w/.]+)\\s+(eq|ne)\\s+(null|'((?:[^']|'')*)'|[\\w.-]+)").matcher(term.trim());
			if (!m.matches())
				throw new Fail(400, "invalidRequest", "Invalid filter clause '" + term + "'.");
			l.removeIf(o -> {
				Object v = o;
				for (String part : m.group(1).split("[/.]"))
					v = v instanceof JSONObject ? ((JSONObject) v).opt(((JSONObject) v).keySet().stream().filter(part::equalsIgnoreCase).findFirst().orElse(part)) : null;
				if (m.group(4) != null && (v instanceof Boolean || v instanceof Number))
					throw new Fail(400, "BadRequest", "Incompatible types in '" + term.trim() + "': " + m.group(1) + " is not a string, so its value takes no quotes.");
				String want = m.group(3).equalsIgnoreCase("null") ? null : m.group(4) != null ? m.group(4).replace("''", "'") : m.group(3);
				boolean eq = want == null ? v == null : v != null && want.equalsIgnoreCase(String.valueOf(v));
				return eq != m.group(2).equalsIgnoreCase("eq");
			});
		}
		int top, skip;
		try {
			top = Integer.parseInt(r.q.getOrDefault("$top", "200"));
			skip = Integer.parseInt(r.q.getOrDefault("$skiptoken", "0"));
		} catch (NumberFormatException e) {
			top = skip = -1;
		}
		if (top < 1 || skip < 0)
			throw new Fail(400, "invalidRequest", "Invalid $top or $skiptoken value.");
		JSONObject o = new JSONObject().put("@odata.context", g.root() + "v1.0/$metadata#" + context)
				.put("value", map(l.subList(Math.min(skip, l.size()), Math.min(l.size(), skip + top)), x -> select(r, x)));
		if (skip + top < l.size()) {
			StringBuilder next = new StringBuilder(g.root()).append("v1.0/").append(path).append('?');
			for (String k : List.of("$top", "$select", "$filter"))
				if (r.q.containsKey(k))
					next.append(k).append('=').append(GraphStandIn.enc(r.q.get(k))).append('&');
			o.put("@odata.nextLink", next.append("$skiptoken=").append(skip + top));
		}
		return Reply.json(200, o);
	}

	private Reply driveRoute(Req r, Drive d, String rest) {
		if (rest == null) {
			need(r, "GET");
			return one(r, st.driveJson(d));
		}
		Matcher m = ITEM.matcher(rest);
		if (!m.matches())
			throw segment(rest.substring(1));
		Item it = m.group(1) == null ? d.root : st.items.get(m.group(1));
		String op = m.group(3) == null ? "" : m.group(3);
		String[] names = m.group(2) == null || m.group(2).isEmpty() ? new String[0] : m.group(2).split("/");
		for (int i = 0; it != null && it.drive == d && i < names.length; i++) {
			Item c = it.kids == null ? null : st.child(it, names[i]);
			if (c == null && it.kids != null && i == names.length - 1 && r.method.equals("PUT") && op.equals("/content"))
				return upload(r, it, names[i]);
			it = c;
		}
		if (it == null || it.drive != d)
			throw notFound();
		return itemOp(r, it, op);
	}

	private Reply itemOp(Req r, Item it, String op) {
		String base = "drives/" + it.drive.id + "/items/" + it.id + op;
		if (op.isEmpty() && r.method.equals("PATCH"))
			return update(r, it);
		// A plain DELETE here removes the item for good, the same as permanentDelete, whereas
		// Graph's DELETE moves it to the recycle bin.
		if (op.isEmpty() && r.method.equals("DELETE") || op.equals("/permanentDelete") && r.method.equals("POST")) {
			if (it.parent == null)
				throw new Fail(403, "accessDenied", "The root cannot be deleted.");
			st.remove(it);
			return new Reply(204, null, null, null);
		}
		if (op.matches("/(children|copy|content|extractSensitivityLabels)") && !r.method.equals("GET"))
			return op.equals("/children") ? createFolder(r, it) : op.equals("/copy") ? copy(r, it)
					: op.equals("/content") ? upload(r, file(it).parent, it.name) : extractLabels(r, file(it));
		need(r, "GET");
		if (op.isEmpty())
			return one(r, st.itemJson(it));
		if (op.equals("/children"))
			return list(r, map(it.kids == null ? List.of() : it.kids, st::itemJson), base, "Collection(driveItem)");
		if (op.equals("/content"))
			return new Reply(200, Store.mime(it.name), file(it).data, null);
		if (op.equals("/versions"))
			return list(r, st.versions(file(it)), base, "Collection(driveItemVersion)");
		if (op.equals("/permissions"))
			return list(r, st.permissions(it), base, "Collection(permission)");
		for (int i = 0; op.matches("/versions/[^/]+/content") && i <= file(it).versions.size(); i++)
			if (op.equals("/versions/" + (i + 1) + ".0/content"))
				return new Reply(200, Store.mime(it.name), st.version(it, i).data(), null);
		throw op.startsWith("/versions/") ? notFound() : segment(op.substring(op.lastIndexOf('/') + 1));
	}

	private static Item file(Item it) {
		if (it.data == null)
			throw new Fail(400, "invalidRequest", "The item is a folder, not a file.");
		return it;
	}

	/** The target folder, which must not be inside the moved or copied item. */
	private static Item folder(Item it, Item moved) {
		if (it == null || it.kids == null || Store.under(it, moved))
			throw new Fail(400, "invalidRequest", "The target must be a folder outside the item.");
		return it;
	}

	/** The name to use in the folder: the given one, a free one for "rename", else 409 when taken. */
	private String name(Item folder, String name, String behaviour, Item self) {
		if (name == null || name.isBlank() || name.matches(".*[\"*:<>?/\\\\|].*"))
			throw new Fail(400, "invalidRequest", "Invalid name '" + name + "'.");
		Item clash = st.child(folder, name);
		if (clash == null || clash == self)
			return name;
		if ("rename".equals(behaviour))
			return st.freeName(folder, name);
		throw new Fail(409, "nameAlreadyExists", "Name already exists");
	}

	/** PUT content: a new file, or (conflict behaviour "replace", the default) new content of an existing one. */
	private Reply upload(Req r, Item folder, String name) {
		String cb = r.q.getOrDefault(CB, "replace");
		Item clash = st.child(folder, name);
		if (clash != null && clash.data != null && cb.equals("replace")) {
			st.replaceContent(clash, r.body, r.who);
			return Reply.json(200, st.itemJson(clash));
		}
		return Reply.json(201, st.itemJson(st.add(folder, name(folder, name, cb, null), r.body, r.who)));
	}

	private Reply createFolder(Req r, Item parent) {
		JSONObject b = r.json();
		if (!b.has("folder"))
			throw new Fail(400, "invalidRequest", "The 'folder' facet is required.");
		String cb = b.optString(CB, r.q.get(CB));
		return Reply.json(201, st.itemJson(st.add(folder(parent, null), name(parent, b.optString("name", null), cb, null), null, r.who)));
	}

	/** PATCH: rename ({name}) and move ({parentReference:{id}}) in the same drive. */
	private Reply update(Req r, Item it) {
		JSONObject b = r.json(), ref = b.optJSONObject("parentReference", new JSONObject());
		if (!ref.optString("driveId", it.drive.id).equals(it.drive.id))
			throw new Fail(400, "invalidRequest", "Cross-drive moves are not supported.");
		Item to = ref.has("id") ? st.items.get(ref.getString("id")) : it.parent;
		if (to == null || to.drive != it.drive)
			throw notFound();
		folder(to, it);
		it.name = name(to, b.optString("name", it.name), null, it);
		it.parent.kids.remove(it);
		to.kids.add(it);
		it.parent = to;
		st.touch(it, r.who);
		return Reply.json(200, st.itemJson(it));
	}

	/** POST copy {parentReference:{driveId,id}, name}: done at once, answered 202. */
	private Reply copy(Req r, Item it) {
		// Graph answers a copy with 202 and a Location header for monitoring it; this stub sends
		// no Location, and the copy already exists when the reply goes out.
		JSONObject b = r.json(), ref = b.optJSONObject("parentReference", new JSONObject());
		Drive d = ref.has("driveId") ? drive(ref.getString("driveId")) : it.drive;
		Item to = ref.has("id") ? st.items.get(ref.getString("id")) : ref.has("driveId") ? d.root : it.parent;
		if (to == null || to.drive != d)
			throw notFound();
		folder(to, it);
		st.copy(it, to, name(to, b.optString("name", it.name), r.q.get(CB), null), r.who);
		return new Reply(202, null, null, null);
	}

	private Reply extractLabels(Req r, Item it) {
		need(r, "POST");
		JSONArray l = new JSONArray();
		for (Object id : it.labels)
			l.put(new JSONObject().put("sensitivityLabelId", id).put("assignmentMethod", "standard").put("tenantId", st.tenant.getString("id")));
		return Reply.json(200, new JSONObject().put("labels", l));
	}

	private Reply subscriptions(Req r, String id) {
		if (id == null && r.method.equals("GET"))
			return list(r, new ArrayList<>(st.subscriptions.values()), "subscriptions", "subscriptions");
		if (id == null) {
			need(r, "POST");
			JSONObject b = r.json();
			if (b.optString("changeType").isBlank() || b.optString("notificationUrl").isBlank())
				throw new Fail(400, "InvalidRequest", "changeType and notificationUrl are required.");
			// Graph also checks a new subscription's notificationUrl by sending it a validation
			// token that must be echoed back; this stub never calls the URL and only checks that
			// the resource can be read.
			String res = b.optString("resource").replaceFirst("^/", "");
			try {
				dispatch(new Req("GET", Map.of(), new byte[0], r.who), res);
			} catch (Fail f) {
				throw new Fail(400, "InvalidRequest", "Invalid resource '" + res + "': " + f.getMessage());
			}
			JSONObject s = new JSONObject().put("id", st.newId("sub-")).put("resource", res).put("changeType", b.getString("changeType"))
					.put("notificationUrl", b.getString("notificationUrl")).put("clientState", b.opt("clientState"))
					.put("expirationDateTime", expiry(b)).put("applicationId", r.who.client())
					.put("creatorId", r.who.user() != null ? r.who.user() : r.who.client());
			st.subscriptions.put(s.getString("id"), s);
			return Reply.json(201, s);
		}
		JSONObject s = st.subscriptions.get(id);
		if (s == null)
			throw new Fail(404, "ResourceNotFound", "The object was not found.");
		if (r.method.equals("DELETE")) {
			st.subscriptions.remove(id);
			return new Reply(204, null, null, null);
		}
		if (r.method.equals("PATCH"))
			s.put("expirationDateTime", expiry(r.json()));
		else
			need(r, "GET");
		return Reply.json(200, s);
	}

	private static String expiry(JSONObject b) {
		try {
			// Only a past or unparsable time is refused here; Graph also refuses an expiry beyond
			// the longest lifetime allowed for the resource.
			OffsetDateTime t = OffsetDateTime.parse(b.optString("expirationDateTime"));
			if (t.isAfter(OffsetDateTime.now()))
				return t.toInstant().toString();
		} catch (RuntimeException e) {
		}
		throw new Fail(400, "InvalidRequest", "expirationDateTime must be in the future.");
	}

	private static final Set<String> STOP = Set.of("a", "an", "the", "of", "and", "or", "to", "in", "is", "are", "for", "on", "what",
			"who", "how", "when");

	/** The user's text files, ranked by the cosine similarity of their sentences to the query's words. */
	private Reply retrieval(Req r) {
		String user = me(r);
		JSONObject b = r.json();
		String source = b.optString("dataSource");
		int max = b.optInt("maximumNumberOfResults", 25);
		Set<String> query = new HashSet<>(words(b.optString("queryString")));
		if (query.isEmpty() || max < 1 || max > 25 || !source.matches("sharePoint|oneDriveBusiness|externalItem"))
			throw new Fail(400, "invalidRequest", "Invalid queryString, dataSource or maximumNumberOfResults.");
		List<JSONObject> hits = new ArrayList<>();
		for (Item it : st.items.values()) {
			if (it.data == null || !Store.mime(it.name).matches("text/.*|application/json") || !searchable(it, source, user)
					|| !matches(it, b.optString("filterExpression")))
				continue;
			List<JSONObject> extracts = new ArrayList<>();
			for (String part : new String(it.data, StandardCharsets.UTF_8).split("(?<=[.!?])\\s+|\\n+")) {
				Map<String, Integer> tf = new HashMap<>();
				words(part).forEach(w -> tf.merge(w, 1, Integer::sum));
				double dot = 0, norm = 0;
				for (String w : query)
					dot += tf.getOrDefault(w, 0);
				for (int n : tf.values())
					norm += n * n;
				// Ranking here is a word-count cosine score over sentences split at punctuation
				// and line breaks, not Graph's semantic search, so only sentences sharing a
				// non-stop word with the query become extracts.
				if (dot > 0)
					extracts.add(new JSONObject().put("text", part.trim())
							.put("relevanceScore", Math.round(dot / Math.sqrt(query.size() * norm) * 1e4) / 1e4));
			}
			if (extracts.isEmpty())
				continue;
			extracts.sort(Comparator.comparingDouble(x -> -x.getDouble("relevanceScore")));
			JSONObject hit = new JSONObject().put("webUrl", st.webUrl(it)).put("resourceType", "listItem").put("extracts", extracts);
			if (b.has("resourceMetadata")) {
				JSONObject md = new JSONObject();
				for (Object k : b.getJSONArray("resourceMetadata")) {
					List<String> v = property(it, k.toString());
					md.put(k.toString(), v == null || v.isEmpty() ? null : v.get(0));
				}
				hit.put("resourceMetadata", md);
			}
			if (!it.labels.isEmpty()) {
				JSONObject l = st.labels.get(it.labels.get(0));
				hit.put("sensitivityLabel", new JSONObject().put("sensitivityLabelId", l.getString("id")).put("displayName", l.getString("name"))
						.put("toolTip", l.getString("toolTip")).put("priority", l.getInt("priority")).put("color", l.getString("color")));
			}
			hits.add(hit);
		}
		hits.sort(Comparator.comparingDouble((JSONObject h) -> -h.getJSONArray("extracts").getJSONObject(0).getDouble("relevanceScore"))
				.thenComparing(h -> h.getString("webUrl")));
		return Reply.json(200, new JSONObject().put("retrievalHits", hits.subList(0, Math.min(max, hits.size()))));
	}

	private static List<String> words(String text) {
		List<String> l = new ArrayList<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
		l.removeIf(w -> w.isEmpty() || STOP.contains(w));
		return l;
	}

	/** OneDrive: the user's drive and what others shared with the user; SharePoint: the libraries of the user's groups. */
	private boolean searchable(Item it, String source, String user) {
		Drive d = it.drive;
		if (source.equals("sharePoint"))
			return d.group != null && st.groups.get(d.group).getJSONArray("members").toList().contains(user);
		for (Item p = it; source.equals("oneDriveBusiness") && d.owner != null && p != null; p = p.parent)
			for (JSONObject perm : p.perms)
				if (user.equals(d.owner) || user.equals(perm.optString("user")) || perm.optString("link").matches("organization|anonymous"))
					return true;
		return source.equals("oneDriveBusiness") && user.equals(d.owner);
	}

	/** A KQL filter: terms Property:value (contains; Path: starts with) or Property=value, joined by AND and OR. */
	private boolean matches(Item it, String kql) {
		for (String any : kql.trim().split("\\s+OR\\s+")) {
			boolean all = true;
			for (String term : any.isEmpty() ? new String[0] : any.split("\\s+AND\\s+")) {
				Matcher m = Pattern.compile("(\\w+)\\s*([:=])\\s*\"?([^\"]*)\"?").matcher(term.trim());
				List<String> values = m.matches() ? property(it, m.group(1)) : null;
				if (values == null)
					throw new Fail(400, "invalidRequest", "Unsupported filterExpression term '" + term + "'.");
				String want = m.group(3).toLowerCase();
				all &= values.stream().map(String::toLowerCase).anyMatch(v -> m.group(2).equals("=") ? v.equals(want)
						: m.group(1).equalsIgnoreCase("path") ? v.startsWith(want) : v.contains(want));
			}
			if (all)
				return true;
		}
		return false;
	}

	private List<String> property(Item it, String name) {
		String n = it.name, ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
		return switch (name.toLowerCase()) {
			case "author" -> List.of(displayName(it.createdBy));
			case "filename" -> List.of(n);
			case "title" -> List.of(ext.isEmpty() ? n : n.substring(0, n.length() - ext.length() - 1));
			case "fileextension", "filetype" -> List.of(ext);
			case "path" -> List.of(st.webUrl(it));
			case "lastmodifiedtime" -> List.of(it.modified);
			case "informationprotectionlabelid" -> it.labels;
			default -> null;
		};
	}

	private static String displayName(JSONObject set) {
		return set.getJSONObject(set.has("user") ? "user" : "application").getString("displayName");
	}

	/** The CSDL document, from the seed's "metadata" types: "E|C name property[:Type] ...", no type = String,
	 * a capitalised type is Edm, others graph, [] = collection, * = navigation property. */
	private String metadata() {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<edmx:Edmx Version=\"4.0\" xmlns:edmx="
				+ "\"http://docs.oasis-open.org/odata/ns/edmx\"><edmx:DataServices><Schema Namespace=\"microsoft.graph\" Alias=\"graph\""
				+ " xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\n");
		for (Object t : st.seed.getJSONArray("metadata")) {
			String[] p = t.toString().split(" ");
			String kind = p[0].equals("E") ? "EntityType" : "ComplexType";
			x.append('<').append(kind).append(" Name=\"").append(p[1]).append("\">").append(kind.equals("EntityType") ? "<Key><PropertyRef Name=\"id\"/></Key>" : "");
			for (int i = 2; i < p.length; i++) {
				String[] nt = (p[i] + ":String").split(":");
				String type = nt[1].replace("[]", "");
				type = (Character.isUpperCase(type.charAt(0)) ? "Edm." : "graph.") + type;
				type = nt[1].endsWith("[]") ? "Collection(" + type + ")" : type;
				x.append(nt[0].startsWith("*") ? "<NavigationProperty Name=\"" + nt[0].substring(1) + "\" Type=\"" + type + "\" ContainsTarget=\"true\"/>"
						: "<Property Name=\"" + nt[0] + "\" Type=\"" + type + (nt[0].equals("id") ? "\" Nullable=\"false\"/>" : "\"/>"));
			}
			x.append("</").append(kind).append(">\n");
		}
		x.append("<EntityContainer Name=\"GraphService\">");
		for (String s : "drives:drive driveItems:driveItem permissions:permission driveItemVersions:driveItemVersion users:user groups:group".split(" "))
			x.append("<EntitySet Name=\"").append(s.split(":")[0]).append("\" EntityType=\"graph.").append(s.split(":")[1]).append("\"/>");
		return x.append("</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>\n").toString();
	}
}
