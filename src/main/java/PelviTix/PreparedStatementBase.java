/*
 * Implements the PreparedStatement side of the driver's statement. The constructor counts the '?'
 * markers once, and the setters store values into one slot per marker. execute checks that every
 * slot is bound, then passes the SQL and a copy of the values to the inherited run. The query and
 * update calls go through execute and hand its boolean to the inherited helpers. The Statement
 * overloads that take their own SQL are refused, and streams, LOBs, batches and other unsupported
 * types fail through ConnectionBase.no.
 */
package PelviTix;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The base of the driver's PreparedStatement: the SQL's '?' parameters (outside quotes and
 * brackets) are bound by the setters and handed to Engine.execute in order.
 */
public abstract class PreparedStatementBase extends StatementBase implements PreparedStatement {
  /**
   * Marks an unbound slot. A separate sentinel is needed because setNull stores a real null, which
   * must count as bound.
   */
  private static final Object UNSET = new Object();
  private final String sql;
  /**
   * One slot per counted marker; the setters' 1-based index i lands in slot i - 1.
   */
  private final Object[] parameters;

  /** updateCount is what getUpdateCount answers before the first execution (-1: none). */
  protected PreparedStatementBase(String sql, ConnectionBase connection, int type, int concurrency, int holdability, int updateCount) throws SQLException {
    super(connection, Statement.NO_GENERATED_KEYS, type, concurrency, holdability);
    this.sql = sql;
    this.updateCount = updateCount;
    int count = 0;
    // quote holds the closing character being awaited, or 0 outside any quoted span; '[' waits for
    // ']'.
    char quote = 0;
    for (char c : sql.toCharArray()) {
      if (quote != 0) {
        // Inside a span only the awaited closer ends it, so a '?' there is treated as text. A
        // doubled quote closes and at once reopens, leaving the count unchanged. Example: SELECT *
        // FROM [a?b] WHERE x = 'it''s?' AND y = ? counts 1.
        quote = c == quote ? 0 : quote;
      } else if (c == '\'' || c == '"' || c == '[') {
        quote = c == '[' ? ']' : c;
      } else if (c == '?') {
        count++;
      }
    }
    parameters = new Object[count];
    // Every slot starts unbound, so execute fails until each marker has been set.
    Arrays.fill(parameters, UNSET);
  }

  private void set(int index, Object value) throws SQLException {
    open();
    // With two markers, index 0 or 3 is rejected here.
    if (index < 1 || index > parameters.length) {
      throw new SQLException("Parameter index out of range: " + index);
    }
    parameters[index - 1] = value;
  }

