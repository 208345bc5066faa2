/*
 * Manages pooled JDBC connections to a project's external databases, with one pool per distinct
 * connection configuration. A caller looks up a configuration by user-friendly name and
 * environment, borrows a connection marked as in use, and later hands it back to the pool matching
 * that connection's configuration. Access to the shared pool map is serialized by synchronizing on
 * the map itself. Stopping, or any change or deletion of the configuration container, closes every
 * pool and empties the map, so the next request builds fresh pools.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.connectionpool.ConnectionPool;
import ch.veltavan.ivy.database.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.database.IProjectExternalDatabaseConfigurationManager;
import ch.veltavan.ivy.db.IDatabaseAdapter;
import ch.veltavan.ivy.db.IExternalDatabaseProjectInscriptionContext;
import ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.axonivy.jmx.util.OperationExecutionCounter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * IExternalDatabaseProjectInscriptionContext
 */
class ExternalDatabaseProjectInscriptionContext implements
    IExternalDatabaseProjectInscriptionContext
{
  /**
   * Used for configuration lookup, for listing configuration names and for adapting to the
   * project; it is set once in the constructor.
   */
  private IProjectExternalDatabaseConfigurationManager externalDatabaseConfigurationProjectManager;
  
  /**
   * Tells a pool how to open, close and unwrap connections. Each pool gets its own instance, bound
   * to the configuration that first created that pool.
   */
  private static class ConnectionPoolStrategy implements ConnectionPool.Strategy<ExternalDatabaseConnection>
  {
    private final IExternalDatabaseConfiguration externalDbConfig;

    public ConnectionPoolStrategy(IExternalDatabaseConfiguration externalDbConfig) 
    {
      this.externalDbConfig = externalDbConfig;
    }

    @Override
    public ExternalDatabaseConnection createConnection() throws SQLException
    {
      // Each new connection gets a fresh counter named "transactions" and is opened before it is
      // returned, so the pool only ever receives an open connection.
      ExternalDatabaseConnection connection = new ExternalDatabaseConnection(externalDbConfig.getUserFriendlyName(), externalDbConfig.getDatabaseConnectionConfiguration(), new OperationExecutionCounter("transactions"));
      connection.openDatabaseConnection();      
      return connection;      
    }

    @Override
    public void closeConnection(ExternalDatabaseConnection con)
    {     
      // The in-use flag is cleared before closing, so a closed connection is never reported as
      // busy.
      con.setInUse(false);
      con.closeDatabaseConnection();      
    }

    @Override
    public Connection extractSqlConnection(ExternalDatabaseConnection con)
    {      
      return con.getDbConnection();
    }

    /**
     * Fixed at 20, whatever the configuration says.
     */
    public int getMaximalNumberOfConnections()
    {      
      return 20;
    }

  }
  
  /**
   * Keyed by connection configuration, so two external database entries whose configurations are
   * equal share one pool. Every read and write happens inside synchronized(pools).
   */
  private Map<DatabaseConnectionConfiguration, ConnectionPool<ExternalDatabaseConnection>> pools = new HashMap<DatabaseConnectionConfiguration, ConnectionPool<ExternalDatabaseConnection>>();

  ExternalDatabaseProjectInscriptionContext(
      IProjectExternalDatabaseConfigurationManager _externalDatabaseConfigurationProjectManager)
  {
    // Only enforced when JVM assertions are enabled.
    assert _externalDatabaseConfigurationProjectManager != null : "Parameter _externalDatabaseConfigurationProjectManager must not be null";
    this.externalDatabaseConfigurationProjectManager = _externalDatabaseConfigurationProjectManager;
  }

  /**
   * @see ch.veltavan.ivy.db.IExternalDatabaseProjectInscriptionContext#getAndLockInscriptionConnection(java.lang.String, java.lang.String)
   */
  public IExternalDatabaseRuntimeConnection getAndLockInscriptionConnection(
      String userFriendlyDbName, String environment)
    throws ResourceDataModelException, PersistencyException
  {
    IExternalDatabaseConfiguration externalDbConfig = externalDatabaseConfigurationProjectManager.findExternalDatabaseConfiguration(userFriendlyDbName, environment, null, true);
    // When no configuration matches the name and environment, null is returned and no pool is
    // created.
    if(externalDbConfig == null){
      return null;
    }    
    return getAndLockLocalInscriptionConnection(externalDbConfig);
  }

  
  /**
   * @param externalDbConfig
   * @return IExternalDatabaseRuntimeConnection
   * @throws ResourceDataModelException
   */
  private IExternalDatabaseRuntimeConnection getAndLockLocalInscriptionConnection(
      IExternalDatabaseConfiguration externalDbConfig)
    throws ResourceDataModelException
  {
    ConnectionPool<ExternalDatabaseConnection> pool = null;
    // Lookup and creation happen under one lock, so two concurrent first requests create only one
    // pool; fetching the connection happens outside the lock, so a slow open on one pool does not
    // hold up other pools.
    synchronized(pools)
    {
      pool = pools.get(externalDbConfig.getDatabaseConnectionConfiguration());
      if(pool == null)
      {
        // A pool created here keeps this configuration's user-friendly name for all of its
        // connections, even when a later entry with an equal configuration reuses it.
        ConnectionPoolStrategy advisor = new ConnectionPoolStrategy(externalDbConfig);
        pool = new ConnectionPool<ExternalDatabaseConnection>(advisor,externalDbConfig.getDatabaseConnectionConfiguration());
        pools.put(externalDbConfig.getDatabaseConnectionConfiguration(), pool);        
      }      
    }    

    try
    {
      ExternalDatabaseConnection connection = pool.getConnection();
      // Marked busy here; giveBackAndUnlockInscriptionConnection clears the flag again.
      connection.setInUse(true);
      return connection;
    }
    catch (SQLException ex)
    {
      // SQL failures from the pool, for example a failed open in createConnection, reach callers
      // as ResourceDataModelException.
      throw new ResourceDataModelException(ex);
    }
  }

  /**
   * @see ch.veltavan.ivy.db.IExternalDatabaseProjectInscriptionContext#getExternalDatabaseConfigurationNames()
   */
  public List<String> getExternalDatabaseConfigurationNames()
    throws ResourceDataModelException
  {
    return externalDatabaseConfigurationProjectManager.getExternalDatabaseConfigurationNames(null, true);
  }

  /**
   * @see ch.veltavan.ivy.db.IExternalDatabaseProjectInscriptionContext#getProject()
   */
  public IIvyProject getProject()
  {
    return (IIvyProject)externalDatabaseConfigurationProjectManager.getAdapter(IIvyProject.class);
  }

  /**
   * @see ch.veltavan.ivy.db.IExternalDatabaseProjectInscriptionContext#giveBackAndUnlockInscriptionConnection(ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection)
   */
  public void giveBackAndUnlockInscriptionConnection(
      IExternalDatabaseRuntimeConnection inscriptionConnection)
  {    
    // The cast requires a connection obtained from getAndLockInscriptionConnection; any other
    // implementation throws ClassCastException.
    ExternalDatabaseConnection connection = (ExternalDatabaseConnection)inscriptionConnection;
    connection.setInUse(false);
    ConnectionPool<ExternalDatabaseConnection> pool = null;
    synchronized(pools)
    {
      pool = pools.get(connection.getDatabaseConnectionConfiguration());
    }
    // If stop() has cleared the map since the connection was borrowed, no pool is found and the
    // connection is only marked as not in use.
    if(pool != null)
    {
      pool.giveBackConnection(connection);
    }  
  }

  /**
   * @see ch.veltavan.ivy.db.IExternalDatabaseProjectInscriptionContext#getDatabaseAdapterFor(ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection)
   */
  public IDatabaseAdapter getDatabaseAdapterFor(IExternalDatabaseRuntimeConnection inscriptionConnection)
    throws SQLException
  {
    ExternalDatabaseConnection connection = (ExternalDatabaseConnection)inscriptionConnection;
    return connection.getDbAdapter();
  }
  
  /**
   * Closes all connections
   */
  void stop()
  {
    synchronized(pools)
    {
      for(ConnectionPool<ExternalDatabaseConnection> connectionPool : pools.values())
      {
        // Each pool is closed before the map is cleared, and the next request creates a new pool
        // for its configuration.
        connectionPool.closeAll();
      }
      pools.clear();
    }
  }
  
  /**
   * dataModel changed, close database connections
   * @param dataModelResource
   */
  void externalDatabaseConfigurationContainerChanged(IResource dataModelResource)
  {
    // The resource is not inspected: any change closes every pool of this project.
    stop();
  }
  
  /**
   * model deleted, close database connection
   * @param dataModelResource
   */
  void externalDatabaseConfigurationContainerDeleted(IResource dataModelResource)
  {
    stop();
  }

}
