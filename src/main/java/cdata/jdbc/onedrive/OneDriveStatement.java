/*
 * Wraps StatementBase as a java.sql.Statement that never asks for generated keys and reports a
 * forward-only result set type.
 */
package cdata.jdbc.onedrive;

import PelviTix.ConnectionBase;
import PelviTix.StatementBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OneDriveStatement
extends StatementBase
implements Statement {
  public OneDriveStatement(final ConnectionBase connection, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
    super(connection, Statement.NO_GENERATED_KEYS, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
  
    @Override
  public int getResultSetType() throws SQLException {
      // Returns forward-only whatever resultSetType the constructor handed to the base class.
      return ResultSet.TYPE_FORWARD_ONLY;
  }
}
