/*
 * Answers column metadata from a fixed ResultColumn array, indexed from 1. Every method checks the
 * index through column(i), so even answers that are constant throw for an out-of-range column. The
 * SQL type code decides the Java class name, signedness, case sensitivity and the default display
 * size, while name, table, size, nullability and read-only state come straight from the column.
 */
package PelviTix;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The base of the driver's ResultSetMetaData: answers from the result's columns (ResultColumn).
 */
public abstract class ResultSetMetaDataBase implements ResultSetMetaData {
  protected final ConnectionBase connection;
  protected final ResultColumn[] columns;
  protected final DistinctInfo distincts;

  protected ResultSetMetaDataBase(ConnectionBase connection, ResultColumn[] columns, DistinctInfo distincts) throws SQLException {
    this.connection = connection;
    this.columns = columns;
    this.distincts = distincts;
  }

  /**
   * Converts a 1-based JDBC index to the array slot, so index 1 reads columns[0]; index 0 and
   * indexes past the end throw.
   */
  private ResultColumn column(int i) throws SQLException {
    if (i < 1 || i > columns.length) {
      throw new SQLException("Column index out of range: " + i);
    }
    return columns[i - 1];
  }

  /** The Java class of a java.sql.Types value as getObject gives it. */
  public static String className(int sqlType) {
    // TINYINT and SMALLINT map to Integer, following JDBC's own mapping. "[B" is Class.getName()
    // for byte[]. Codes not listed here, such as Types.OTHER, fall back to Object.
    return switch (sqlType) {
      case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR -> "java.lang.String";
      case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> "java.lang.Integer";
      case Types.BIGINT -> "java.lang.Long";
      case Types.REAL -> "java.lang.Float";
      case Types.FLOAT, Types.DOUBLE -> "java.lang.Double";
      case Types.DECIMAL, Types.NUMERIC -> "java.math.BigDecimal";
      case Types.BIT, Types.BOOLEAN -> "java.lang.Boolean";
      case Types.DATE -> "java.sql.Date";
      case Types.TIME -> "java.sql.Time";
      case Types.TIMESTAMP -> "java.sql.Timestamp";
      case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY -> "[B";
      default -> "java.lang.Object";
    };
  }

  private static boolean numeric(int sqlType) {
    return switch (sqlType) {
      case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.DECIMAL, Types.NUMERIC -> true;
      default -> false;
    };
  }

  public int getColumnCount() { return columns.length; }
  public String getColumnName(int i) throws SQLException { return column(i).name; }
  public String getColumnLabel(int i) throws SQLException { return column(i).name; }
  /**
   * A missing table name is reported as an empty string, never null.
   */
  public String getTableName(int i) throws SQLException { return column(i).tableName == null ? "" : column(i).tableName; }
  public String getSchemaName(int i) throws SQLException { column(i); return ""; }
  public String getCatalogName(int i) throws SQLException { column(i); return ""; }
  public int getColumnType(int i) throws SQLException { return column(i).sqlType; }
  public String getColumnTypeName(int i) throws SQLException { return column(i).typeName; }
  public String getColumnClassName(int i) throws SQLException { return className(column(i).sqlType); }
  public int getPrecision(int i) throws SQLException { return column(i).size; }
  public int getScale(int i) throws SQLException { column(i); return 0; }
  /**
   * A positive column size is used as it stands; otherwise numeric types default to 20 characters
   * and all other types to 255.
   */
  public int getColumnDisplaySize(int i) throws SQLException { return column(i).size > 0 ? column(i).size : numeric(column(i).sqlType) ? 20 : 255; }
  public int isNullable(int i) throws SQLException { return column(i).nullable ? columnNullable : columnNoNulls; }
  public boolean isSigned(int i) throws SQLException { return numeric(column(i).sqlType); }
  /**
   * Only the character types, the ones that map to java.lang.String, count as case-sensitive.
   */
  public boolean isCaseSensitive(int i) throws SQLException { return className(column(i).sqlType).equals("java.lang.String"); }
  public boolean isReadOnly(int i) throws SQLException { return column(i).readOnly; }
  public boolean isWritable(int i) throws SQLException { return !column(i).readOnly; }
  public boolean isDefinitelyWritable(int i) throws SQLException { column(i); return false; }
  public boolean isAutoIncrement(int i) throws SQLException { column(i); return false; }
  public boolean isSearchable(int i) throws SQLException { column(i); return true; }
  public boolean isCurrency(int i) throws SQLException { column(i); return false; }
  public <T> T unwrap(Class<T> type) throws SQLException { return ConnectionBase.cast(this, type); }
  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}
