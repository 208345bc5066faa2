package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.SQLWrapperException;
import ch.veltavan.db.sql.AggregateFunction;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.SelectQuery;
import ch.veltavan.db.sql.SqlQuoterFactory;
import ch.veltavan.ivy.db.adapter.IColumnInfo;
import ch.veltavan.ivy.db.adapter.ITableDescription;
import ch.veltavan.ivy.db.adapter.ITableInfo;
import ch.veltavan.ivy.db.adapter.ITypeInfo;
import ch.veltavan.ivy.db.adapter.Searchable;
import ch.veltavan.ivy.db.adapter.TableType;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of a database adapter.
 *
 */
public class DefaultDatabaseAdapter extends DatabaseAdapter
{
  /**
   * WHERE clause 1 = 0, which is always false. getTableInfo uses it to get a result set with the
   * table's column metadata but no rows.
   */
  private static final BinaryRelation DOES_NOT_MATCH_ANYTHING =
          new BinaryRelation(new NumericConstant(1),
                             RelationalOperator.EQUAL,
                             new NumericConstant(0));

  private static final Logger LOGGER = Logger.getPackageLogger(DefaultDatabaseAdapter.class);
  
  protected DatabaseMetaData dbMetaData;
  protected DatabaseProduct databaseProduct;

  protected List<ITypeInfo> supportedTypes = new ArrayList<ITypeInfo>();
  protected Map<Integer, List<ITypeInfo>> types = new HashMap<Integer, List<ITypeInfo>>();
  protected Map<String, ITableInfo> tables = new HashMap<String, ITableInfo>();

  /**
   * Creates a new instance.
   */
  private DefaultDatabaseAdapter()
  {
    // Leaves the product null, so getSqlQuoter asks the factory for a quoter with a null product.
    this(null);
  }

  /**
   * Creates a new instance.
   * 
   * @param dbProduct
   */
  protected DefaultDatabaseAdapter(final DatabaseProduct dbProduct)
  {
    // dbMetaData stays null until initialize(Connection) runs, so the metadata methods need
    // initialize first.
    this.databaseProduct = dbProduct;
  }

  /**
   * Creates a new instance of the default database adapter.
   * 
   * @return instance
   */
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
    // A null or empty name is answered without querying metadata.
    if (tableName == null || tableName.length() == 0)
    {
      return false;
    }

