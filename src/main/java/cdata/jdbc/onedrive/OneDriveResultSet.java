/*
 * Exposes ResultSetBase as a java.sql.ResultSet for this driver; all behavior comes from the base
 * class.
 */
package cdata.jdbc.onedrive;

import PelviTix.ConnectionBase;
import PelviTix.DriverStatement;
import PelviTix.ResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OneDriveResultSet
extends ResultSetBase
implements ResultSet {
  OneDriveResultSet(final DriverStatement stmt, final ConnectionBase conn) throws SQLException {
    super(stmt, conn);
  }
}
