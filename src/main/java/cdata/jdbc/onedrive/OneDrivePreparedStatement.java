package cdata.jdbc.onedrive;

import PelviTix.nhc;
import PelviTix.thc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OneDrivePreparedStatement 
extends thc
implements PreparedStatement {
  /**
   * Every argument, updateCount included, goes to thc unchanged; this class only adds the
   * PreparedStatement type.
   */
  public OneDrivePreparedStatement(final String sql, final nhc connection, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability, final int updateCount) throws SQLException {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, updateCount);
  }
}
