/*
 * Exposes SPResultSetBase as a java.sql.ResultSet; it adds nothing beyond its package-private
 * constructor, so all behavior is inherited.
 */
package cdata.jdbc.onedrive;

import PelviTix.ConnectionBase;
import PelviTix.DriverStatement;
import PelviTix.SPResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OneDriveSPResultSet
extends SPResultSetBase
implements ResultSet {
	/**
	 * Package-private; statement and connection pass unchanged to SPResultSetBase.
	 */
	OneDriveSPResultSet(final DriverStatement stmt, final ConnectionBase conn) throws SQLException {
	    super(stmt, conn);		
	}
}
