/*
 * Builds a Graph copilot/retrieval request body from the context's inputs, POSTs it, and emits one
 * context row per text extract of each retrieval hit. The hit's URL, type, metadata and
 * sensitivity label are copied onto every row of that hit. The filter, metadata names and
 * connection ids go into the body only when they are given.
 */
package PelviTix;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The op copilotRetrieval: POST Graph's copilot/retrieval with the query, data source, filter,
 * metadata names, maximum and connection ids; one row per text extract, its document's URL, type,
 * metadata and sensitivity label repeated on each.
 */
public class CopilotRetrievalCommand extends GraphCommand {
    @Override
    public void execute(Context context) throws SQLException {
        HttpRequest req = graph(context, "copilot/retrieval");
        JSONObject body = new JSONObject().put("queryString", context.getInput("QueryString"))
                .put("dataSource", context.getInput("DataSource"));
        if (!Strings.isEmpty(context.getInput("FilterExpression"))) {
            body.put("filterExpression", context.getInput("FilterExpression"));
        }
        // resourceMetadata is sent only when the input lists at least one name.
        if (!names(context.getInput("ResourceMetadata")).isEmpty()) {
            body.put("resourceMetadata", names(context.getInput("ResourceMetadata")));
        }
        // A missing or empty input becomes "25"; numeric text is trimmed and sent as a JSON
        // integer (for example "50" becomes 50), and any other text is sent unchanged as a JSON
        // string.
        String maximum = Strings.defaultIfEmpty(context.getInput("MaximumNumberOfResults"), "25");
        body.put("maximumNumberOfResults", Strings.isNumeric(maximum) ? (Object) Integer.valueOf(maximum.trim()) : maximum);
        JSONArray connections = new JSONArray();
        for (String id : names(context.getInput("ConnectionIds"))) {
            connections.put(new JSONObject().put("connectionId", id));
        }
        // Each id becomes {"connectionId": id} under
        // dataSourceConfiguration.externalItem.connections, and the whole block is left out when
        // there are no ids.
        if (!connections.isEmpty()) {
            body.put("dataSourceConfiguration", new JSONObject().put("externalItem", new JSONObject().put("connections", connections)));
        }
        req.setBody(body.toString());
        JSONArray hits = new JSONObject(send(req, "POST")).optJSONArray("retrievalHits");
        // A response without retrievalHits gives no rows, and a hit without extracts gives none
        // either, because extracts defaults to an empty array.
        for (int i = 0; hits != null && i < hits.length(); i++) {
            JSONObject hit = hits.getJSONObject(i);
            // A hit without a label gets an empty object, so the label columns come out null.
            JSONObject label = hit.optJSONObject("sensitivityLabel", new JSONObject());
            JSONObject metadata = hit.optJSONObject("resourceMetadata");
            JSONArray extracts = hit.optJSONArray("extracts", new JSONArray());
            for (int j = 0; j < extracts.length(); j++) {
                JSONObject extract = extracts.getJSONObject(j);
                context.put("Text", extract.optString("text", null));
                // isNull is true for both an absent key and a JSON null, so both give null here;
                // otherwise the JSON number is kept as it is.
                context.put("RelevanceScore", extract.isNull("relevanceScore") ? null : extract.get("relevanceScore"));
                context.put("WebUrl", hit.optString("webUrl", null));
                context.put("ResourceType", hit.optString("resourceType", null));
                context.put("ResourceMetadata", metadata == null || metadata.isEmpty() ? null : metadata.toString());
                context.put("SensitivityLabel_SensitivityLabelId", label.optString("sensitivityLabelId", null));
                context.put("SensitivityLabel_DisplayName", label.optString("displayName", null));
                context.put("SensitivityLabel_Tooltip", label.optString("toolTip", null));
                context.put("SensitivityLabel_Priority", label.isNull("priority") ? null : label.get("priority"));
                context.put("SensitivityLabel_Color", label.optString("color", null));
                // commit emits the filled row and starts an empty one for the next extract.
                context.commit();
            }
        }
    }
}
