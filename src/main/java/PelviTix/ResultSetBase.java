/*
 * Serves the rows of a QueryResult through a cursor index that starts before the first row and
 * moves only by next. Every getter first calls value(i), which checks that the result set is open,
 * that the column index and current row are valid, and records wasNull; the getter then converts
 * the raw value. number() backs the numeric getters, a fixed chain of parsers backs the time
 * getters, and getObject(i, type) dispatches to the typed getters. The label forms resolve the
 * label with findColumn and delegate. Every other way of moving, and every update, throws; closing
 * notifies the owning statement once.
 */
package PelviTix;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.time.*;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The base of the driver's result sets: a read-only, forward-only cursor over the rows of a
 * QueryResult, with JDBC's conversions for the getters (by index and by label).
 */
public abstract class ResultSetBase implements ResultSet {
  /**
   * Tried in order on the trimmed text, and the first parse that does not throw wins. The forms
   * are an ISO date-time with an offset (converted to that instant), an ISO local date-time with
   * 'T', the JDBC escape form with a space, a bare ISO date (midnight), and a bare ISO time
   * (placed on LocalDate.EPOCH). The local forms go through Timestamp.valueOf, so they are read in
   * the JVM's default time zone.
   */
  private static final List<Function<String, Timestamp>> TIMES = List.of(
    s -> Timestamp.from(OffsetDateTime.parse(s).toInstant()),
    s -> Timestamp.valueOf(LocalDateTime.parse(s)),
    Timestamp::valueOf,
    s -> Timestamp.valueOf(LocalDate.parse(s).atStartOfDay()),
    s -> Timestamp.valueOf(LocalTime.parse(s).atDate(LocalDate.EPOCH)));
  /**
   * May be null; close() only notifies a statement when one is present.
   */
  protected final DriverStatement statement;
  /**
   * Used by isClosed, so closing the connection also closes this result set, and by getMetaData to
   * build the metadata.
   */
  protected final ConnectionBase connection;
  /** Set by ConnectionBase.resultSet: the rows, and how many of them may be read (0: all). */
  QueryResult result;
  /**
   * Read only through count(); 0 or a negative value means no cap.
   */
  int limit;
  /**
   * row is a 0-based index: -1 before the first row, and equal to count() once past the last row.
   * fetchSize is only stored and reported back; it never changes what is read.
   */
  private int row = -1, fetchSize;
  /**
   * Overwritten by every value() call, so wasNull always describes the last column read.
   */
  private boolean closed, wasNull;

  /**
   * result is not set here, so it must be assigned before next, any getter or any position check
   * runs, because count() reads result.rows.
   */
  protected ResultSetBase(DriverStatement statement, ConnectionBase connection) throws SQLException {
    this.statement = statement;
    this.connection = connection;
  }

  /**
   * The cursor, getter and property methods call this first, so they fail once this result set or
   * its connection is closed.
   */
  private void open() throws SQLException {
    if (isClosed()) {
      throw new SQLException("The result set is closed");
    }
  }

  /**
   * The number of rows the cursor may visit. With 10 rows and limit 3 this gives 3; with limit 0
   * it gives 10.
   */
  private int count() {
    int size = result.rows.size();
    return limit > 0 ? Math.min(size, limit) : size;
  }

  /**
   * The checks run in this order: closed, then a 1-based index within the column count, then the
   * cursor on a row. A row array shorter than the column list reads as null for the missing
   * trailing columns. With 3 columns and a row of length 2, index 3 gives null and sets wasNull.
   */
  private Object value(int i) throws SQLException {
    open();
    if (i < 1 || i > result.columns.size()) {
      throw new SQLException("Column index out of range: " + i);
    }
    if (row < 0 || row >= count()) {
      throw new SQLException("No current row");
    }
    Object[] values = result.rows.get(row);
    Object value = i <= values.length ? values[i - 1] : null;
    wasNull = value == null;
    return value;
  }

  /**
   * SQLState 22018 is the standard code for a value that cannot be cast to the requested type.
   */
  private static SQLException cannot(Object value, String type) {
    return new SQLException("Cannot convert '" + value + "' to " + type, "22018");
  }

  private static SQLException ro() { return ConnectionBase.no("updating a result set"); }
  private static SQLException forwardOnly() { return new SQLException("The result set is forward-only"); }

