package cdata.jdbc.onedrive;

import PelviTix.nhc;
import PelviTix.nob;
import PelviTix.whc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OneDriveSPResultSet
extends whc
implements ResultSet {
	/**
	 * Package-private; statement and connection pass unchanged to whc.
	 */
	OneDriveSPResultSet(final nob stmt, final nhc conn) throws SQLException {
	    super(stmt, conn);		
	}
}
