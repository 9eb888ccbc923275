package PelviTix;

import java.sql.SQLException;

/**
 * The base of the driver's stored-procedure result set (the rows an EXEC gives back); reads like
 * any other result set.
 */
public abstract class SPResultSetBase extends ResultSetBase {
  protected SPResultSetBase(DriverStatement statement, ConnectionBase connection) throws SQLException {
    super(statement, connection);
  }
}
