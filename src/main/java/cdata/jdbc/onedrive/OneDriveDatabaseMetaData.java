/*
 * Answers JDBC metadata calls by running queries against the engine and reshaping what they return
 * into the column layouts JDBC defines. tables is the shared filter: it reads every row of
 * sys_tables, matches the catalog exactly and the schema and name as case-insensitive LIKE
 * patterns, and sorts by type then name. getColumns, getPrimaryKeys, getIndexInfo, the procedure
 * lookups and the catalog, schema and table-type lists all start from its rows. Column and key
 * detail comes from SchemaCache, indexes from sys_indexes, and procedure parameters from
 * ResourceSchemaReader. Every result set is built by rows from a comma-separated header in which a
 * trailing # marks an INTEGER column and ! a BOOLEAN one.
 */
package cdata.jdbc.onedrive;

import PelviTix.ColumnDef;
import PelviTix.ConnectionBase;
import PelviTix.Engine;
import PelviTix.ParameterInfo;
import PelviTix.ProcedureInfo;
import PelviTix.QueryResult;
import PelviTix.ResourceSchemaReader;
import PelviTix.ResultColumn;
import PelviTix.SchemaCache;
import PelviTix.SqlTypes;
import PelviTix.Strings;

import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The driver's DatabaseMetaData: names and versions, the SQL it takes, and as JDBC-shaped result
 * sets the tables of sys_tables with their columns and keys from SchemaCache, the indexes of sys_indexes
 * and the registry's procedures with their parameters.
 */
class OneDriveDatabaseMetaData implements DatabaseMetaData {
  /**
   * Header of getTables; the row arrays built in tables hold their ten values in exactly this
   * order.
   */
  private static final String TABLES = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION";
  /**
   * Header of getColumns, 24 columns; the Object[] built in getColumns lists its values in this
   * same order, so adding or moving a column here means changing that array too.
   */
  private static final String COLUMNS = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,DECIMAL_DIGITS#,NUM_PREC_RADIX#,NULLABLE#,REMARKS,COLUMN_DEF,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,CHAR_OCTET_LENGTH#,ORDINAL_POSITION#,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE#,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN";
  /**
   * Shared by getImportedKeys, getExportedKeys and getCrossReference, which all return this header
   * with no rows.
   */
  private static final String KEYS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ#,UPDATE_RULE#,DELETE_RULE#,FK_NAME,PK_NAME,DEFERRABILITY#";
  /**
   * Header of getTypeInfo, 18 columns, in the order of the row array built there; CASE_SENSITIVE
   * and the three flags after SEARCHABLE are BOOLEAN through the ! suffix.
   */
  private static final String TYPES = "TYPE_NAME,DATA_TYPE#,PRECISION#,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE#,CASE_SENSITIVE!,SEARCHABLE#,UNSIGNED_ATTRIBUTE!,FIXED_PREC_SCALE!,AUTO_INCREMENT!,LOCAL_TYPE_NAME,MINIMUM_SCALE#,MAXIMUM_SCALE#,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,NUM_PREC_RADIX#";
  /** The types of getTypeInfo with their precision, in DATA_TYPE order. */
  private static final int[][] TYPE_INFO = {{Types.BIGINT, 19}, {Types.DECIMAL, 38}, {Types.INTEGER, 10}, {Types.DOUBLE, 15},
    {Types.VARCHAR, Integer.MAX_VALUE}, {Types.BOOLEAN, 1}, {Types.DATE, 10}, {Types.TIME, 8}, {Types.TIMESTAMP, 23}};
  /**
   * Source of the DriveConnection for every engine query here, and the factory of the result sets
   * that rows returns.
   */
  private final OneDriveConnection connection;
  private final String url;

  OneDriveDatabaseMetaData(OneDriveConnection connection, String url) {
    this.connection = connection;
    this.url = url;
  }

