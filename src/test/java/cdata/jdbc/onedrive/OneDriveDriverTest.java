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
    DriveConnection drive = open("jdbc:onedrive: AuthScheme = AzureServicePrincipal ;OAuthAccessToken='a;b''c' ;GraphRoot=\"http://x/;y\";Empty=;;", info);
    assertEquals("AzureServicePrincipal", drive.getProperty("AUTHSCHEME"));
    assertEquals("a;b'c", drive.getProperty("oauthaccesstoken"));
    assertEquals("http://x/;y", drive.getProperty("GraphRoot"));
    assertEquals("", drive.getProperty("empty"));
    assertEquals("me", drive.getProperty("user"));
    for (String bad : new String[] {"jdbc:onedrive:NoValue", "jdbc:onedrive:=x", "jdbc:onedrive:A='open", "jdbc:onedrive:A='x' y"}) {
      assertThrows(SQLException.class, () -> DriverManager.getConnection(bad), bad);
    }
  }

  @Test
  void refusalsAndClosedObjects() throws SQLException {
    Connection connection = DriverManager.getConnection("jdbc:onedrive:");
    assertThrows(SQLFeatureNotSupportedException.class, () -> connection.setAutoCommit(false));
    assertThrows(SQLFeatureNotSupportedException.class, () -> connection.prepareCall("EXEC CreateFolder"));
    assertThrows(SQLFeatureNotSupportedException.class, () -> connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
    assertThrows(SQLException.class, () -> connection.prepareStatement("SELECT '?', [?] FROM Files WHERE Id = ?").setString(2, "x"));
    PreparedStatement prepared = connection.prepareStatement("SELECT * FROM Files WHERE Id = ?");
    assertThrows(SQLException.class, prepared::executeQuery);
    assertThrows(SQLException.class, () -> prepared.execute("SELECT 1"));

    ResultSet types = connection.getMetaData().getTableTypes();
    assertTrue(types.next());
    assertEquals("TABLE", types.getString("table_type"));
    assertThrows(SQLFeatureNotSupportedException.class, () -> types.updateString(1, "VIEW"));
    assertFalse(types.next());
    types.close();
    assertThrows(SQLException.class, types::next);

    Statement statement = connection.createStatement();
    statement.close();
    assertThrows(SQLException.class, () -> statement.execute("SELECT 1"));
    Statement open = connection.createStatement();
    connection.close();
    assertTrue(open.isClosed());
    assertThrows(SQLException.class, connection::createStatement);
    assertThrows(SQLException.class, connection::getMetaData);
  }
}
