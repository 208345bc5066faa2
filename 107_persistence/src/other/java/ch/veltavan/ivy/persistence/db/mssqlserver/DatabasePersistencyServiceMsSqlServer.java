/*
 * SQL Server variant of the database persistence service, supplying the dialect pieces the base
 * service asks for: row-lock clauses, offset/fetch paging, the database name for creation and
 * conversion scripts, and a rewrite of binary relations in filters. Connection setup happens in
 * two steps: the configuration is adjusted before connecting, and each new connection then gets
 * its date format set. A failed connection is classified by matching text in the driver's error
 * message.
 */
package ch.veltavan.ivy.persistence.db.mssqlserver;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseConnectionConfigurationConverter;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.connection.ConnectionState;
import ch.veltavan.ivy.persistence.db.sql.paging.IPagingStrategyFactory;
import ch.veltavan.ivy.persistence.db.sql.paging.OffsetFetchPagingStrategy;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.logicalexpression.BooleanExpression;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class DatabasePersistencyServiceMsSqlServer extends DatabasePersistencyService
{
  private static final String DATABASE_NAME_VARIABLE = "${databaseName}";
  private static final String UNICODE_STRING_PARAM_NAME = "sendStringParametersAsUnicode";

  /**
   * Container constructor; it marks the service as runtime and takes the decoupled-transaction
   * flag from the named binding.
   */
  @Inject
  public DatabasePersistencyServiceMsSqlServer(IConnectionPool connectionPool, ICacheDistributor cacheDistributor, IJobManager jobManager,
          @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection") boolean needDecoupledTransactionConnection)
  {
    this(connectionPool, cacheDistributor, jobManager, true, needDecoupledTransactionConnection);
  }

  public DatabasePersistencyServiceMsSqlServer(IConnectionPool connectionPool, ICacheDistributor cacheDistributor, IJobManager jobManager)
  {
    // Passes false for both the runtime flag and the decoupled-transaction flag.
    this(connectionPool, cacheDistributor, jobManager, false, false);
  }

  private DatabasePersistencyServiceMsSqlServer(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor, IJobManager jobManager, boolean isRuntime, boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, isRuntime, needDecoupledTransactionConnection);
    // The identifier generator selects IWA_Identifier rows with the same UPDLOCK, ROWLOCK hint
    // returned by the lock clause below.
    init(new DbIdentifierMsSqlServer(this));
  }

  @Override
  public void updateConnectionConfigurationBeforeConnection(DatabaseConnectionConfiguration dbConnectionConfiguration)
  {
    String unicodeStringParametersProperty = dbConnectionConfiguration.getProperty(UNICODE_STRING_PARAM_NAME);
    // Only a missing property is defaulted; a value that is already set is left as configured.
    if (unicodeStringParametersProperty == null)
    {
      // Default to non unicode string parameters if not configured
      dbConnectionConfiguration.setProperty(UNICODE_STRING_PARAM_NAME, "False");
    }
  }

  @Override
  public void initializeDbConnection(Connection connection)
  {
    // The base initialization runs first; if the SET fails, the SQLException is rethrown unchecked
    // as a PersistencyException.
    super.initializeDbConnection(connection);
    try (Statement stmt = connection.createStatement())
    {
      // Makes ambiguous date literals on this session read as year, month, day, independent of the
      // login's language setting.
      stmt.execute("SET DATEFORMAT ymd");
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  @Override
  protected Map<String, String> getCreationProperties(Map<DatabaseCreationParameter, String> dbCreationParams)
  {
    // Map.of rejects null values, so a missing DATABASE_NAME parameter raises a
    // NullPointerException here.
    return Map.of(DATABASE_NAME_VARIABLE, dbCreationParams.get(DatabaseCreationParameter.DATABASE_NAME));
  }

  @Override
  protected Map<String, String> getConversionProperties()
  {
    // Conversion takes the database name from the current connection configuration rather than
    // from a creation parameter.
    String databaseName = new DatabaseConnectionConfigurationConverter(getDatabaseConnectionConfiguration()).toDatabaseName();
    return Map.of(DATABASE_NAME_VARIABLE, databaseName);
  }

  @Override
  public String getSqlClauseToLockForUpdateAfterFrom()
  {
    // The leading space lets the hint be appended directly after the table name in the FROM
    // clause.
    return " WITH (UPDLOCK, ROWLOCK)";
  }

  @Override
  public String getSqlClauseToLockForUpdateAfterWhere()
  {
    return ""; // locking clause goes directly after from
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return DatabaseProduct.MICROSOFT_SQL_SERVER;
  }

  @Override
  public IPagingStrategyFactory getPagingStrategyFactory()
  {
    return OffsetFetchPagingStrategy::forSqlServer;
  }

  @Override
  public boolean doesSupportIndependentResultSetStreams()
  {
    // False only when the configured driver name equals the MICROSOFT_SQL_SERVER_4 driver's name;
    // every other driver gives true.
    return !Objects.equals(dbConnectionConfig.getDriverName(), JdbcDriver.MICROSOFT_SQL_SERVER_4.getDriverName());
  }

  @Override
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases)
  {
    return (BooleanExpression) filter.acceptVisitor(new MsSqlServerFilterAdapterVisitor(this, aliases));
  }

  @Override
  protected ConnectionState getFailedConnectionState(String errorMessage)
  {
    // Substring checks ignore case and run in order. For example, "Login failed for user 'sa'"
    // gives CONNECTION_FAILED_WRONG_LOGIN, and a message matching none of the three texts returns
    // null.
    if (StringUtils.containsIgnoreCase(errorMessage, "unknown server host name"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_HOST;
    }
    else if (StringUtils.containsIgnoreCase(errorMessage, "SSO Failed: Native SSPI library not loaded"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    else if (StringUtils.containsIgnoreCase(errorMessage, "Login failed for user"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    return null;
  }
}
