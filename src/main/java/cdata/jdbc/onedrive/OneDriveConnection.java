/*
 * Builds the driver's JDBC connection on a DriveConnection made from the settings, and keeps the
 * URL only so the metadata object can report it. Statements and prepared statements are created
 * against this connection, each given the type that check returns for the requested type,
 * concurrency and holdability. newResultSet and newMetaData are the hooks that supply the driver's
 * own result set and metadata classes.
 */
package cdata.jdbc.onedrive;

import PelviTix.ConnectionBase;
import PelviTix.DistinctInfo;
import PelviTix.DriveConnection;
import PelviTix.DriverStatement;
import PelviTix.ResultColumn;
import PelviTix.ResultSetBase;
import PelviTix.ResultSetMetaDataBase;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The driver's connection: a DriveConnection over the URL's settings. It hands out
 * OneDriveStatement and OneDrivePreparedStatement and makes the driver's result sets.
 */
public class OneDriveConnection extends ConnectionBase {
  /**
   * Passed unchanged to OneDriveDatabaseMetaData, whose getURL returns it.
   */
  private final String url;

  OneDriveConnection(String url, Properties settings) {
    super(new DriveConnection(settings));
    this.url = url;
  }

  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
    return new OneDriveStatement(this, check(type, concurrency, holdability), concurrency, holdability);
  }

  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
    // A null SQL string is rejected here, before any prepared statement is built.
    if (sql == null) {
      throw new SQLException("No SQL given");
    }
    return new OneDrivePreparedStatement(sql, this, check(type, concurrency, holdability), concurrency, holdability, -1);
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    // Opens the connection first, because the metadata methods query sys_tables, SchemaCache and
    // the procedure registry through the DriveConnection.
    open();
    return new OneDriveDatabaseMetaData(this, url);
  }

  protected ResultSetBase newResultSet(DriverStatement statement, boolean procedure) throws SQLException {
    // A procedure call gets OneDriveSPResultSet; any other statement gets OneDriveResultSet.
    return procedure ? new OneDriveSPResultSet(statement, this) : new OneDriveResultSet(statement, this);
  }

  protected ResultSetMetaDataBase newMetaData(ResultColumn[] columns, DistinctInfo distincts) throws SQLException {
    return new OneDriveResultSetMetaData(this, columns, distincts);
  }
}
