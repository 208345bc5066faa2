/*
 * Maps JDBC metadata and result-set values onto the adapter's DbType, DbTable and DbColumn model
 * for one database product. initialize must run first: it stores the connection, fetches its
 * DatabaseMetaData and fills the type map from the driver's type info, which getType, table and
 * the value readers all depend on. Tables are described on first request and cached.
 * lastInsertedId prefers driver-generated keys and otherwise queries MAX of a key column.
 * readValue dispatches on DbType flags to typed readers that turn SQL NULL into null, while
 * protected hooks such as convertType, convertTypeName, isTypeSupported, getSchemaPattern and
 * readOtherValue let subclasses adjust behaviour per product.
 */
package ch.veltavan.ivy.db.adapter.impl;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.SQLWrapperException;
import ch.veltavan.db.sql.AggregateFunction;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.SelectQuery;
import ch.veltavan.db.sql.SqlQuoterFactory;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.db.adapter.DbTable;
import ch.veltavan.ivy.db.adapter.DbType;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.log.Logger;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Strings;

public class DefaultDatabaseAdapter implements DatabaseAdapter {

  private static final Logger LOGGER = Logger.getPackageLogger(DefaultDatabaseAdapter.class);

  /**
   * The condition 1 = 0 is never true, so a select using it returns no rows but still yields the
   * column metadata of the table.
   */
  private static final BinaryRelation DOES_NOT_MATCH_ANYTHING =
          new BinaryRelation(new NumericConstant(1), RelationalOperator.EQUAL, new NumericConstant(0));

  private final DatabaseProduct product;
  private final List<DbType> supportedTypes = new ArrayList<>();
  /**
   * Keyed by the converted type id; each list keeps the driver's type-info order, and getType
   * returns the first entry that matches, so that order decides ties.
   */
  private final Map<Integer, List<DbType>> types = new HashMap<>();
  /**
   * Keyed by the table name exactly as the caller passed it, so "Foo" and "FOO" become separate
   * cache entries that each describe the same table.
   */
  private final Map<String, DbTable> tables = new HashMap<>();

  private Connection connection;
  private DatabaseMetaData dbMetaData;

  /**
   * Leaves product null, and quoter passes that null on to SqlQuoterFactory.
   */
  private DefaultDatabaseAdapter() {
    this(null);
  }

  protected DefaultDatabaseAdapter(DatabaseProduct product) {
    this.product = product;
  }

  public static DefaultDatabaseAdapter create() {
    return new DefaultDatabaseAdapter();
  }

  @Override
  public String columnName(ResultSetMetaData metaData, int column) throws SQLException {
    return metaData.getColumnName(column);
  }

  @Override
  public String columnTableName(ResultSetMetaData metaData, int column) throws SQLException {
    return metaData.getTableName(column);
  }

  @Override
  public DbType columnType(ResultSetMetaData metaData, int column) throws SQLException {
    var typeId = metaData.getColumnType(column);
    var typeName = metaData.getColumnTypeName(column);
    // The id is converted first and the converted id is then handed to convertTypeName, the same
    // order createColumn uses, so the lookup key matches the id under which addType registered the
    // type.
    return getType(convertType(typeId, typeName), convertTypeName(typeId, typeName));
  }

  @Override
  public long lastInsertedId(String tableName, Statement statement) throws SQLException {
    // A null from the generated-keys path means the driver returned no key row, which falls
    // through to the MAX query; a -1 from that path is returned as is, without the fallback.
    try {
      var id = getLastInsertedIdFromGeneratedKeys(tableName, statement);
      if (id != null) {
        return id;
      }
    } catch(SQLException ex) {
      LOGGER.warn("Cannot read last inserted id from jdbc driver, fall back to read max value of first "
              + "auto increment or primary key column.", ex);
    }
    return getLastInsertedIdByReadingMaxKeyValue(tableName);
  }

  private Long getLastInsertedIdFromGeneratedKeys(String tableName, Statement statement) throws SQLException {
    try (var result = statement.getGeneratedKeys()) {
      if (result.next()) {
        var metaData = result.getMetaData();
        // With exactly one generated column its value is taken whatever the column is named.
        if (metaData != null && metaData.getColumnCount() == 1) {
          var keyValue = result.getLong(1);
          // An SQL NULL key is reported as -1.
          return result.wasNull() ? -1L : keyValue;
        }
        // several generated columns: read the one of the id column, -1L if the table has none
        var lastInsertedIdColumn = getLastInsertedIdColumn(tableName);
        if (lastInsertedIdColumn != null) {
          // Several generated columns are present, so the id column is read by its label.
          var keyValue = result.getLong(lastInsertedIdColumn);
          return result.wasNull() ? -1L : keyValue;
        }
        return -1L;
      }
      return null;
    }
  }

