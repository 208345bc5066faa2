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

/**
 * Oracle specific persistence service.
 */
@Singleton
@StartAfter(IJobManager.class)
public class DatabasePersistencyServiceOracle extends DatabasePersistencyService
{
  private static final int MAX_OPEN_CURSORS_DEFAULT = 1000;
  private static final String MAX_OPEN_CURSORS_PROPERTY = "ch.veltavan.ivy.persistence.db.oracle.MaxOpenCursors";
  private final static Logger LOGGER = Logger.getClassLogger(DatabasePersistencyServiceOracle.class);
  private static final String ORACLE_TABLESPACE_VARIABLE = "${tablespaceName}";

  private int maxOpenCursors = MAX_OPEN_CURSORS_DEFAULT;

  @Inject
  public DatabasePersistencyServiceOracle(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor,
          IJobManager jobManager,
          @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection") boolean needDecoupledTransactionConnection)
  {
    this(connectionPool, cacheDistributor, jobManager, true, needDecoupledTransactionConnection);
  }

  /**
   * Non-runtime instance: no job manager and no decoupled transaction connection.
   */
  public DatabasePersistencyServiceOracle(IConnectionPool connectionPool, ICacheDistributor cacheDistributor)
  {
    this(connectionPool, cacheDistributor, null, false, false);
  }

  private DatabasePersistencyServiceOracle(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor,
          IJobManager jobManager,
          boolean isRuntime,
          boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, isRuntime, needDecoupledTransactionConnection);
    this.init(null);

    // Any value that does not parse as an int leaves the default of 1000; the value sizes both
    // OPEN_CURSORS and the driver statement cache.
    String customValue = System.getProperty(MAX_OPEN_CURSORS_PROPERTY);
    if (customValue != null)
    {
      try
      {
        this.maxOpenCursors = Integer.parseInt(customValue);
      }
      catch (NumberFormatException ex)
      {
        LOGGER.warn(
                "Could not set custom MAX_OPEN_CURSORS value for oracle connections, using default (" + maxOpenCursors + ")", ex);
      }
    }
    LOGGER.debug("Setting the maximum number of open cursors for oracle connections to {0}", maxOpenCursors);
  }

  /**
   * Appends one space to any blank value so Oracle, which stores '' as NULL, keeps it apart from
   * NULL. For example "" -> " " and "  " -> "   ". When canBeNull is true or
   * convertEmptyStringToNull is false, null stays null.
   */
  private String convertJavaToDb(final String valueJava, final boolean canBeNull, final boolean convertEmptyStringToNull)
  {
    String valueDb = valueJava;
    if (canBeNull)
    {
      // null -> null and "" -> null, but use temporary isolation character for empty String if not null  = " "
      if ((valueDb != null) && (valueDb.trim().length() == 0))
      {
        valueDb = valueDb + " ";
      }
    }
    else
    {
      // No change here; the value reaches super.setString or super.setClob unchanged.
      if (convertEmptyStringToNull)
      {
        // null -> " " (note: must save at least one character) and "" -> " " (only one character)
      }
      else
      {
        // null -> null and "" -> " " (add temporary isolation character for empty String)
        if ((valueDb != null) && (valueDb.trim().length() == 0))
        {
          valueDb = valueDb + " ";
        }
      }
    }
    return valueDb;
  }

  /**
   * Reverses convertJavaToDb by dropping one trailing character from a non-empty blank value. For
   * example " " -> "" and "   " -> "  ". Non-blank values and null pass through unless noted
   * below.
   */
  private String convertDbToJava(final String valueDb, final boolean canBeNull, final boolean convertEmptyStringToNull)
  {
    String valueJava = valueDb;
    if (canBeNull)
    {
      // null -> null and ""(=" ")-> null, but isolation character is " " (!) for empty String
      if ((valueJava != null) && (valueJava.length() > 0))
      {
        if (valueJava.trim().length() == 0)
        {
          // if " ", then it is the temporary isolation character for "" --> replace by ""
          valueJava = valueJava.substring(0, valueJava.length() - 1);
        }
      }
    }
    else
    {
      if (convertEmptyStringToNull)
      {
        // null -> " " and " "->"" (including isolation character for null) --> " ", substring already done during store
        if (valueJava == null)
        {
          // In this mode a NULL column is read back as "".
          valueJava = "";
        }
      }
      else
      {
        // null -> null (isolation character is "") --> nothing to do, "" -> "" (isolation character is " ")
        if ((valueJava != null) && (valueJava.length() > 0))
        {
          if (valueJava.trim().length() == 0)
          {
            // if " ", then it is the temporary isolation character for "" --> replace by ""
            valueJava = valueJava.substring(0, valueJava.length() - 1);
          }
        }
      }
    }
    return valueJava;
  }