  public boolean execute() throws SQLException {
    // The first unbound slot is reported by its 1-based number.
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i] == UNSET) {
        throw new SQLException("Parameter " + (i + 1) + " is not set");
      }
    }
    // Arrays.asList wraps the array it is given, so the clone keeps later setter calls from
    // changing the values handed to run.
    return run(sql, Arrays.asList(parameters.clone()));
  }

  public ResultSet executeQuery() throws SQLException { return query(execute()); }
  public int executeUpdate() throws SQLException { return update(execute()); }
  /**
   * Resets every slot to unbound rather than to null, so the next execute needs all values bound
   * again.
   */
  public void clearParameters() throws SQLException { open(); Arrays.fill(parameters, UNSET); }

  public ResultSetMetaData getMetaData() throws SQLException {
    ResultSet results = getResultSet();
    // Metadata comes only from the current result set. It is null before any execution that
    // produced one, and null once that set is closed.
    return results == null || results.isClosed() ? null : results.getMetaData();
  }

  private SQLException sqlGiven() { return new SQLException("A PreparedStatement runs its own SQL"); }
  /**
   * The SQL is fixed at construction, so the Statement forms that take SQL always throw.
   */
  public boolean execute(String sql) throws SQLException { throw sqlGiven(); }
  public ResultSet executeQuery(String sql) throws SQLException { throw sqlGiven(); }
  public int executeUpdate(String sql) throws SQLException { throw sqlGiven(); }
  public void addBatch(String sql) throws SQLException { throw sqlGiven(); }

  /**
   * The SQL type is not kept; a null is stored and counts as a bound value.
   */
  public void setNull(int i, int sqlType) throws SQLException { set(i, null); }
  public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, null); }
  public void setBoolean(int i, boolean x) throws SQLException { set(i, x); }
  public void setByte(int i, byte x) throws SQLException { set(i, x); }
  public void setShort(int i, short x) throws SQLException { set(i, x); }
  public void setInt(int i, int x) throws SQLException { set(i, x); }
  public void setLong(int i, long x) throws SQLException { set(i, x); }
  public void setFloat(int i, float x) throws SQLException { set(i, x); }
  public void setDouble(int i, double x) throws SQLException { set(i, x); }
  public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x); }
  public void setString(int i, String x) throws SQLException { set(i, x); }
  public void setNString(int i, String x) throws SQLException { set(i, x); }
  public void setBytes(int i, byte[] x) throws SQLException { set(i, x); }
  public void setDate(int i, Date x) throws SQLException { set(i, x); }
  public void setTime(int i, Time x) throws SQLException { set(i, x); }
  public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, x); }
  /**
   * The Calendar is not used; the value is stored as given.
   */
  public void setDate(int i, Date x, Calendar cal) throws SQLException { set(i, x); }
  public void setTime(int i, Time x, Calendar cal) throws SQLException { set(i, x); }
  public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { set(i, x); }
  public void setObject(int i, Object x) throws SQLException { set(i, x); }
  public void setObject(int i, Object x, int sqlType) throws SQLException { set(i, x); }
  /**
   * The target type and scale are ignored; the object itself is stored.
   */
  public void setObject(int i, Object x, int sqlType, int scale) throws SQLException { set(i, x); }
  /**
   * A URL is bound as its text, and a null URL as null.
   */
  public void setURL(int i, URL x) throws SQLException { set(i, x == null ? null : x.toString()); }

  /**
   * The remaining methods refuse their feature with the exception ConnectionBase.no builds, and
   * none of them touches the slots.
   */
  public void addBatch() throws SQLException { throw ConnectionBase.no("batches"); }
  public ParameterMetaData getParameterMetaData() throws SQLException { throw ConnectionBase.no("parameter metadata"); }
  public void setAsciiStream(int i, InputStream x) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setAsciiStream(int i, InputStream x, int length) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setAsciiStream(int i, InputStream x, long length) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setBinaryStream(int i, InputStream x) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setBinaryStream(int i, InputStream x, int length) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setBinaryStream(int i, InputStream x, long length) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setCharacterStream(int i, Reader x) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setCharacterStream(int i, Reader x, int length) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setCharacterStream(int i, Reader x, long length) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setNCharacterStream(int i, Reader x) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setNCharacterStream(int i, Reader x, long length) throws SQLException { throw ConnectionBase.no("streams"); }
  public void setRef(int i, Ref x) throws SQLException { throw ConnectionBase.no("Ref"); }
  public void setArray(int i, Array x) throws SQLException { throw ConnectionBase.no("Array"); }
  public void setRowId(int i, RowId x) throws SQLException { throw ConnectionBase.no("RowId"); }
  public void setSQLXML(int i, SQLXML x) throws SQLException { throw ConnectionBase.no("SQLXML"); }
  public void setBlob(int i, Blob x) throws SQLException { throw ConnectionBase.no("Blob"); }
  public void setBlob(int i, InputStream x) throws SQLException { throw ConnectionBase.no("Blob"); }
  public void setBlob(int i, InputStream x, long length) throws SQLException { throw ConnectionBase.no("Blob"); }
  public void setClob(int i, Clob x) throws SQLException { throw ConnectionBase.no("Clob"); }
  /**
   * Character data therefore has to be bound as a String, through setString, setNString or
   * setObject.
   */
  public void setClob(int i, Reader x) throws SQLException { throw ConnectionBase.no("Clob"); }
  public void setClob(int i, Reader x, long length) throws SQLException { throw ConnectionBase.no("Clob"); }
  public void setNClob(int i, NClob x) throws SQLException { throw ConnectionBase.no("NClob"); }
  public void setNClob(int i, Reader x) throws SQLException { throw ConnectionBase.no("NClob"); }
  public void setNClob(int i, Reader x, long length) throws SQLException { throw ConnectionBase.no("NClob"); }
}
