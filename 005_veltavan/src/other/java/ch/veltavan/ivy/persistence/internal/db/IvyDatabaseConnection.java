/*
 * Wraps one JDBC connection to the system database and runs manual transactions on it. open builds
 * the connection from the service configuration and wraps it in TracedConnection. It then turns
 * off auto-commit, applies the isolation level and the service's initialization, and only then
 * marks the connection OPEN. Prepared statements come from a per-connection cache while the
 * connection is open. close and rollbackTransaction both roll back uncommitted work and close the
 * connection. commitTransaction keeps the connection open and records the outcome in hadSuccess,
 * which the pool's validator reads. The pool sets the owning thread, and rollback, commit and
 * give-back check it.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.api.API;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;
import ch.veltavan.ivy.persistence.internal.db.cache.IPreparedStatementCacheStrategy;
import ch.veltavan.ivy.persistence.internal.db.trace.TracedConnection;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Default implementation of a connection to the system database. Can handle a transaction and do an auto-rollback
 * on close.
 */
public class IvyDatabaseConnection implements IDatabaseConnection {

  private enum State {
    OPEN, CLOSED
  }

  protected static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.server.persistency.db");

  private final DatabasePersistencyService persistencyService;
  /**
   * One cache per connection, created by the service; it is released on a failed open and on
   * close.
   */
  private final IPreparedStatementCacheStrategy statementCache;
  private Connection connection;
  /**
   * Owner thread; while it is null, checkThreadAccess fails for every thread.
   */
  private Thread currentThread = null;
  private State state = State.CLOSED;
  /**
   * Outcome of the last commit: set true by a successful commit, false by a failed commit or a
   * rollback.
   */
  private boolean hadSuccess;

  IvyDatabaseConnection(DatabasePersistencyService persistencyService) {
    this.persistencyService = persistencyService;
    statementCache = persistencyService.createPreparedStatementCacheStrategy();
  }

  void open() {
    try {
      connection = createConnection();
      // With auto-commit off, all work stays pending until commitTransaction, or is rolled back by
      // close.
      connection.setAutoCommit(false);
      connection.setTransactionIsolation(persistencyService.getTransactionIsolationLevel());
      // Runs before state becomes OPEN, so a failure here also goes through the cleanup branch and
      // leaves the state CLOSED.
      persistencyService.initializeDbConnection(connection);
      LOGGER.debug("System database connection {0} open", this);
      state = State.OPEN;
    } catch (SQLException ex) {
      releasePreparedStatements();
      if (connection != null) {
        try {
          connection.close();
        } catch (SQLException e) {
          // no need to reraise
        }
      }
      // Null here makes getConnection return null, and the pool validator rejects this object.
      connection = null;
      throw new PersistencyException(ex);
    }
  }

  private Connection createConnection() throws SQLException {
    DatabaseConnectionConfiguration newConfig = persistencyService.getDatabaseConnectionConfiguration().copy();
    // The service adjusts the configuration returned by copy() before the driver opens it.
    persistencyService.updateConnectionConfigurationBeforeConnection(newConfig);
    Connection con = DatabaseUtil.openConnection(newConfig);
    return new TracedConnection(persistencyService, con);
  }

  private void releasePreparedStatements() {
    statementCache.release();
  }

  @Override
  public PreparedStatement getPreparedStatement(String sql, int resultSetType, int concurrentType) {
    // Passes the current connection, which is null while the connection is closed.
    return statementCache.get(connection, sql, resultSetType, concurrentType);
  }

  @Override
  public void giveBackPreparedStatement(PreparedStatement stmt) {
    if (stmt == null) {
      return;
    }
    // While open, the statement goes back to the cache for reuse. Once closed, the cache has been
    // released, so the statement is closed directly and close errors are ignored.
    if (state == State.OPEN) {
      statementCache.giveback(stmt);
    } else {
      try {
        stmt.close();
      } catch (SQLException ex) {
        // no need to reraise
      }
    }
  }

  @Override
  public String toString() {
    return new StringBuilder(200)
            .append(System.identityHashCode(this))
            .append(" ")
            .append(persistencyService.getDatabaseConnectionConfiguration().getConnectionUrl()).toString();
  }

  public void setCurrentThread() {
    currentThread = Thread.currentThread();
  }

  /**
   * Specifies if the connection is used by a thread. Only necessary for pooled connections. A connection is in use by a
   * thread until it is returned via {@link IConnectionPool#giveBackDatabaseConnection(IDatabaseConnection)}
   */
  void setInUseByThread(boolean inUseByThread) {
    // true binds the caller as owner; false first requires that the caller is the owner, then
    // clears it.
    if (inUseByThread) {
      currentThread = Thread.currentThread();
    } else {
      checkThreadAccess();
      currentThread = null;
    }
  }

  private void rollbackAndClose() {
    // Rolls back only when the connection is open and not in auto-commit mode. A rollback error is
    // logged, and the close still runs.
    if ((state == State.OPEN) && (connection != null)) {
      try {
        if (!connection.getAutoCommit()) {
          connection.rollback();
        }
      } catch (SQLException ex) {
        LOGGER.error("Could not roll back transaction", ex);
      }
    }
    closeInternal();
  }

  private void closeInternal() {
    // A second call skips the release and close, and only resets the state and logs again.
    if ((state == State.OPEN) && (connection != null)) {
      releasePreparedStatements();
      try {
        connection.close();
      } catch (SQLException ex) {
        LOGGER.warn("Could not close connection {0}.", ex, this);
      }
      connection = null;
    }
    state = State.CLOSED;
    LOGGER.debug("Close system database connection {0}", this);
  }

  @Override
  public void close() {
    rollbackAndClose();
  }

  @Override
  public boolean isOpen() {
    if (state == State.OPEN) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public PreparedStatement getPreparedStatement(String sql) {
    return getPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public PreparedStatement getPreparedStatement(String sql, int resultSetType) {
    return getPreparedStatement(sql, resultSetType, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public Connection getConnection() {
    return connection;
  }

  private void checkThreadAccess() {
    API.checkTrue(Thread.currentThread() == currentThread,
            "A database connection must not be used by different execution threads");
  }

  @Override
  public void rollbackTransaction() {
    checkThreadAccess();
    LOGGER.debug("Rollback transaction on system database connection {0}", this);
    rollbackAndClose();
    // Set after rollbackAndClose, so the pool validator never skips the check for a rolled-back
    // connection.
    hadSuccess(false);
  }

  @Override
  public void commitTransaction() {
    checkThreadAccess();
    LOGGER.debug("Commit transaction on system database connection {0}", this);
    try {
      // The connection stays open after the commit and can start the next transaction.
      connection.commit();
      hadSuccess(true);
    } catch (SQLException ex) {
      hadSuccess(false);
      throw new PersistencyException(ex);
    }
  }

  @Override
  public void hadSuccess(boolean success) {
    this.hadSuccess = success;
  }

  @Override
  public boolean hadSuccess() {
    return this.hadSuccess;
  }
}
