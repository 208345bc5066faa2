/*
 * Hands out pooled JDBC connections by user-friendly database name for one project and takes them
 * back again. The project's configuration manager resolves the name to a configuration. A pool is
 * created lazily per connection configuration, and its strategy opens each connection, inside the
 * project's process model version context for non-system databases. A caller must return each
 * connection through giveBackAndUnlockInscriptionConnection with the same Connection object, which
 * is matched by reference against every pooled connection. stop closes and drops all pools.
 */
package ch.veltavan.ivy.db.inscription.impl;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.connectionpool.ConnectionPool;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.database.internal.SystemDatabaseConfiguration;
import ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.db.adapter.inscription.DatabaseInscriptionContext;
import ch.veltavan.ivy.db.internal.ExternalDatabaseConnection;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.axonivy.jmx.util.OperationExecutionCounter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("restriction")
public class DatabaseInscriptionContextImpl implements DatabaseInscriptionContext {

   /**
    * Tells ConnectionPool how to create, close and unwrap connections for one database
    * configuration.
    */
   private static class ConnectionPoolStrategy implements ConnectionPool.Strategy<ExternalDatabaseConnection> {
      private final IDatabaseConfiguration config;

      public ConnectionPoolStrategy(IDatabaseConfiguration config) {
         this.config = config;
      }

      @Override
      public ExternalDatabaseConnection createConnection() throws SQLException {
         // Each new connection gets its own "transactions" execution counter.
         var connection = new ExternalDatabaseConnection(config.getUserFriendlyName(), config.getDatabaseConnectionConfiguration(), new OperationExecutionCounter("transactions"));
         openConnection(connection);
         return connection;
      }

      /**
       * System database configurations are opened directly; any other is opened inside the process
       * model version of the project that owns the configuration.
       */
      private void openConnection(ExternalDatabaseConnection connection) throws SQLException {
         try {
            if (config instanceof SystemDatabaseConfiguration) {
               connection.openDatabaseConnection();
            } else {
              var pmv = IProcessModelVersion.of(config.getExternalDatabaseConfigurationContainer().project());
              new ProcessModelVersionContext(pmv).executeInContext(() -> connection.openDatabaseConnection());
            }
         } catch (SQLException | RuntimeException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new RuntimeException(ex);
         }
      }

      @Override
      public void closeConnection(ExternalDatabaseConnection con) {
         // The in-use flag is cleared before the physical connection is closed.
         con.setInUse(false);
         con.closeDatabaseConnection();
      }

      @Override
      public Connection extractSqlConnection(ExternalDatabaseConnection con) {
         return con.getDbConnection();
      }

      /**
       * Fixed at 20 whatever the configuration says.
       */
      public int getMaximalNumberOfConnections() {
         return 20;
      }
   }

   /**
    * One pool per connection configuration, with keys compared by equals, so two names whose
    * configurations are equal share a pool; the concurrent map lets several threads request
    * connections at once.
    */
   private final Map<DatabaseConnectionConfiguration, ConnectionPool<ExternalDatabaseConnection>> pools = new ConcurrentHashMap<>();
   private final IProjectDatabaseConfigurationManager projectManager;

    public DatabaseInscriptionContextImpl(IProjectDatabaseConfigurationManager projectManager) {
        this.projectManager = projectManager;
    }

    @Override
    public Connection getAndLockInscriptionConnection(String userFriendlyDbName) {
        // Returns null rather than throwing when no configuration matches the name.
        IDatabaseConfiguration config = this.projectManager.findExternalDatabaseConfiguration(userFriendlyDbName, true);
        if (config == null)
        {
            return null;
        }
        var connection = getAndLockLocalInscriptionConnection(config);
        return connection.getDatabaseConnection();
    }

    private IExternalDatabaseRuntimeConnection getAndLockLocalInscriptionConnection(IDatabaseConfiguration config) {
      try {
        // computeIfAbsent creates at most one pool per configuration even under concurrent calls;
        // an SQLException from the pool is rethrown as ResourceDataModelException.
        var pool = pools.computeIfAbsent(config.getDatabaseConnectionConfiguration(), key -> createPool(config));
        var connection = pool.getConnection();
        // This flag is set on every hand-out and cleared again on give-back or close.
        connection.setInUse(true);
        return connection;
      } catch (SQLException ex) {
        throw new ResourceDataModelException(ex);
      }
    }

    private ConnectionPool<ExternalDatabaseConnection> createPool(IDatabaseConfiguration config) {
      return new ConnectionPool<>(new ConnectionPoolStrategy(config));
    }

    @Override
    public Project project() {
        return projectManager.project();
    }

    @Override
    public void giveBackAndUnlockInscriptionConnection(Connection connection) {
        // Throws IllegalArgumentException when the connection did not come from any pool of this
        // context.
        var dbConnection = dbConnectionFor(connection);
        dbConnection.setInUse(false);
        // After stop has cleared the map, no pool is found, so the connection is only unlocked and
        // not handed back.
        var pool = pools.get(dbConnection.getDatabaseConnectionConfiguration());
        if (pool != null) {
          pool.giveBackConnection(dbConnection);
        }
    }

    /**
     * A linear search over all connections of all pools, compared with == so only the exact object
     * handed out matches; for example, a wrapper around it is rejected.
     */
    private ExternalDatabaseConnection dbConnectionFor(Connection connection) {
      return pools.values().stream()
              .flatMap(pl -> pl.getAllConnections().stream())
              .filter(conn -> conn.getDatabaseConnection() == connection)
              .findAny()
              .orElseThrow(() -> new IllegalArgumentException("Given connection is not manged"));
    }

    @Override
    public DatabaseAdapter getDatabaseAdapter(Connection connection) throws SQLException {
      return dbConnectionFor(connection).getDatabaseAdapter();
    }

    @Override
    public void stop() {
      // Every pool is closed before the map is cleared; a later request builds a fresh pool.
      pools.values().forEach(ConnectionPool::closeAll);
      pools.clear();
    }
}
