/*
 * Adapts the generic persistency service to Oracle. Because Oracle stores empty strings and empty
 * LOBs as NULL, values are padded on write and unpadded on read. Each new connection gets its
 * cursor limit and statement cache size from a system property, and the class also supplies
 * Oracle-specific SQL, limits and error classification. Both public constructors go through the
 * private one, which reads the property once; the two-argument constructor passes no job manager
 * and marks the service as not running in the runtime.
 */
package ch.veltavan.ivy.persistence.db.oracle;

import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.DatabaseScript;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.connection.ConnectionState;
import ch.veltavan.ivy.persistence.db.sql.paging.IPagingStrategyFactory;
import ch.veltavan.ivy.persistence.db.sql.paging.OffsetFetchPagingStrategy;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.ivy.persistence.internal.db.cache.IPreparedStatementCacheStrategy;
import ch.veltavan.ivy.persistence.internal.db.cache.NoCacheStrategy;
import ch.veltavan.log.Logger;
import ch.veltavan.logicalexpression.BooleanExpression;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Strings;

@Singleton
@StartAfter({IJobManager.class})
public class DatabasePersistencyServiceOracle extends DatabasePersistencyService
{
  // Used when the property is absent or cannot be parsed.
  private static final int MAX_OPEN_CURSORS_DEFAULT = 1000;
  private static final String MAX_OPEN_CURSORS_PROPERTY = "ch.veltavan.ivy.persistence.db.oracle.MaxOpenCursors";
  private static final Logger LOGGER = Logger.getClassLogger(DatabasePersistencyServiceOracle.class);

  private static final String ORACLE_TABLESPACE_VARIABLE = "${tablespaceName}";
  // Serves both as the OPEN_CURSORS setting and as the driver statement cache size.
  private int maxOpenCursors = MAX_OPEN_CURSORS_DEFAULT;

  @Inject
  public DatabasePersistencyServiceOracle(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor, IJobManager jobManager,
          @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection") boolean needDecoupledTransactionConnection)
  {
    this(connectionPool, cacheDistributor, jobManager, true, needDecoupledTransactionConnection);
  }

  public DatabasePersistencyServiceOracle(IConnectionPool connectionPool, ICacheDistributor cacheDistributor)
  {
    this(connectionPool, cacheDistributor, null, false, false);
  }

  private DatabasePersistencyServiceOracle(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor, IJobManager jobManager, boolean isRuntime,
          boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, isRuntime, needDecoupledTransactionConnection);
    init(null);

    // For example a value of 500 gives 500, while "abc" logs a warning and keeps 1000.
    String customValue = System.getProperty(MAX_OPEN_CURSORS_PROPERTY);
    if (customValue != null)
    {
      try
      {
        maxOpenCursors = Integer.parseInt(customValue);
      }
      catch (NumberFormatException ex)
      {
        LOGGER.warn("Could not set custom MAX_OPEN_CURSORS value for oracle connections, using default ("
                + maxOpenCursors + ")", ex);
      }
    }

    LOGGER.debug("Setting the maximum number of open cursors for oracle connections to {0}", maxOpenCursors);
  }
  
  // A blank value (empty or whitespace only) gets one trailing space so Oracle keeps it non-null,
  // e.g. "" becomes " " and "  " becomes "   ". This happens when the column allows null, or when
  // empty strings must not turn into null; a non-nullable column that converts empty strings to
  // null gets the value unchanged. Null stays null.
  private String convertJavaToDb(String value, boolean canBeNull, boolean convertEmptyStringToNull)
  {
    if (canBeNull)
    {
      if (value != null && value.trim().length() == 0)
      {
        value = value + " ";
      }
    }
    else if (!convertEmptyStringToNull)
    {
      // Oracle does not distinguish between NULL and '' 
      if (value != null && value.trim().length() == 0) // Oracle changes '' to null. 
      {
        value = value + " ";
      }
    }
    return value;
  }
  
