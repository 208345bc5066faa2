/*
 * Hands out pooled JDBC connections to external databases, which are looked up by user-friendly
 * name and environment through the project's database configuration manager. One connection pool
 * is kept per connection configuration. It is created lazily on first request and reused by later
 * requests whose configuration compares equal. Callers take a connection with
 * getAndLockInscriptionConnection and return it with giveBackAndUnlockInscriptionConnection, and
 * the raw Connection is mapped back to its wrapper by scanning every pool. All access to the pool
 * map synchronizes on the map, and stop closes and forgets every pool.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.connectionpool.ConnectionPool;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection;
import ch.veltavan.ivy.db.adapter.IDatabaseAdapter;
import ch.veltavan.ivy.db.adapter.IExternalDatabaseProjectInscriptionContext;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.axonivy.jmx.util.OperationExecutionCounter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

class ExternalDatabaseProjectInscriptionContext implements
        IExternalDatabaseProjectInscriptionContext
{

  private final IProjectDatabaseConfigurationManager externalDatabaseConfigurationProjectManager;

  /**
   * Tells ConnectionPool how to open, close and unwrap connections for one database configuration.
   */
  private static class ConnectionPoolStrategy implements
          ConnectionPool.Strategy<ExternalDatabaseConnection>
  {
    private final IDatabaseConfiguration externalDbConfig;

    public ConnectionPoolStrategy(
            IDatabaseConfiguration externalDbConfig)
    {
      this.externalDbConfig = externalDbConfig;
    }

    @Override
    public ExternalDatabaseConnection createConnection() throws SQLException
    {
      // Each new connection gets its own "transactions" counter.
      ExternalDatabaseConnection connection =
              new ExternalDatabaseConnection(externalDbConfig.getUserFriendlyName(),
                      externalDbConfig.getDatabaseConnectionConfiguration(),
                      new OperationExecutionCounter("transactions"));
      // Opened here so the pool only ever receives a live connection.
      connection.openDatabaseConnection();
      return connection;
    }

    @Override
    public void closeConnection(ExternalDatabaseConnection con)
    {
      // Clears the in-use flag set when the connection was handed out, then closes it.
      con.setInUse(false);
      con.closeDatabaseConnection();
    }

    @Override
    public Connection extractSqlConnection(ExternalDatabaseConnection con)
    {
      return con.getDbConnection();
    }

    /**
     * Fixed cap of 20, the same for every configuration.
     */
    public int getMaximalNumberOfConnections()
    {
      return 20;
    }
    
  }

  /**
   * Keyed by the connection configuration rather than the name, so names whose configurations
   * compare equal share one pool.
   */
  private final Map<DatabaseConnectionConfiguration, ConnectionPool<ExternalDatabaseConnection>> pools =
          new HashMap<>();

  ExternalDatabaseProjectInscriptionContext(
          IProjectDatabaseConfigurationManager externalDatabaseConfigurationProjectManager)
  {
    this.externalDatabaseConfigurationProjectManager =
            externalDatabaseConfigurationProjectManager;
  }

  public Connection getAndLockInscriptionConnection(String userFriendlyDbName,
          String environment) throws ResourceDataModelException
  {
    IDatabaseConfiguration externalDbConfig =
            externalDatabaseConfigurationProjectManager
                    .findExternalDatabaseConfiguration(userFriendlyDbName, environment, null, true);
    // An unknown name or environment yields null instead of an exception.
    if (externalDbConfig == null)
    {
      return null;
    }
    IExternalDatabaseRuntimeConnection extDbConn =
            getAndLockLocalInscriptionConnection(externalDbConfig);
    return extDbConn.getDatabaseConnection();
  }

  private IExternalDatabaseRuntimeConnection getAndLockLocalInscriptionConnection(
          IDatabaseConfiguration externalDbConfig) throws ResourceDataModelException
  {
    ConnectionPool<ExternalDatabaseConnection> pool;
    // Lookup and creation happen under one lock, so two concurrent first requests for a
    // configuration cannot create two pools.
    synchronized (pools)
    {
      pool = pools.get(externalDbConfig.getDatabaseConnectionConfiguration());
      if (pool == null)
      {
        ConnectionPoolStrategy advisor =
                new ConnectionPoolStrategy(externalDbConfig);
        pool = new ConnectionPool<>(advisor);
        pools.put(externalDbConfig.getDatabaseConnectionConfiguration(), pool);
      }
    }

    // Taken outside the map lock, so opening a new connection does not block callers of other
    // pools.
    try
    {
      ExternalDatabaseConnection connection = pool.getConnection();
      connection.setInUse(true);
      return connection;
    } catch (SQLException ex)
    {
      // SQL failures while opening or taking a connection surface as ResourceDataModelException.
      throw new ResourceDataModelException(ex);
    }
  }

  public List<String> getExternalDatabaseConfigurationNames()
          throws ResourceDataModelException
  {
    return externalDatabaseConfigurationProjectManager.getExternalDatabaseConfigurationNames(null,
            true);
  }

  public IIvyProject getProject()
  {
    return (IIvyProject) externalDatabaseConfigurationProjectManager.getAdapter(IIvyProject.class);
  }

  public void giveBackAndUnlockInscriptionConnection(Connection connection)
  {
    ExternalDatabaseConnection extDbConn = getExternalDatabaseConnectionOf(connection);
    ConnectionPool<ExternalDatabaseConnection> pool;
    synchronized (pools)
    {
      // Throws IllegalArgumentException from the lookup above if stop already discarded the pool
      // holding this connection.
      extDbConn.setInUse(false);
      pool = pools.get(extDbConn.getDatabaseConnectionConfiguration());
    }
    // The pool can be missing if stop ran after the lookup, and then the connection is not given
    // back.
    if (pool != null)
    {
      pool.giveBackConnection(extDbConn);
    }
  }

  private ExternalDatabaseConnection getExternalDatabaseConnectionOf(Connection connection)
  {
    ExternalDatabaseConnection extDbConn;
    synchronized (pools)
    {
      // Matches by identity against every connection of every pool. A connection from elsewhere,
      // or from a pool already cleared by stop, raises IllegalArgumentException.
      extDbConn =
              pools.values().stream()
                      .flatMap(pl -> pl.getAllConnections().stream())
                      .filter(conn -> conn.getDatabaseConnection() == connection) 
                      .findAny()
                      .orElseThrow(() -> new IllegalArgumentException("Given connection is not manged"));
    }
    return extDbConn;
  }

  public IDatabaseAdapter getDatabaseAdapterFor(Connection connection) throws SQLException
  {
    ExternalDatabaseConnection extDbConn = getExternalDatabaseConnectionOf(connection);
    return extDbConn.getDatabaseAdapter();
  }

  /**
   * Closes every pool and empties the map, so the next request builds fresh pools from current
   * configurations.
   */
  void stop()
  {
    synchronized (pools)
    {
      for (ConnectionPool<ExternalDatabaseConnection> connectionPool : pools.values())
      {
        connectionPool.closeAll();
      }
      pools.clear();
    }
  }

  void externalDatabaseConfigurationContainerChanged(IResource dataModelResource)
  {
    // Any change to the configuration container discards all pools, so later requests see the new
    // settings.
    stop();
  }

  void externalDatabaseConfigurationContainerDeleted(IResource dataModelResource)
  {
    // Deletion also discards all pools, along with every connection they hold.
    stop();
  }
}
