package cdata.jdbc.onedrive;

import static org.junit.jupiter.api.Assertions.*;

import graphstub.GraphStandIn;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.*;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The subscription, label, Copilot, user-field and OAuth procedures through the driver against the stand-in. */
class GraphProceduresTest {
  /**
   * Shared by every test in the class, so whatever one test writes to it, such as an issued token
   * or a subscription, is still there for the tests after it.
   */
  private static GraphStandIn stub;

  @BeforeAll
  static void start() {
    stub = GraphStandIn.start(0);
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  private static Connection connect(String settings) throws SQLException {
    // The settings are appended after a ';', so they take the same Key=Value;... form:
    // "OAuthAccessToken=seed-token-alice" gives
    // jdbc:onedrive:GraphRoot=<root>;OAuthAccessToken=seed-token-alice.
    return DriverManager.getConnection("jdbc:onedrive:GraphRoot=" + stub.root() + ";" + settings);
  }

  /** The rows of the statement, each a map of column label (any case) to value. */
  private static List<Map<String, Object>> exec(Connection connection, String sql) throws SQLException {
    List<Map<String, Object>> rows = new ArrayList<>();
    try (Statement statement = connection.createStatement(); ResultSet results = statement.executeQuery(sql)) {
      while (results.next()) {
        // Keyed case-insensitively so tests can ask for "Id" or "displayName" whatever case the
        // driver uses for its labels; two labels differing only in case would keep just the later
        // value.
        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 1; i <= results.getMetaData().getColumnCount(); i++) {
          row.put(results.getMetaData().getColumnLabel(i), results.getObject(i));
        }
        rows.add(row);
      }
    }
    return rows;
  }

  private static void fails(Connection connection, String sql, String part) {
    // The message is also the assertion's failure text, so a wrong fragment shows what the driver
    // actually said.
    SQLException e = assertThrows(SQLException.class, () -> exec(connection, sql));
    assertTrue(e.getMessage().contains(part), e.getMessage());
  }

  private static Map<String, String> follow(String url) throws Exception {
    // A client from newHttpClient does not follow redirects by default, which lets the 302 itself
    // be checked and its Location read.
    HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    assertEquals(302, response.statusCode(), response.body());
    Map<String, String> query = new HashMap<>();
    // getQuery decodes percent escapes, so a state sent as %20 comes back as a space; only the
    // first '=' of each pair splits the name from the value.
    for (String pair : URI.create(response.headers().firstValue("Location").orElseThrow()).getQuery().split("&")) {
      query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    }
    return query;
  }