  /**
   * Builds SELECT MAX(col) FROM table through SelectQuery with the product quoter. An empty table
   * gives NULL, which returns -1, and a table with no auto-increment or numeric primary key column
   * returns -1 without running any query.
   */
  private long getLastInsertedIdByReadingMaxKeyValue(String tableName) throws SQLException {
    var colName = getLastInsertedIdColumn(tableName);
    if (colName == null) {
      return -1L;
    }
    var select = new SelectQuery(tableName);
    select.addColumn(new AggregateFunction("MAX", colName));
    var sql = select.toSqlString(quoter());
    try (var stmt = connection.createStatement();
            var result = stmt.executeQuery(sql)) {
      if (result.next()) {
        long value = result.getLong(1);
        return result.wasNull() ? -1L : value;
      }
      return -1L;
    } catch (SQLException ex) {
      // Rethrown with the SQL text attached so the failing statement shows up in the error.
      throw new SQLException("Cannot execute: " + sql, ex);
    }
  }

  private String getLastInsertedIdColumn(String tableName) throws SQLException {
    // An auto-increment column takes precedence over a primary key column.
    var column = getFirstAutoIncrementColumn(tableName);
    if (column != null) {
      return column;
    }
    return getFirstPrimaryKeyColumn(tableName);
  }

  private String getFirstAutoIncrementColumn(String tableName) throws SQLException {
    return table(tableName).columns().stream()
            .filter(DbColumn::autoIncrement)
            .findFirst()
            .map(DbColumn::name)
            .orElse(null);
  }

  private String getFirstPrimaryKeyColumn(String tableName) throws SQLException {
    return table(tableName).columns().stream()
            .filter(column -> column.primaryKey() && column.type().numeric() )
            .findFirst()
            .map(DbColumn::name)
            .orElse(null);
  }

  @Override
  public final ISqlQuoter quoter() {
    return SqlQuoterFactory.getQuoter(product);
  }

  @Override
  public List<String> tables() throws SQLException {
    var names = new ArrayList<String>();
    // The catalog comes from the connection and the schema pattern from getSchemaPattern, which is
    // null by default, so under JDBC neither narrows the search when null. The "%" pattern lists
    // every table and view.
    try (var result = dbMetaData.getTables(getCatalog(), getSchemaPattern(), "%", new String[] { "TABLE", "VIEW" })) {
      while (result.next()) {
        var name = result.getString("TABLE_NAME");
        names.add(name);
      }
    }
    return names;
  }

  /**
   * Returns null by default, which means no schema filter; subclasses may override this to
   * restrict table and column lookups to one schema.
   */
  public String getSchemaPattern() throws SQLException {
    return null;
  }

  @Override
  public DbTable table(String tableName) throws SQLException {
    var info = tables.get(tableName);
    if (info != null) {
      return info;
    }

    // Resolves the caller's name case-insensitively to the name the database reports, for example
    // "orders" to "ORDERS". An unknown name throws IllegalArgumentException rather than
    // SQLException.
    var tName = tables().stream()
      .filter(n -> n.toLowerCase().equals(tableName.toLowerCase()))
      .findAny().orElseThrow(() -> new IllegalArgumentException("Table " + tableName + " not found"));

    var select = new SelectQuery(tName);
    select.setWhereClause(DOES_NOT_MATCH_ANYTHING);
    var query = select.toSqlString(quoter());

    try (var stmt = connection.createStatement();
            var result = stmt.executeQuery(query)) {
      var tableMetaData = result.getMetaData();
      // Only the first row of the primary-key metadata is used, so with a composite key just one
      // column is flagged as primary key.
      var pkColumn = evaluatePk(tName);
      var t = createTable(tName, tableMetaData, pkColumn);
      tables.put(tableName, t);
      return t;
    }
  }

  private DbTableImpl createTable(String tableName, ResultSetMetaData tableMetaData, String pkColumn) throws SQLException {
    var columns = new ArrayList<DbColumn>();
    try (var columnResult = getDatabaseMetaData().getColumns(getCatalog(), getSchemaPattern(), tableName, "%")) {
      // Column rows are numbered from 1 in the order getColumns returns them, and that number is
      // used as the position for isAutoIncrement in the metadata of the empty select.
      var columnNr = 1;
      while (columnResult.next()) {
        var column = createColumn(columnNr, tableMetaData, columnResult, pkColumn);
        columns.add(column);
        columnNr++;
      }
    }
    return new DbTableImpl(columns);
  }

