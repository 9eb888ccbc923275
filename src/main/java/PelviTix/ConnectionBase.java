/*
 * Implements the parts of a JDBC Connection that need nothing from the driver's own classes: a
 * closed flag guarded by open(), and client info, warnings, holdability and a read-only flag kept
 * in fields. A result set is made by the subclass's newResultSet, then filled here with the query
 * result and a row limit. The shorter statement factories fill in defaults and end in the
 * three-argument createStatement and prepareStatement, which the subclass supplies. Transactions,
 * savepoints, callable statements, generated keys and object factories throw
 * SQLFeatureNotSupportedException through no(); only auto-commit and TRANSACTION_NONE are
 * accepted.
 */
package PelviTix;

import java.sql.*;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The base of the driver's connection: holds the DriveConnection the statements run on, answers
 * the Connection methods that do not depend on the driver's classes, and builds result sets
 * through the factories the driver's connection implements. No transactions: always auto-commit.
 */
public abstract class ConnectionBase implements Connection {
  /**
   * The connection statements run on; getDriveConnection hands it out only while this connection
   * is open.
   */
  private final DriveConnection drive;
  private final Properties clientInfo = new Properties();
  /**
   * closed is set by close and abort and never cleared, so once set every open() check fails for
   * good.
   */
  private boolean closed, readOnly;
  /**
   * The holdability the shorter statement factories pass on; setHoldability replaces it only after
   * check accepts the value.
   */
  private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
  /**
   * Head of a warning chain; check appends to it and clearWarnings drops the whole chain.
   */
  private SQLWarning warnings;

  protected ConnectionBase(DriveConnection drive) {
    this.drive = drive;
  }

  /** The result set of a driver class for this statement (null for metadata results). */
  protected abstract ResultSetBase newResultSet(DriverStatement statement, boolean procedure) throws SQLException;

  /** The metadata of a driver class for these columns. */
  protected abstract ResultSetMetaDataBase newMetaData(ResultColumn[] columns, DistinctInfo distincts) throws SQLException;

  /** A result set over the result (its rows cut to the statement's maxRows). */
  public ResultSet resultSet(DriverStatement statement, QueryResult result) throws SQLException {
    // The subclass picks the result set class; this method then attaches the query result and the
    // row limit to it.
    ResultSetBase results = newResultSet(statement, result.procedure);
    results.result = result;
    // A null statement, as for metadata results, gives limit 0; otherwise the statement's maxRows
    // is copied.
    results.limit = statement == null ? 0 : statement.getMaxRows();
    return results;
  }

  public DriveConnection getDriveConnection() throws SQLException {
    open();
    return drive;
  }

  protected void open() throws SQLException {
    if (closed) {
      // 08003 is the SQLState for a connection that does not exist.
      throw new SQLException("The connection is closed", "08003");
    }
  }

  public static SQLFeatureNotSupportedException no(String what) {
    return new SQLFeatureNotSupportedException("Not supported: " + what);
  }

