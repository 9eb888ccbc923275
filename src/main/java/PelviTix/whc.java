package PelviTix;

import java.sql.SQLException;

/**
 * The base of the driver's stored-procedure result set (the rows an EXEC gives back); reads like
 * any other result set.
 */
public abstract class whc extends uhc {
  protected whc(nob statement, nhc connection) throws SQLException {
    super(statement, connection);
  }
}
