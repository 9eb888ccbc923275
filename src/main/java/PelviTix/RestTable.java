package PelviTix;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A table read from a REST source. open (in the subclass) sets the request: RequestUrl, or else
 * the table's "other:tablepath" (or a RecursiveTable's URL) with $filter, $select and $top from
 * the query builder. execute sends it (or the context's "rows@next" URL, a queued page) and reads
 * the rows at the path the "setcustompaths" option names (default: "/json" for a Singleton or
 * when includeAll is off, else "/json/value") into processRow, which emits each row and, when
 * paged, queues its meta:nextpage on the context's PageProvider.
 */
public abstract class RestTable {
    private Context rowContext;
    protected ConnectionSettings options;
    protected ConnectionSettings settings;
    protected QueryBuilder queryBuilder;
    protected String RequestUrl, resultUrl;
    protected int top, maxPageSize;
    protected boolean paged, enabled, hasColumns, includeAll = true;
    protected String cardinality, accessMode, version, dateFormat;

    public abstract void open(Context context) throws DriverException;

    protected void initialize(Context context) {
        rowContext = context;
        settings = (ConnectionSettings) context.get("connection");
        options = new ConnectionSettings(new Properties());
    }

    protected void setDateFormat(String format) {
        dateFormat = format;
    }

    /** The "pagesize" option when it is set and below maxPageSize, else maxPageSize. */
    protected int getPageSize() {
        int size = options.getInt("pagesize", maxPageSize);
        return size > 0 && size < maxPageSize ? size : maxPageSize;
    }

    protected void execute(Context context) throws DriverException {
        if (!enabled) {
            return;
        }
        QuerySpec spec = ((Query) context.get("query")).getSpec();
        queryBuilder.selectList = hasColumns ? queryBuilder.buildSelectList(spec) : "";
        String path = options.get("setcustompaths");
        String url = Strings.firstNonEmpty(context.getString("rows@next"), resultUrl, RequestUrl);
        if (url == null) {
            TableMetadata metadata = ContextStore.getMetadata(context, options.get("tablename"), true);
            url = this instanceof RecursiveTable ? ((RecursiveTable) this).getRecursionUrl() : null;
            if (url == null) {
                url = DriveConfig.baseUrl + metadata.get("other:tablepath");
            }
            // A single object ("/json" path) takes no filter or page size. A driveItem listing takes
            // no filter either: its folders' children are queued from its rows, and the driver
            // checks the WHERE on every row.
            boolean collection = !"/json".equals(path);
            boolean items = Strings.equalsIgnoreCase(metadata.get("entity"), "driveItem");
            url = addQueryOption(url, "$filter", collection && !items ? queryBuilder.toFilterString(spec) : "");
            url = addQueryOption(url, "$select", queryBuilder.getSelectList());
            url = addQueryOption(url, "$top", paged && collection ? Integer.toString(top) : "");
        }
        if (Strings.isEmpty(path)) {
            path = Strings.equalsIgnoreCase(cardinality, "Singleton") || !includeAll ? "/json" : "/json/value";
        }
        HttpRequest request = RequestFactory.create(settings);
        request.setUrl(url);
        String body = new RequestSender().send(new RequestConnection(request, true), "GET");
        JsonRowReader reader = new JsonRowReader(context);
        reader.setRowHandler(new RowHandler() {
            public void processRow(Context c) throws ConnectorException {
                RestTable.this.processRow(c.getCurrentRow());
            }

            public void processRows(ArrayList<Row> rows) {
            }

            public String getName() {
                return options.get("tablename");
            }
        });
        try {
            reader.read(body, path);
        } catch (DriverException e) {
            throw e;
        } catch (ConnectorException e) {
            throw ErrorFactory.wrap(Strings.getMessage(e), e);
        }
    }

    /** Emits the row (without its meta: fields); when paged, queues its next page first. */
    public void processRow(Row row) throws DriverException {
        if (paged && rowContext.get("pageprovider") != null) {
            ((PageProvider) rowContext.get("pageprovider")).addUrl(Strings.firstNonEmpty(row.get("meta:nextpage"), row.get("meta:keeppaging")));
        }
        Row out = row.copy();
        out.remove("meta:nextpage");
        out.remove("meta:keeppaging");
        rowContext.getRows().add(out);
    }

    private static String addQueryOption(String url, String name, String value) {
        if (Strings.isEmpty(value)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("%2C", ",");
    }
}
