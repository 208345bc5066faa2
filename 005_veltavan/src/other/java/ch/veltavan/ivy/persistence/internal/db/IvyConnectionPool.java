/*
 * Hands out pooled connections to the system database and takes them back. getDatabaseConnection
 * refuses unless the persistency service reports state 1. It then takes a connection from a
 * generic ConnectionPool and binds it to the calling thread. giveBackDatabaseConnection unbinds
 * the connection and returns it to the pool. The inner strategy tells that pool how to create,
 * close, validate and cap connections. setDatabasePersistencyService must run before the first
 * request, because the state check and every new connection depend on it.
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

@Singleton
public class IvyConnectionPool implements IConnectionPool {

  /**
   * Callback that the generic pool uses for every pooled connection; it reads the outer instance's
   * fields.
   */
  private final class ConnectionPoolStrategy implements ConnectionPool.Strategy<IvyDatabaseConnection> {

    @Override
    public IvyDatabaseConnection createConnection() throws SQLException {
      // createDataBaseConnection is protected and overridable, so a subclass changes what gets
      // created here.
      IvyDatabaseConnection databaseConnection = createDataBaseConnection();
      try {
        databaseConnection.open();
        return databaseConnection;
      } catch (PersistencyException ex) {
        // The pool sees the original driver SQLException when there is one; any other cause is
        // wrapped in a new SQLException.
        if (ex.getCause() instanceof SQLException) {
          throw (SQLException) ex.getCause();
        } else {
          throw new SQLException(ex);
        }
      }
    }

    @Override
    public void closeConnection(IvyDatabaseConnection con) {
      con.close();
    }

    @Override
    public int getMaximalNumberOfConnections() {
      // Reads the outer field, so a later setMaximumConnections changes what this returns.
      return maxConnections;
    }

    @Override
    public boolean validateConnection(IvyDatabaseConnection connection) {
      Connection sqlConnection = connection.getConnection();
      // IvyDatabaseConnection sets its JDBC connection to null after a failed open or a close, so
      // such objects are rejected here.
      if (sqlConnection == null) {
        return false;
      }

      // a connection whose last transaction was committed is trusted without a validity check
      if (connection.hadSuccess() && !VALIDATE_CONNECTION_ON_RETURN) {
        // The flag is reset, so the next validation of this connection does the real check unless
        // another commit succeeds first.
        connection.hadSuccess(false);
        return true;
      }

      return DatabaseUtil.isValid(sqlConnection);
    }
  }

  /**
   * Default limit of 50; only setMaximumConnections changes this field.
   */
  private int maxConnections = 50;
  protected DatabasePersistencyService dbConnectionService;
  private final ConnectionPool<IvyDatabaseConnection> connectionPool = new ConnectionPool<IvyDatabaseConnection>(
          new ConnectionPoolStrategy());

  @Inject
  public IvyConnectionPool() {
  }

  @Override
  public IDatabaseConnection getDatabaseConnection() {
    // Any state other than 1 fails here, before the pool is touched.
    if (dbConnectionService.getState() != 1) {
      throw new PersistencyException("System database is not open");
    }

    try {
      IvyDatabaseConnection connection = connectionPool.getConnection();
      // Records the caller as owner; a later give-back from another thread fails the thread check.
      connection.setInUseByThread(true);
      return connection;
    } catch (SQLException ex) {
      // Failures from the pool, including open errors rethrown by the strategy, reach callers as
      // PersistencyException.
      throw new PersistencyException(ex);
    }
  }

  protected IvyDatabaseConnection createDataBaseConnection() {
    return new IvyDatabaseConnection(dbConnectionService);
  }

  @Override
  public void giveBackDatabaseConnection(IDatabaseConnection dbconnection) {
    // Assumes the connection came from this pool; any other IDatabaseConnection implementation
    // causes a ClassCastException.
    IvyDatabaseConnection connection = (IvyDatabaseConnection) dbconnection;
    // Runs the owner-thread check before the connection goes back into the pool.
    connection.setInUseByThread(false);
    connectionPool.giveBackConnection(connection);
  }

  @Override
  public void closeAll() {
    connectionPool.closeAll();
  }

  @Override
  public void setMaximumConnections(int maxDbConn) {
    // Changes only the in-memory limit, with no range check.
    maxConnections = maxDbConn;
  }

  @Override
  public void cleanup() {
    connectionPool.cleanup();
  }

  @Override
  public void setDatabasePersistencyService(DatabasePersistencyService dbPersistencySrv) {
    dbConnectionService = dbPersistencySrv;
  }

  /**
   * Gets number of open connections
   *
   * @return number of open connections
   */
  @Override
  @MAttribute
  public int getOpenConnections() {
    return connectionPool.getOpenConnections();
  }

  /**
   * Gets number of active connections
   *
   * @return number of active connections
   */
  @Override
  public int getActiveConnections() {
    return connectionPool.getActiveConnections();
  }

  /**
   * Gets number of connections which are currently in use
   *
   * @return number of used connections
   */
  @MAttribute
  private int getUsedConnections() {
    return connectionPool.getUsedConnections();
  }

  @MAttribute(isWritable = true, description = "Maximum connection that will be opened to the system database. The value is stored persistently.")
  @Override
  public int getMaxConnections() {
    return maxConnections;
  }

  /**
   * Rejects values below 1, then writes the value to configuration under SystemDb.MaxConnections;
   * the maxConnections field itself is left unchanged here.
   */
  void setMaxConnections(final int maxDatabaseConnections) {
    if (maxDatabaseConnections < 1) {
      throw new IllegalArgumentException("Parameter maxDatabaseConnections must be greater than 0");
    }
    IConfiguration.instance().set("SystemDb.MaxConnections",
            Integer.valueOf(maxDatabaseConnections));
  }
}