  private DbColumn createColumn(int column, ResultSetMetaData tableMetaData, ResultSet columnResult, String pkColumn) throws SQLException {
    // Upper-cased to match the upper-case names that addType stores.
    var typeName = columnResult.getString("TYPE_NAME").toUpperCase();
    var typeId = columnResult.getInt("DATA_TYPE");
    typeId = convertType(typeId, typeName);
    typeName = convertTypeName(typeId, typeName);
    var type = getType(typeId, typeName);
    var name = columnResult.getString("COLUMN_NAME");
    var isAutoIncrement = tableMetaData.isAutoIncrement(column);
    // If the table has no primary key, pkColumn is null, equalsIgnoreCase returns false, and no
    // column is flagged.
    var isPrimaryKey = name.equalsIgnoreCase(pkColumn);
    return new DbColumnImpl(name, type, isPrimaryKey, isAutoIncrement);
  }

  private String evaluatePk(String tableName) throws SQLException {
    try (ResultSet pk = getDatabaseMetaData().getPrimaryKeys(getCatalog(), getSchemaPattern(), tableName)) {
      if (pk.next()) {
        return pk.getString("COLUMN_NAME");
      }
      return null;
    }
  }

  /**
   * Looks up candidates by type id, then tries an exact case-insensitive name match and then a
   * prefix match. For example, with "VARCHAR" registered and the name "VARCHAR_IGNORECASE", the
   * second loop returns VARCHAR. A missing id or an unmatched name throws SQLException; the second
   * message lists the available names.
   */
  public DbType getType(int type, String typeName) throws SQLException {
    var infos = types.get(type);
    if (infos == null || infos.isEmpty()) {
      throw new SQLException("No types found for type '" + type + "' and name '" + typeName + "'");
    }

    for (var info : infos) {
      if (info.name().equalsIgnoreCase(typeName)) {
        return info;
      }
    }
    for (var info : infos) {
      if (Strings.CI.startsWith(typeName, info.name())) {
        return info;
      }
    }

    var availableTypes = infos.stream().map(DbType::name).collect(Collectors.joining(", "));
    throw new SQLException("No type found for type '" + type + "' and name '" + typeName
            + "' from the available types [" + availableTypes + "]");
  }

  /**
   * Unlike getType, only exact case-insensitive names count, and a miss returns false instead of
   * throwing.
   */
  protected boolean hasType(int type, String typeName) {
    var infos = types.get(type);
    if (infos != null) {
      for (var info : infos) {
        if (info.name().equalsIgnoreCase(typeName)) {
          return true;
        }
      }
    }
    return false;
  }

  private DbType createTypeInfo(int type, String typeName) {
    // The id is converted at registration, so the stored type id equals the map key used by
    // addType and getType.
    return new DbTypeImpl(convertType(type, typeName), typeName);
  }

  /**
   * Offers each database adapter the possibility to convert
   * the type id reported by the driver.
   *
   * @return the type id to use
   */
  public int convertType(int type, String typeName) {
    return type;
  }

  @Override
  public boolean fetchForwardOnly() {
    return false;
  }

  public String getCatalog() {
    // If reading the catalog fails, the null result leaves the catalog unused in the metadata
    // calls instead of aborting them.
    try {
      return connection.getCatalog();
    }
    catch (SQLException ex) {
      return null;
    }
  }

  public DatabaseMetaData getDatabaseMetaData() {
    return dbMetaData;
  }

  @Override
  public Object readValue(ResultSet resultSet, int column, DbType type) throws SQLException {
    // Checks run in a fixed order and the first flag that is set wins, so a type flagged both bool
    // and numeric is read as Boolean.
    if (type.bool()) {
      return readBooleanValue(resultSet, column);
    }
    if (type.numeric()) {
      if (type.longValue()) {
        return readLongValue(resultSet, column);
      }
      if (type.doubleValue()) {
        return readDoubleValue(resultSet, column);
      }
      // Numeric types that are neither long nor double are read as BigDecimal; getBigDecimal
      // already returns null for SQL NULL, so no wasNull check is needed.
      return readBigDecimalValue(resultSet, column);
    }
    if (type.time()) {
      return readTimeValue(resultSet, column);
    }
    if (type.date()) {
      return readDateValue(resultSet, column);
    }
    if (type.dateTime()) {
      return readTimestampValue(resultSet, column);
    }
    if (type.binary()) {
      if (type.lob()) {
        return readBlobValue(resultSet, column);
      }
      return readBytesValue(resultSet, column);
    }
    if (type.string()) {
      if (type.lob()) {
        return readClobValue(resultSet, column);
      }
      return readStringValue(resultSet, column);
    }

    return readOtherValue(resultSet, column, type);
  }

  protected Object readOtherValue(ResultSet resultSet, int column, DbType type) throws SQLException {
    // By default, types with no matching flag are read as trimmed strings.
    return readStringValue(resultSet, column);
  }

  protected Binary readBytesValue(ResultSet resultSet, int column) throws SQLException {
    var bValue = resultSet.getBytes(column);
    if (resultSet.wasNull()) {
      return null;
    }
    return new Binary(bValue);
  }

