/*
 * Carries out the file procedures against Graph's drive API. execute stores the context and
 * connection in fields, then chooses a case by the lowercased operationName; each case builds a
 * URL through drive or resource plus a body, and send returns the raw response bytes. Inputs are
 * read through input, so empty values count as absent. Every case but CreateFolder ends by putting
 * Success and committing; CreateFolder commits the new item's Id instead.
 */
package PelviTix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Base64;

import org.json.JSONObject;

/**
 * The file procedures CreateFolder, CopyResource, MoveResource, RenameResource, DeleteResource,
 * UploadFile and DownloadFile: sends the Graph request that operationName names to the drive the
 * inputs or the connection choose (DriveId, then UserId, the connection's DriveId, GroupId, else
 * me/drive) and commits one row of the procedure's outputs.
 */
public class FileOperationsCommand implements Command {
    /**
     * Both fields are set at the start of execute and read by every helper, so no helper can run
     * before execute.
     */
    private Context context;
    private ConnectionSettings connection;

    @Override
    public void execute(Context context) throws SQLException {
        this.context = context;
        connection = (ConnectionSettings) context.getObject("connection");
        String op = Strings.defaultIfEmpty(context.getInput("operationName"), "");
        switch (op.toLowerCase()) {
            case "createfolder": {
                String parent = input("ParentId");
                // RenameIfExists true makes Graph rename the folder on a name clash; absent, empty
                // or false asks Graph to fail.
                JSONObject body = new JSONObject().put("name", input("FolderName")).put("folder", new JSONObject())
                        .put("@microsoft.graph.conflictBehavior", flag("RenameIfExists") ? "rename" : "fail");
                // Without ParentId the folder goes under the drive root, as in
                // drives/abc/root/children; with it the URL is
                // drives/abc/items/{ParentId}/children.
                byte[] answer = send("POST", drive(input("DriveId")) + (parent == null ? "root" : "items/" + encode(parent)) + "/children", body);
                // The response is the created item's JSON. Its id becomes the Id output, or empty
                // text when missing, and the early return skips the Success output below.
                context.put("Id", new JSONObject(new String(answer, StandardCharsets.UTF_8)).optString("id"));
                context.commit();
                return;
            }
            case "copyresource": {
                // The destination folder comes from ParentID. DestinationDriveId is added only
                // when given, to copy onto another drive.
                JSONObject target = new JSONObject().put("id", input("ParentID"));
                if (input("DestinationDriveId") != null) {
                    target.put("driveId", input("DestinationDriveId"));
                }
                JSONObject body = new JSONObject().put("parentReference", target);
                if (input("NewName") != null) {
                    body.put("name", input("NewName"));
                }
                // The source item is looked up on the drive that SourceDriveId names.
                send("POST", resource("SourceDriveId") + "/copy", body);
                break;
            }
            case "moveresource":
                // A move sets only the new parent's id, taken from DestinationID; the item's name
                // is unchanged.
                send("PATCH", resource("DriveId"), new JSONObject().put("parentReference", new JSONObject().put("id", input("DestinationID"))));
                break;
            case "renameresource":
                // Unlike the other cases, a rename addresses the item by ResourceId only;
                // ResourcePath is not accepted here.
                send("PATCH", drive(input("DriveId")) + "items/" + encode(input("ResourceId")), new JSONObject().put("name", input("Name")));
                break;
            case "deleteresource":
                // Permanently true posts to permanentDelete with no body; otherwise a plain DELETE
                // is sent.
                if (flag("Permanently")) {
                    send("POST", resource("DriveId") + "/permanentDelete", null);
                } else {
                    send("DELETE", resource("DriveId"), null);
                }
                break;
            case "uploadfile":
                upload();
                break;
            case "downloadfile":
                download();
                break;
            default:
                throw new SQLException("Unknown file operation: " + op);
        }
        context.put("Success", "true");
        context.commit();
    }

    /** PUT {drive}/items/{ParentId}:/{FileName}:/content with Content (text), LocalFile's bytes or ContentStream's. */
    private void upload() throws SQLException {
        // Content takes precedence over LocalFile, which takes precedence over ContentStream; with
        // none of them the upload sends zero bytes.
        String local = input("LocalFile");
        Object stream = context.getObject("ContentStream");
        byte[] data = new byte[0];
        try {
            if (input("Content") != null) {
                data = input("Content").getBytes(StandardCharsets.UTF_8);
            } else if (local != null) {
                data = Files.readAllBytes(new File(local).toPath());
            } else if (stream instanceof InputStream) {
                data = ((InputStream) stream).readAllBytes();
            }
        } catch (IOException e) {
            // An IOException is not a ConnectorException, so the wrapped error gets the GENERAL
            // category and code 0.
            throw ErrorFactory.wrap("Cannot read the content to upload: " + Strings.getMessage(e), e);
        }
        // The items/{ParentId}:/{FileName}:/content form addresses the file by name under its
        // parent, as in items/p1:/a%20b.txt:/content.
        send("PUT", drive(input("DriveId")) + "items/" + encode(input("ParentId")) + ":/" + encode(input("FileName")) + ":/content", data);
    }