  @Test
  void subscriptionIsCreatedModifiedAndDeleted() throws SQLException {
    try (Connection c = connect("OAuthAccessToken=seed-token-alice")) {
      // Whole seconds keep Instant.toString free of a fraction, so the later value can be compared
      // as text with what ModifySubscription returns.
      String expires = Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
      String later = Instant.now().plus(2, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
      List<Map<String, Object>> created = exec(c, "EXEC CreateSubscription ChangeType = 'created, updated', NotificationUrl = 'https://hooks.test/n',"
          + " Resource = 'me/drive/root', ExpirationDateTime = '" + expires + "', ClientState = 'secret-1'");
      String id = (String) created.get(0).get("Id");
      assertNotNull(id);
      Map<String, Object> modified = exec(c, "EXEC ModifySubscription Id = '" + id + "', ExpirationDateTime = '" + later + "'").get(0);
      // ChangeType was sent as 'created, updated' and comes back without the space, while the
      // other fields from the create call survive the modify unchanged.
      assertEquals(List.of(id, "created,updated", "https://hooks.test/n", "me/drive/root", later, "secret-1"), List.of(modified.get("Id"),
          modified.get("ChangeType"), modified.get("NotificationUrl"), modified.get("Resource"), modified.get("ExpirationDateTime"), modified.get("ClientState")));
      // A past expiry is refused, with a message saying it must be in the future.
      fails(c, "EXEC ModifySubscription Id = '" + id + "', ExpirationDateTime = '2001-01-01T00:00:00Z'", "in the future");
      // String.valueOf lets the check pass whether Success comes back as a Boolean or as text.
      assertEquals("true", String.valueOf(exec(c, "EXEC DeleteSubscription Id = '" + id + "'").get(0).get("Success")));
      // Deleting the same id again must fail with ResourceNotFound, which shows the first delete
      // really removed it.
      fails(c, "EXEC DeleteSubscription Id = '" + id + "'", "ResourceNotFound");
      // Without ExpirationDateTime the create fails and the error names that field.
      fails(c, "EXEC CreateSubscription ChangeType = 'created', NotificationUrl = 'https://hooks.test/n', Resource = 'me/drive/root'", "ExpirationDateTime");
    }
  }

  @Test
  void fileSensitivityLabelKeepsTheExtractedLabelsOnly() throws SQLException {
    try (Connection c = connect("OAuthAccessToken=seed-token-alice")) {
      // i-plan carries one label, returned as a single row with the label's details joined in and
      // its sublabels kept as text that contains the child id.
      List<Map<String, Object>> labels = exec(c, "EXEC GetFileSensitivityLabel ItemId = 'i-plan'");
      assertEquals(1, labels.size());
      Map<String, Object> label = labels.get(0);
      assertEquals(List.of("i-plan", "lbl-conf", "Confidential", "#FF8C00", "Share with care."),
          List.of(label.get("ItemId"), label.get("Id"), label.get("Name"), label.get("Color"), label.get("ToolTip")));
      assertTrue(String.valueOf(label.get("Sublabels")).contains("lbl-conf-eng"));
      // With metadata turned off only the label id is filled, so Name reads as null.
      Map<String, Object> bare = exec(c, "EXEC GetFileSensitivityLabel ItemId = 'i-budget', IncludeLabelMetadata = 'false'").get(0);
      assertEquals("lbl-secret", bare.get("Id"));
      assertNull(bare.get("Name"));
      // A file without labels gives no rows rather than an error.
      assertTrue(exec(c, "EXEC GetFileSensitivityLabel ItemId = 'i-notes'").isEmpty());
      fails(c, "EXEC GetFileSensitivityLabel IncludeLabelMetadata = 'true'", "'ItemId'");
    }
    // An app-only connection has no signed-in user, so the procedure cannot fall back to the
    // caller's drive and needs a UserId, GroupId or DriveId.
    try (Connection c = connect("AuthScheme=AzureServicePrincipal;OAuthClientId=app-daemon;OAuthClientSecret=daemon-secret-1;AzureTenant=t-contoso")) {
      fails(c, "EXEC GetFileSensitivityLabel ItemId = 'i-plan'", "UserId, GroupId, or DriveId must be provided");
      assertEquals("lbl-conf", exec(c, "EXEC GetFileSensitivityLabel ItemId = 'i-plan', UserId = 'u-alice'").get(0).get("Id"));
    }
  }

  @Test
  void copilotRetrievalGivesOneRowPerExtract() throws SQLException {
    try (Connection c = connect("OAuthAccessToken=seed-token-alice")) {
      // MaximumNumberOfResults limits hits, not extracts: the one hit is the Apollo plan file, and
      // each matching sentence of it becomes a row, hence more than one row, all with the same
      // WebUrl.
      List<Map<String, Object>> rows = exec(c, "EXEC CopilotRetrieval QueryString = 'When is the Apollo launch date?', DataSource = 'oneDriveBusiness',"
          + " FilterExpression = 'FileExtension:txt', ResourceMetadata = 'title, author', MaximumNumberOfResults = '1'");
      assertTrue(rows.size() > 1, rows.toString());
      assertTrue(rows.stream().anyMatch(row -> ((String) row.get("Text")).contains("1 June")), rows.toString());
      for (Map<String, Object> row : rows) {
        assertTrue(((String) row.get("WebUrl")).endsWith("apollo-plan.txt"));
        // The nested sensitivity label is flattened into SensitivityLabel_ prefixed columns, with
        // Priority read back as an integer.
        assertEquals("lbl-conf", row.get("SensitivityLabel_SensitivityLabelId"));
        assertEquals(2, row.get("SensitivityLabel_Priority"));
        assertTrue(String.valueOf(row.get("ResourceMetadata")).contains("apollo-plan"), row.toString());
        assertTrue((Double) row.get("RelevanceScore") > 0, row.toString());
      }
      // 30 is above the allowed maximum of 25, and the error names maximumNumberOfResults.
      fails(c, "EXEC CopilotRetrieval QueryString = 'Apollo', DataSource = 'oneDriveBusiness', MaximumNumberOfResults = '30'", "maximumNumberOfResults");
    }
  }

  @Test
  void additionalUserFieldsAreIncludedAndExcluded() throws SQLException {
    try (Connection c = connect("OAuthAccessToken=seed-token-alice")) {
      // Without IncludeFields the default set holds displayName but not department.
      Map<String, Object> user = exec(c, "EXEC FetchAdditionalUserFields UserId = 'u-alice'").get(0);
      assertEquals("Alice Adams", user.get("displayName"));
      assertFalse(user.containsKey("department"));
      // IncludeFields adds properties to the default set and ExcludeFields drops them, even id,
      // while givenName from the default set stays.
      user = exec(c, "EXEC FetchAdditionalUserFields UserId = 'u-alice', IncludeFields = 'department, employeeId', ExcludeFields = 'mail, id'").get(0);
      assertEquals(List.of("Engineering", "1001", "Alice"), List.of(user.get("department"), user.get("employeeId"), user.get("givenName")));
      assertFalse(user.containsKey("mail") || user.containsKey("id") || user.containsKey("@odata.context"), user.toString());
    }
  }

  @Test
  void signInUrlCodeTokenAndRefresh() throws Exception {
    try (Connection c = connect("OAuthClientId=app-web;OAuthClientSecret=web-secret-1")) {
      // The URL is form-encoded: the space in the state becomes '+', and ':' and '/' in the
      // callback and scope are percent-escaped; offline_access in the scope asks for a refresh
      // token.
      String url = (String) exec(c, "EXEC GetOAuthAuthorizationURL CallbackUrl = 'http://localhost:9/cb', State = 's 1'").get(0).get("URL");
      assertEquals(stub.root() + "common/oauth2/v2.0/authorize?client_id=app-web&response_type=code&redirect_uri=http%3A%2F%2Flocalhost%3A9%2Fcb"
          + "&scope=offline_access+https%3A%2F%2Fgraph.microsoft.com%2F.default&state=s+1&prompt=select_account", url);
      // Fetching the URL plays the user's sign-in: the redirect carries the code and echoes the
      // state, decoded back to 's 1'.
      Map<String, String> back = follow(url);
      assertEquals("s 1", back.get("state"));
      Map<String, Object> token = exec(c, "EXEC GetOAuthAccessToken CallbackUrl = 'http://localhost:9/cb', Verifier = '" + back.get("code") + "'").get(0);
      assertEquals("3600", token.get("ExpiresIn"));
      // A code cannot be redeemed twice; the second exchange fails with invalid_grant.
      fails(c, "EXEC GetOAuthAccessToken CallbackUrl = 'http://localhost:9/cb', Verifier = '" + back.get("code") + "'", "invalid_grant");
      // The issued access token works on its own on a fresh connection.
      try (Connection user = connect("OAuthAccessToken=" + token.get("OAuthAccessToken"))) {
        assertEquals("Alice Adams", exec(user, "SELECT displayName FROM Users WHERE id = 'u-alice'").get(0).get("displayName"));
      }
      Map<String, Object> refreshed = exec(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + token.get("OAuthRefreshToken") + "'").get(0);
      assertNotEquals(token.get("OAuthAccessToken"), refreshed.get("OAuthAccessToken"));
      // c was opened with only client credentials, yet it still runs a user procedure after the
      // refresh, so the token procedures leave a usable token on the connection.
      assertEquals("Alice Adams", exec(c, "EXEC FetchAdditionalUserFields UserId = 'u-alice'").get(0).get("displayName"));
      fails(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = 'rt-unknown'", "invalid_grant");

      // The admin-consent URL puts the tenant in the path and asks for files.readwrite.all, with
      // no offline_access or prompt.
      url = (String) exec(c, "EXEC GetAdminConsentURL CallbackUrl = 'http://localhost:9/cb', State = 'a', AzureTenant = 't-contoso'").get(0).get("URL");
      assertEquals(stub.root() + "t-contoso/v2.0/adminconsent?client_id=app-web&redirect_uri=http%3A%2F%2Flocalhost%3A9%2Fcb&state=a"
          + "&scope=https%3A%2F%2Fgraph.microsoft.com%2Ffiles.readwrite.all", url);
      assertEquals("True", follow(url).get("admin_consent"));
    }
  }
}
