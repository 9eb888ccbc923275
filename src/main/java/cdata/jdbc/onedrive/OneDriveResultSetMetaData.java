package cdata.jdbc.onedrive;

import PelviTix.mtb;
import PelviTix.nhc;
import PelviTix.smb;
import PelviTix.vhc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class OneDriveResultSetMetaData
extends vhc
implements ResultSetMetaData {
  /**
   * Package-private; columns and distincts go straight to vhc with no checks made here.
   */
  OneDriveResultSetMetaData(final nhc conn, final smb[] columns, final mtb distincts) throws SQLException {
    super(conn, columns, distincts);
  }
}