  /**
   * Null gives 0, as JDBC requires for numeric getters, while wasNull stays true. A Boolean gives
   * 1 or 0. Any other value is parsed from its trimmed text as a BigDecimal, so " 42.5 " becomes
   * 42.5 and getInt then yields 42. Text that is not a number fails with 22018.
   */
  private Number number(int i) throws SQLException {
    Object v = value(i);
    if (v == null || v instanceof Number) {
      return v == null ? 0 : (Number) v;
    }
    if (v instanceof Boolean b) {
      return b ? 1 : 0;
    }
    try {
      return new BigDecimal(v.toString().trim());
    } catch (NumberFormatException e) {
      throw cannot(v, "a number");
    }
  }

  /**
   * The index stops at count(), so calls made after the end keep returning false and the index
   * cannot grow further. With 2 rows it goes -1→0 (true), 0→1 (true), 1→2 (false), then stays at 2
   * (false).
   */
  public boolean next() throws SQLException {
    open();
    if (row < count()) {
      row++;
    }
    return row < count();
  }

  /**
   * Closing again does nothing, so the statement is told about this result set only once.
   */
  public void close() throws SQLException {
    if (!closed) {
      closed = true;
      if (statement != null) {
        statement.resultClosed(this);
      }
    }
  }

  public boolean isClosed() { return closed || connection.isClosed(); }
  public boolean wasNull() throws SQLException { open(); return wasNull; }
  public Statement getStatement() throws SQLException { open(); return statement; }
  /**
   * Builds a new metadata object on each call from the current column list, passing no
   * DistinctInfo.
   */
  public ResultSetMetaData getMetaData() throws SQLException { open(); return connection.newMetaData(result.columns.toArray(new ResultColumn[0]), null); }

  /**
   * Matches case-insensitively and returns the first match, so with duplicate names a label always
   * reaches the leftmost such column. An unknown label throws.
   */
  public int findColumn(String label) throws SQLException {
    open();
    for (int i = 0; i < result.columns.size(); i++) {
      if (result.columns.get(i).name.equalsIgnoreCase(label)) {
        return i + 1;
      }
    }
    throw new SQLException("Column not found: " + label);
  }

  /**
   * byte[] values are decoded as UTF-8; every other value is given by its toString.
   */
  public String getString(int i) throws SQLException {
    Object v = value(i);
    return v == null ? null : v instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : v.toString();
  }

