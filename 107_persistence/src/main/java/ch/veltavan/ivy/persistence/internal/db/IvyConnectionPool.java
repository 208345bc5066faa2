/*
 * Singleton pool of IvyDatabaseConnection objects built on a generic ConnectionPool; an inner
 * strategy tells that pool how to create, validate and close connections.
 * setDatabasePersistencyService must be called before the first getDatabaseConnection, because
 * both the state check and every new connection use that service. Each lent connection is bound to
 * the calling thread and unbound again when given back. The maximum connection count lives in a
 * field that the strategy reports and the management getter exposes.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.db.jdbc.connectionpool.ConnectionPool;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

import com.axonivy.jmx.MAttribute;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Provides database connections.
 *
 */
@Singleton
public class IvyConnectionPool implements IConnectionPool
{

  /**
   * Default of 50 until setMaximumConnections changes it.
   */
  private int maxConnections = 50;
  protected DatabasePersistencyService dbConnectionService;

  private final ConnectionPool<IvyDatabaseConnection> connectionPool = new ConnectionPool<>(new ConnectionPoolStrategy());

  @Inject
  public IvyConnectionPool()
  {
  }

  private final class ConnectionPoolStrategy implements ConnectionPool.Strategy<IvyDatabaseConnection>
  {
    @Override
    public IvyDatabaseConnection createConnection() throws SQLException
    {
      // A failed open arrives as a PersistencyException; an SQLException cause is unwrapped so the
      // pool sees the original database error, and any other cause is wrapped in a new
      // SQLException.
      IvyDatabaseConnection databaseConnection = createDataBaseConnection();
      try
      {
        databaseConnection.open();
        return databaseConnection;
      }
      catch (PersistencyException ex)
      {
        if (ex.getCause() instanceof SQLException)
        {
          throw (SQLException)ex.getCause();
        }
        throw new SQLException(ex);
      }
    }

    @Override
    public boolean validateConnection(IvyDatabaseConnection con)
    {
      // A closed connection has no JDBC connection and is never valid.
      Connection sqlConnection = con.getConnection();
      if (sqlConnection == null)
      {
        return false;
      }
      return DatabaseUtil.isValid(sqlConnection);
    }

    @Override
    public void closeConnection(IvyDatabaseConnection con)
    {
      con.close();
    }

    public int getMaximalNumberOfConnections()
    {
      return maxConnections;
    }
  }

  @Override
  public IDatabaseConnection getDatabaseConnection()
  {
    // Any state other than 1 is rejected before the pool is touched, so no connection is created
    // or lent in that case.
    if (dbConnectionService.getState() != 1)
    {
      throw new PersistencyException("System database is not open");
    }

    try
    {
      IvyDatabaseConnection connection = connectionPool.getConnection();
      // Records the calling thread as owner, so later commit, rollback and give-back checks pass
      // only on this thread.
      connection.setInUseByThread(true);
      return connection;
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  protected IvyDatabaseConnection createDataBaseConnection()
  {
    return new IvyDatabaseConnection(dbConnectionService);
  }

  @Override
  public void giveBackDatabaseConnection(IDatabaseConnection dbconnection)
  {
    // Only IvyDatabaseConnection instances can be returned; any other implementation fails on this
    // cast.
    IvyDatabaseConnection connection = (IvyDatabaseConnection)dbconnection;
    // Clearing the owner checks the thread first, so a connection given back from another thread
    // is reported before it re-enters the pool.
    connection.setInUseByThread(false);
    connectionPool.giveBackConnection(connection);
  }

  @Override
  public void closeAll()
  {
    connectionPool.closeAll();
  }

  @Override
  public void setMaximumConnections(final int maxDbConn)
  {
    // Stores the value without a range check, unlike setMaxConnections.
    this.maxConnections = maxDbConn;
  }

  @Override
  public void cleanup()
  {
    connectionPool.cleanup();
  }

  @Override
  public void setDatabasePersistencyService(DatabasePersistencyService dbPersistencySrv)
  {
    this.dbConnectionService = dbPersistencySrv;
  }

  @Override
  @MAttribute
  public int getOpenConnections()
  {
    return connectionPool.getOpenConnections();
  }

  @Override
  public int getActiveConnections()
  {
    return connectionPool.getActiveConnections();
  }

  /**
   * Private and not part of the interface; it is only reachable as a management attribute.
   */
  @MAttribute
  private int getUsedConnections()
  {
    return connectionPool.getUsedConnections();
  }

  @Override
  @MAttribute(isWritable = true, description = "Maximum connection that will be opened to the system database. The value is stored persistently.")
  public int getMaxConnections()
  {
    return maxConnections;
  }

  void setMaxConnections(final int maxDatabaseConnections)
  {
    // Values below 1, such as 0, are rejected before anything is written.
    if (maxDatabaseConnections < 1)
    {
      throw new IllegalArgumentException("Parameter maxDatabaseConnections must be greater than 0");
    }
    // Persists the value in the configuration under SystemDb.MaxConnections; the maxConnections
    // field is changed only by setMaximumConnections.
    IConfiguration.instance().set("SystemDb.MaxConnections", maxDatabaseConnections);
  }

}
