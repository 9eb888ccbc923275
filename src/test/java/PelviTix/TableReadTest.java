/*
 * Runs SELECT statements through DriverManager against a GraphStandIn server started once for the
 * class and stopped after all tests, checking which rows each table returns and in what order.
 * Every query opens its own connection whose URL points GraphRoot at the server and passes the
 * seed user's token, then appends per-test settings such as DirectoryRetrievalDepth, DriveId or
 * Pagesize, so settings never carry over between queries. Results are flattened to pipe-joined
 * strings so a whole listing compares in one assertEquals. Failures are checked through the
 * SQLException or ConnectorException the driver raises.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SELECTs on the ten tables through the driver (OneDriveTable via TableReader) against the Graph stand-in. */
class TableReadTest {
    private static graphstub.GraphStandIn graph;

    @BeforeAll
    static void start() throws Exception {
        graph = graphstub.GraphStandIn.start(0);
    }

    @AfterAll
    static void stop() {
        graph.stop();
    }

    /** The rows' values of the select list, "a|b" per row, in the order the driver gives them. */
    private static List<String> rows(String settings, String sql, Object... parameters) throws SQLException {
        // Settings come last; tests that pass their own OAuthAccessToken there expect it to
        // replace the seed token given first.
        try (Connection connection = DriverManager.getConnection("jdbc:onedrive:GraphRoot=" + graph.root()
                + ";OAuthAccessToken=seed-token-alice;" + settings)) {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameter indexes start at 1, hence i + 1.
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet results = statement.executeQuery();
            List<String> rows = new ArrayList<>();
            while (results.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= results.getMetaData().getColumnCount(); i++) {
                    // getString gives null for an SQL NULL, and StringBuilder.append writes that
                    // as the text null, which the Permissions expectations rely on.
                    row.append(i > 1 ? "|" : "").append(results.getString(i));
                }
                rows.add(row.toString());
            }
            return rows;
        }
    }

    private static List<String> sorted(List<String> rows) {
        // Sorts in place by natural String order and returns the same list, for checks where only
        // the set of rows matters.
        rows.sort(null);
        return rows;
    }

    private static List<String> rows(String sql) throws SQLException {
        return rows("", sql);
    }

    @Test
    void filesRecurseToTheDepthAndMayIncludeFolders() throws SQLException {
        List<String> files = rows("SELECT Id, ResourceType FROM Files");
        // With no settings the walk stops at the default DirectoryRetrievalDepth, so 13 files come
        // back and i-archidx, lying deeper, is left out.
        assertEquals(13, files.size());
        // Files of the root come first, before anything found in sub-folders.
        assertEquals(List.of("i-welcome|File", "i-todo|File", "i-notes|File"), files.subList(0, 3));
        assertTrue(files.contains("i-apispec|File")); // depth 5 of the default DirectoryRetrievalDepth
        assertFalse(files.contains("i-archidx|File"));
        // A depth of -1 lifts the limit, raising the count from 13 to 15.
        assertEquals(15, rows("DirectoryRetrievalDepth=-1", "SELECT Id FROM Files").size());
        // Folders appear as rows beside files, and rows follow a breadth-first walk: the root's
        // children first, then the children of those folders, and nothing below depth 1.
        assertEquals(List.of("f-docs|Folder", "f-photos|Folder", "f-shared|Folder", "i-welcome|File", "i-todo|File",
                "f-proj|Folder", "f-reports|Folder", "i-notes|File", "i-roadmap|File"),
                rows("IncludeFoldersWithFiles=true;DirectoryRetrievalDepth=1", "SELECT Id, ResourceType FROM Files"));
    }

    @Test
    void foldersStartAtTheRoot() throws SQLException {
        // Folders starts with the root itself, then follows the same breadth-first order.
        assertEquals(List.of("r-alice|root", "f-docs|Documents", "f-photos|Photos", "f-shared|Shared", "f-proj|Projects",
                "f-reports|Reports", "f-apollo|Apollo", "f-design|Design", "f-specs|Specs", "f-archive|Archive"),
                rows("SELECT Id, Name FROM Folders"));
        // Nested properties surface as underscore-joined columns; f-docs reports three children.
        assertEquals(List.of("f-docs|3"), rows("SELECT Id, folder_childCount FROM Folders WHERE Id = 'f-docs'"));
        // DriveId chooses the root the first listing starts from
        assertEquals(List.of("r-bob|root", "f-bobnotes|Notes"), rows("DriveId=d-bob", "SELECT Id, Name FROM Folders"));
        // Another drive's files are sorted here because only membership is checked.
        assertEquals(List.of("i-handbook", "i-meeting"), sorted(rows("DriveId=d-bob", "SELECT Id FROM Files")));
    }

    @Test
    void sharedResourcesAreTheSharedItems() throws SQLException {
        // Only shared items appear, files and folders alike, each with the scope it is shared
        // with.
        assertEquals(List.of("f-shared|users", "i-welcome|organization", "f-apollo|users"),
                rows("SELECT Id, shared_scope FROM SharedResources"));
    }

    @Test
    void drivesExpandTheCollection() throws SQLException {
        // Without a condition Drives gives only the connection user's drive; an Id, owner_user_id
        // or GroupId condition reaches other drives.
        assertEquals(List.of("d-alice|business|u-alice"), rows("SELECT Id, drivetype, owner_user_id FROM Drives"));
        assertEquals(List.of("d-eng|Documents"), rows("SELECT Id, Name FROM Drives WHERE Id = 'd-eng'"));
        assertEquals(List.of("d-bob|u-bob"), rows("SELECT Id, owner_user_id FROM Drives WHERE owner_user_id = 'u-bob'"));
        assertEquals(List.of("d-sales|g-sales"), rows("SELECT Id, GroupId FROM Drives WHERE GroupId = 'g-sales'"));
    }

    @Test
    void permissionsOfTheRootOrOfOneItem() throws SQLException {
        // With no condition, Permissions lists the root folder's permissions.
        assertEquals(List.of("p-alice-owner|r-alice|u-alice"), rows("SELECT Id, ResourceId, grantedTo_user_id FROM Permissions"));
        // A ResourceId condition lists that item's permissions: the one granted on the item has
        // null inheritedFrom_id, and the inherited one names the root.
        assertEquals(List.of("p-apollo-bob|f-apollo|null", "p-alice-owner|f-apollo|r-alice"),
                rows("SELECT Id, ResourceId, inheritedFrom_id FROM Permissions WHERE ResourceId = 'f-apollo'"));
        assertEquals(List.of("p-bob-owner|u-bob"), rows("SELECT Id, owner_user_id FROM Permissions WHERE owner_user_id = 'u-bob'"));
    }

    @Test
    void fileVersionsOfOneFile() throws SQLException {
        // Versions come back newest first, and each version's id is its label.
        assertEquals(List.of("3.0|i-plan|u-bob", "2.0|i-plan|u-bob", "1.0|i-plan|u-alice"),
                rows("SELECT id, FileId, lastModifiedBy_user_id FROM FileVersions WHERE FileId = 'i-plan'"));
    }

    @Test
    void usersGroupsAndMembers() throws SQLException {
        assertEquals(List.of("u-alice", "u-bob", "u-carol", "u-dave"), rows("SELECT Id FROM Users"));
        assertEquals(List.of("Bob Brown"), rows("SELECT displayName FROM Users WHERE Id = 'u-bob'"));
        assertEquals(List.of("g-eng|Engineering", "g-sales|Sales"), rows("SELECT Id, displayName FROM Groups"));
        assertEquals(List.of("g-sales|Sales"), rows("SELECT Id, displayName FROM Groups WHERE Id = 'g-sales'"));
        assertEquals(List.of("g-sales"), rows("SELECT Id FROM Groups WHERE securityEnabled = true")); // unquoted in $filter
        // GroupMembers refuses to run without a GroupId condition, and the message names the
        // missing column.
        SQLException noGroup = assertThrows(SQLException.class, () -> rows("SELECT * FROM GroupMembers WHERE MemberId = 'u-alice'"));
        assertEquals("Column GroupId is required", noGroup.getMessage());
        // Once GroupId is given, MemberId narrows the listing to one member.
        assertEquals(List.of("g-eng|u-alice"), rows("SELECT GroupId, MemberId FROM GroupMembers WHERE GroupId = 'g-eng' AND MemberId = 'u-alice'"));
        assertEquals(List.of("g-eng|u-alice|Alice Adams", "g-eng|u-bob|Bob Brown"),
                rows("SELECT GroupId, MemberId, DisplayName FROM GroupMembers WHERE GroupId = 'g-eng'"));
    }

    @Test
    void sensitivityLabelsAllOrById() throws SQLException {
        // Five labels with no filter; an Id condition fetches a single label with its Priority.
        assertEquals(5, rows("SELECT Id FROM SensitivityLabels").size());
        assertEquals(List.of("lbl-conf|Confidential|2"), rows("SELECT Id, Name, Priority FROM SensitivityLabels WHERE Id = 'lbl-conf'"));
    }

    @Test
    void conditionsGraphDoesNotHandleAreAppliedByTheDriver() throws SQLException {
        // parentReference_id lists that folder's children; LIKE and the equality on a column that is
        // not filterable are evaluated on the rows.
        assertEquals(List.of("i-q1", "i-q2", "i-q3", "i-q4", "i-summary"), rows("SELECT Id FROM Files WHERE parentReference_id = 'f-reports'"));
        // The drive and parent choose the listing, and the LIKE, the Id exclusion and the size
        // limit then filter its five children down to two.
        assertEquals(List.of("i-q3", "i-q4"),
                rows("SELECT Id FROM Files WHERE parentReference_driveId = 'd-alice' AND parentReference_id = 'f-reports' AND Name LIKE 'q_-%' AND Id <> 'i-q1' AND size < 80"));
        // description is one of the columns compared on the rows, not sent to Graph.
        assertEquals(List.of("i-notes"), rows("SELECT Id FROM Files WHERE description = 'Scratch notes'"));
        // Owner, group and drive go to their paths; a driveItem listing sends no $filter, so a name
        // deep in the tree is found (and Folders' own filter ignores the WHERE).
        assertEquals(List.of("i-handbook|u-bob", "i-meeting|u-bob"), rows("SELECT Id, createdBy_user_id FROM Files WHERE createdBy_user_id = 'u-bob'"));
        // GroupId lists the files of that group's drive.
        assertEquals(List.of("i-arch", "i-deploy", "i-oncall"), rows("SELECT Id FROM Files WHERE GroupId = 'g-eng'"));
        // an item in the DriveId drive keeps its path (and $select) beside an owner condition
        assertEquals(List.of("i-meeting|meeting.txt"), rows("DriveId=d-bob", "SELECT Id, Name FROM Files WHERE Id = 'i-meeting' AND createdBy_user_id = 'u-bob'"));
        // A drive id alone, with no parent, lists that drive's files.
        assertEquals(List.of("i-accounts"), rows("SELECT Id FROM Files WHERE parentReference_driveId = 'd-carol'"));
        // Files holds no folder rows, so a folder's name matches nothing, while a file deep in the
        // tree is still found by name.
        assertEquals(List.of(), rows("SELECT Id FROM Files WHERE name = 'Documents'"));
        assertEquals(List.of("i-apispec"), rows("SELECT Id FROM Files WHERE name = 'api-spec.md'"));
        // Folders evaluates shared_scope on its own rows, giving the two folders shared with
        // users.
        assertEquals(List.of("f-shared", "f-apollo"), rows("SELECT Id FROM Folders WHERE shared_scope = 'users'"));
        assertEquals(List.of("u-bob"), rows("SELECT Id FROM Users WHERE displayName = 'Bob Brown'"));
        // A bound ? on Id works the same as a literal.
        assertEquals(List.of("apollo-plan.txt"), rows("", "SELECT Name FROM Files WHERE Id = ?", "i-plan"));
        // An OR on a column that chooses the request is refused; other ORs and IN give every matching row
        SQLException or = assertThrows(SQLException.class, () -> rows("SELECT Id FROM Files WHERE Id = 'i-todo' OR Name = 'notes.txt'"));
        assertTrue(or.getMessage().endsWith("Use the 'IN' filter instead (increased performance)."), or.getMessage());
        // Name does not choose the request, so this OR is evaluated on the rows and gives both
        // files.
        assertEquals(List.of("i-todo", "i-notes"), rows("SELECT Id FROM Files WHERE Name = 'todo.md' OR Name = 'notes.txt'"));
        // IN on Id gives one row per listed id, in the listed order.
        assertEquals(List.of("i-todo", "i-notes"), rows("SELECT Id FROM Files WHERE Id IN ('i-todo', 'i-notes')"));
    }

    @Test
    void smallPagesGiveTheSameRows() throws SQLException {
        // Next pages are queued after the sub-folders found so far, so only the order differs.
        assertEquals(sorted(rows("SELECT Id FROM Files")), sorted(rows("Pagesize=2", "SELECT Id FROM Files")));
        assertEquals(sorted(rows("SELECT Id FROM Folders")), sorted(rows("Pagesize=2", "SELECT Id FROM Folders")));
        // Users keeps the same order at any page size, since no sub-folders are queued between its
        // pages.
        assertEquals(List.of("u-alice", "u-bob", "u-carol", "u-dave"), rows("Pagesize=3", "SELECT Id FROM Users"));
    }

    @Test
    void graphErrorsAreMapped() throws SQLException {
        // The message starts with Graph's error code in brackets, and the http.status_code
        // property holds the HTTP status as text.
        ConnectorException notFound = assertThrows(ConnectorException.class, () -> rows("SELECT Id FROM Files WHERE Id = 'nope'"));
        assertTrue(notFound.getMessage().startsWith("[itemNotFound]"), notFound.getMessage());
        assertEquals("404", notFound.getProperty("http.status_code"));
        // The owner has no personal drive, so the owner path fails with Graph's code and message
        // passed through unchanged.
        SQLException noDrive = assertThrows(SQLException.class, () -> rows("SELECT Id FROM Files WHERE createdBy_user_id = 'u-dave'"));
        assertEquals("[ResourceNotFound] User's mysite not found.", noDrive.getMessage());
        // A rejected token is classed as ErrorCategory.OAUTH with status 401.
        ConnectorException token = assertThrows(ConnectorException.class, () -> rows("OAuthAccessToken=bad", "SELECT Id FROM Drives"));
        assertEquals(ErrorCategory.OAUTH, token.getCategory());
        assertEquals("401", token.getProperty("http.status_code"));
        assertTrue(token.getMessage().startsWith("[InvalidAuthenticationToken]"), token.getMessage());
    }

    @Test
    void clientGrantGetsATokenAndNeedsTheOwner() throws SQLException {
        // Clears the seed token and switches to the service-principal scheme, so the driver must
        // obtain its own token from the client id, secret and tenant.
        String app = "OAuthAccessToken=;AuthScheme=AzureServicePrincipal;OAuthClientId=app-daemon;OAuthClientSecret=daemon-secret-1;AzureTenant=t-contoso";
        // The app has no signed-in user, so a Files query only works with an owner condition.
        assertEquals(List.of("handbook.txt"), rows(app, "SELECT Name FROM Files WHERE Id = 'i-handbook' AND createdBy_user_id = 'u-bob'"));
        SQLException missing = assertThrows(SQLException.class, () -> rows(app, "SELECT Name FROM Files WHERE Id = 'i-handbook'"));
        // The required column is named in lower case here.
        assertEquals("Column createdby_user_id is required", missing.getMessage());
        // The later OAuthClientSecret is the one used, and the token request then fails with
        // invalid_client.
        SQLException secret = assertThrows(SQLException.class, () -> rows(app + ";OAuthClientSecret=wrong", "SELECT Id FROM Users"));
        assertTrue(secret.getMessage().startsWith("[invalid_client]"), secret.getMessage());
    }
}