  protected String readStringValue(final ResultSet resultSet, final int column) throws SQLException {
    var value = resultSet.getString(column);
    if (value != null) {
      // Trims both ends, which strips padding from fixed-width character columns; a value of only
      // spaces becomes an empty string.
      value = value.trim();
    }
    return value;
  }

  protected String readClobValue(final ResultSet resultSet, final int column) throws SQLException {
    var clob = resultSet.getClob(column);
    if (clob == null) {
      return null;
    }
    // The whole CLOB is read into memory; a null reader yields null, and an IOException is
    // rethrown as SQLWrapperException.
    try (var reader = clob.getCharacterStream(); var writer = new StringWriter()) {
      if (reader != null) {
        reader.transferTo(writer);
        var text = writer.toString();
        return text;
      }
    } catch (IOException ex) {
      throw new SQLWrapperException(ex);
    }
    return null;
  }

  private Binary readBlobValue(final ResultSet resultSet, final int column) throws SQLException {
    var blob = resultSet.getBlob(column);
    if (blob == null) {
      return null;
    }
    // The whole BLOB is read into memory; a null stream yields null.
    try (var in = blob.getBinaryStream()) {
      if (in != null) {
        var binary = new Binary(in.readAllBytes());
        return binary;
      }
    } catch (IOException ex) {
      throw new SQLWrapperException(ex);
    }
    return null;
  }

  private Time readTimeValue(ResultSet resultSet, int column) throws SQLException {
    var time = resultSet.getTime(column);
    if (time == null) {
      return null;
    }
    return new Time(time);
  }

  private Date readDateValue(ResultSet resultSet, int column) throws SQLException {
    java.sql.Date date = resultSet.getDate(column);
    if (date == null) {
      return null;
    }
    // The java.sql.Date is turned into the scripting Date through the adapter rule repository, and
    // the result is cast to Date.
    return (Date) IvyAdapterRuleRepository.getInstance().mapToIvy(date);
  }

  private DateTime readTimestampValue(ResultSet resultSet, int column) throws SQLException {
    var timestamp = resultSet.getTimestamp(column);
    if (timestamp == null) {
      return null;
    }
    return new DateTime(timestamp);
  }

  private BigDecimal readBigDecimalValue(ResultSet resultSet, int column) throws SQLException {
    return resultSet.getBigDecimal(column);
  }

  private Double readDoubleValue(ResultSet resultSet, int column) throws SQLException {
    // getDouble returns 0 for SQL NULL, so wasNull is what tells a real 0.0 from a missing value;
    // the long and boolean readers follow the same pattern.
    var dValue = resultSet.getDouble(column);
    if (resultSet.wasNull()) {
      return null;
    }
    return dValue;
  }

  private Long readLongValue(ResultSet resultSet, int column) throws SQLException {
    var lValue = resultSet.getLong(column);
    if (resultSet.wasNull()) {
      return null;
    }
    return lValue;
  }

  private Boolean readBooleanValue(ResultSet resultSet, int column) throws SQLException {
    var bValue = resultSet.getBoolean(column);
    if (resultSet.wasNull()) {
      return null;
    }
    return bValue;
  }

  protected void initializeTypes() throws SQLException {
    // Registers every type row the driver reports; called from initialize.
    try (var typeInfo = dbMetaData.getTypeInfo()) {
      while (typeInfo.next()) {
        var dataType = typeInfo.getInt("DATA_TYPE");
        var typeName = typeInfo.getString("TYPE_NAME");
        addType(dataType, typeName);
      }
    }
  }

  protected void addType(int type, String typeName) {
    // Names are stored upper-case, so "varchar" is kept as "VARCHAR".
    typeName = typeName.toUpperCase();
    var newInfo = createTypeInfo(type, typeName);

    // The list is keyed by the converted id, so two driver ids that convert to the same id share
    // one list.
    var others = types.get(newInfo.type());
    if (others == null) {
      others = new ArrayList<>();
      types.put(newInfo.type(), others);
    }
    others.add(newInfo);

    // isTypeSupported receives the raw driver id, not the converted one.
    if (isTypeSupported(type, typeName)) {
      supportedTypes.add(newInfo);
    }
  }

  protected boolean isTypeSupported(int type, String typeName) {
    return true;
  }

  public String convertTypeName(int typeId, String typeName) {
    return typeName;
  }

  public void initialize(Connection connection) throws SQLException {
    // The order matters: the metadata comes from the connection, and initializeTypes needs that
    // metadata.
    this.connection = connection;
    this.dbMetaData = connection.getMetaData();
    initializeTypes();
  }

  @Override
  public Connection connection() {
    return connection;
  }

  @Override
  public void useNewConnectionProxy(Connection connection) {
    // Only the connection is replaced; the metadata, the type map and the table cache from
    // initialize are kept.
    this.connection = connection;
  }
}
