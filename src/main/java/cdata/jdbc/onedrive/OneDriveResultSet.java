package cdata.jdbc.onedrive;

import PelviTix.nhc;
import PelviTix.nob;
import PelviTix.uhc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OneDriveResultSet
extends uhc
implements ResultSet {
  /**
   * Package-private, so only classes in this package can create it.
   */
  OneDriveResultSet(final nob stmt, final nhc conn) throws SQLException {
    super(stmt, conn);
  }
}
