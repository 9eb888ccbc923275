/*
 * Gets the sensitivity labels of one drive item and emits them as rows, optionally joined with the
 * tenant's label definitions. execute validates ItemId, sets up a bearer-token JSON request, POSTs
 * it to the item's extractSensitivityLabels URL and feeds the "labels" array to processRow. When
 * IncludeLabelMetadata is true, it then sends a GET for the label list through the same request
 * and feeds its "value" array to processRow as well. metadataPending tells processRow which
 * response it is handling: the first pass emits rows at once or collects ids into labelIds, and
 * the second emits only definitions whose Id was collected.
 */
package PelviTix;

import java.util.ArrayList;

public class FileSensitivityLabelsCommand extends DriveConfig implements RowHandler, Command {
    private String itemId;
    private String userId;
    /**
     * Stays false during the extraction response and is set by execute just before the metadata
     * GET; processRow branches on it.
     */
    private boolean metadataPending = false;
    private boolean includeLabelMetadata = true;
    /**
     * Filled in the first pass only when metadata is wanted, and consulted in the second pass to
     * pick the matching definitions.
     */
    private ArrayList<String> labelIds = new ArrayList<String>();

    @Override
    public void execute(Context context) throws ConnectorException {
        String httpResponse;


        ConnectionSettings connection = (ConnectionSettings)context.getObject("connection");
        commandContext = context;

        itemId = context.getInput("ItemId");
        userId = context.getInput("UserID");
        // Passes true as the fallback, so metadata is included unless the input says otherwise.
        includeLabelMetadata = Strings.toBoolean(context.getInput("IncludeLabelMetadata"), true);

        //2. Validate Inputs
        if (Strings.isEmpty(itemId)) {
            throw ErrorFactory.toException(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393219, "'ItemId' parameter is required for retrieving file sensitivity labels."));
        }

        // One request object serves both calls: only the URL changes between the POST and the GET,
        // so these headers, including the bearer token, apply to both.
        HttpRequest req = RequestFactory.create(connection);
        String token = connection.getProperty("OAuthAccessToken");
        req.setContentType("application/json");
        req.setAccept("application/json");
        req.setAuthorization("Bearer " + token);

        //3. Extract File Sensitivity Labels
        req.setUrl(buildLabelsUrl(itemId, connection));
        // Must complete before the metadata request, because it fills labelIds while
        // metadataPending is still false.
        submitLabelExtraction(context, req);

