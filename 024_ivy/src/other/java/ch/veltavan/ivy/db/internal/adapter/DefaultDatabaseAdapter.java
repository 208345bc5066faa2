package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.SQLWrapperException;
import ch.veltavan.db.sql.AggregateFunction;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.SelectQuery;
import ch.veltavan.db.sql.SqlQuoterFactory;
import ch.veltavan.ivy.db.IColumnInfo;
import ch.veltavan.ivy.db.ITableDescription;
import ch.veltavan.ivy.db.ITableInfo;
import ch.veltavan.ivy.db.ITypeInfo;
import ch.veltavan.ivy.db.Searchable;
import ch.veltavan.ivy.db.TableType;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Default database adapter based on the JDBC meta data.
 */
public class DefaultDatabaseAdapter extends DatabaseAdapter
{
  private final static Logger LOGGER = Logger.getPackageLogger(DefaultDatabaseAdapter.class);

  /**
   * List of supported types.
   */
  protected List<ITypeInfo> supportedTypes = new ArrayList<ITypeInfo>();

  /**
   * List of all types (for each type can be more than one type).
   */
  protected Map<Integer, List<ITypeInfo>> types = new HashMap<Integer, List<ITypeInfo>>();

  /**
   * Table info objects.
   */
  protected Map<String, ITableInfo> tables = new HashMap<String, ITableInfo>();

  /**
   * Database meta data for additional information.
   */
  protected java.sql.DatabaseMetaData dbMetaData;

  /**
   * Database product
   */
  protected DatabaseProduct databaseProduct;

  // initializing jdbc adapter
  private DefaultDatabaseAdapter()
  {
    this(null);
  }

  protected DefaultDatabaseAdapter(DatabaseProduct dbProduct)
  {
    databaseProduct = dbProduct;
  }

  public static DefaultDatabaseAdapter createInstance()
  {
    return new DefaultDatabaseAdapter();
  }

  public DatabaseProduct getDatabaseProduct()
  {
    return databaseProduct;
  }

