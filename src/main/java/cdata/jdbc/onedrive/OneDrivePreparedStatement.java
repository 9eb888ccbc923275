package cdata.jdbc.onedrive;

import PelviTix.ConnectionBase;
import PelviTix.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OneDrivePreparedStatement 
extends PreparedStatementBase
implements PreparedStatement {
  /**
   * Every argument, updateCount included, goes to PreparedStatementBase unchanged; this class only adds the
   * PreparedStatement type.
   */
  public OneDrivePreparedStatement(final String sql, final ConnectionBase connection, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability, final int updateCount) throws SQLException {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, updateCount);
  }
}