    // The name goes to DatabaseMetaData.getTables as a pattern, so '%' and '_' act as JDBC
    // wildcards.
    if (getTableDescriptions(tableName, new TableType[] {TableType.TABLE}).length > 0)
    {
      return true;
    }
    return false;
  }
  

  @Override
  public boolean existsTableOrView(String tableName) throws SQLException
  {
    if (tableName == null || tableName.length() == 0)
    {
      return false;
    }

    if (getTablesAndViewsDescriptions(tableName).length > 0)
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
    return getType(convertType(typeId, typeName), convertTypeName(typeId, typeName));
	}

  @Override
	public long getLastInsertedId(String tableName, Statement statement) throws SQLException
	{
	  try
	  {
	    // A null result means the driver returned no generated-keys row, and only then is the MAX
	    // fallback used. A -1 from this step is returned as is.
	    Long id = getLastInsertedIdFromGeneratedKeys(tableName, statement);
	    if (id != null)
	    {
	      return id;
	    }
	  }
	  catch (SQLException ex)
	  {
	    // Only a failure reading generated keys falls back. A failure during the fallback
	    // propagates.
	    LOGGER.warn("Cannot read last inserted id from jdbc driver, fall back "
	        + "to read max value of first auto increment or primary key column.", ex);
	  }
	  // The fallback reads MAX of the chosen column. This may differ from this statement's insert
	  // if other inserts ran concurrently.
	  return getLastInsertedIdByReadingMaxKeyValue(tableName);
	}

  private Long getLastInsertedIdFromGeneratedKeys(String tableName, Statement statement) throws SQLException
  {
    try(ResultSet rs = statement.getGeneratedKeys())
    {
      if (rs.next())
      {
        ResultSetMetaData metaData = rs.getMetaData();
        // A single generated key is taken whatever its column is named. With several keys, the
        // auto increment or numeric primary key column is looked up by name.
        if (metaData != null && metaData.getColumnCount() == 1)
        {
          long id = rs.getLong(1);
          // A SQL NULL key is reported as -1, not as 0.
          return rs.wasNull() ? -1L : id;
        }
        
        String lastInsertedIdColumn = getLastInsertedIdColumn(tableName);
        if (lastInsertedIdColumn != null)
        {
          long id = rs.getLong(lastInsertedIdColumn);
          return rs.wasNull() ? -1L : id;
        }
        // A keys row exists but no id column can be chosen, so -1 is returned without trying MAX.
        return -1L;
      }
    }
    return null;
  }
  
  /**
   * Returns -1 when there is no usable column, or when MAX is NULL because the table is empty.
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

    try(Statement stat = connection.createStatement();)
    {
      try (ResultSet rs = stat.executeQuery(sql))
      {
        if (rs.next())
        {
          long id = rs.getLong(1);
          return rs.wasNull() ? -1L : id;
        }
      }
    }
    catch (SQLException ex)
    {
      // Wraps the error so the message carries the generated SQL.
      throw new SQLException("Cannot execute: " + sql, ex);
    }
    return -1;
  }

  /**
   * An auto increment column wins over a primary key. The first match in column order is used.
   */
  private String getLastInsertedIdColumn(String tableName) throws SQLException
  {
    // auto increment
    String column = getFirstAutoIncrementColumn(tableName);
    if (column != null)
    {
      return column;
    }
    // primary key
    return getFirstPrimaryKeyColumn(tableName);
  }

  private String getFirstAutoIncrementColumn(String tableName)
      throws SQLException
  {
    IColumnInfo[] columns = getTableInfo(tableName).getColumns();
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
    IColumnInfo[] columns = getTableInfo(tableName).getColumns();
    for (IColumnInfo column : columns)
    {
      if (!column.isPrimaryKey())
      {
        continue;
      }
      // Non-numeric primary key columns are skipped, because the id is read as a long.
      if (column.getType().isNumeric())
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
    // Sorted by name ignoring case. The set drops types whose names differ only in case, keeping
    // the first added.
    Set<ITypeInfo> ts = new TreeSet<ITypeInfo>((o1, o2) ->  o1.getName().compareToIgnoreCase(o2.getName()));
    ts.addAll(this.supportedTypes);
    return ts.toArray(new ITypeInfo[ts.size()]);
  }
  

  @Override
  public ITableDescription[] getTableDescriptions(String tableNamePattern, TableType[] tableTypes) throws SQLException
  {
    List<ITableDescription> descriptions = new ArrayList<ITableDescription>();
    // The catalog comes from the connection and the schema from getSchemaPattern(). Null for
    // either means JDBC does not narrow the search by it.
    ResultSet rs = dbMetaData.getTables(getCatalog(), getSchemaPattern(), tableNamePattern, TableType.toStringArray(tableTypes));
    try
    {
      while (rs.next())
      {
        descriptions.add(new DefaultTableDescription(rs));
      }
      return descriptions.toArray(new ITableDescription[descriptions.size()]);
    }
    finally
    {
      // Closed in finally, so a failing DefaultTableDescription constructor does not leak the
      // result set.
      rs.close();
    }
  }  

  /**
   * @return the schema pattern used in subsequent calls to {@link #getTableDescriptions(String, TableType[])}
   * @throws SQLException
   */
  @Override
  public String getSchemaPattern() throws SQLException
  {
    // Null means no schema filter. Subclasses override this to restrict lookups to one schema.
    return null;
  }

  @Override
  public ITableInfo getTableInfo(String tableName) throws SQLException
  {
    // The cache is keyed by the exact name passed in and is never evicted. "Foo" and "FOO" are
    // cached separately, and later schema changes are not seen.
    TableInfo cached = (TableInfo) tables.get(tableName);
    if (cached != null)
    {
      return cached;
    }
    
    // Databases store unquoted identifiers in upper or lower case. So the name is tried as given,
    // then uppercased, then lowercased. Only the first matching description is used.
    ITableDescription[] descriptions = getTableDescriptions(tableName, null);
    if (descriptions.length == 0)
    {
      descriptions = getTableDescriptions(tableName.toUpperCase(), null);
      if (descriptions.length == 0)
      {
        descriptions = getTableDescriptions(tableName.toLowerCase(), null);
        if (descriptions.length == 0)
        {
          // Signals an unknown table with an unchecked IllegalArgumentException, not SQLException.
          throw new IllegalArgumentException("Table " + tableName + " not found");
        }
      }
    }
    
    SelectQuery select = new SelectQuery();
    // The query still uses the name as given; the case variants only serve the metadata lookup.
    select.addTable(tableName);
    select.setWhereClause(DOES_NOT_MATCH_ANYTHING);

    String query = select.toSqlString(getSqlQuoter());

    // Runs the 1 = 0 select, so column names and types come from the driver without fetching data.
    try (Statement stmt = connection.createStatement();
         ResultSet result = stmt.executeQuery(query))
    {
      ResultSetMetaData tableMetaData = result.getMetaData();

      TableInfo ti = createTableInfo();
      ti.initialize(this, descriptions[0], tableMetaData);
      this.tables.put(tableName, ti);
      return ti;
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
   * The map is keyed by the converted type id, so callers must pass convertType's result.
   */
  public ITypeInfo getType(int type, String typeName) throws SQLException
  {
    List<ITypeInfo> iTypes = this.types.get(type);
    if (iTypes == null || iTypes.isEmpty())
    {
      throw new SQLException("No types found for type '" + type + "' and name '" + typeName + "'");
    }
    
    // exact match of name
    for(ITypeInfo info:iTypes)
    {
      // An exact name match wins over a prefix match. "INT" finds INT even if INTEGER is listed
      // first.
      if(info.getName().equalsIgnoreCase(typeName))
      {
        return info;
      }
    }
    
    // name without additions e.g. INT from "INT UNSIGNED", ....
    for(ITypeInfo info:iTypes)
    {
      // Prefix match takes the first registered type whose name starts typeName. "INTEGER
      // UNSIGNED" returns INT if INT was added before INTEGER.
      if(StringUtils.startsWithIgnoreCase(typeName, info.getName()))
      {
        return info;
      }
    }

    String availableTypes = iTypes.stream().map(ITypeInfo::getName).collect(Collectors.joining(", "));
    throw new SQLException("No type found for type '" + type + "' and name '" + typeName
            + "' from the available types [" + availableTypes + "]");
  }
  
  protected boolean hasType(int type, String typeName)
  {
    // Exact names only, unlike getType, which also accepts prefixes.
    List<ITypeInfo> iTypes = this.types.get(type);
    if (iTypes == null || iTypes.isEmpty())
    {
      return false;
    }
    
    for(ITypeInfo info:iTypes)
    {
      if(info.getName().equalsIgnoreCase(typeName))
      {
        return true;
      }
    }    
    return false;
  }  

  protected ITypeInfo createTypeInfo(int type, String typeName, Searchable searchable)
  {
    // The stored type id is converted, while the name is kept as passed in.
    return new DefaultTypeInfo(convertType(type, typeName), typeName, searchable);
  }

  @Override
  public int convertType(int type, String typeName)
  {
    return type;
  }

  @Override
  public boolean isFetchForwardOnly()
  {
    return false;
  }

  /**
   * 
   * @return returns the catalog as being used for all queries
   */
  public String getCatalog()
  {
    try
    {
      // A failing getCatalog() is ignored. Null then means metadata lookups are not narrowed by
      // catalog.
      return this.connection.getCatalog();
    }
    catch(SQLException ex)
    {
      // do nothing
    }
    return null;
  }

  /**
   * 
   * @return the database metadata
   */
  public DatabaseMetaData getDatabaseMetaData()
  {
    return dbMetaData;
  }  

  /**
   * Reads a value from one column of a result set. Detects the data type of the column first, 
   * then calls a read method which is specialized for this data type. 
   * Data types which are not supported will be treated as string columns.
   * 
   * @param resultSet a valid open result set (connected to an active database)
   * @param column the number of the column to read from
   * @return the value, can be null for NULL values in the database
   * @throws SQLException called on database failure
   */
  @Override
  public Object readValue(ResultSet resultSet, int column) throws SQLException
  {
    // Looks the column type up on every call. Callers reading many rows can resolve the type once
    // and use the three-argument overload.
    ITypeInfo type = getColumnType(resultSet.getMetaData(), column);
    return readValue(resultSet, column, type);
  }
  
  /**
   * Reads a value from one column of a result set. Detects the data type of the column first, 
   * then calls a read method which is specialized for this data type. 
   * Data types which are not supported will be treated as string columns.
   * 
   * @param resultSet a valid open result set (connected to an active database)
   * @param column the number of the column to read from
   * @param type the type of the column to read
   * @return the value, can be null for NULL values in the database
   * @throws SQLException called on database failure
   */
  @Override
  public Object readValue(ResultSet resultSet, int column, ITypeInfo type) throws SQLException
  {
    // Order matters: a type reporting several kinds is read as the first one matched. Numeric
    // types prefer long, then double, then BigDecimal.
    if (type.isBoolean())
    {
      return readBooleanValue(resultSet, column);
    }
    if (type.isNumeric())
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
    if (type.isTime())
    {
      return readTimeValue(resultSet, column);
    }
    if (type.isDate())
    {
      return readDateValue(resultSet, column);
    }
    if (type.isDateTime())
    {
      return readTimestampValue(resultSet, column);
    }
    if (type.isBinary())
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
    if (type.isString())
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
    
    // Anything not matched above falls back to readOtherValue, which by default reads a trimmed
    // string.
    return readOtherValue(resultSet, column, type);
  }

  /**
   * Reads a value from one column of a data type which is not supported by 
   * the other read methods from this class.
   * @param resultSet
   * @param column
   * @param type
   * @return the database value as String object
   * @throws SQLException
   */
  protected Object readOtherValue(ResultSet resultSet, int column, ITypeInfo type) throws SQLException
  {
    return readStringValue(resultSet, column);
  }

  /**
   * Reads a binary value from one column of a result set.
   * @param resultSet
   * @param column
   * @return Binary or null, if database value was NULL
   * @throws SQLException
   */
  protected Binary readBytesValue(ResultSet resultSet, int column) throws SQLException
  {
    byte[] bValue = resultSet.getBytes(column);
    // wasNull distinguishes SQL NULL from an empty array.
    if (resultSet.wasNull())
    {
      return null;
    }
    return new Binary(bValue);
  }

  /**
   * Reads a string value (VARCHAR) from one column of a result set and
   * trims leading and trailing whitespace.
   * So "VariationsABCD       " will be converted into "VariationsABCD".
   * (Note that some database might already trim strings, so this operation
   * will have no effect in those cases.)
   * 
   * If you need to read strings without modifications, use 
   * resultSet.getString(column) instead.  
   * 
   * @param resultSet
   * @param column
   * @return the trimmed String
   * @throws SQLException
   */
  protected String readStringValue(ResultSet resultSet, int column) throws SQLException
  {
    String value = resultSet.getString(column);
    if (value != null)
    {
      // Both leading and trailing whitespace are removed, so "  ab  " becomes "ab".
      value = value.trim();
    }
    return value;
  }

  /**
   * Reads a CLOB value from one column of a result set.
   * @param resultSet
   * @param column
   * @return Clob as string or null, if NULL in database
   * @throws SQLException
   */
  protected String readClobValue(ResultSet resultSet, int column) throws SQLException
  {
    Clob clob = resultSet.getClob(column);
    if (clob == null)
    {
      return null;
    }
    // The reader is closed by try-with-resources. A null stream is treated like SQL NULL.
    try(Reader reader = clob.getCharacterStream())
    {
      if (reader == null)
      {
        return null;
      }
      return IOUtils.toString(reader);
    }
    catch (IOException ex)
    {
      throw new SQLWrapperException(ex);
    }
  }

  /**
   * Reads a BLOB value from one column of a result set.
   * BLOBs will not be transformed into strings.
   * @param resultSet
   * @param column
   * @return Binary or null, if NULL in database
   * @throws SQLException
   */
  protected Binary readBlobValue(ResultSet resultSet, int column) throws SQLException
  {
    Blob blob = resultSet.getBlob(column);
    if (blob == null)
    {
      return null;
    }
    try(InputStream stream = blob.getBinaryStream())
    {
      if (stream == null)
      {
        return null;
      }
      return new Binary(IOUtils.toByteArray(stream));
    }
    catch (IOException ex)
    {
      throw new SQLWrapperException(ex);
    }
  }

  /**
   * Reads a TIME value from one column of a result set.
   * 
   * @param resultSet
   * @param column
   * @return Time-object or null, if NULL in database
   * @throws SQLException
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
   * Reads a DATE value from one column of a result set.
   * 
   * @param resultSet
   * @param column
   * @return Date-object or null, if NULL in database
   * @throws SQLException
   */
  protected Date readDateValue(ResultSet resultSet, int column) throws SQLException
  {
    java.sql.Date date = resultSet.getDate(column);
    if (date == null)
    {
      return null;
    }
    Object ivyObj = IvyAdapterRuleRepository.getInstance().mapToIvy(date);
    // The assert only runs with assertions enabled. Without a mapping rule, the cast below throws
    // ClassCastException.
    assert (ivyObj != date) : "Transformation rule for java.sql.Date must exist!";
    return (Date)ivyObj;
  }

  /**
   * Read a TIMESTAMP value from one column of a result set.
   * 
   * @param resultSet
   * @param column
   * @return DateTime-object or null, if NULL in database
   * @throws SQLException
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
   * Reads a BigDecimal value from one column of a result set.
   * 
   * @param resultSet
   * @param column
   * @return Number object or null, if NULL in database
   * @throws SQLException
   */
  protected BigDecimal readBigDecimalValue(ResultSet resultSet, int column) throws SQLException
  {
    // getBigDecimal already returns null for SQL NULL, so no wasNull check is needed.
    BigDecimal number = resultSet.getBigDecimal(column);
    return number;
  }
  
  /**
   * Reads a Double value from one column of a result set.
   * 
   * @param resultSet
   * @param column
   * @return Number object or null, if NULL in database
   * @throws SQLException
   */
  protected Double readDoubleValue(ResultSet resultSet, int column) throws SQLException
  {
    // getDouble returns 0 for SQL NULL; wasNull keeps NULL from turning into 0.0.
    double dValue = resultSet.getDouble(column);
    if (resultSet.wasNull())
    {
      return null;
    }
    return dValue;
  }

  /**
   * Reads a Long value from one column of a result set.
   * 
   * @param resultSet
   * @param column
   * @return Number object or null, if NULL in database
   * @throws SQLException
   */
  protected Long readLongValue(ResultSet resultSet, int column) throws SQLException
  {
    // getLong returns 0 for SQL NULL; wasNull keeps it null.
    long lValue = resultSet.getLong(column);
    if (resultSet.wasNull())
    {
      return null;
    }
    return lValue;
  }

  /**
   * Reads a Boolean value from one column of a result set.
   * 
   * @param resultSet
   * @param column
   * @return Boolean object or null, if NULL in database
   * @throws SQLException
   */
  protected Boolean readBooleanValue(ResultSet resultSet, int column) throws SQLException
  {
    // getBoolean returns false for SQL NULL; wasNull keeps it null.
    boolean bValue = resultSet.getBoolean(column);
    if (resultSet.wasNull())
    {
      return null;
    }
    return bValue;
  }  

  /**
   * Initialize this adapter with data types of database.
   * @throws SQLException
   */
  protected void initializeTypes() throws SQLException
  {
    ResultSet ti = dbMetaData.getTypeInfo();
    try 
    {
      while (ti.next())
      {
        // Each driver type is registered in the order the driver lists it. That order decides
        // prefix matching in getType.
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
   * Adds a database type to this adapter
   * 
   * @param type
   * @param typeName
   * @param searchable
   */
  protected void addType(int type, String typeName, Searchable searchable)
  {
    // Names are stored uppercased, so lookups compare ignoring case.
    typeName = typeName.toUpperCase();
    ITypeInfo newInfo = createTypeInfo(type, typeName, searchable);
    LOGGER.debug("Add database type {0} ''{1}'' as {2} ''{3}''",
            new Object[] {type, typeName, newInfo.getType(), newInfo.getName()});
    // Entries are grouped under the converted type id. isTypeSupported below still receives the
    // raw id.
    List<ITypeInfo> others = this.types.get(newInfo.getType());

    if (others == null)
    {
      others = new ArrayList<ITypeInfo>();
      this.types.put(newInfo.getType(), others);
    }
    others.add(newInfo);
    // Every type is kept for lookup; only supported ones are offered through getSupportedTypes.
    if (this.isTypeSupported(type, typeName))
    {
      this.supportedTypes.add(newInfo);
    }    
  }    
  
  /**
   * @param type
   * @param typeName
   * @return true if the provided typeName and type are supported from the engine in a column
   */
  protected boolean isTypeSupported(int type, String typeName)
  {
    return true;
  }
  
  /**
   * Allows clients to convert the type name from the engine to another one
   * 
   * @param type the type
   * @param typeName The name to convert
   * @return the convertedTypeName
   */
  @Override
  public String convertTypeName(int type, String typeName)
  {
    return typeName;
  }

  /**
   * Initializes this adapter with the <code>connection</code> provided.
   * 
   * Reads related adapter and database metadata.
   * 
   * @param connection the open connection to a database
   * @throws SQLException on database failure
   */
  @Override 
  public void initialize(Connection connection) throws SQLException
  {
    // super.initialize sets the connection first. Types can only be read once dbMetaData is set.
    super.initialize(connection);
    this.dbMetaData = this.connection.getMetaData();
    this.initializeTypes();
  }
}