  @Override
  public boolean existsTable(String tableName) throws SQLException
  {
    // Null or empty names are answered without a database call. Other names are passed as a
    // pattern, so wildcards can match other tables.
    if ((tableName == null) || (tableName.length() == 0))
    {
      return false;
    }
    if (getTableDescriptions(tableName, new TableType[] {TableType.TABLE}).length > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean existsTableOrView(String name) throws SQLException
  {
    if ((name == null) || (name.length() == 0))
    {
      return false;
    }
    if (getTablesAndViewsDescriptions(name).length > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public String getColumnName(ResultSetMetaData metaData, int column) throws SQLException
  {
    return metaData.getColumnName(column);
  }

  @Override
  public String getColumnTableName(ResultSetMetaData metaData, int column) throws SQLException
  {
    return metaData.getTableName(column);
  }

  @Override
  public ITypeInfo getColumnType(ResultSetMetaData metaData, int column) throws SQLException
  {
    int typeId = metaData.getColumnType(column);
    String typeName = metaData.getColumnTypeName(column);
    // Both id and name are converted before the lookup, so subclasses that override convertType or
    // convertTypeName get the same key here as in addType.
    return getType(convertType(typeId, typeName), convertTypeName(typeId, typeName));
  }

  @Override
  public long getLastInsertedId(String tableName, Statement statement) throws SQLException
  {
    Long id = getLastInsertedIdFromGeneratedKeys(tableName, statement);
    if (id != null)
    {
      return id;
    }
    LOGGER.warn("Cannot read last inserted id from jdbc driver, fall back to read max value of first auto increment or primary key column.");
    return getLastInsertedIdByReadingMaxKeyValue(tableName);
  }

  /**
   * Returns null when the driver gives no key row. Any Throwable is swallowed so that the caller
   * falls back to reading the MAX value.
   */
  private Long getLastInsertedIdFromGeneratedKeys(String tableName, Statement statement)
  {
    try
    {
      ResultSet rs = statement.getGeneratedKeys();
      if (rs == null)
      {
        return null;
      }
      try
      {
        if (rs.next())
        {
          // a single generated key column is read by index
          ResultSetMetaData metaData = rs.getMetaData();
          if (metaData != null && metaData.getColumnCount() == 1)
          {
            long id = rs.getLong(1);
            return id;
          }
          else
          {
            String lastInsertedIdColumn = getLastInsertedIdColumn(tableName);
            long id = rs.getLong(lastInsertedIdColumn);
            return id;
          }
        }
      }
      finally
      {
        rs.close();
      }
    }
    catch (Throwable ex)
    {
      LOGGER.debug("Cannot read last inserted id from jdbc driver", ex);
    }
    return null;
  }

  /**
   * Returns -1 when the table has neither an auto-increment nor a primary-key column. On an empty
   * table, MAX yields one row holding SQL NULL, which getLong reads as 0.
   */
  private long getLastInsertedIdByReadingMaxKeyValue(String tableName) throws SQLException
  {
    String colName = getLastInsertedIdColumn(tableName);
    if (colName == null)
    {
      return -1;
    }

    SelectQuery select = new SelectQuery();
    select.addTable(tableName);
    select.addColumn(new AggregateFunction("MAX", colName));
    String sql = select.toSqlString(getSqlQuoter());
    Statement stat = null;
    try
    {
      stat = connection.createStatement();
      ResultSet rs = stat.executeQuery(sql);
      try
      {
        if (rs.next())
        {
          return rs.getLong(1);
        }
        else
        {
          return -1;
        }
      }
      finally
      {
        rs.close();
      }
    }
    catch (SQLException ex)
    {
      // The driver's exception is chained via setNextException, so the failing SQL text and the
      // original cause both reach the caller.
      SQLException newEx = new SQLException(new StringBuilder("Cannot execute: ").append(sql).toString());
      newEx.setNextException(ex);
      throw newEx;
    }
    finally
    {
      if (stat != null)
      {
        stat.close();
      }
    }
  }
  
  @Override
  public boolean shouldUseReturnGeneratedKeysForInsertStatement()
  {
    return true;
  }
  
  /**
   * Auto-increment wins over primary key. Within each kind, the first column in table order is
   * used.
   */
  private String getLastInsertedIdColumn(String tableName) throws SQLException
  {
    String column = getFirstAutoIncrementColumn(tableName);
    if (column != null)
    {
      return column;
    }
    return getFirstPrimaryKeyColumn(tableName);
  }

  private String getFirstAutoIncrementColumn(String tableName) throws SQLException
  {
    IColumnInfo columns[] = getTableInfo(tableName).getColumns();
    for (IColumnInfo column : columns)
    {
      if (column.isAutoIncrement())
      {
        return column.getName();
      }
    }
    return null;
  }

  private String getFirstPrimaryKeyColumn(String tableName) throws SQLException
  {
    IColumnInfo columns[] = getTableInfo(tableName).getColumns();
    for (IColumnInfo column : columns)
    {
      if (column.isPrimaryKey())
      {
        return column.getName();
      }
    }
    return null;
  }

  @Override
  public final ISqlQuoter getSqlQuoter()
  {
    return SqlQuoterFactory.getQuoter(databaseProduct);
  }

  @Override
  public ITypeInfo[] getSupportedTypes()
  {
    // Names equal ignoring case collapse to one entry, and the first one added is kept. The result
    // is sorted by name.
    Set<ITypeInfo> ts = new TreeSet<ITypeInfo>(new Comparator<ITypeInfo>()
    {
      @Override
      public int compare(ITypeInfo o1, ITypeInfo o2)
      {
        return o1.getName().compareToIgnoreCase(o2.getName());
      }
    });
    ts.addAll(supportedTypes);
    return ts.toArray(new ITypeInfo[ts.size()]);
  }

  @Override
  public ITableDescription[] getTableDescriptions(String tableNamePattern, TableType[] tableTypes) throws SQLException
  {
    List<ITableDescription> descriptions = new ArrayList<ITableDescription>();
    ResultSet rs = dbMetaData.getTables(getCatalog(), getSchemaPattern(), tableNamePattern, TableType.toStringArray(tableTypes));
    try
    {
      while (rs.next())
      {
        TableDescription description = createTableDescription();
        description.initialize(rs);
        descriptions.add(description);
      }
      return descriptions.toArray(new ITableDescription[descriptions.size()]);
    }
    finally
    {
      rs.close();
    }
  }

  protected TableDescription createTableDescription()
  {
    return new DefaultTableDescription();
  }

  @Override
  public String getSchemaPattern() throws SQLException
  {
    // A null schema pattern means JDBC metadata calls search all schemas.
    return null; // no schema restriction
  }

    
  /**
   * Results are cached under the table name exactly as passed. So "orders" and "ORDERS" are looked
   * up and cached separately, even when both resolve to the same table.
   */
  @Override
  public ITableInfo getTableInfo(String tableName) throws SQLException {
    // check if table is already in cache
    TableInfo info = (TableInfo) tables.get(tableName);
    if (info != null) {
      return info;
    }
    // check if table exists, also in upper and lower case
    ITableDescription[] descriptions = getTableDescriptions(tableName, null);
    // The name is also a getTables pattern, so "_" and "%" act as wildcards. The upper- and
    // lower-case retries cover catalogs that store names folded to one case. A table that matches
    // in none of the three spellings raises IllegalArgumentException, not SQLException.
    if (descriptions.length == 0) {
      descriptions = getTableDescriptions(tableName.toUpperCase(), null);
      if (descriptions.length == 0) {
        descriptions = getTableDescriptions(tableName.toLowerCase(), null);
        if (descriptions.length == 0) {
          throw new IllegalArgumentException(new StringBuilder("Table ").append(tableName).append(" not found").toString());
        }
      }
    }
    // The SELECT runs only to obtain its ResultSetMetaData, and no row is read. It uses the name
    // as passed, not the spelling that matched, and only the first matching description is kept.
    SelectQuery select = null;
    select = new SelectQuery();
    select.addTable(tableName);
    String query = select.toSqlString(getSqlQuoter());
    Statement stmt = connection.createStatement();
    ResultSet result = null;
    try {
      result = stmt.executeQuery(query);
      ResultSetMetaData tableMetaData = result.getMetaData();
      info = createTableInfo();
      info.initialize(this, descriptions[0], tableMetaData);
      tables.put(tableName, info);
      return info;
    }
    finally {
      if (result != null) {
        result.close();
      }
      stmt.close();
    }
  }

  protected TableInfo createTableInfo()
  {
    return new DefaultTableInfo();
  }

  @Override
  public ITableDescription[] getTablesAndViewsDescriptions(String tableNamePattern) throws SQLException
  {
    return getTableDescriptions(tableNamePattern, new TableType[] {TableType.TABLE, TableType.VIEW});
  }
  
  /**
   * Looks up the type info among the types read from the database
   */
  public ITypeInfo getType(int type, String typeName) throws SQLException {
    List<ITypeInfo> infos = types.get(type);
    if ((infos == null) || infos.isEmpty()) {
      throw new SQLException(new StringBuilder("No types found for type '").append(type).append("' and name '").append(typeName).append("'").toString());
    }
    for (ITypeInfo info : infos) {
      if (info.getName().equalsIgnoreCase(typeName)) {
        return info;
      }
    }
    for (ITypeInfo typeLC : infos) {
      if (StringUtils.startsWithIgnoreCase(typeName, typeLC.getName())) {
        return typeLC;
      }
    }
    String availableTypes = infos.stream().map(availableType -> availableType.getName()).collect(Collectors.joining(", "));
    throw new SQLException(new StringBuilder("No type found for type '").append(type).append("' and name '").append(typeName).append("' from the available types [")
            .append(availableTypes).append("]").toString());
  }

  /**
   * Unlike getType, only exact names count here, with no prefix fallback.
   */
  protected boolean hasType(int type, String typeName) {
    List<ITypeInfo> infos = types.get(type);
    if (infos == null || infos.isEmpty()) {
      return false;
    }
    for (ITypeInfo info : infos) {
      if (info.getName().equalsIgnoreCase(typeName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates the type information.
   * 
   * @param type the type Id
   * @param typeName the type name
   * @param searchable searchable property
   * @return default implementation always returns a <code>TypeInfo</code> object.
   */
  protected ITypeInfo createTypeInfo(int type, String typeName, Searchable searchable) {
    return new DefaultTypeInfo(convertType(type, typeName), typeName, searchable);
  }

  @Override
  public int convertType(int type, String typeName)
  {
    return type;
  }

  @Override
  public boolean isFetchForwardOnly() {
    return false;
  }

  /**
   * A null catalog tells the JDBC metadata calls not to narrow by catalog, so a failure here
   * widens the search instead of aborting it.
   */
  public String getCatalog()
  {
    try
    {
      return connection.getCatalog();
    }
    catch (SQLException ex)
    {
      return null;
    }
  }

  /**
   * @return Returns the DatabaseMetaData.
   */
  public DatabaseMetaData getDatabaseMetaData() {
    return dbMetaData;
  }

  @Override
  public Object readValue(ResultSet resultSet, int column) throws SQLException
  {
    ResultSetMetaData metaData = resultSet.getMetaData();
    ITypeInfo type = getColumnType(metaData, column);
    return readValue(resultSet, column, type);
  }

  /**
   * Order matters: boolean is tested before numeric, and time before date before datetime. A type
   * reporting more than one flag is read by the first branch that matches.
   */
  @Override
  public Object readValue(ResultSet resultSet, int column, ITypeInfo type) throws SQLException
  {
    if (type.isBoolean())
    {
      return readBooleanValue(resultSet, column);
    }
    else if (type.isNumeric())
    {
      if (type.isLong())
      {
        return readLongValue(resultSet, column);
      }
      else if (type.isDouble())
      {
        return readDoubleValue(resultSet, column);
      }
      else
      {
        return readBigDecimalValue(resultSet, column);
      }
    }
    else if (type.isTime())
    {
      return readTimeValue(resultSet, column);
    }
    else if (type.isDate())
    {
      return readDateValue(resultSet, column);
    }
    else if (type.isDateTime())
    {
      return readTimestampValue(resultSet, column);
    }
    else if (type.isBinary())
    {
      if (type.isLob())
      {
        return readBlobValue(resultSet, column);
      }
      else
      {
        return readBytesValue(resultSet, column);
      }
    }
    else if (type.isString())
    {
      if (type.isLob())
      {
        return readClobValue(resultSet, column);
      }
      else
      {
        return readStringValue(resultSet, column);
      }
    }
    else
    { // unknown type
      return readOtherValue(resultSet, column, type);
    }
  }

  /**
   * Unknown types come back as trimmed strings.
   */
  protected Object readOtherValue(ResultSet resultSet, int column, ITypeInfo type) throws SQLException
  {
    return readStringValue(resultSet, column);
  }

  /**
   * Reads a byte array.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return byte array
   * 
   * @throws SQLException if databse error happens
   */
  protected Binary readBytesValue(ResultSet resultSet, int column) throws SQLException
  {
    // Primitive and array getters cannot signal SQL NULL themselves, so wasNull must be checked
    // right after the get. The same applies to the long, double and boolean readers.
    byte[] bValue = resultSet.getBytes(column);
    if (resultSet.wasNull())
    {
      return null;
    }
    return new Binary(bValue);
  }

  /**
   * Reads a String value.
   * 
   * <p>
   * This default implementation can also handle smallint.
   * </p>
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return string value
   * 
   * @throws SQLException if databse error happens
   */
  protected String readStringValue(ResultSet resultSet, int column) throws SQLException
  {
    String value = resultSet.getString(column);
    if (value != null)
    {
      // Both leading and trailing whitespace is removed, including the padding of fixed-length
      // CHAR columns.
      value = value.trim();
    }
    return value;
  }

  /**
   * Reads a Clob value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return clob value
   * 
   * @throws SQLException if databse error happens
   */
  protected String readClobValue(ResultSet resultSet, int column) throws SQLException
  {
    // The whole CLOB is read into memory. The reader is closed quietly even when reading fails,
    // and an IOException surfaces as an SQLException.
    Clob clob = resultSet.getClob(column);
    if (clob == null)
    {
      return null;
    }
    Reader reader = clob.getCharacterStream();
    if (reader == null)
    {
      return null;
    }
    try
    {
      return IOUtils.toString(reader);
    }
    catch (IOException ex)
    {
      throw new SQLWrapperException(ex);
    }
    finally
    {
      IOUtils.closeQuietly(reader);
    }
  }

  /**
   * Reads a Blob value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return byte array
   * 
   * @throws SQLException if databse error happens
   */
  protected Binary readBlobValue(ResultSet resultSet, int column) throws SQLException
  {
    // The whole BLOB is read into memory as one byte array. The stream is always closed.
    Blob blob = resultSet.getBlob(column);
    if (blob == null)
    {
      return null;
    }
    InputStream stream = blob.getBinaryStream();
    if (stream == null)
    {
      return null;
    }
    try
    {
      return new Binary(IOUtils.toByteArray(stream));
    }
    catch (IOException ex)
    {
      throw new SQLWrapperException(ex);
    }
    finally
    {
      IOUtils.closeQuietly(stream);
    }
  }

  /**
   * Reads a Time value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return time value
   * 
   * @throws SQLException if databse error happens
   */
  protected Time readTimeValue(ResultSet resultSet, int column) throws SQLException
  {
    java.sql.Time time = resultSet.getTime(column);
    if (time == null)
    {
      return null;
    }
    return new Time(time);
  }

  /**
   * Reads a Date value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return date value
   * 
   * @throws SQLException if databse error happens
   */
  protected Date readDateValue(ResultSet resultSet, int column) throws SQLException
  {
    java.sql.Date date = resultSet.getDate(column);
    if (date == null)
    {
      return null;
    }
    // With assertions disabled, a missing rule surfaces as a ClassCastException at the cast below,
    // unless the repository returns an ivy Date.
    Object ivyObj = IvyAdapterRuleRepository.getInstance().mapToIvy(date);
    assert ivyObj != date : "Transformation rule for java.sql.Date must exist!";
    return (Date) ivyObj;
  }

  /**
   * Reads a DateTime value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return datetime value
   * 
   * @throws SQLException if databse error happens
   */
  protected DateTime readTimestampValue(ResultSet resultSet, int column) throws SQLException
  {
    Timestamp timestamp = resultSet.getTimestamp(column);
    if (timestamp == null)
    {
      return null;
    }
    return new DateTime(timestamp);
  }

  /**
   * Reads a BigDecimal value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return BigDecimal value
   * 
   * @throws SQLException if databse error happens
   */
  protected BigDecimal readBigDecimalValue(ResultSet resultSet, int column) throws SQLException
  {
    // getBigDecimal already returns null for SQL NULL, so no wasNull check is needed.
    return resultSet.getBigDecimal(column);
  }

  /**
   * Reads a Double value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return Double value
   * 
   * @throws SQLException if databse error happens
   */
  protected Double readDoubleValue(ResultSet resultSet, int column) throws SQLException
  {
    double dValue = resultSet.getDouble(column);
    if (resultSet.wasNull())
    {
      return null;
    }
    return Double.valueOf(dValue);
  }

  /**
   * Reads a Long value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return Long value
   * 
   * @throws SQLException if databse error happens
   */
  protected Long readLongValue(ResultSet resultSet, int column) throws SQLException
  {
    long lValue = resultSet.getLong(column);
    if (resultSet.wasNull())
    {
      return null;
    }
    return Long.valueOf(lValue);
  }

  /**
   * Reads a Boolean value.
   * 
   * @param resultSet JDBC resultset object
   * @param column column counter
   * 
   * @return Boolean value
   * 
   * @throws SQLException if databse error happens
   */
  protected Boolean readBooleanValue(ResultSet resultSet, int column) throws SQLException
  {
    boolean bValue = resultSet.getBoolean(column);
    if (resultSet.wasNull())
    {
      return null;
    }
    return Boolean.valueOf(bValue);
  }

  /**
   * Initialize type list by reading the datbabase specific types from the datbase.
   * @throws SQLException 
   */
  protected void initializeTypes() throws SQLException
  {
    ResultSet ti = null;
    ti = dbMetaData.getTypeInfo();
    try
    {
      // Every row the driver reports is added. A driver reporting no types leaves getType throwing
      // for every lookup.
      while (ti.next())
      {
        int typ = ti.getInt("DATA_TYPE");
        String typeName = ti.getString("TYPE_NAME");
        addType(typ, typeName, Searchable.getSearchable(ti.getInt("SEARCHABLE")));
      }
    }
    finally
    {
      ti.close();
    }
  }
  
  /**
   * Adds entry to <code>types</code>
   * @param type
   * @param typeName
   * @param searchable
   */
  protected void addType(int type, String typeName, Searchable searchable)
  {
    // Upper-casing is harmless here because getType and hasType compare names ignoring case.
    typeName = typeName.toUpperCase();
    ITypeInfo newInfo = createTypeInfo(type, typeName, searchable);
    LOGGER.debug("Add database type {0} ''{1}'' as {2} ''{3}''", type, typeName, newInfo.getType(), newInfo.getName());

    List<ITypeInfo> others = types.get(newInfo.getType());
    if (others == null)
    {
      others = new ArrayList<ITypeInfo>();
      types.put(newInfo.getType(), others);
    }
    others.add(newInfo);

    // add types to supported types
    if (isTypeSupported(type, typeName)) {
      supportedTypes.add(newInfo);
    }
  }

  /**
   * Checks for type limitations for this adapter. Override this to filter out unwanted types.
   * 
   * <p>
   * This default implementation does not filter out any database types.
   * </p>
   * 
   * @param type JDBC type number
   * @param typeName type name
   * 
   * @return true if type is supported, false otherwise
   */
  protected boolean isTypeSupported(int type, String typeName) {
    return true;
  }
  
  @Override
  public String convertTypeName(int typeId, String typeName)
  {
    return typeName;
  }
  
  @Override
  protected void initialize(Connection _connection) throws SQLException
  {
    // Must run first, because connection is read on the next line. initializeTypes needs
    // dbMetaData, so the order of these steps is fixed.
    super.initialize(_connection);
    
    // get meta data
    dbMetaData = connection.getMetaData();    
    
    // adjust types
    initializeTypes();
  }
}