    /** GET the content (of Version when given) into LocalFile, else FileStream, else FileData (Encoding NONE or BASE64). */
    private void download() throws SQLException {
        String local = input("LocalFile");
        String version = input("Version");
        // The check runs before the request, so an existing file without Overwrite never triggers
        // a download.
        if (local != null && new File(local).exists() && !flag("Overwrite")) {
            throw error("The file '" + local + "' already exists. Set Overwrite to true to replace it.");
        }
        // With Version v2 the URL ends in /versions/v2/content; without it, in /content of the
        // current item.
        byte[] data = send("GET", resource("DriveId") + (version == null ? "" : "/versions/" + encode(version)) + "/content", null);
        Object stream = context.getObject("FileStream");
        try {
            if (local != null) {
                Files.write(new File(local).toPath(), data);
            } else if (stream instanceof OutputStream) {
                ((OutputStream) stream).write(data);
                ((OutputStream) stream).flush();
            } else {
                // Any Encoding other than NONE, including none given, gives Base64 text; NONE
                // decodes the bytes as UTF-8.
                context.put("FileData", "NONE".equalsIgnoreCase(input("Encoding")) ? new String(data, StandardCharsets.UTF_8)
                        : Base64.getEncoder().encodeToString(data));
            }
        } catch (IOException e) {
            throw ErrorFactory.wrap("Cannot write the downloaded file: " + Strings.getMessage(e), e);
        }
    }

    /** The item ResourceId (items/{id}) or else ResourcePath (root:/{path}:) names, on the drive the input driveInput names. */
    private String resource(String driveInput) throws SQLException {
        String id = input("ResourceId");
        String path = input("ResourcePath");
        // One of the two is required; when both are given, ResourceId wins.
        if (id == null && path == null) {
            throw error("Either ResourcePath or ResourceId must be provided.");
        }
        if (id != null) {
            return drive(input(driveInput)) + "items/" + encode(id);
        }
        StringBuilder url = new StringBuilder(drive(input(driveInput))).append("root:");
        // Empty segments from leading, trailing or doubled slashes are skipped. For example,
        // /Docs//a b.txt becomes root:/Docs/a%20b.txt:, with each name encoded separately so the
        // slashes stay literal.
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                url.append('/').append(encode(name));
            }
        }
        return url.append(':').toString();
    }

    /** The drive's URL with a trailing slash: drives/{driveId}, users/{id}/drive, drives/{DriveId}, groups/{id}/drive or me/drive. */
    private String drive(String driveId) throws SQLException {
        String url = GraphEndpoints.graphBase(connection);
        // The UserId input overrides the connection's UserId.
        String userId = Strings.coalesce(input("UserId"), connection.get("UserId"));
        // An explicit drive id beats any UserId, but a UserId beats the connection's DriveId,
        // because that value is merged in only afterwards.
        if (driveId == null && userId != null) {
            return url + "users/" + encode(userId) + "/drive/";
        }
        driveId = Strings.coalesce(driveId, connection.get("DriveId"));
        if (driveId != null) {
            return url + "drives/" + encode(driveId) + "/";
        }
        if (!Strings.isEmpty(connection.get("GroupId"))) {
            return url + "groups/" + encode(connection.get("GroupId")) + "/drive/";
        }
        // When DriveConfig.usesClientGrant reports true, the me/drive fallback is refused with a
        // DATA_SOURCE error.
        if (DriveConfig.usesClientGrant(connection)) {
            throw error("UserId, GroupId, or DriveId must be provided when connecting via AzureServicePrincipal.");
        }
        return url + "me/drive/";
    }

    /** Sends the request with a JSON or a binary body (or none) and gives the response's body. */
    private byte[] send(String method, String url, Object body) throws SQLException {
        HttpRequest req = RequestFactory.create(connection);
        req.setUrl(url);
        // A JSONObject is sent as JSON text. Any other non-null body must be a byte array and goes
        // as octet-stream, and null sends no body.
        if (body instanceof JSONObject) {
            req.setContentType("application/json");
            req.setBody(body.toString());
        } else if (body != null) {
            req.setContentType("application/octet-stream");
            req.setContent((byte[]) body);
        }
        return new RequestSender().sendBytes(new RequestConnection(req, true), method);
    }

    /** The input, or null when it is absent or empty. */
    private String input(String name) {
        String value = context.getInput(name);
        return Strings.isEmpty(value) ? null : value;
    }

    private boolean flag(String name) {
        return Strings.toBoolean(input(name), false);
    }

    private static String encode(String s) {
        // URLEncoder writes a space as +, which a URL path keeps literally, so + becomes %20. A
        // real + was already encoded as %2B and is untouched, so a+b c gives a%2Bb%20c.
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static ConnectorException error(String message) {
        // Every input-validation error in this class uses the DATA_SOURCE category and this one
        // code.
        return ErrorFactory.toException(new ErrorInfo(ErrorCategory.DATA_SOURCE, 393219, message));
    }
}
