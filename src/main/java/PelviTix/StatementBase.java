/*
 * Runs SQL for a JDBC Statement and holds at most one current result. run closes the earlier
 * result, sends the text and parameters to Engine.execute over the connection's DriveConnection,
 * and keeps either the update count or a result set built by the connection; executeQuery and
 * executeUpdate then check which one came back. Most getters and setters first call open, which
 * refuses a closed statement or connection. Generated keys, batches, cancel, named cursors and
 * more than one open result are refused through ConnectionBase.no.
 */
package PelviTix;

import java.sql.*;
import java.util.List;

/**
 * The base of the driver's Statement: runs SQL through Engine.execute on the connection's
 * DriveConnection and keeps its one current result (a result set or an update count).
 */
public abstract class StatementBase implements DriverStatement {
  protected final ConnectionBase connection;
  /**
   * -1 while no update count is current.
   */
  protected int updateCount = -1;
  /**
   * Kept only to be reported back by the getters.
   */
  private final int type, concurrency, holdability;
  private ResultSet results;
  private boolean closed, poolable, closeOnCompletion;
  /**
   * Stored and returned by the getters; this class itself applies none of them.
   */
  private int maxRows, maxFieldSize, timeout, fetchSize, direction = ResultSet.FETCH_FORWARD;

  /** keys is Statement.NO_GENERATED_KEYS or RETURN_GENERATED_KEYS (refused). */
  protected StatementBase(ConnectionBase connection, int keys, int type, int concurrency, int holdability) throws SQLException {
    // Refused before any field is set.
    if (keys == Statement.RETURN_GENERATED_KEYS) {
      throw ConnectionBase.no("generated keys");
    }
    this.connection = connection;
    this.type = type;
    this.concurrency = concurrency;
    this.holdability = holdability;
  }

  protected void open() throws SQLException {
    if (isClosed()) {
      throw new SQLException("The statement is closed");
    }
  }

  /** Runs sql with the parameters; true when it gave a result set. */
  protected boolean run(String sql, List<Object> parameters) throws SQLException {
    open();
    // Clearing comes first, so the earlier result set is closed and the count reset even when the
    // new statement fails.
    clear();
    QueryResult result = Engine.execute(connection.getDriveConnection(), sql, parameters);
    // A count of zero or more marks a statement without rows.
    if (result.updateCount >= 0) {
      updateCount = result.updateCount;
      return false;
    }
    results = connection.resultSet(this, result);
    return true;
  }

  private void clear() throws SQLException {
    ResultSet old = results;
    // results is emptied before the old set closes, so a resultClosed call from it no longer
    // matches, and closeOnCompletion cannot close the statement during a new run.
    results = null;
    updateCount = -1;
    if (old != null) {
      old.close();
    }
  }

  /**
   * hasResults is the value execute just returned.
   */
  protected ResultSet query(boolean hasResults) throws SQLException {
    if (!hasResults) {
      throw new SQLException("The statement gave no result set");
    }
    return results;
  }

  protected int update(boolean hasResults) throws SQLException {
    if (hasResults) {
      throw new SQLException("The statement gave a result set");
    }
    return updateCount;
  }

  public boolean execute(String sql) throws SQLException { return run(sql, List.of()); }
  public ResultSet executeQuery(String sql) throws SQLException { return query(execute(sql)); }
  public int executeUpdate(String sql) throws SQLException { return update(execute(sql)); }
  /**
   * RETURN_GENERATED_KEYS becomes a null array and any other flag an empty one; the array overload
   * below refuses null.
   */
  public boolean execute(String sql, int keys) throws SQLException { return execute(sql, keys == Statement.RETURN_GENERATED_KEYS ? null : new int[0]); }
  public int executeUpdate(String sql, int keys) throws SQLException { return update(execute(sql, keys)); }
  public int executeUpdate(String sql, int[] columns) throws SQLException { return update(execute(sql, columns)); }
  public int executeUpdate(String sql, String[] columns) throws SQLException { return update(execute(sql, columns)); }

  public boolean execute(String sql, int[] columns) throws SQLException {
    // Only an empty array runs the SQL; null or any column index is refused.
    if (columns == null || columns.length > 0) {
      throw ConnectionBase.no("generated keys");
    }
    return execute(sql);
  }

