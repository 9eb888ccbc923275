package PelviTix;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the procedure commands that call Graph or the sign-in service: their requests, the
 * settings they read (an input first, then the connection's setting) and the JSON rows they commit.
 */
public abstract class GraphCommand implements Command, RowHandler {
    protected ConnectionSettings connection;

    /** A request of the connection (with its token) to Graph base + "v1.0/" + path. */
    protected HttpRequest graph(Context context, String path) throws SQLException {
        connection = (ConnectionSettings) context.getObject("connection");
        HttpRequest req = RequestFactory.create(connection);
        req.setContentType("application/json");
        req.setUrl(GraphEndpoints.graphBase(connection) + path);
        return req;
    }

    /** The sign-in root with the tenant (AzureTenant, "common" by default), such as https://login.microsoftonline.com/common. */
    protected String loginRoot(Context context) {
        connection = (ConnectionSettings) context.getObject("connection");
        GraphEndpoints.use(connection);
        return GraphEndpoints.loginUrl(connection.get("AzureEnvironment")) + Strings.defaultIfEmpty(setting(context, "AzureTenant"), "common");
    }

    /** The input of that name, or else the connection's setting. */
    protected String setting(Context context, String name) {
        return Strings.firstNonEmpty(context.getInput(name), connection.get(name));
    }

    protected static String send(HttpRequest req, String method) throws DriverException {
        return new RequestSender().send(new RequestConnection(req, false), method);
    }

    /** Sends the request and hands each row that path names in the JSON answer to processRow. */
    protected void read(Context context, HttpRequest req, String method, String path) throws SQLException {
        JsonRowReader reader = new JsonRowReader(context);
        reader.setRowHandler(this);
        reader.read(send(req, method), path);
    }

    /** Name/value pairs as a query or form text; pairs with an empty value are left out. */
    protected static String form(String... pairs) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (!Strings.isEmpty(pairs[i + 1])) {
                text.append(text.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(encode(pairs[i + 1]));
            }
        }
        return text.toString();
    }

    protected static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The names of a comma-separated list, trimmed, without empty ones. */
    protected static List<String> names(String list) {
        List<String> names = new ArrayList<>();
        for (String name : Strings.isEmpty(list) ? new String[0] : list.split(",")) {
            if (!name.isBlank()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /** Commits the row as it was read. */
    @Override
    public void processRow(Context context) throws ConnectorException {
        context.commitRow();
    }

    @Override
    public void processRows(ArrayList<Row> rows) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
