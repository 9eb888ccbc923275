package PelviTix;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The statement a result set refers to (StatementBase, and PreparedStatementBase through it).
 */
public interface DriverStatement extends Statement {
  /** Called by a result set of this statement when it is closed (for closeOnCompletion). */
  void resultClosed(ResultSet results) throws SQLException;
}