  /** Checks the result set options; only read-only forward-only results, a scrollable type is downgraded. */
  protected int check(int type, int concurrency, int holdability) throws SQLException {
    open();
    // Values that are not JDBC constants at all get a plain SQLException; valid but unsupported
    // choices are handled after this.
    if (type != ResultSet.TYPE_FORWARD_ONLY && type != ResultSet.TYPE_SCROLL_INSENSITIVE && type != ResultSet.TYPE_SCROLL_SENSITIVE
        || concurrency != ResultSet.CONCUR_READ_ONLY && concurrency != ResultSet.CONCUR_UPDATABLE
        || holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
      throw new SQLException("Invalid result set option");
    }
    // Updatable results are a real option the driver lacks, so this throws
    // SQLFeatureNotSupportedException rather than an invalid-option error.
    if (concurrency == ResultSet.CONCUR_UPDATABLE) {
      throw no("updatable result sets");
    }
    // A scrollable type is not refused: a warning is chained and TYPE_FORWARD_ONLY is returned, so
    // TYPE_SCROLL_INSENSITIVE yields TYPE_FORWARD_ONLY plus one warning.
    if (type != ResultSet.TYPE_FORWARD_ONLY) {
      SQLWarning warning = new SQLWarning("Result sets are forward-only");
      if (warnings == null) {
        warnings = warning;
      } else {
        // Later warnings go to the end of the chain, so each one stays until clearWarnings.
        warnings.setNextWarning(warning);
      }
    }
    // Holdability is only validated here; either constant passes unchanged.
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  public Statement createStatement() throws SQLException {
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public Statement createStatement(int type, int concurrency) throws SQLException {
    return createStatement(type, concurrency, holdability);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
    return prepareStatement(sql, type, concurrency, holdability);
  }

  public PreparedStatement prepareStatement(String sql, int keys) throws SQLException {
    // NO_GENERATED_KEYS is accepted and ignored; only asking for keys fails.
    if (keys == Statement.RETURN_GENERATED_KEYS) {
      throw no("generated keys");
    }
    return prepareStatement(sql);
  }

  public PreparedStatement prepareStatement(String sql, int[] columns) throws SQLException { throw no("generated keys"); }
  public PreparedStatement prepareStatement(String sql, String[] columns) throws SQLException { throw no("generated keys"); }
  public CallableStatement prepareCall(String sql) throws SQLException { throw no("CallableStatement"); }
  public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw no("CallableStatement"); }
  public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw no("CallableStatement"); }
  public void commit() throws SQLException { throw no("transactions"); }
  public void rollback() throws SQLException { throw no("transactions"); }
  public void rollback(Savepoint savepoint) throws SQLException { throw no("savepoints"); }
  public Savepoint setSavepoint() throws SQLException { throw no("savepoints"); }
  public Savepoint setSavepoint(String name) throws SQLException { throw no("savepoints"); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw no("savepoints"); }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw no("type maps"); }
  public Clob createClob() throws SQLException { throw no("Clob"); }
  public Blob createBlob() throws SQLException { throw no("Blob"); }
  public NClob createNClob() throws SQLException { throw no("NClob"); }
  public SQLXML createSQLXML() throws SQLException { throw no("SQLXML"); }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw no("Array"); }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw no("Struct"); }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw no("network timeout"); }
  public int getNetworkTimeout() throws SQLException { throw no("network timeout"); }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    open();
    // true is accepted and changes nothing, since the connection is always in auto-commit.
    if (!autoCommit) {
      throw no("transactions");
    }
  }

  public boolean getAutoCommit() throws SQLException { open(); return true; }

  /** Only TRANSACTION_NONE: there are no transactions. */
  public void setTransactionIsolation(int level) throws SQLException {
    open();
    if (level != Connection.TRANSACTION_NONE) {
      throw no("transactions");
    }
  }

  public int getTransactionIsolation() throws SQLException { open(); return Connection.TRANSACTION_NONE; }
  public String nativeSQL(String sql) throws SQLException { open(); return sql; }
  /**
   * close skips the open() check, so closing an already closed connection just sets the flag
   * again; abort does the same and ignores its executor.
   */
  public void close() { closed = true; }
  public boolean isClosed() { return closed; }
  public void abort(Executor executor) throws SQLException { close(); }
  public void setReadOnly(boolean readOnly) throws SQLException { open(); this.readOnly = readOnly; }
  public boolean isReadOnly() throws SQLException { open(); return readOnly; }
  public void setCatalog(String catalog) throws SQLException { open(); }
  public String getCatalog() throws SQLException { open(); return null; }
  public void setSchema(String schema) throws SQLException { open(); }
  public String getSchema() throws SQLException { open(); return null; }
  public SQLWarning getWarnings() throws SQLException { open(); return warnings; }
  public void clearWarnings() throws SQLException { open(); warnings = null; }
  public Map<String, Class<?>> getTypeMap() throws SQLException { open(); return Collections.emptyMap(); }
  public int getHoldability() throws SQLException { open(); return holdability; }

  public void setHoldability(int holdability) throws SQLException {
    // Goes through check only to test the open state and the value; the forward-only read-only
    // arguments always pass.
    check(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
    this.holdability = holdability;
  }

  public boolean isValid(int timeout) throws SQLException {
    if (timeout < 0) {
      // Only a negative timeout is rejected; the answer is just the closed flag, with no call to
      // the service.
      throw new SQLException("Negative timeout");
    }
    return !closed;
  }

  public void setClientInfo(String name, String value) {
    // A null value removes the name, because Properties, being a Hashtable, cannot hold null
    // values.
    if (value == null) {
      clientInfo.remove(name);
    } else {
      clientInfo.setProperty(name, value);
    }
  }

  /**
   * Replaces all client info at once; neither setter checks whether the connection is open.
   */
  public void setClientInfo(Properties properties) { clientInfo.clear(); clientInfo.putAll(properties); }
  public String getClientInfo(String name) throws SQLException { open(); return clientInfo.getProperty(name); }
  /**
   * Returns the field itself, so changes the caller makes to it show up in later lookups.
   */
  public Properties getClientInfo() throws SQLException { open(); return clientInfo; }

  public <T> T unwrap(Class<T> type) throws SQLException { return cast(this, type); }

  /** unwrap for the driver's objects: the object itself when it is of the type. */
  public static <T> T cast(Object self, Class<T> type) throws SQLException {
    // Only the object itself is offered; no inner object is searched, so asking for a type it does
    // not implement fails.
    if (!type.isInstance(self)) {
      throw new SQLException("Not a wrapper for " + type.getName());
    }
    return type.cast(self);
  }

  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}