  public boolean execute(String sql, String[] columns) throws SQLException {
    // Column names map the same way: any name or a null array is refused.
    return execute(sql, columns == null || columns.length > 0 ? null : new int[0]);
  }

  public ResultSet getResultSet() throws SQLException { open(); return results; }
  /**
   * A count only while no result set is current, so after a query this is -1.
   */
  public int getUpdateCount() throws SQLException { open(); return results == null ? updateCount : -1; }
  public boolean getMoreResults() throws SQLException { return getMoreResults(Statement.CLOSE_CURRENT_RESULT); }

  public boolean getMoreResults(int current) throws SQLException {
    open();
    // KEEP_CURRENT_RESULT and CLOSE_ALL_RESULTS are refused; the current result is closed and
    // there are never more.
    if (current != Statement.CLOSE_CURRENT_RESULT) {
      throw ConnectionBase.no("multiple open results");
    }
    clear();
    return false;
  }

  public void resultClosed(ResultSet closedResults) throws SQLException {
    // Closes the statement only when the set being closed is the current one and closeOnCompletion
    // was asked for.
    if (closeOnCompletion && closedResults == results) {
      close();
    }
  }

  public void close() throws SQLException {
    // A second close does nothing.
    if (!closed) {
      closed = true;
      clear();
    }
  }

  /**
   * A statement also counts as closed once its connection is.
   */
  public boolean isClosed() { return closed || connection.isClosed(); }
  public Connection getConnection() throws SQLException { open(); return connection; }
  public int getResultSetType() throws SQLException { open(); return type; }
  public int getResultSetConcurrency() throws SQLException { open(); return concurrency; }
  public int getResultSetHoldability() throws SQLException { open(); return holdability; }
  public int getMaxRows() throws SQLException { open(); return maxRows; }
  /**
   * positive checks the statement is open and refuses negatives; zero is accepted.
   */
  public void setMaxRows(int max) throws SQLException { maxRows = positive(max); }
  public int getMaxFieldSize() throws SQLException { open(); return maxFieldSize; }
  public void setMaxFieldSize(int max) throws SQLException { maxFieldSize = positive(max); }
  public int getQueryTimeout() throws SQLException { open(); return timeout; }
  public void setQueryTimeout(int seconds) throws SQLException { timeout = positive(seconds); }
  public int getFetchSize() throws SQLException { open(); return fetchSize; }
  public void setFetchSize(int rows) throws SQLException { fetchSize = positive(rows); }
  public int getFetchDirection() throws SQLException { open(); return direction; }
  /**
   * Escape processing is accepted and ignored.
   */
  public void setEscapeProcessing(boolean enable) throws SQLException { open(); }
  /**
   * No warnings are ever recorded.
   */
  public SQLWarning getWarnings() throws SQLException { open(); return null; }
  public void clearWarnings() throws SQLException { open(); }
  public void setPoolable(boolean poolable) throws SQLException { open(); this.poolable = poolable; }
  public boolean isPoolable() throws SQLException { open(); return poolable; }
  public void closeOnCompletion() throws SQLException { open(); closeOnCompletion = true; }
  public boolean isCloseOnCompletion() throws SQLException { open(); return closeOnCompletion; }
  public void cancel() throws SQLException { throw ConnectionBase.no("cancel"); }
  public void setCursorName(String name) throws SQLException { throw ConnectionBase.no("named cursors"); }
  public void addBatch(String sql) throws SQLException { throw ConnectionBase.no("batches"); }
  public void clearBatch() throws SQLException { throw ConnectionBase.no("batches"); }
  public int[] executeBatch() throws SQLException { throw ConnectionBase.no("batches"); }
  public ResultSet getGeneratedKeys() throws SQLException { throw ConnectionBase.no("generated keys"); }
  public <T> T unwrap(Class<T> type) throws SQLException { return ConnectionBase.cast(this, type); }
  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }

  public void setFetchDirection(int direction) throws SQLException {
    open();
    // Only the three ResultSet fetch directions are accepted.
    if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE && direction != ResultSet.FETCH_UNKNOWN) {
      throw new SQLException("Invalid fetch direction: " + direction);
    }
    this.direction = direction;
  }

  private int positive(int value) throws SQLException {
    open();
    if (value < 0) {
      throw new SQLException("Negative value: " + value);
    }
    return value;
  }
}