  // Reverses the padding by cutting one trailing character from a non-empty whitespace-only value,
  // so " " reads back as "" and "   " as "  ".
  private String convertDbToJava(String value, boolean canBeNull, boolean convertEmptyStringToNull)
  {
    if (canBeNull)
    {
      if (value != null && value.length() > 0 && value.trim().length() == 0)
      {
        value = value.substring(0, value.length() - 1);
      }
    }
    else 
    {
      // For non-nullable columns that convert empty strings, a NULL read back becomes "", since
      // that is what Oracle made of the stored ''.
      if (convertEmptyStringToNull)
      {
        if (value == null)
        {
          value = ""; 
        }
      }
      else
      {
        if (value != null && value.length() > 0 && value.trim().length() == 0)
        {
          value = value.substring(0, value.length() - 1);
        }
      }
    }
    return value;
  }

  @Override
  public void setString(PreparedStatement stmt, int argument, String value, boolean canBeNull,
          boolean convertEmptyStringToNull, boolean truncate, int length, ColumnName columnName)
  {
    super.setString(stmt, argument, convertJavaToDb(value, canBeNull, convertEmptyStringToNull),
            canBeNull, convertEmptyStringToNull, truncate, length, columnName);
  }
  
  @Override
  public void setClob(PreparedStatement stmt, int argument, String value, boolean canBeNull,
          boolean convertEmptyStringToNull, ColumnName columnName)
  {
    super.setClob(stmt, argument, convertJavaToDb(value, canBeNull, convertEmptyStringToNull),
            canBeNull, convertEmptyStringToNull, columnName);
  }
  
  @Override
  public void setBlob(PreparedStatement stmt, int argument, byte[] value, boolean canBeNull, ColumnName columnName)
  {
    super.setBlob(stmt, argument, convertJavaToDb(value, canBeNull), canBeNull, columnName);
  }
  
  // ArrayUtils.isEmpty is also true for null, so on a non-nullable column both null and a
  // zero-length array are stored as a single zero byte.
  private static byte[] convertJavaToDb(byte[] value, boolean canBeNull)
  {
    if (!canBeNull && ArrayUtils.isEmpty(value))
    {
      // Oracle does not distinguish between NULL and an empty value (empty array, byte array of length 0)
      value = new byte[1];
    }
    return value;
  }
  
  @Override
  public String getClob(ResultSet result, String columnName, boolean canBeNull, boolean convertEmptyStringToNull)
  {
    return convertDbToJava(super.getClob(result, columnName, canBeNull, convertEmptyStringToNull), canBeNull, convertEmptyStringToNull); 
  }
  
  @Override
  public String getString(ResultSet result, String columnName, boolean canBeNull, boolean convertEmptyStringToNull)
  {
    return convertDbToJava(super.getString(result, columnName, canBeNull, convertEmptyStringToNull), canBeNull, convertEmptyStringToNull);
  }
  
  // Ascending sorts put nulls first and descending sorts put them last, e.g. ("SELECT x FROM t",
  // "x", false) gives "SELECT x FROM t ORDER BY x DESC NULLS LAST"; the field is appended as
  // given.
  public static String addOrderBy(String sql, String field, boolean sortOrder)
  {
    sql += " ORDER BY " + field;
    if (sortOrder)
    {
      sql += " ASC NULLS FIRST";
    }
    else
    {
      sql += " DESC NULLS LAST";
    }
    return sql;
  }
  