  /**
   * Set string.
   * <p>
   * This method is called to set a string.
   * </p>
   *
   * @param p_result
   *          the prepared statement
   * @param position
   *          Marks the column position in a PreparedStatement
   * @param valueJava
   *          The java string, may be null or empty string
   * @param canBeNull
   *          If <code>true</code> the string value can be null
   * @param convertEmptyStringToNull
   *          If <code>true</code>, empty strings ("") will be converted to null (so you
   *          can find them only via "is null", never via "= ''")
   * @param truncate
   *          If <code>true</code> a string can be truncated.
   * @param stringLength
   *          the String length
   * @param column
   *          the column name
   */
  @Override
  public void setString(final PreparedStatement p_result, final int position, final String valueJava, final boolean canBeNull,
          final boolean convertEmptyStringToNull, final boolean truncate, final int stringLength, final ColumnName column)
  {
    String valueDb = convertJavaToDb(valueJava, canBeNull, convertEmptyStringToNull);
    super.setString(p_result, position, valueDb, canBeNull, convertEmptyStringToNull, truncate, stringLength, column);
  }

  /**
   * Set a clob.
   * <p>
   * This method is called to store a clob..
   * </p>
   *
   * @param p_result
   *          the prepared statement
   * @param position
   *          Marks the column position in a PreparedStatement
   * @param valueJava
   *          The java string, may be null or empty string
   * @param canBeNull
   *          If <code>true</code> the string value can be null
   * @param convertEmptyStringToNull
   *          If <code>true</code>, empty strings ("") will be converted to null (so you
   *          can find them only via "is null", never via "= ''")
   * @param column
   *          the column name
   */
  @Override
  public void setClob(final PreparedStatement p_result, final int position, final String valueJava, final boolean canBeNull,
          final boolean convertEmptyStringToNull, final ColumnName column)
  {
    String valueDb = convertJavaToDb(valueJava, canBeNull, convertEmptyStringToNull);
    super.setClob(p_result, position, valueDb, canBeNull, convertEmptyStringToNull, column);
  }

  @Override
  public void setBlob(final PreparedStatement result, final int position, final byte[] value, final boolean canBeNull,
          final ColumnName column)
  {
    byte[] valueDb = convertJavaToDb(value, canBeNull);
    super.setBlob(result, position, valueDb, canBeNull, column);
  }

  /**
   * Only non-nullable columns are changed: a null or empty array becomes one zero byte, because
   * Oracle would otherwise store NULL.
   */
  private static byte[] convertJavaToDb(byte[] valueJava, final boolean canBeNull)
  {
    byte[] valueDb = valueJava;
    if (!canBeNull)
    {
      // Oracle treats empty values as null, so store a single zero byte instead
      if (ArrayUtils.isEmpty(valueDb))
      {
        valueDb = new byte[1];
      }
    }
    return valueDb;
  }

  @Override
  public String getClob(final ResultSet result, final String columnName, final boolean canBeNull, final boolean convertEmptyStringToNull)
  {
    String valueDb = super.getClob(result, columnName, canBeNull, convertEmptyStringToNull);
    return convertDbToJava(valueDb, canBeNull, convertEmptyStringToNull);
  }

  @Override
  public String getString(final ResultSet result, final String columnName, final boolean canBeNull, final boolean convertEmptyStringToNull)
  {
    String valueDb = super.getString(result, columnName, canBeNull, convertEmptyStringToNull);
    return convertDbToJava(valueDb, canBeNull, convertEmptyStringToNull);
  }