  /** A result set of the columns (name# an INTEGER, name! a BOOLEAN, else VARCHAR) and rows. */
  private ResultSet rows(String columns, List<Object[]> rows) throws SQLException {
    // Each header name becomes a ResultColumn. The suffix is stripped only when the type is not
    // VARCHAR, so "KEY_SEQ#" becomes KEY_SEQ of INTEGER, "NON_UNIQUE!" becomes NON_UNIQUE of
    // BOOLEAN, and "REMARKS" stays as written.
    QueryResult result = new QueryResult();
    for (String name : columns.split(",")) {
      int type = name.endsWith("#") ? Types.INTEGER : name.endsWith("!") ? Types.BOOLEAN : Types.VARCHAR;
      name = type == Types.VARCHAR ? name : name.substring(0, name.length() - 1);
      // The type name is JDBCType's name for the code, such as "INTEGER" or "VARCHAR".
      result.columns.add(new ResultColumn(name, type, JDBCType.valueOf(type).getName(), null, 0));
    }
    // Rows are added as given, so each Object[] must hold one value per header column in header
    // order; nothing here compares the lengths.
    result.rows.addAll(rows);
    return connection.resultSet(null, result);
  }

  private ResultSet none(String columns) throws SQLException {
    // An empty result still carries the JDBC header, so callers can read the column names of a
    // call that has no data.
    return rows(columns, List.of());
  }

