package PelviTix;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a JSON response into rows. The path names the part that holds the rows: "/json" is the
 * whole document as one row, "/json/value" (or "/json/value/") each element of the value array (or
 * the value object as one row). Nested objects are flattened with '_' (parentReference_driveId);
 * an array is kept as its JSON text and its objects are flattened with index prefixes (value_0_id).
 * The document's @odata.nextLink is given to every row as meta:nextpage.
 */
public class JsonRowReader {
    private final Context context;
    private RowHandler handler;
    private int mode;
    private boolean streaming;

    public JsonRowReader(Context context) {
        this.context = context;
    }

    public void setRowHandler(RowHandler handler) {
        this.handler = handler;
    }

    /** Kept for the callers; this reader has one mode: flattened rows. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Kept for the callers; the response is always read whole. */
    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public void read(String json, String path) throws ConnectorException {
        if (Strings.isEmpty(json) || json.isBlank()) {
            return;
        }
        Object node;
        try {
            node = new JSONTokener(json).nextValue();
        } catch (RuntimeException e) {
            throw ErrorFactory.wrap("The response is not JSON: " + Strings.getMessage(e), e);
        }
        String nextPage = node instanceof JSONObject ? ((JSONObject) node).optString("@odata.nextLink", null) : null;
        for (String part : Strings.split(path, "/")) {
            if (!part.isEmpty() && !part.equalsIgnoreCase("json")) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
            }
        }
        ArrayList<Row> rows = new ArrayList<>();
        if (node instanceof JSONArray) {
            for (Object item : (JSONArray) node) {
                Row row = new Row();
                if (item instanceof JSONObject) {
                    flatten("", (JSONObject) item, row);
                } else {
                    row.put("value", item == JSONObject.NULL ? null : item);
                }
                rows.add(row);
            }
        } else if (node instanceof JSONObject) {
            Row row = new Row();
            flatten("", (JSONObject) node, row);
            rows.add(row);
        }
        for (Row row : rows) {
            if (nextPage != null) {
                row.set("meta:nextpage", nextPage);
            }
            context.setCurrentRow(row);
            handler.processRow(context);
        }
        handler.processRows(rows);
    }

    private static void flatten(String prefix, JSONObject object, Row row) {
        for (String key : object.keySet()) {
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                flatten(prefix + key + "_", (JSONObject) value, row);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                row.put(prefix + key, array.toString());
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject) {
                        flatten(prefix + key + "_" + i + "_", array.getJSONObject(i), row);
                    }
                }
            } else {
                row.put(prefix + key, value == JSONObject.NULL ? null : value);
            }
        }
    }
}