  /**
   * sortOrder true means ascending. NULLs sort first when ascending and last when descending, so
   * NULL always ranks as the lowest value. field is appended as given.
   */
  public static String addOrderBy(String sql, String field, boolean sortOrder)
  {
    sql = sql + " ORDER BY " + field;
    if (sortOrder)
    {
      sql = sql + " ASC NULLS FIRST";
    }
    else
    {
      sql = sql + " DESC NULLS LAST";
    }
    return sql;
  }

  @Override
  public void initializeDbConnection(Connection connection)
  {
    super.initializeDbConnection(connection);
    try (Statement stmt = connection.createStatement())
    {
      // ALTER SYSTEM needs a system privilege; a failure is ignored so the connection is still set
      // up with the driver cache below.
      try
      {
        stmt.execute("ALTER SYSTEM SET OPEN_CURSORS = " + maxOpenCursors);
      }
      catch (SQLException ex)
      {
        // do nothing
      }

      // Statement caching is done by the Oracle driver here, which is why
      // createPreparedStatementCacheStrategy returns NoCacheStrategy.
      OracleConnection oracle = connection.unwrap(OracleConnection.class);
      oracle.setStatementCacheSize(maxOpenCursors);
      oracle.setImplicitCachingEnabled(true);
    }
    catch (SQLException ex)
    {
      // Failures of unwrap or the cache setup abort connection initialization.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public DatabaseCreator createDatabaseCreator()
  {
    DatabaseScript createDatabase = load("CreateDatabase.sql");
    return new DatabaseCreator(this, createDatabase,
            DatabaseCreationParameter.ORACLE_TABLESPACE,
            DatabaseCreationParameter.ADMIN_USER,
            DatabaseCreationParameter.ADMIN_PASSWORD);
  }

  /**
   * Matches the store behaviour: Oracle keeps '' as NULL.
   */
  @Override
  public boolean isNullValue(Object value)
  {
    // An empty string is a null value in Oracle.
    return super.isNullValue(value) || "".equals(value);
  }

  @Override
  protected Map<String, String> getCreationProperties(Map<DatabaseCreationParameter, String> dbCreationParams)
  {
    // Map.of rejects null values, so a missing tablespace parameter throws NullPointerException.
    return Map.of(
            ORACLE_TABLESPACE_VARIABLE, dbCreationParams.get(DatabaseCreationParameter.ORACLE_TABLESPACE));
  }

  @Override
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases)
  {
    return filter.acceptVisitor(new OracleFilterAdapterVisitor(this, aliases));
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return WellKnownDatabaseProduct.ORACLE;
  }

  @Override
  public String getDatabaseIdentifier()
  {
    // The connection user name serves as the identifier of this database.
    return getDatabaseConnectionConfiguration().getUserName();
  }

  /**
   * Oracle allows at most 1000 expressions in a list.
   */
  @Override
  public int getMaximumInExpression()
  {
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

  /**
   * Matches driver messages case-insensitively; Strings.CI.contains is false for a null result.
   * Returns null when no message is recognised.
   */
  @Override
  protected ConnectionState getFailedConnectionState(String connectionCheckResult)
  {
    if (Strings.CI.contains(connectionCheckResult, "The driver has not received any packets from the server"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_HOST;
    }
    // Invalid credentials map to CONNECTED_NO_DATABASE, not to a login failure state.
    if (Strings.CI.contains(connectionCheckResult, "invalid username/password"))
    {
      return ConnectionState.CONNECTED_NO_DATABASE;
    }
    if (Strings.CI.contains(connectionCheckResult, "invalid credential"))
    {
      return ConnectionState.CONNECTED_NO_DATABASE;
    }
    // A denial with "using password: NO" means no password was sent; any other denial is treated
    // as a wrong login.
    if (Strings.CI.contains(connectionCheckResult, "Access denied for user"))
    {
      if (Strings.CI.contains(connectionCheckResult, "using password: NO"))
      {
        return ConnectionState.CONNECTION_FAILED_WRONG_PASSWORD;
      }
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    return null;
  }
  
  @Override
  protected String checkCaseSensitiveStatement() {
      // Returns a row only when 'CaseSensitive' equals 'casesensitive', that is when comparison
      // ignores case; no row means case-sensitive.
      return "SELECT * from(SELECT 'CaseSensitive' AS testColumn FROM DUAL) WHERE testColumn = 'casesensitive'";
  }

}