  // After the base setup, this tries to raise OPEN_CURSORS and then sets the driver's statement
  // cache to the same size with implicit caching on. Only a failure of the ALTER SYSTEM is
  // swallowed; an SQLException from creating the statement, from unwrap or from the cache setters
  // is rethrown unchecked.
  @Override
  public void initializeDbConnection(Connection connection)
  {
    super.initializeDbConnection(connection);
    try (Statement stmt = connection.createStatement())
    {
      try
      {
        stmt.execute("ALTER SYSTEM SET OPEN_CURSORS = " + maxOpenCursors);
        // ignore SQL exception in case system property is not settable because of missing admin permissions
      }
      catch (SQLException ex)
      {
      }
      OracleConnection c = connection.unwrap(OracleConnection.class);
      c.setStatementCacheSize(maxOpenCursors);
      c.setImplicitCachingEnabled(true);
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public DatabaseCreator createDatabaseCreator()
  {
    // The creator is given the tablespace, admin user and admin password as the parameters it
    // needs.
    DatabaseScript script = load("CreateDatabase.sql");
    DatabaseCreator creator = new DatabaseCreator(this, script,
                                                  DatabaseCreationParameter.ORACLE_TABLESPACE,
                                                  DatabaseCreationParameter.ADMIN_USER,
                                                  DatabaseCreationParameter.ADMIN_PASSWORD);
    return creator;
  }

  @Override
  public boolean isNullValue(Object value)
  {
    // An empty string counts as a null value, matching how Oracle stores ''.
    if (super.isNullValue(value)
        || ("".equals(value)) // Oracle changes '' to null. 
    )
    {
      return true;
    }
    return false;
  }

  @Override
  protected Map<String, String> getCreationProperties(Map<DatabaseCreationParameter, String> dbCreationParams)
  {
    // Map.of rejects null values, so a missing tablespace parameter ends in a
    // NullPointerException.
    return Map.of(ORACLE_TABLESPACE_VARIABLE, dbCreationParams.get(DatabaseCreationParameter.ORACLE_TABLESPACE));
  }

  @Override
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases)
  {
    // Empty-string comparisons are rewritten by the visitor; the aliases go to its CLOB operator
    // converter.
    return (BooleanExpression)filter.acceptVisitor(new OracleFilterAdapterVisitor(this, aliases));
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return WellKnownDatabaseProduct.ORACLE;
  }

  @Override
  public String getDatabaseIdentifier()
  {
    // The connection's user name serves as the database identifier.
    return getDatabaseConnectionConfiguration().getUserName();
  }

  @Override
  public int getMaximumInExpression()
  {
    // Oracle rejects IN lists with more than 1000 expressions.
    return 1000;
  }

  @Override
  public IPagingStrategyFactory getPagingStrategyFactory()
  {
    return OffsetFetchPagingStrategy::new;
  }

  @Override
  public IPreparedStatementCacheStrategy createPreparedStatementCacheStrategy()
  {
    return new NoCacheStrategy();
  }
  
  @Override
  protected ConnectionState getFailedConnectionState(String errorMessage)
  {
    // The checks run in order and ignore case, and the first match wins. Both credential messages
    // map to CONNECTED_NO_DATABASE, and "Access denied" is split by whether a password was sent.
    // Unknown messages give null.
    if (Strings.CI.contains(errorMessage, "The driver has not received any packets from the server")) 
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_HOST;
    }
    else if (Strings.CI.contains(errorMessage, "invalid username/password")) 
    {
      return ConnectionState.CONNECTED_NO_DATABASE;
    }
    else if (Strings.CI.contains(errorMessage, "invalid credential")) 
    {
      return ConnectionState.CONNECTED_NO_DATABASE;
    }
    else if (Strings.CI.contains(errorMessage, "Access denied for user")) 
    {
      if (Strings.CI.contains(errorMessage, "using password: NO")) 
      {
        return ConnectionState.CONNECTION_FAILED_WRONG_PASSWORD;
      }
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    return null;
  }
  
  @Override
  protected String checkCaseSensitiveStatement()
  {
    // Returns a row only if string comparison ignores case, as the two literals differ in case
    // alone.
    return "SELECT * from(SELECT 'CaseSensitive' AS testColumn FROM DUAL) WHERE testColumn = 'casesensitive'";
  }
}
