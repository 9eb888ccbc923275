// Stand-in for Microsoft Graph, used for running and testing the driver here: its data, from seed.json.
package graphstub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in's mutable data, seeded from graphstub/seed.json on each start, and its Graph JSON forms. */
final class Store {
	final JSONObject seed, tenant;
	final Map<String, JSONObject> users = new LinkedHashMap<>(), groups = new LinkedHashMap<>(), labels = new LinkedHashMap<>(),
			clients = new LinkedHashMap<>(), subscriptions = new LinkedHashMap<>();
	final Map<String, Drive> drives = new LinkedHashMap<>();
	final Map<String, Item> items = new HashMap<>();
	final String root;
	private int seq;

	/** A drive: its seed entry, owning user or group, and root folder. */
	static final class Drive {
		String id, owner, group;
		JSONObject seed;
		Item root;
	}

	/** A file's earlier content. */
	record Ver(String at, JSONObject by, byte[] data) {
	}

	/** A drive item: a folder (kids) or a file (data). */
	static final class Item {
		String id, name, description, created, modified;
		Drive drive;
		Item parent;
		List<Item> kids;
		byte[] data;
		JSONObject createdBy, modifiedBy;
		int rev = 1;
		List<JSONObject> perms = new ArrayList<>();
		List<Ver> versions = new ArrayList<>();
		List<String> labels = new ArrayList<>();
	}