  /**
   * Null reads as false. Any nonzero number is true. Text must be, after trimming, "true"/"false"
   * in any case or "1"/"0"; other text, such as "yes", fails with 22018.
   */
  public boolean getBoolean(int i) throws SQLException {
    Object v = value(i);
    if (v == null || v instanceof Boolean) {
      return v != null && (Boolean) v;
    }
    if (v instanceof Number n) {
      return n.doubleValue() != 0;
    }
    String s = v.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) {
      return true;
    }
    if (s.equalsIgnoreCase("false") || s.equals("0")) {
      return false;
    }
    throw cannot(v, "boolean");
  }

  /**
   * Narrowing uses Number's conversions, which keep the low bits without a range check: a value of
   * 300 read by getByte gives 44.
   */
  public byte getByte(int i) throws SQLException { return number(i).byteValue(); }
  public short getShort(int i) throws SQLException { return number(i).shortValue(); }
  public int getInt(int i) throws SQLException { return number(i).intValue(); }
  public long getLong(int i) throws SQLException { return number(i).longValue(); }
  public float getFloat(int i) throws SQLException { return number(i).floatValue(); }
  public double getDouble(int i) throws SQLException { return number(i).doubleValue(); }

  /**
   * Relies on the wasNull that number() just set, so SQL NULL returns null instead of the 0 that
   * number() gives. Other Number types go through their text, so a Double 0.1 becomes exactly 0.1
   * and not its binary expansion.
   */
  public BigDecimal getBigDecimal(int i) throws SQLException {
    Number n = number(i);
    return wasNull ? null : n instanceof BigDecimal d ? d : new BigDecimal(n.toString());
  }

  /**
   * Rounds half up to the requested scale: 2.345 at scale 2 gives 2.35.
   */
  public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
    BigDecimal d = getBigDecimal(i);
    return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
  }

  /**
   * Non-binary values are returned as the UTF-8 bytes of their text.
   */
  public byte[] getBytes(int i) throws SQLException {
    Object v = value(i);
    return v == null || v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Timestamp is tested before java.util.Date because it is a subclass, and taking it as it is
   * keeps its nanoseconds. A Number is taken as epoch milliseconds. LocalDateTime and LocalDate
   * are handled before the generic TemporalAccessor branch because Instant.from cannot convert
   * them. Zoned or offset values convert through their instant; a LocalTime object fails there.
   */
  public Timestamp getTimestamp(int i) throws SQLException {
    Object v = value(i);
    if (v == null || v instanceof Timestamp) {
      return (Timestamp) v;
    }
    if (v instanceof java.util.Date d) {
      return new Timestamp(d.getTime());
    }
    if (v instanceof Number n) {
      return new Timestamp(n.longValue());
    }
    if (v instanceof LocalDateTime t) {
      return Timestamp.valueOf(t);
    }
    if (v instanceof LocalDate d) {
      return Timestamp.valueOf(d.atStartOfDay());
    }
    if (v instanceof TemporalAccessor t) {
      try {
        return Timestamp.from(Instant.from(t));
      } catch (DateTimeException e) {
        throw cannot(v, "a timestamp");
      }
    }
    // Catching RuntimeException covers both DateTimeParseException from the java.time parsers and
    // IllegalArgumentException from Timestamp.valueOf. Text that no form accepts falls through to
    // the 22018 error.
    for (Function<String, Timestamp> parse : TIMES) {
      try {
        return parse.apply(v.toString().trim());
      } catch (RuntimeException e) {
        // try the next form
      }
    }
    throw cannot(v, "a timestamp");
  }

  /**
   * Takes the date part of the timestamp in the default time zone, so a value parsed with an
   * offset can land on a different calendar day than the one written in its text.
   */
  public Date getDate(int i) throws SQLException {
    Timestamp t = getTimestamp(i);
    return t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate());
  }

  /**
   * Keeps only the time of day in the default zone; Time.valueOf(LocalTime) carries hours, minutes
   * and seconds.
   */
  public Time getTime(int i) throws SQLException {
    Timestamp t = getTimestamp(i);
    return t == null ? null : Time.valueOf(t.toLocalDateTime().toLocalTime());
  }

  /**
   * Returns the stored object exactly as the row holds it, with no conversion.
   */
  public Object getObject(int i) throws SQLException { return value(i); }

  /**
   * A value that already has the requested type is cast directly. Otherwise it goes through the
   * matching typed getter; for example the text "12" asked for as Integer.class comes back through
   * getInt as 12. The java.time targets can call toLocalDateTime and the like safely because v is
   * non-null here. Null returns null for any type.
   */
  public <T> T getObject(int i, Class<T> type) throws SQLException {
    Object v = value(i);
    if (v != null && !type.isInstance(v)) {
      v = type == String.class ? getString(i) : type == Integer.class ? (Object) getInt(i) : type == Long.class ? (Object) getLong(i)
        : type == Short.class ? (Object) getShort(i) : type == Byte.class ? (Object) getByte(i) : type == Double.class ? (Object) getDouble(i)
        : type == Float.class ? (Object) getFloat(i) : type == Boolean.class ? (Object) getBoolean(i) : type == BigDecimal.class ? getBigDecimal(i)
        : type == Timestamp.class ? getTimestamp(i) : type == Date.class ? getDate(i) : type == Time.class ? getTime(i)
        : type == LocalDateTime.class ? getTimestamp(i).toLocalDateTime() : type == LocalDate.class ? getDate(i).toLocalDate()
        : type == LocalTime.class ? getTime(i).toLocalTime() : type == byte[].class ? getBytes(i) : v;
      // Catches requested types that have no branch above, since v then still holds the raw value,
      // and also catches primitive Class objects such as int.class, whose isInstance is false for
      // every value.
      if (!type.isInstance(v)) {
        throw cannot(v, type.getName());
      }
    }
    return type.cast(v);
  }

  /**
   * A null or empty map is treated like no map at all; any real mapping is rejected.
   */
  public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
    if (map != null && !map.isEmpty()) {
      throw ConnectionBase.no("type maps");
    }
    return getObject(i);
  }

  public String getNString(int i) throws SQLException { return getString(i); }
  /**
   * The Calendar is ignored, so these give the same result as the forms without a Calendar, read
   * in the default time zone.
   */
  public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }
  public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
  public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }
  /**
   * The whole value is already in memory; the stream only wraps that string or byte array.
   */
  public Reader getCharacterStream(int i) throws SQLException { String s = getString(i); return s == null ? null : new StringReader(s); }
  public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
  public InputStream getBinaryStream(int i) throws SQLException { byte[] b = getBytes(i); return b == null ? null : new ByteArrayInputStream(b); }
  /**
   * Returns the same bytes as getBinaryStream, so text arrives UTF-8 encoded and is not converted
   * to ASCII.
   */
  public InputStream getAsciiStream(int i) throws SQLException { return getBinaryStream(i); }
  public InputStream getUnicodeStream(int i) throws SQLException { throw ConnectionBase.no("getUnicodeStream"); }
  public URL getURL(int i) throws SQLException { throw ConnectionBase.no("URL"); }
  public Ref getRef(int i) throws SQLException { throw ConnectionBase.no("Ref"); }
  public Blob getBlob(int i) throws SQLException { throw ConnectionBase.no("Blob"); }
  public Clob getClob(int i) throws SQLException { throw ConnectionBase.no("Clob"); }
  public NClob getNClob(int i) throws SQLException { throw ConnectionBase.no("NClob"); }
  public Array getArray(int i) throws SQLException { throw ConnectionBase.no("Array"); }
  public RowId getRowId(int i) throws SQLException { throw ConnectionBase.no("RowId"); }
  public SQLXML getSQLXML(int i) throws SQLException { throw ConnectionBase.no("SQLXML"); }

  /**
   * Each label form resolves the column with findColumn and delegates to the index form. The
   * N-variants and the ASCII stream go to the plain string and binary forms.
   */
  public String getString(String l) throws SQLException { return getString(findColumn(l)); }
  public String getNString(String l) throws SQLException { return getString(findColumn(l)); }
  public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
  public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
  public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
  public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
  public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
  public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
  public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
  public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
  public BigDecimal getBigDecimal(String l, int scale) throws SQLException { return getBigDecimal(findColumn(l), scale); }
  public byte[] getBytes(String l) throws SQLException { return getBytes(findColumn(l)); }
  public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
  public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
  public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
  public Date getDate(String l, Calendar cal) throws SQLException { return getDate(findColumn(l)); }
  public Time getTime(String l, Calendar cal) throws SQLException { return getTime(findColumn(l)); }
  public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(findColumn(l)); }
  public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
  public <T> T getObject(String l, Class<T> type) throws SQLException { return getObject(findColumn(l), type); }
  public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(l), map); }
  public Reader getCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
  public Reader getNCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
  public InputStream getBinaryStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
  public InputStream getAsciiStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
  public InputStream getUnicodeStream(String l) throws SQLException { return getUnicodeStream(findColumn(l)); }
  public URL getURL(String l) throws SQLException { return getURL(findColumn(l)); }
  public Ref getRef(String l) throws SQLException { return getRef(findColumn(l)); }
  public Blob getBlob(String l) throws SQLException { return getBlob(findColumn(l)); }
  public Clob getClob(String l) throws SQLException { return getClob(findColumn(l)); }
  public NClob getNClob(String l) throws SQLException { return getNClob(findColumn(l)); }
  public Array getArray(String l) throws SQLException { return getArray(findColumn(l)); }
  public RowId getRowId(String l) throws SQLException { return getRowId(findColumn(l)); }
  public SQLXML getSQLXML(String l) throws SQLException { return getSQLXML(findColumn(l)); }

  /**
   * With no rows, isBeforeFirst, isAfterLast, isFirst and isLast all return false. isLast is true
   * only while the cursor is on the final visible row. getRow is 1-based and gives 0 before the
   * first row and after the last.
   */
  public boolean isBeforeFirst() throws SQLException { open(); return row < 0 && count() > 0; }
  public boolean isAfterLast() throws SQLException { open(); return row >= count() && count() > 0; }
  public boolean isFirst() throws SQLException { open(); return row == 0 && count() > 0; }
  public boolean isLast() throws SQLException { open(); return row >= 0 && row == count() - 1; }
  public int getRow() throws SQLException { open(); return row >= 0 && row < count() ? row + 1 : 0; }
  /**
   * Only next moves the cursor; every absolute or backward move throws.
   */
  public boolean previous() throws SQLException { throw forwardOnly(); }
  public boolean first() throws SQLException { throw forwardOnly(); }
  public boolean last() throws SQLException { throw forwardOnly(); }
  public void beforeFirst() throws SQLException { throw forwardOnly(); }
  public void afterLast() throws SQLException { throw forwardOnly(); }
  public boolean absolute(int row) throws SQLException { throw forwardOnly(); }
  public boolean relative(int rows) throws SQLException { throw forwardOnly(); }
  /**
   * These properties are fixed values, reported only while the result set is open.
   */
  public int getType() throws SQLException { open(); return ResultSet.TYPE_FORWARD_ONLY; }
  public int getConcurrency() throws SQLException { open(); return ResultSet.CONCUR_READ_ONLY; }
  public int getHoldability() throws SQLException { open(); return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public int getFetchDirection() throws SQLException { open(); return ResultSet.FETCH_FORWARD; }
  public int getFetchSize() throws SQLException { open(); return fetchSize; }
  /**
   * No warnings are ever recorded, so this is always null and clearing them only checks that the
   * result set is open.
   */
  public SQLWarning getWarnings() throws SQLException { open(); return null; }
  public void clearWarnings() throws SQLException { open(); }
  public String getCursorName() throws SQLException { throw ConnectionBase.no("named cursors"); }
  public <T> T unwrap(Class<T> type) throws SQLException { return ConnectionBase.cast(this, type); }
  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }

  /**
   * Forward is the only direction accepted, which matches the cursor, so any other direction hint
   * throws.
   */
  public void setFetchDirection(int direction) throws SQLException {
    open();
    if (direction != ResultSet.FETCH_FORWARD) {
      throw forwardOnly();
    }
  }

  /**
   * Zero is accepted; only a negative size is rejected. The value is only stored, since every row
   * is already in result.
   */
  public void setFetchSize(int rows) throws SQLException {
    open();
    if (rows < 0) {
      throw new SQLException("Negative fetch size");
    }
    fetchSize = rows;
  }

  /**
   * Every row-state query, row operation and updateXxx method below throws the same read-only
   * error.
   */
  public boolean rowUpdated() throws SQLException { throw ro(); }
  public boolean rowInserted() throws SQLException { throw ro(); }
  public boolean rowDeleted() throws SQLException { throw ro(); }
  public void insertRow() throws SQLException { throw ro(); }
  public void updateRow() throws SQLException { throw ro(); }
  public void deleteRow() throws SQLException { throw ro(); }
  public void refreshRow() throws SQLException { throw ro(); }
  public void cancelRowUpdates() throws SQLException { throw ro(); }
  public void moveToInsertRow() throws SQLException { throw ro(); }
  public void moveToCurrentRow() throws SQLException { throw ro(); }
  public void updateNull(int i) throws SQLException { throw ro(); }
  public void updateNull(String l) throws SQLException { throw ro(); }
  public void updateBoolean(int i, boolean x) throws SQLException { throw ro(); }
  public void updateBoolean(String l, boolean x) throws SQLException { throw ro(); }
  public void updateByte(int i, byte x) throws SQLException { throw ro(); }
  public void updateByte(String l, byte x) throws SQLException { throw ro(); }
  public void updateShort(int i, short x) throws SQLException { throw ro(); }
  public void updateShort(String l, short x) throws SQLException { throw ro(); }
  public void updateInt(int i, int x) throws SQLException { throw ro(); }
  public void updateInt(String l, int x) throws SQLException { throw ro(); }
  public void updateLong(int i, long x) throws SQLException { throw ro(); }
  public void updateLong(String l, long x) throws SQLException { throw ro(); }
  public void updateFloat(int i, float x) throws SQLException { throw ro(); }
  public void updateFloat(String l, float x) throws SQLException { throw ro(); }
  public void updateDouble(int i, double x) throws SQLException { throw ro(); }
  public void updateDouble(String l, double x) throws SQLException { throw ro(); }
  public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw ro(); }
  public void updateBigDecimal(String l, BigDecimal x) throws SQLException { throw ro(); }
  public void updateString(int i, String x) throws SQLException { throw ro(); }
  public void updateString(String l, String x) throws SQLException { throw ro(); }
  public void updateBytes(int i, byte[] x) throws SQLException { throw ro(); }
  public void updateBytes(String l, byte[] x) throws SQLException { throw ro(); }
  public void updateDate(int i, Date x) throws SQLException { throw ro(); }
  public void updateDate(String l, Date x) throws SQLException { throw ro(); }
  public void updateTime(int i, Time x) throws SQLException { throw ro(); }
  public void updateTime(String l, Time x) throws SQLException { throw ro(); }
  public void updateTimestamp(int i, Timestamp x) throws SQLException { throw ro(); }
  public void updateTimestamp(String l, Timestamp x) throws SQLException { throw ro(); }
  public void updateAsciiStream(int i, InputStream x, int n) throws SQLException { throw ro(); }
  public void updateAsciiStream(String l, InputStream x, int n) throws SQLException { throw ro(); }
  public void updateBinaryStream(int i, InputStream x, int n) throws SQLException { throw ro(); }
  public void updateBinaryStream(String l, InputStream x, int n) throws SQLException { throw ro(); }
  public void updateCharacterStream(int i, Reader x, int n) throws SQLException { throw ro(); }
  public void updateCharacterStream(String l, Reader x, int n) throws SQLException { throw ro(); }
  public void updateObject(int i, Object x, int n) throws SQLException { throw ro(); }
  public void updateObject(String l, Object x, int n) throws SQLException { throw ro(); }
  public void updateObject(int i, Object x) throws SQLException { throw ro(); }
  public void updateObject(String l, Object x) throws SQLException { throw ro(); }
  public void updateRef(int i, Ref x) throws SQLException { throw ro(); }
  public void updateRef(String l, Ref x) throws SQLException { throw ro(); }
  public void updateBlob(int i, Blob x) throws SQLException { throw ro(); }
  public void updateBlob(String l, Blob x) throws SQLException { throw ro(); }
  public void updateClob(int i, Clob x) throws SQLException { throw ro(); }
  public void updateClob(String l, Clob x) throws SQLException { throw ro(); }
  public void updateArray(int i, Array x) throws SQLException { throw ro(); }
  public void updateArray(String l, Array x) throws SQLException { throw ro(); }
  public void updateRowId(int i, RowId x) throws SQLException { throw ro(); }
  public void updateRowId(String l, RowId x) throws SQLException { throw ro(); }
  public void updateNString(int i, String x) throws SQLException { throw ro(); }
  public void updateNString(String l, String x) throws SQLException { throw ro(); }
  public void updateNClob(int i, NClob x) throws SQLException { throw ro(); }
  public void updateNClob(String l, NClob x) throws SQLException { throw ro(); }
  public void updateSQLXML(int i, SQLXML x) throws SQLException { throw ro(); }
  public void updateSQLXML(String l, SQLXML x) throws SQLException { throw ro(); }
  public void updateNCharacterStream(int i, Reader x, long n) throws SQLException { throw ro(); }
  public void updateNCharacterStream(String l, Reader x, long n) throws SQLException { throw ro(); }
  public void updateAsciiStream(int i, InputStream x, long n) throws SQLException { throw ro(); }
  public void updateAsciiStream(String l, InputStream x, long n) throws SQLException { throw ro(); }
  public void updateBinaryStream(int i, InputStream x, long n) throws SQLException { throw ro(); }
  public void updateBinaryStream(String l, InputStream x, long n) throws SQLException { throw ro(); }
  public void updateCharacterStream(int i, Reader x, long n) throws SQLException { throw ro(); }
  public void updateCharacterStream(String l, Reader x, long n) throws SQLException { throw ro(); }
  public void updateBlob(int i, InputStream x, long n) throws SQLException { throw ro(); }
  public void updateBlob(String l, InputStream x, long n) throws SQLException { throw ro(); }
  public void updateClob(int i, Reader x, long n) throws SQLException { throw ro(); }
  public void updateClob(String l, Reader x, long n) throws SQLException { throw ro(); }
  public void updateNClob(int i, Reader x, long n) throws SQLException { throw ro(); }
  public void updateNClob(String l, Reader x, long n) throws SQLException { throw ro(); }
  public void updateNCharacterStream(int i, Reader x) throws SQLException { throw ro(); }
  public void updateNCharacterStream(String l, Reader x) throws SQLException { throw ro(); }
  public void updateAsciiStream(int i, InputStream x) throws SQLException { throw ro(); }
  public void updateAsciiStream(String l, InputStream x) throws SQLException { throw ro(); }
  public void updateBinaryStream(int i, InputStream x) throws SQLException { throw ro(); }
  public void updateBinaryStream(String l, InputStream x) throws SQLException { throw ro(); }
  public void updateCharacterStream(int i, Reader x) throws SQLException { throw ro(); }
  public void updateCharacterStream(String l, Reader x) throws SQLException { throw ro(); }
  public void updateBlob(int i, InputStream x) throws SQLException { throw ro(); }
  public void updateBlob(String l, InputStream x) throws SQLException { throw ro(); }
  public void updateClob(int i, Reader x) throws SQLException { throw ro(); }
  public void updateClob(String l, Reader x) throws SQLException { throw ro(); }
  public void updateNClob(int i, Reader x) throws SQLException { throw ro(); }
  public void updateNClob(String l, Reader x) throws SQLException { throw ro(); }
}
