package cdata.jdbc.onedrive;

import static org.junit.jupiter.api.Assertions.*;

import PelviTix.DriveConnection;
import java.sql.*;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class OneDriveDriverTest {
  private static DriveConnection open(String url, Properties info) throws SQLException {
    return DriverManager.getConnection(url, info).unwrap(OneDriveConnection.class).getDriveConnection();
  }

  @Test
  void driverManagerHandsOutTheDriversStatements() throws SQLException {
    // getDriver finds this driver only for the jdbc:onedrive: prefix, and connect answers null for
    // another prefix instead of throwing, as JDBC expects so that other drivers can be tried.
    assertInstanceOf(OneDriveDriver.class, DriverManager.getDriver("jdbc:onedrive:AuthScheme=OAuth"));
    assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:other:AuthScheme=OAuth"));
    assertNull(new OneDriveDriver().connect("jdbc:other:", new Properties()));
    try (Connection connection = DriverManager.getConnection("jdbc:onedrive:")) {
      assertInstanceOf(OneDriveStatement.class, connection.createStatement());
      assertInstanceOf(OneDrivePreparedStatement.class, connection.prepareStatement("SELECT * FROM Files WHERE Id = ?"));
      assertEquals("OneDrive", connection.getMetaData().getDatabaseProductName());
    }
  }

  @Test
  void urlSettingsIgnoreCaseTakeQuotesAndGoOverProperties() throws SQLException {
    Properties info = new Properties();
    info.setProperty("authscheme", "OAuth");
    info.setProperty("User", "me");
    // Traced: spaces around keys and values are dropped, 'a;b''c' keeps its ';' and turns '' into
    // one quote, and double quotes protect ';' too. Empty= gives an empty string, a trailing empty
    // segment is skipped and keys match in any case. The URL's AuthScheme wins over the
    // Properties' authscheme, while User still comes from Properties.
    DriveConnection drive = open("jdbc:onedrive: AuthScheme = AzureServicePrincipal ;OAuthAccessToken='a;b''c' ;GraphRoot=\"http://x/;y\";Empty=;;", info);
    assertEquals("AzureServicePrincipal", drive.getProperty("AUTHSCHEME"));
    assertEquals("a;b'c", drive.getProperty("oauthaccesstoken"));
    assertEquals("http://x/;y", drive.getProperty("GraphRoot"));
    assertEquals("", drive.getProperty("empty"));
    assertEquals("me", drive.getProperty("user"));
    // Refused: a key with no '=', an empty key, an unclosed quote and text after a closing quote.
    for (String bad : new String[] {"jdbc:onedrive:NoValue", "jdbc:onedrive:=x", "jdbc:onedrive:A='open", "jdbc:onedrive:A='x' y"}) {
      assertThrows(SQLException.class, () -> DriverManager.getConnection(bad), bad);
    }
  }

  @Test
  void parametersBindInOrderAndGettersConvert() throws SQLException {
    try (Connection connection = DriverManager.getConnection("jdbc:onedrive:")) {
      // Parameters are set out of order to show they bind by index; the literal columns are
      // converted on read, 't' to a timestamp and 'f' to a boolean, while getLong on "x" fails.
      PreparedStatement prepared = connection.prepareStatement("SELECT ? AS a, ? AS b, '2024-01-02T03:04:05Z' AS t, 'true' AS f");
      prepared.setString(2, "x");
      prepared.setInt(1, 7);
      ResultSet results = prepared.executeQuery();
      assertEquals("b", results.getMetaData().getColumnName(2));
      assertTrue(results.next());
      assertEquals(7, results.getInt("A"));
      assertEquals("x", results.getString(2));
      assertEquals(java.time.Instant.parse("2024-01-02T03:04:05Z"), results.getTimestamp("t").toInstant());
      assertTrue(results.getBoolean("f"));
      assertThrows(SQLException.class, () -> results.getLong(2));
      assertFalse(results.next());
    }
  }

  @Test
  void getTablesMatchesPatternsAndTypes() throws SQLException {
    try (Connection connection = DriverManager.getConnection("jdbc:onedrive:")) {
      // Both patterns take SQL LIKE wildcards and match in any case, so "f%" finds Files and then
      // Folders in name order as VIEWs, and a schema that does not match gives no rows.
      ResultSet tables = connection.getMetaData().getTables(null, "%", "f%", new String[] {"VIEW"});
      assertTrue(tables.next());
      assertEquals("Files", tables.getString("TABLE_NAME"));
      assertTrue(tables.next());
      assertEquals("Folders", tables.getString(3));
      assertFalse(tables.next());
      assertFalse(connection.getMetaData().getTables(null, "Other", null, null).next());
    }
  }

  @Test
  void proceduresListWithTheirInputsAndResultColumns() throws SQLException {
    try (Connection connection = DriverManager.getConnection("jdbc:onedrive:")) {
      DatabaseMetaData meta = connection.getMetaData();
      ResultSet procedures = meta.getProcedures(null, null, "%");
      int count = 0;
      // Procedures whose names start with SYS_ are not listed; 17 remain.
      for (; procedures.next(); count++) {
        assertFalse(procedures.getString("PROCEDURE_NAME").startsWith("SYS_"));
      }
      assertEquals(17, count);
      // Traced: the lower-case pattern matches DeleteSubscription. Its input Id has COLUMN_TYPE 1
      // (procedureColumnIn), DATA_TYPE 12 (VARCHAR) and NULLABLE 0 (procedureNoNulls). Its result
      // column Success then has COLUMN_TYPE 3 (procedureColumnResult) and NULLABLE 1
      // (procedureNullable).
      ResultSet columns = meta.getProcedureColumns(null, null, "deletesub%", "%");
      assertTrue(columns.next());
      assertEquals("DeleteSubscription Id 1 12 0", columns.getString(3) + " " + columns.getString(4) + " " + columns.getInt("COLUMN_TYPE")
          + " " + columns.getInt("DATA_TYPE") + " " + columns.getInt("NULLABLE"));
      assertTrue(columns.next());
      assertEquals("Success 3 1", columns.getString(4) + " " + columns.getInt("COLUMN_TYPE") + " " + columns.getInt("NULLABLE"));
      assertFalse(columns.next());
      columns = meta.getProcedureColumns(null, null, "CopilotRetrieval", "RelevanceScore");
      assertTrue(columns.next());
      assertEquals(Types.DOUBLE, columns.getInt("DATA_TYPE"));
    }
  }

  @Test
  void refusalsAndClosedObjects() throws SQLException {
    // Not in try-with-resources, because the test closes the connection itself at the end to check
    // what follows.
    Connection connection = DriverManager.getConnection("jdbc:onedrive:");
    assertThrows(SQLFeatureNotSupportedException.class, () -> connection.setAutoCommit(false));
    assertThrows(SQLFeatureNotSupportedException.class, () -> connection.prepareCall("EXEC CreateFolder"));
    assertThrows(SQLFeatureNotSupportedException.class, () -> connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
    // A '?' inside quotes or brackets is not a marker, which leaves one parameter, so index 2 is
    // out of range.
    assertThrows(SQLException.class, () -> connection.prepareStatement("SELECT '?', [?] FROM Files WHERE Id = ?").setString(2, "x"));
    PreparedStatement prepared = connection.prepareStatement("SELECT * FROM Files WHERE Id = ?");
    // Running with its one parameter unbound fails, and execute(String) is refused on a prepared
    // statement.
    assertThrows(SQLException.class, prepared::executeQuery);
    assertThrows(SQLException.class, () -> prepared.execute("SELECT 1"));

    ResultSet types = connection.getMetaData().getTableTypes();
    assertTrue(types.next());
    assertEquals("TABLE", types.getString("table_type"));
    // Result sets are read-only, and updates are refused as not supported.
    assertThrows(SQLFeatureNotSupportedException.class, () -> types.updateString(1, "VIEW"));
    types.close();
    assertThrows(SQLException.class, types::next);

    Statement statement = connection.createStatement();
    statement.close();
    assertThrows(SQLException.class, () -> statement.execute("SELECT 1"));
    Statement open = connection.createStatement();
    // Closing the connection also closes the statements it created and refuses new work on it.
    connection.close();
    assertTrue(open.isClosed());
    assertThrows(SQLException.class, connection::createStatement);
    assertThrows(SQLException.class, connection::getMetaData);
  }
}
