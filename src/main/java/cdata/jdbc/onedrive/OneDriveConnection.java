package cdata.jdbc.onedrive;

import PelviTix.DriveConnection;
import PelviTix.mtb;
import PelviTix.nhc;
import PelviTix.nob;
import PelviTix.smb;
import PelviTix.uhc;
import PelviTix.vhc;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The driver's connection: a DriveConnection over the URL's settings. It hands out
 * OneDriveStatement and OneDrivePreparedStatement and makes the driver's result sets.
 */
public class OneDriveConnection extends nhc {
  private final String url;

  OneDriveConnection(String url, Properties settings) {
    super(new DriveConnection(settings));
    this.url = url;
  }

  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
    return new OneDriveStatement(this, check(type, concurrency, holdability), concurrency, holdability);
  }

  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
    if (sql == null) {
      throw new SQLException("No SQL given");
    }
    return new OneDrivePreparedStatement(sql, this, check(type, concurrency, holdability), concurrency, holdability, -1);
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    open();
    return new OneDriveDatabaseMetaData(this, url);
  }

  protected uhc newResultSet(nob statement, boolean procedure) throws SQLException {
    return procedure ? new OneDriveSPResultSet(statement, this) : new OneDriveResultSet(statement, this);
  }

  protected vhc newMetaData(smb[] columns, mtb distincts) throws SQLException {
    return new OneDriveResultSetMetaData(this, columns, distincts);
  }
}