	Store(String root) {
		this.root = root;
		try (var in = Store.class.getResourceAsStream("/graphstub/seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		tenant = seed.getJSONObject("tenant");
		for (String key : List.of("users", "groups", "labels", "clients"))
			for (Object o : seed.getJSONArray(key))
				(key.equals("users") ? users : key.equals("groups") ? groups : key.equals("labels") ? labels : clients)
						.put(((JSONObject) o).getString("id"), (JSONObject) o);
		for (Object o : seed.getJSONArray("drives")) {
			Drive d = new Drive();
			d.seed = (JSONObject) o;
			d.id = d.seed.getString("id");
			d.owner = d.seed.optString("owner", null);
			d.group = d.seed.optString("group", null);
			d.root = load(d.seed.getJSONObject("root"), d, null, d.seed.getString("created"), d.seed.optString("by", d.owner));
			drives.put(d.id, d);
		}
	}

	private Item load(JSONObject j, Drive d, Item parent, String at, String by) {
		Item it = new Item();
		it.id = j.getString("id");
		it.name = j.optString("name", "root");
		it.drive = d;
		it.parent = parent;
		it.description = j.optString("description", null);
		it.created = j.optString("created", at);
		it.modified = j.optString("modified", it.created);
		String u = j.optString("by", by);
		it.createdBy = userSet(u);
		it.modifiedBy = userSet(j.optString("modifiedBy", u));
		for (Object p : j.optJSONArray("permissions", new JSONArray()))
			it.perms.add((JSONObject) p);
		for (Object l : j.optJSONArray("labels", new JSONArray()))
			it.labels.add((String) l);
		for (Object o : j.optJSONArray("versions", new JSONArray()))
			it.versions.add(new Ver(((JSONObject) o).getString("at"), userSet(((JSONObject) o).getString("by")), bytes(((JSONObject) o).getString("text"))));
		if (j.has("text"))
			it.data = bytes(j.getString("text"));
		else {
			it.kids = new ArrayList<>();
			for (Object c : j.optJSONArray("children", new JSONArray()))
				it.kids.add(load((JSONObject) c, d, it, it.created, u));
		}
		items.put(it.id, it);
		return it;
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	String newId(String prefix) {
		return prefix + (++seq);
	}

	JSONObject userSet(String userId) {
		JSONObject u = users.get(userId);
		return new JSONObject().put("user", new JSONObject().put("id", userId).put("displayName", u.getString("displayName"))
				.put("email", u.getString("mail")));
	}

	/** The identity set of a caller: its user, or the application for a client-credentials token. */
	JSONObject callerSet(GraphStandIn.Session s) {
		return s.user() != null ? userSet(s.user()) : new JSONObject().put("application",
				new JSONObject().put("id", s.client()).put("displayName", clients.get(s.client()).getString("name")));
	}

	JSONObject groupSet(String groupId) {
		return new JSONObject().put("group", new JSONObject().put("id", groupId).put("displayName", groups.get(groupId).getString("displayName")));
	}

	/** A user: the default properties, or all when a $select follows. */
	JSONObject userJson(JSONObject u, boolean all) {
		JSONObject o = new JSONObject();
		for (String k : u.keySet())
			if (all || DEFAULT_USER.contains(k))
				o.put(k, u.get(k));
		return o;
	}

	/**
	 * Graph v1.0 returns department only when it is selected, but this set returns it by default
	 * whenever the seed entry has one.
	 */
	private static final Set<String> DEFAULT_USER = Set.of("id", "displayName", "givenName", "surname", "mail", "userPrincipalName",
			"jobTitle", "department", "officeLocation", "mobilePhone", "businessPhones", "preferredLanguage");

	JSONObject findUser(String idOrName) {
		for (JSONObject u : users.values())
			if (u.getString("id").equals(idOrName) || u.getString("userPrincipalName").equalsIgnoreCase(idOrName))
				return u;
		return null;
	}

	Drive driveOf(String userId, String groupId) {
		for (Drive d : drives.values())
			if (userId != null ? userId.equals(d.owner) : groupId.equals(d.group))
				return d;
		return null;
	}

	static String path(Item it) {
		return it.parent == null ? "" : path(it.parent) + "/" + it.name;
	}

	static boolean under(Item it, Item folder) {
		return it == folder || it.parent != null && under(it.parent, folder);
	}

	static long size(Item it) {
		long n = it.data != null ? it.data.length : 0;
		for (Item k : it.kids != null ? it.kids : List.<Item>of())
			n += size(k);
		return n;
	}

	Item child(Item folder, String name) {
		for (Item k : folder.kids)
			if (k.name.equalsIgnoreCase(name))
				return k;
		return null;
	}

	/** A free name in the folder: "name", else "name 1", "name 2", ... before the extension. */
	String freeName(Item folder, String name) {
		int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
		String n = name;
		for (int i = 1; child(folder, n) != null; i++)
			n = name.substring(0, dot) + " " + i + name.substring(dot);
		return n;
	}

	String webUrl(Item it) {
		return root + "web/" + it.drive.id + path(it).replace(" ", "%20");
	}

	/**
	 * Only txt, md, csv, json and pdf get their own type here. Everything else, Office documents
	 * and images included, is reported as application/octet-stream, where OneDrive gives the
	 * specific MIME type.
	 */
	static String mime(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		return switch (ext) {
			case "txt" -> "text/plain";
			case "md", "csv" -> "text/" + ext.replace("md", "markdown");
			case "json", "pdf" -> "application/" + ext;
			default -> "application/octet-stream";
		};
	}

	JSONObject itemJson(Item it) {
		Drive d = it.drive;
		JSONObject o = new JSONObject().put("id", it.id).put("name", it.name).put("size", size(it)).put("createdDateTime", it.created)
				.put("lastModifiedDateTime", it.modified).put("eTag", "\"{" + it.id + "}," + it.rev + "\"")
				.put("cTag", "\"c:{" + it.id + "}," + it.rev + "\"").put("webUrl", webUrl(it)).put("createdBy", it.createdBy)
				.put("lastModifiedBy", it.modifiedBy).put("description", it.description);
		JSONObject ref = new JSONObject().put("driveId", d.id).put("driveType", d.seed.getString("driveType"));
		if (it.parent != null)
			o.put("parentReference", reference(it.parent).put("driveType", d.seed.getString("driveType"))
					.put("name", it.parent.parent == null ? "root" : it.parent.name));
		else
			o.put("parentReference", ref).put("root", new JSONObject());
		if (it.kids != null)
			o.put("folder", new JSONObject().put("childCount", it.kids.size()));
		else
			try {
				o.put("file", new JSONObject().put("mimeType", mime(it.name)).put("hashes", new JSONObject()
						.put("sha1Hash", HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(it.data)))));
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		// The shared facet comes from the item's own permissions that are not the owner's.
		String scope = null, at = null;
		for (JSONObject p : it.perms)
			if (!p.getJSONArray("roles").toList().contains("owner")) {
				String s = p.optString("link", "users");
				scope = scope == null || SCOPES.indexOf(s) > SCOPES.indexOf(scope) ? s : scope;
				at = at == null || p.getString("at").compareTo(at) < 0 ? p.getString("at") : at;
			}
		if (scope != null)
			o.put("shared", new JSONObject().put("scope", scope).put("sharedDateTime", at)
					.put("owner", d.owner != null ? userSet(d.owner) : groupSet(d.group)));
		return o;
	}

	private static final List<String> SCOPES = List.of("users", "organization", "anonymous");

	JSONObject reference(Item p) {
		return new JSONObject().put("driveId", p.drive.id).put("id", p.id).put("path", "/drives/" + p.drive.id + "/root:" + path(p));
	}

	/** The item's permissions: its own, then those it inherits from its folders. */
	List<JSONObject> permissions(Item it) {
		List<JSONObject> out = new ArrayList<>();
		for (Item p = it; p != null; p = p.parent)
			for (JSONObject s : p.perms) {
				String id = s.getString("id");
				JSONObject o = new JSONObject().put("id", id).put("roles", s.getJSONArray("roles")).put("shareId", "s!" + id);
				if (s.has("user"))
					o.put("grantedTo", userSet(s.getString("user")));
				if (s.has("link"))
					o.put("link", new JSONObject().put("scope", s.getString("link")).put("type", s.getString("type"))
							.put("webUrl", root + "s/" + id));
				out.add(p == it ? o : o.put("inheritedFrom", reference(p)));
			}
		return out;
	}

	/** The file's versions, newest (the current content, with the highest number) first. */
	List<JSONObject> versions(Item it) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = it.versions.size(); i >= 0; i--) {
			Ver v = version(it, i);
			String id = (i + 1) + ".0";
			out.add(new JSONObject().put("id", id).put("lastModifiedDateTime", v.at()).put("lastModifiedBy", v.by())
					.put("size", v.data().length).put("publication", new JSONObject().put("level", "published").put("versionId", id)));
		}
		return out;
	}

	/** Version i (0 = the first), the last being the current content. */
	Ver version(Item it, int i) {
		return i < it.versions.size() ? it.versions.get(i) : new Ver(it.modified, it.modifiedBy, it.data);
	}

	JSONObject driveJson(Drive d) {
		// The deleted figure is always 0 because remove keeps no recycle bin.
		long used = size(d.root), total = d.seed.getLong("total");
		return new JSONObject().put("id", d.id).put("name", d.seed.getString("name")).put("description", d.seed.getString("description"))
				.put("driveType", d.seed.getString("driveType")).put("createdDateTime", d.seed.getString("created"))
				.put("lastModifiedDateTime", d.root.modified).put("webUrl", webUrl(d.root))
				.put("owner", d.owner != null ? userSet(d.owner) : groupSet(d.group))
				.put("quota", new JSONObject().put("deleted", 0).put("remaining", total - used).put("total", total).put("used", used)
						.put("state", used >= total ? "exceeded" : used * 10 > total * 9 ? "nearing" : "normal"));
	}

	JSONObject labelJson(JSONObject l) {
		JSONObject o = new JSONObject(l.toMap()).put("sublabels", new JSONArray());
		o.remove("parent");
		for (JSONObject s : labels.values())
			if (l.getString("id").equals(s.optString("parent")))
				o.getJSONArray("sublabels").put(labelJson(s));
		return o;
	}

	void touch(Item it, GraphStandIn.Session s) {
		it.rev++;
		it.modified = now();
		it.modifiedBy = callerSet(s);
	}

	Item add(Item folder, String name, byte[] data, GraphStandIn.Session s) {
		Item it = new Item();
		it.id = newId(data == null ? "n-folder-" : "n-file-");
		it.name = name;
		it.drive = folder.drive;
		it.parent = folder;
		it.data = data;
		it.kids = data == null ? new ArrayList<>() : null;
		it.created = it.modified = now();
		it.createdBy = it.modifiedBy = callerSet(s);
		folder.kids.add(it);
		items.put(it.id, it);
		return it;
	}

	/**
	 * Removes the item and its whole subtree for good, with nothing to restore from. OneDrive
	 * instead moves deleted items to its recycle bin.
	 */
	void remove(Item it) {
		it.parent.kids.remove(it);
		for (Item k : it.kids != null ? new ArrayList<>(it.kids) : List.<Item>of())
			remove(k);
		items.remove(it.id);
	}

	/** A deep copy of the item (content and labels, not permissions or versions) into the folder. */
	Item copy(Item it, Item folder, String name, GraphStandIn.Session s) {
		Item c = add(folder, name, it.data == null ? null : it.data.clone(), s);
		c.description = it.description;
		c.labels.addAll(it.labels);
		for (Item k : it.kids != null ? new ArrayList<>(it.kids) : List.<Item>of())
			copy(k, c, k.name, s);
		return c;
	}

	/** New content: the old one becomes a version. */
	void replaceContent(Item it, byte[] data, GraphStandIn.Session s) {
		it.versions.add(version(it, it.versions.size()));
		it.data = data;
		touch(it, s);
	}
}