        //4. Retrieve Metadata for returned label IDs
        if (includeLabelMetadata) {
            String azureEnvironment = Strings.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
            req.setUrl(GraphEndpoints.baseUrl(azureEnvironment) + "v1.0/security/dataSecurityAndGovernance/sensitivityLabels");
            // Set before the GET so every row of this response takes the metadata branch of
            // processRow.
            metadataPending = true;
            RequestConnection connWrapper = new RequestConnection(req, false);
            RequestSender client = new RequestSender();
            httpResponse = client.send(connWrapper, "GET");
            JsonRowReader reader = new JsonRowReader(context);
            reader.setRowHandler(this);
            reader.setMode(1);
            reader.setStreaming(false);
            reader.read(httpResponse, "/json/value/");
        }
    }

    /**
     * Chooses the drive by precedence: UserId (the command input, else the connection's), then
     * DriveId, then GroupId, else the signed-in user's own drive. For example, with no UserId and
     * DriveId "d1", item "i1" yields the base URL plus
     * "v1.0/drives/d1/items/i1/extractSensitivityLabels". Under either service principal scheme,
     * at least one of the three ids is required.
     */
    private String buildLabelsUrl(String itemId, ConnectionSettings connection) throws ConnectorException {
        String url;
        String azureEnvironment = Strings.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
        String deltaPropertyName = "";
        url = GraphEndpoints.baseUrl(azureEnvironment) + "v1.0/";
        String driveId = connection.getProperty("DriveId");
        String groupId = connection.getProperty("GroupId");
        String userId = this.userId;
        boolean servicePrincipal;

        //attempt to get userId from connection if it is not provided as a query parameter
        if (Strings.isEmpty(userId)) {
            userId = connection.getProperty("UserId");
        }

        String operation = "/items/"+itemId+"/extractSensitivityLabels";

        //make sure UserId, GroupId or DriveId is provided if connection is using service principal auth
        servicePrincipal = (Strings.equalsIgnoreCase(connection.getProperty("authscheme"), "azureServicePrincipal") ||Strings.equalsIgnoreCase(connection.getProperty("authscheme"), "azureServicePrincipalCert"));
        boolean userIdProvided = !(Strings.isEmpty(userId));
        boolean groupIdProvided = !(Strings.isEmpty(groupId));
        boolean driveIdProvided = !(Strings.isEmpty(driveId));
        if (servicePrincipal &&  !userIdProvided && !groupIdProvided && !driveIdProvided) {
            throw ErrorFactory.toException(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393219, "UserId, GroupId, or DriveId must be provided to retrieve file sensitivity labels when connecting via AzureServicePrincipal."));
        }

        if (userIdProvided) {
            url += "users/" + userId + "/drive" + operation;
        } else if (driveIdProvided) {
            url += "drives/" + driveId + operation;
        } else if (groupIdProvided) {
            url += "groups/" + groupId + "/drive" + operation;
        } else {
            //Use the current authorized user's drive
            url += "me/drive" + operation;
        }
        return url;
    }

    /**
     * Sends the prepared request as a POST and parses the JSON response with this object as row
     * handler, reading rows under "/json/labels/".
     */
    private void submitLabelExtraction(Context context, HttpRequest req) throws ConnectorException {
        String httpResponse;
        RequestConnection connWrapper = new RequestConnection(req, false);
        RequestSender client = new RequestSender();
        httpResponse = client.send(connWrapper, "POST");
        JsonRowReader reader = new JsonRowReader(context);
        reader.setRowHandler(this);
        reader.setMode(1);
        reader.setStreaming(false);
        reader.read(httpResponse, "/json/labels/");
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void processRow(Context context) throws ConnectorException {
        if (metadataPending) {
            Row labelMetaRow = context.getCurrentRow();
            // Definitions whose Id was not extracted from the item are skipped, so only labels
            // applied to it are emitted.
            if (Strings.contains(labelIds, labelMetaRow.get("Id"), true)) {
                Row resultRow = context.createRow();
                resultRow.put("ItemId", itemId);
                resultRow.put("Id", labelMetaRow.get("Id"));
                resultRow.put("Name", labelMetaRow.get("Name"));
                resultRow.put("Description", labelMetaRow.get("Description"));
                resultRow.put("Color", labelMetaRow.get("Color"));
                resultRow.put("Priority", labelMetaRow.get("Priority"));
                resultRow.put("ToolTip", labelMetaRow.get("ToolTip"));
                resultRow.put("IsEnabled", labelMetaRow.get("IsEnabled"));
                resultRow.put("IsEndpointProtectionEnabled", labelMetaRow.get("IsEndpointProtectionEnabled"));
                resultRow.put("HasProtection", labelMetaRow.get("HasProtection"));
                resultRow.put("AutoTooltip", labelMetaRow.get("AutoTooltip"));
                resultRow.put("ActionSource", labelMetaRow.get("ActionSource"));
                resultRow.put("ApplicableTo", labelMetaRow.get("ApplicableTo"));
                resultRow.put("CustomSettings", labelMetaRow.get("CustomSettings"));
                resultRow.put("Sublabels", labelMetaRow.get("Sublabels"));

                labelMetaRow.remove("*");
                Strings.copyColumns(resultRow, labelMetaRow, false);
                commandContext.commitRow();
            }
        } else {
            Row labelExtractRow = context.getCurrentRow();
            // Without metadata, each extracted label becomes an output row right away, with its
            // sensitivityLabelId exposed as Id.
            if (!includeLabelMetadata) {
                Row resultRow = context.createRow();
                resultRow.put("ItemId", itemId);
                resultRow.put("Id", labelExtractRow.get("sensitivityLabelId"));

                labelExtractRow.remove("*");
                Strings.copyColumns(resultRow, labelExtractRow, false);
                commandContext.commitRow();
            } else {
                // No row yet: the id waits for the metadata pass to supply the label's details.
                labelIds.add(labelExtractRow.get("sensitivityLabelId"));
            }
        }
    }

    /**
     * Does nothing; all output of this command is produced in processRow.
     */
    @Override
    public void processRows(ArrayList<Row> rows) throws ConnectorException {
    }
}
