/*
 * Adapts the generic database persistency service to MySQL. It reports the MySQL product and uses
 * LIMIT/OFFSET paging. Driver error text is mapped to connection failure states by
 * case-insensitive substring matching. Unlike the SQL Server service, it passes no identifier
 * helper to init.
 */
package ch.veltavan.ivy.persistence.db.mysql;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.connection.ConnectionState;
import ch.veltavan.ivy.persistence.db.sql.paging.IPagingStrategyFactory;
import ch.veltavan.ivy.persistence.db.sql.paging.LimitOffsetPagingStrategy;
import ch.veltavan.ivy.persistence.internal.db.IConnectionPool;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import org.apache.commons.lang3.Strings;

@Singleton
@StartAfter(IJobManager.class)
public class DatabasePersistencyServiceMySql extends DatabasePersistencyService
{

  /**
   * Injected runtime constructor; it delegates with isRuntime set to true.
   */
  @Inject
  public DatabasePersistencyServiceMySql(IConnectionPool connectionPool,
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
  public DatabasePersistencyServiceMySql(IConnectionPool connectionPool, ICacheDistributor cacheDistributor)
  {
    this(connectionPool, cacheDistributor, null, false, false);
  }

  private DatabasePersistencyServiceMySql(IConnectionPool connectionPool,
          ICacheDistributor cacheDistributor,
          IJobManager jobManager,
          boolean isRuntime,
          boolean needDecoupledTransactionConnection)
  {
    super(connectionPool, cacheDistributor, jobManager, isRuntime, needDecoupledTransactionConnection);
    // No database-specific identifier helper is supplied, so init receives null.
    init(null);
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return WellKnownDatabaseProduct.MYSQL;
  }

  @Override
  public IPagingStrategyFactory getPagingStrategyFactory()
  {
    // The LimitOffsetPagingStrategy constructor itself serves as the factory.
    return LimitOffsetPagingStrategy::new;
  }

  @Override
  protected ConnectionState getFailedConnectionState(String errorMessage)
  {
    // No packets from the server is treated as an unreachable or wrong host.
    if (Strings.CI.contains(errorMessage, "The driver has not received any packets from the server"))
    {
      return ConnectionState.CONNECTION_FAILED_WRONG_HOST;
    }
    if (Strings.CI.contains(errorMessage, "Access denied for user"))
    {
      // Narrows an access-denied message: one containing "using password: NO" becomes
      // WRONG_PASSWORD, while one with "using password: YES" falls through to WRONG_LOGIN.
      if (Strings.CI.contains(errorMessage, "using password: NO"))
      {
        return ConnectionState.CONNECTION_FAILED_WRONG_PASSWORD;
      }
      return ConnectionState.CONNECTION_FAILED_WRONG_LOGIN;
    }
    // Returned when no phrase matches, including for a null message.
    return null;
  }

}
