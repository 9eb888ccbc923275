package cdata.jdbc.onedrive;

import PelviTix.ConnectionBase;
import PelviTix.DistinctInfo;
import PelviTix.ResultColumn;
import PelviTix.ResultSetMetaDataBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class OneDriveResultSetMetaData
extends ResultSetMetaDataBase
implements ResultSetMetaData {
  /**
   * Package-private; columns and distincts go straight to ResultSetMetaDataBase with no checks made here.
   */
  OneDriveResultSetMetaData(final ConnectionBase conn, final ResultColumn[] columns, final DistinctInfo distincts) throws SQLException {
    super(conn, columns, distincts);
  }
}
