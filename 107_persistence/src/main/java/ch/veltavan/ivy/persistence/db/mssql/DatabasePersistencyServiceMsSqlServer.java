/*
 * Adapts the generic database persistency service to Microsoft SQL Server. It supplies a row-lock
 * table hint, OFFSET/FETCH paging, a filter visitor that rewrites binary relations, and an
 * identifier helper that selects under update locks. Before connecting, it sets the
 * string-parameter property to "False" unless the configuration already sets it. A connection test
 * first asks the server whether the configured database exists, then falls back to the inherited
 * test. Driver error text is mapped to failure states by case-insensitive substring matching.
 */
package ch.veltavan.ivy.persistence.db.mssql;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseConnectionConfigurationConverter;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.db.jdbc.provider.PlatformJdbcDriversProvider;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.connection.ConnectionState;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.sql.paging.IPagingStrategyFactory;
import ch.veltavan.ivy.persistence.db.sql.paging.OffsetFetchPagingStrategy;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;
import ch.veltavan.ivy.persistence.internal.db.PersistencyAtomToSql;
import ch.veltavan.logicalexpression.BooleanExpression;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.Strings;

/**
 * DbPersistencyService implementation for Microsoft SQL Server.
 */
@Singleton
@StartAfter(IJobManager.class)
public class DatabasePersistencyServiceMsSqlServer extends DatabasePersistencyService
{
  // Microsoft SQL Server supports at most 2100 parameters for a prepared statement
  public static final int MAX_PREPARED_STMT_PARAMS = 2100;

  /**
   * Placeholder key for creation and conversion properties; both methods map it to the target
   * database name.
   */
  private static final String DATABASE_NAME_VARIABLE = "${databaseName}";
  private static final String UNICODE_STRING_PARAM_NAME = "sendStringParametersAsUnicode";

  /**
   * Injected runtime constructor; it delegates with isRuntime set to true.
   */
  @Inject
  public DatabasePersistencyServiceMsSqlServer(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor,
          IJobManager jobManager,
          @Named("ch.veltavan.ivy.persistence.db.NeedDecoupledTransactionConnection")
          boolean needDecoupledTransactionConnection)
  {
    this(connectionPool, cacheDistributor, jobManager, true, needDecoupledTransactionConnection);
  }

  /**
   * Constructor without a job manager; it passes isRuntime false and no decoupled transaction
   * connection.
   */
  public DatabasePersistencyServiceMsSqlServer(IConnectionPool connectionPool, ICacheDistributor cacheDistributor)
  {
    this(connectionPool, cacheDistributor, null, false, false);
  }

  private DatabasePersistencyServiceMsSqlServer(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor,
          IJobManager jobManager,
          boolean isRuntime,
          boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, isRuntime, needDecoupledTransactionConnection);
    // Runs after super, so the identifier helper is built on an already constructed base service
    // before it is handed to the inherited init.
    init(new DbIdentifierMsSqlServer(this));
  }

  @Override
  public void updateConnectionConfigurationBeforeConnection(DatabaseConnectionConfiguration dbConnectionConfiguration)
  {
    var unicodeStringParametersProperty = dbConnectionConfiguration.getProperty(UNICODE_STRING_PARAM_NAME);
    // The default applies only when the property is absent, so any explicit value in the
    // configuration, such as "True", is kept.
    if (unicodeStringParametersProperty==null)
    {
      dbConnectionConfiguration.setProperty(UNICODE_STRING_PARAM_NAME, "False");
    }
  }

  @Override
  protected Map<String, String> getCreationProperties(Map<DatabaseCreationParameter, String> dbCreationParams)
  {
    // Map.of rejects null values, so a creation map without a DATABASE_NAME entry throws
    // NullPointerException here.
    return Map.of(DATABASE_NAME_VARIABLE, dbCreationParams.get(DatabaseCreationParameter.DATABASE_NAME));
  }

  @Override
  protected Map<String, String> getConversionProperties()
  {
    // Here the name comes from the current connection configuration, not from creation parameters.
    String databaseName = new DatabaseConnectionConfigurationConverter(getDatabaseConnectionConfiguration()).toDatabaseName();
    return Map.of(DATABASE_NAME_VARIABLE, databaseName);
  }

  @Override
  public String getSqlClauseToLockForUpdateAfterFrom()
  {
    // Table hint placed right after the table name in FROM; it takes update locks at row
    // granularity on the rows read.
    return " WITH (UPDLOCK, ROWLOCK)";
  }

  @Override
  public String getSqlClauseToLockForUpdateAfterWhere()
  {
    // SQL Server expresses the lock as a table hint after FROM, so nothing is appended after
    // WHERE.
    return "";
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER;
  }

  @Override
  public IPagingStrategyFactory getPagingStrategyFactory()
  {
    return OffsetFetchPagingStrategy::forSqlServer;
  }

  @Override
  public boolean doesSupportIndependentResultSetStreams()
  {
    // Returns false only when the configured driver name equals the platform's
    // MICROSOFT_SQL_SERVER_4 driver name; any other name, including a null one, gives true.
    return !Objects.equals(dbConnectionConfig.getDriverName(), PlatformJdbcDriversProvider.MICROSOFT_SQL_SERVER_4.getDriverName());
  }

  @Override
  public BooleanExpression adaptFilter(BooleanExpression filter, List<PersistencyAtomToSql.Alias> aliases)
  {
    // The visitor rebuilds the expression tree; the cast restores the boolean type of the rebuilt
    // root.
    return (BooleanExpression) filter.acceptVisitor(new MsSqlServerFilterAdapterVisitor(this, aliases));
  }

  @Override
  protected ConnectionState getFailedConnectionState(String errorMessage)
  {
    // Checks run in order and the first match wins; a null message matches nothing. Without a
    // match the method returns null, meaning no SQL Server-specific state.
    if (Strings.CI.contains(errorMessage, "unknown server host name"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_HOST;
    }
    // A missing native SSPI library is classed as a login failure, the same as rejected
    // credentials.
    if (Strings.CI.contains(errorMessage, "SSO Failed: Native SSPI library not loaded"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    if (Strings.CI.contains(errorMessage, "Login failed for user"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    return null;
  }

  /**
   * Overrides {@link DatabasePersistencyService#testConnection()} to add additional check if database exists
   * for this connection.
   */
  @Override
  public ConnectionTestResult testConnection()
  {
    DatabaseConnectionConfigurationConverter dbConnectionConverter = new DatabaseConnectionConfigurationConverter(dbConnectionConfig);
    // Server-level configuration, so the existence check can connect without the target database.
    DatabaseConnectionConfiguration serverConfig = dbConnectionConverter.toServer();
    try
    {
      DatabaseServer dbServer = DatabaseServer.createInstance(serverConfig);
      if (!dbServer.existsDatabase(dbConnectionConverter.toDatabaseName()))
      {
        // The server answered but the named database is missing, so the test fails early with
        // CONNECTED_NO_DATABASE.
        return ConnectionTestResult.createFailed(ConnectionState.CONNECTED_NO_DATABASE, new Exception("Database does not exist"));
      }
    }
    catch (Exception e)
    {
      // if we cannot retrieve database information just ignore this fact
      // fall back to the default test implementation
    }
    // Reached when the database exists or when the server lookup threw.
    return super.testConnection();
  }
}