  /** A JDBC name pattern ('%', '_', '\' escapes; null matches all), ignoring case. */
  static boolean like(String pattern, String s) {
    // A null pattern matches everything, even a null string, because this check comes before the
    // null test on s.
    if (pattern == null) {
      return true;
    }
    // Translates the pattern to a regex, quoting every literal character so that regex
    // metacharacters such as '.' or '(' in a name only match themselves.
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      // A backslash makes the next character literal; a backslash at the very end has nothing to
      // escape and is quoted as itself. Example: "a\_b%" gives quoted a, quoted _, quoted b, then
      // ".*", which matches "a_bc" but not "aXbc".
      if (c == '\\' && i + 1 < pattern.length()) {
        regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
      } else {
        regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
      }
    }
    // The whole string must match, ignoring case; DOTALL lets % and _ also span line breaks. A
    // null s never matches a non-null pattern.
    return s != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(s).matches();
  }

  /** The getTables rows of sys_tables that match (catalog exactly), sorted by type and name. */
  private List<Object[]> tables(String catalog, String schemaPattern, String namePattern, String[] types) throws SQLException {
    // Reads every row of sys_tables on each call; all filtering is done in Java below, not in the
    // SQL.
    QueryResult result = Engine.execute(connection.getDriveConnection(), "SELECT * FROM sys_tables", new ArrayList<>());
    List<Object[]> rows = new ArrayList<>();
    for (Object[] values : result.rows) {
      // Built in getTables column order: catalog, schema, name, type and description, then null
      // for the five TYPE_CAT to REF_GENERATION columns.
      Object[] row = {get(result, values, "CatalogName"), get(result, values, "SchemaName"), get(result, values, "TableName"),
        get(result, values, "TableType"), get(result, values, "Description"), null, null, null, null, null};
      // The catalog is compared whole, ignoring case, and a null argument skips the test; null
      // catalog and schema values compare as "". The types test uses List.contains, so it is
      // case-sensitive: {"TABLE"} does not keep a row whose type is "table".
      if ((catalog == null || catalog.equalsIgnoreCase(Objects.toString(row[0], ""))) && like(schemaPattern, Objects.toString(row[1], ""))
          && like(namePattern, (String) row[2]) && (types == null || Arrays.asList(types).contains(row[3]))) {
        rows.add(row);
      }
    }
    // Sorts by TABLE_TYPE in String's natural order, then by TABLE_NAME ignoring case.
    rows.sort(Comparator.comparing((Object[] row) -> (String) row[3]).thenComparing(row -> (String) row[2], String.CASE_INSENSITIVE_ORDER));
    return rows;
  }

  private static String get(QueryResult result, Object[] values, String name) {
    // Finds the column by name ignoring case, scanning no further than the shorter of the header
    // and the row; an unknown name or a null value gives null, anything else its toString.
    for (int i = 0; i < result.columns.size() && i < values.length; i++) {
      if (result.columns.get(i).name.equalsIgnoreCase(name)) {
        return values[i] == null ? null : values[i].toString();
      }
    }
    return null;
  }

  /** A name given exactly, as a pattern. */
  private static String exactly(String name) {
    // Puts a backslash before each backslash, % and _, so like matches the name literally.
    // Example: "my_table" becomes "my\_table", which matches "MY_TABLE" but not "myXtable". A null
    // name stays null and matches every name.
    return name == null ? null : name.replaceAll("[\\\\%_]", "\\\\$0");
  }

  /** The distinct values of the tables' columns at the indexes, as sorted rows. */
  private static List<Object[]> distinct(List<Object[]> tables, int... indexes) {
    // Keyed on Arrays.toString of the picked values, so repeated combinations collapse into one
    // row and the result comes out sorted by that text. Example: catalogs A, A, B at index 0 give
    // the rows [A] and [B]. A null value takes part in the key as the text "null".
    Map<String, Object[]> rows = new TreeMap<>();
    for (Object[] table : tables) {
      Object[] row = new Object[indexes.length];
      for (int i = 0; i < indexes.length; i++) {
        row[i] = table[indexes[i]];
      }
      rows.put(Arrays.toString(row), row);
    }
    return new ArrayList<>(rows.values());
  }

  public ResultSet getTables(String catalog, String schemaPattern, String namePattern, String[] types) throws SQLException {
    return rows(TABLES, tables(catalog, schemaPattern, namePattern, types));
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
    List<Object[]> rows = new ArrayList<>();
    // No types filter here, so columns of every table type are listed.
    for (Object[] table : tables(catalog, schemaPattern, tablePattern, null)) {
      // Each matching table's schema is looked up by its name through SchemaCache.
      List<ColumnDef> columns = SchemaCache.getSchema(connection.getDriveConnection(), (String) table[2]).getColumns();
      // i counts every schema column, including those the column pattern drops, so
      // ORDINAL_POSITION is the column's 1-based place in the schema and filtered results can show
      // gaps.
      for (int i = 0; i < columns.size(); i++) {
        ColumnDef c = columns.get(i);
        if (like(columnPattern, c.getName())) {
          // A column counts as numeric when the class name ResultSetMetaDataBase gives for its
          // type does not start with "java.lang.Str", and only such columns get NUM_PREC_RADIX 10.
          boolean number = !PelviTix.ResultSetMetaDataBase.className(c.getSqlType()).startsWith("java.lang.Str");
          // Key columns are reported as columnNoNulls with IS_NULLABLE "NO"; every other column is
          // columnNullable and "YES". COLUMN_SIZE, BUFFER_LENGTH and DECIMAL_DIGITS are left null.
          rows.add(new Object[] {table[0], table[1], table[2], c.getName(), c.getSqlType(), c.getTypeName(), null, null, null,
            number ? 10 : null, c.isKey() ? columnNoNulls : columnNullable, c.getProperty("description"), null, null, null, null, i + 1,
            c.isKey() ? "NO" : "YES", null, null, null, null, "NO", "NO"});
        }
      }
    }
    return rows(COLUMNS, rows);
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    List<Object[]> rows = new ArrayList<>();
    // JDBC passes the schema and table as plain names here, so exactly escapes them before they go
    // to the pattern matching in tables.
    for (Object[] info : tables(catalog, exactly(schema), exactly(table), null)) {
      // KEY_SEQ restarts at 1 for each table and follows the order of the key columns in the
      // schema.
      int seq = 0;
      for (ColumnDef c : SchemaCache.getSchema(connection.getDriveConnection(), (String) info[2]).getColumns()) {
        if (c.isKey()) {
          rows.add(new Object[] {info[0], info[1], info[2], c.getName(), ++seq, null});
        }
      }
    }
    // Sorted by COLUMN_NAME alone, with String's natural order across all tables; each row keeps
    // the KEY_SEQ it was given in schema order.
    rows.sort(Comparator.comparing(row -> (String) row[3]));
    return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ#,PK_NAME", rows);
  }

  /** The rows of sys_indexes for the tables that match, numbered in each table. */
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
    List<Object[]> rows = new ArrayList<>();
    for (Object[] info : tables(catalog, exactly(schema), exactly(table), null)) {
      // One sys_indexes query per matching table, with the table name bound to the ? parameter.
      QueryResult result = Engine.execute(connection.getDriveConnection(), "SELECT * FROM sys_indexes WHERE TableName = ?", List.of(info[2]));
      for (int i = 0; i < result.rows.size(); i++) {
        Object[] values = result.rows.get(i);
        // NON_UNIQUE is the negation of IsUnique read with Boolean.parseBoolean, so a missing or
        // non-"true" value reports the index as non-unique. TYPE is always tableIndexOther, and
        // ORDINAL_POSITION is the row's 1-based place in this table's sys_indexes result.
        rows.add(new Object[] {info[0], info[1], info[2], !Boolean.parseBoolean(get(result, values, "IsUnique")), null, get(result, values, "IndexName"),
          tableIndexOther, i + 1, get(result, values, "ColumnName"), get(result, values, "SortOrder"), null, null, null});
      }
    }
    return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE!,INDEX_QUALIFIER,INDEX_NAME,TYPE#,ORDINAL_POSITION#,COLUMN_NAME,ASC_OR_DESC,CARDINALITY#,PAGES#,FILTER_CONDITION", rows);
  }

  /** The getProcedures rows of the registry's procedures that match, but the hidden ones, in the catalogs and schemas of the tables. */
  private List<Object[]> procedures(String catalog, String schemaPattern, String namePattern) throws SQLException {
    List<Object[]> rows = new ArrayList<>();
    // One pass per distinct catalog and schema pair among all tables that pass the catalog and
    // schema filters, so with two schemas each visible procedure is listed twice, once under each.
    for (Object[] schema : distinct(tables(catalog, schemaPattern, null, null), 0, 1)) {
      // The full procedure list is requested again for every catalog and schema pair; the name
      // filter is applied here rather than in the call.
      for (ProcedureInfo p : connection.getDriveConnection().getProcedures(null, null, null)) {
        // A procedure is hidden only when its other:ishidden property reads as true; a missing
        // property counts as false.
        if (like(namePattern, p.getName()) && !Strings.toBoolean(p.getProperty("other:ishidden"), false)) {
          // PROCEDURE_TYPE is always procedureReturnsResult, and SPECIFIC_NAME repeats the
          // procedure name.
          rows.add(new Object[] {schema[0], schema[1], p.getName(), null, null, null, p.getProperty("description"), procedureReturnsResult, p.getName()});
        }
      }
    }
    // Sorted by name ignoring case only; List.sort is stable, so equal names keep their catalog
    // and schema order.
    rows.sort(Comparator.comparing(row -> (String) row[2], String.CASE_INSENSITIVE_ORDER));
    return rows;
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String namePattern) throws SQLException {
    return rows("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE#,SPECIFIC_NAME", procedures(catalog, schemaPattern, namePattern));
  }

  /** The inputs and then the result columns of each procedure that matches, from its script. */
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String namePattern, String columnPattern) throws SQLException {
    List<Object[]> rows = new ArrayList<>();
    for (Object[] procedure : procedures(catalog, schemaPattern, namePattern)) {
      // The parameters are read again for each procedure row, so a procedure listed under two
      // schemas has its parameters read twice.
      ParameterInfo[] parameters = new ResourceSchemaReader(connection.getDriveConnection(), null).getParameters((String) procedure[2]);
      for (int i = 0; i < parameters.length; i++) {
        ParameterInfo p = parameters[i];
        if (like(columnPattern, p.getName())) {
          // Any direction other than procedureColumnIn is reported as procedureColumnResult. A
          // required parameter is procedureNoNulls with IS_NULLABLE "NO". ORDINAL_POSITION counts
          // all parameters, including those the column pattern drops.
          rows.add(new Object[] {procedure[0], procedure[1], procedure[2], p.getName(), p.getDirection() == procedureColumnIn ? procedureColumnIn : procedureColumnResult,
            p.getSqlType(), SqlTypes.getTypeName(p.getSqlType()), null, null, null, null, p.isRequired() ? procedureNoNulls : procedureNullable,
            p.getDescription(), null, null, null, null, i + 1, p.isRequired() ? "NO" : "YES", procedure[2]});
        }
      }
    }
    return rows("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE#,DATA_TYPE#,TYPE_NAME,PRECISION#,LENGTH#,SCALE#,RADIX#,NULLABLE#,REMARKS,COLUMN_DEF,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,CHAR_OCTET_LENGTH#,ORDINAL_POSITION#,IS_NULLABLE,SPECIFIC_NAME", rows);
  }

  public ResultSet getTypeInfo() throws SQLException {
    List<Object[]> rows = new ArrayList<>();
    for (int[] type : TYPE_INFO) {
      // Literal quotes go to VARCHAR and to the codes at or above DATE (DATE 91, TIME 92,
      // TIMESTAMP 93). For example TIMESTAMP gets "'" as prefix and suffix, while BOOLEAN (16)
      // gets none.
      boolean quoted = type[0] >= Types.DATE || type[0] == Types.VARCHAR;
      // Codes below VARCHAR (12) are BIGINT (-5), DECIMAL (3), INTEGER (4) and DOUBLE (8); only
      // they get NUM_PREC_RADIX 10.
      boolean number = type[0] < Types.VARCHAR;
      // Every type is nullable and searchable; only VARCHAR is case-sensitive, and the minimum and
      // maximum scale are 0.
      rows.add(new Object[] {JDBCType.valueOf(type[0]).getName(), type[0], type[1], quoted ? "'" : null, quoted ? "'" : null, null,
        typeNullable, type[0] == Types.VARCHAR, typeSearchable, false, false, false, null, 0, 0, null, null, number ? 10 : null});
    }
    return rows(TYPES, rows);
  }

  /**
   * One row per distinct TABLE_TYPE found in sys_tables, sorted.
   */
  public ResultSet getTableTypes() throws SQLException { return rows("TABLE_TYPE", distinct(tables(null, null, null, null), 3)); }
  public ResultSet getCatalogs() throws SQLException { return rows("TABLE_CAT", distinct(tables(null, null, null, null), 0)); }
  public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }
  /**
   * TABLE_SCHEM comes before TABLE_CATALOG in this header, so distinct picks index 1 then index 0,
   * and the rows sort by schema first.
   */
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { return rows("TABLE_SCHEM,TABLE_CATALOG", distinct(tables(catalog, schemaPattern, null, null), 1, 0)); }
  /**
   * Functions give an empty result with their JDBC header rather than an error.
   */
  public ResultSet getFunctions(String a, String b, String c) throws SQLException { return none("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE#,SPECIFIC_NAME"); }
  /**
   * These calls throw the exception that ConnectionBase.no builds for the named feature instead of
   * returning an empty result.
   */
  public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw ConnectionBase.no("FunctionColumns"); }
  public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw ConnectionBase.no("ColumnPrivileges"); }
  public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw ConnectionBase.no("TablePrivileges"); }
  /**
   * No best-row or version columns are known, so both return just their JDBC header.
   */
  public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { return none("SCOPE#,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,DECIMAL_DIGITS#,PSEUDO_COLUMN#"); }
  public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { return none("SCOPE#,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,DECIMAL_DIGITS#,PSEUDO_COLUMN#"); }
  public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { return none(KEYS); }
  public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { return none(KEYS); }
  public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { return none(KEYS); }
  public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw ConnectionBase.no("UDTs"); }
  public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { throw ConnectionBase.no("SuperTypes"); }
  public ResultSet getSuperTables(String a, String b, String c) throws SQLException { throw ConnectionBase.no("SuperTables"); }
  public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { throw ConnectionBase.no("Attributes"); }
  public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw ConnectionBase.no("PseudoColumns"); }
  public ResultSet getClientInfoProperties() throws SQLException { return none("NAME,MAX_LEN#,DEFAULT_VALUE,DESCRIPTION"); }

  public Connection getConnection() { return connection; }
  public String getURL() { return url; }
  /**
   * The user name is the DriveConnection's User property.
   */
  public String getUserName() throws SQLException { return connection.getDriveConnection().getProperty("User"); }
  public String getDatabaseProductName() { return "OneDrive"; }
  public String getDatabaseProductVersion() { return "v1.0"; }
  public int getDatabaseMajorVersion() { return 1; }
  public int getDatabaseMinorVersion() { return 0; }
  public String getDriverName() { return "OneDrive JDBC Driver"; }
  /**
   * Formed as MAJOR "." MINOR from the driver's constants, the same values the two getters below
   * return.
   */
  public String getDriverVersion() { return OneDriveDriver.MAJOR + "." + OneDriveDriver.MINOR; }
  public int getDriverMajorVersion() { return OneDriveDriver.MAJOR; }
  public int getDriverMinorVersion() { return OneDriveDriver.MINOR; }
  public int getJDBCMajorVersion() { return 4; }
  public int getJDBCMinorVersion() { return 2; }
  /**
   * Identifiers are quoted with a double quote.
   */
  public String getIdentifierQuoteString() { return "\""; }
  public String getSQLKeywords() { return "EXEC,EXECUTE,LIMIT"; }
  public String getNumericFunctions() { return ""; }
  public String getStringFunctions() { return ""; }
  public String getSystemFunctions() { return ""; }
  public String getTimeDateFunctions() { return ""; }
  /**
   * The backslash given here is the same escape character that like and exactly use for name
   * patterns.
   */
  public String getSearchStringEscape() { return "\\"; }
  public String getExtraNameCharacters() { return ""; }
  public String getSchemaTerm() { return "schema"; }
  public String getProcedureTerm() { return "procedure"; }
  public String getCatalogTerm() { return "catalog"; }
  public String getCatalogSeparator() { return "."; }
  /**
   * No transaction isolation is offered, matching supportsTransactionIsolationLevel and
   * supportsTransactions below.
   */
  public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
  public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public int getSQLStateType() { return sqlStateSQL; }
  public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
  /**
   * Only forward-only result sets are reported, and with that type only read-only concurrency.
   */
  public boolean supportsResultSetType(int type) { return type == ResultSet.TYPE_FORWARD_ONLY; }
  public boolean supportsResultSetConcurrency(int type, int concurrency) { return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY; }
  public boolean supportsResultSetHoldability(int holdability) { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }
  /**
   * unwrap goes through ConnectionBase.cast; isWrapperFor is true only for types this object is an
   * instance of.
   */
  public <T> T unwrap(Class<T> type) throws SQLException { return ConnectionBase.cast(this, type); }
  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
  /**
   * In JDBC, 0 from these limit getters means there is no limit or it is unknown.
   */
  public int getMaxBinaryLiteralLength() { return 0; }
  public int getMaxCharLiteralLength() { return 0; }
  public int getMaxColumnNameLength() { return 0; }
  public int getMaxColumnsInGroupBy() { return 0; }
  public int getMaxColumnsInIndex() { return 0; }
  public int getMaxColumnsInOrderBy() { return 0; }
  public int getMaxColumnsInSelect() { return 0; }
  public int getMaxColumnsInTable() { return 0; }
  public int getMaxConnections() { return 0; }
  public int getMaxCursorNameLength() { return 0; }
  public int getMaxIndexLength() { return 0; }
  public int getMaxSchemaNameLength() { return 0; }
  public int getMaxProcedureNameLength() { return 0; }
  public int getMaxCatalogNameLength() { return 0; }
  public int getMaxRowSize() { return 0; }
  public int getMaxStatementLength() { return 0; }
  public int getMaxStatements() { return 0; }
  public int getMaxTableNameLength() { return 0; }
  public int getMaxTablesInSelect() { return 0; }
  public int getMaxUserNameLength() { return 0; }
  public boolean allTablesAreSelectable() { return true; }
  public boolean nullPlusNonNullIsNull() { return true; }
  public boolean storesMixedCaseIdentifiers() { return true; }
  public boolean supportsColumnAliasing() { return true; }
  public boolean supportsGroupBy() { return true; }
  public boolean supportsMinimumSQLGrammar() { return true; }
  public boolean supportsNonNullableColumns() { return false; }
  public boolean supportsOpenCursorsAcrossCommit() { return false; }
  public boolean supportsOpenCursorsAcrossRollback() { return false; }
  public boolean supportsOpenStatementsAcrossCommit() { return false; }
  public boolean supportsOpenStatementsAcrossRollback() { return false; }
  /**
   * Stored procedures are reported as supported, in line with getProcedures and
   * getProcedureColumns listing the registry's procedures.
   */
  public boolean supportsStoredProcedures() { return true; }
  public boolean supportsSubqueriesInIns() { return true; }
  public boolean allProceduresAreCallable() { return false; }
  public boolean autoCommitFailureClosesAllResultSets() { return false; }
  public boolean dataDefinitionCausesTransactionCommit() { return false; }
  public boolean dataDefinitionIgnoredInTransactions() { return false; }
  public boolean deletesAreDetected(int type) { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() { return false; }
  public boolean generatedKeyAlwaysReturned() { return false; }
  public boolean insertsAreDetected(int type) { return false; }
  public boolean isCatalogAtStart() { return false; }
  public boolean isReadOnly() { return false; }
  public boolean locatorsUpdateCopy() { return false; }
  public boolean nullsAreSortedAtEnd() { return false; }
  public boolean nullsAreSortedAtStart() { return false; }
  public boolean nullsAreSortedHigh() { return false; }
  public boolean nullsAreSortedLow() { return false; }
  public boolean othersDeletesAreVisible(int type) { return false; }
  public boolean othersInsertsAreVisible(int type) { return false; }
  public boolean othersUpdatesAreVisible(int type) { return false; }
  public boolean ownDeletesAreVisible(int type) { return false; }
  public boolean ownInsertsAreVisible(int type) { return false; }
  public boolean ownUpdatesAreVisible(int type) { return false; }
  public boolean storesLowerCaseIdentifiers() { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() { return false; }
  public boolean storesUpperCaseIdentifiers() { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() { return false; }
  public boolean supportsANSI92EntryLevelSQL() { return false; }
  public boolean supportsANSI92FullSQL() { return false; }
  public boolean supportsANSI92IntermediateSQL() { return false; }
  public boolean supportsAlterTableWithAddColumn() { return false; }
  public boolean supportsAlterTableWithDropColumn() { return false; }
  public boolean supportsBatchUpdates() { return false; }
  public boolean supportsCatalogsInDataManipulation() { return false; }
  public boolean supportsCatalogsInIndexDefinitions() { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
  public boolean supportsCatalogsInProcedureCalls() { return false; }
  public boolean supportsCatalogsInTableDefinitions() { return false; }
  public boolean supportsConvert() { return false; }
  public boolean supportsConvert(int from, int to) { return false; }
  public boolean supportsCoreSQLGrammar() { return false; }
  public boolean supportsCorrelatedSubqueries() { return false; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
  public boolean supportsDataManipulationTransactionsOnly() { return false; }
  public boolean supportsDifferentTableCorrelationNames() { return false; }
  public boolean supportsExpressionsInOrderBy() { return false; }
  public boolean supportsExtendedSQLGrammar() { return false; }
  public boolean supportsFullOuterJoins() { return false; }
  public boolean supportsGetGeneratedKeys() { return false; }
  public boolean supportsGroupByBeyondSelect() { return false; }
  public boolean supportsGroupByUnrelated() { return false; }
  public boolean supportsIntegrityEnhancementFacility() { return false; }
  public boolean supportsLikeEscapeClause() { return false; }
  public boolean supportsLimitedOuterJoins() { return false; }
  public boolean supportsMixedCaseIdentifiers() { return false; }
  public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
  public boolean supportsMultipleOpenResults() { return false; }
  public boolean supportsMultipleResultSets() { return false; }
  public boolean supportsMultipleTransactions() { return false; }
  public boolean supportsNamedParameters() { return false; }
  public boolean supportsOrderByUnrelated() { return false; }
  public boolean supportsOuterJoins() { return false; }
  public boolean supportsPositionedDelete() { return false; }
  public boolean supportsPositionedUpdate() { return false; }
  public boolean supportsSavepoints() { return false; }
  public boolean supportsSchemasInDataManipulation() { return false; }
  public boolean supportsSchemasInIndexDefinitions() { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
  public boolean supportsSchemasInProcedureCalls() { return false; }
  public boolean supportsSchemasInTableDefinitions() { return false; }
  public boolean supportsSelectForUpdate() { return false; }
  public boolean supportsStatementPooling() { return false; }
  public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
  public boolean supportsSubqueriesInComparisons() { return false; }
  public boolean supportsSubqueriesInExists() { return false; }
  public boolean supportsSubqueriesInQuantifieds() { return false; }
  public boolean supportsTableCorrelationNames() { return false; }
  /**
   * Transactions are reported as unsupported, consistent with the TRANSACTION_NONE default
   * isolation.
   */
  public boolean supportsTransactions() { return false; }
  public boolean supportsUnion() { return false; }
  public boolean supportsUnionAll() { return false; }
  public boolean updatesAreDetected(int type) { return false; }
  public boolean usesLocalFilePerTable() { return false; }
  public boolean usesLocalFiles() { return false; }
}
