package PelviTix;

import java.sql.SQLException;

import org.json.JSONObject;

/**
 * The ops createSubscription, modifySubscription and deleteSubscription (operationName): POST,
 * PATCH and DELETE of Graph's subscriptions[/{Id}]. Create and modify give the subscription Graph
 * answers with (modify: as it now is), delete gives Success.
 */
public class SubscriptionsCommand extends GraphCommand {
    @Override
    public void execute(Context context) throws SQLException {
        String operation = context.getInput("operationName");
        if (Strings.equalsIgnoreCase(operation, "createSubscription")) {
            HttpRequest req = graph(context, "subscriptions");
            JSONObject body = new JSONObject();
            for (String name : new String[] {"changeType", "notificationUrl", "resource", "expirationDateTime", "clientState"}) {
                String value = context.getInput(name);
                if (!Strings.isEmpty(value)) {
                    // "created, updated" as Graph takes it: "created,updated".
                    body.put(name, name.equals("changeType") ? String.join(",", names(value)) : value);
                }
            }
            req.setBody(body.toString());
            read(context, req, "POST", "/json");
        } else if (Strings.equalsIgnoreCase(operation, "modifySubscription")) {
            HttpRequest req = graph(context, "subscriptions/" + encode(context.getInput("Id")));
            req.setBody(new JSONObject().put("expirationDateTime", context.getInput("ExpirationDateTime")).toString());
            read(context, req, "PATCH", "/json");
        } else {
            send(graph(context, "subscriptions/" + encode(context.getInput("Id"))), "DELETE");
            context.put("Success", "true");
            context.commit();
        }
    }
}
