package PelviTix;

import java.util.HashMap;
import java.util.Map;

/**
 * The session of one statement: values one open of a table leaves for the next ("isRootFolderCall",
 * "resourceId", "depthById"). It lives in the statement's context.
 */
public class SessionStore {
    protected SessionStore() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getSession(Context context) {
        Object session = context.get("session");
        if (session == null) {
            session = new HashMap<String, Object>();
            context.set("session", session);
        }
        return (Map<String, Object>) session;
    }

    public static Object get(Map<String, Object> session, String key) {
        return session.get(key);
    }

    public static void put(Map<String, Object> session, String key, Object value) {
        session.put(key, value);
    }
}
