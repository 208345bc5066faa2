/*
 * Manages one configured external database for an application: it serves pooled JDBC connections,
 * records statement runs and errors, and publishes both as an MBean. Connections come from a
 * ConnectionPool whose inner strategy opens and closes ExternalDatabaseConnection objects, and
 * every one of them shares this instance's transaction counter. getConnection runs as system,
 * locks a pooled connection and hands it out wrapped in an ExternalDatabaseConnectionProxy, and
 * only such proxies are accepted by the adapter and close methods further down. Statement
 * executions and errors go to a per-process-element map, which is guarded by locking on the map
 * itself, and to a bounded history queue.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.connectionpool.ConnectionPool;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.db.Database;
import ch.veltavan.ivy.db.IDatabaseElement;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection;
import ch.veltavan.ivy.db.IStatementExecution;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.db.health.impl.DatabaseConnectionPoolCheck;
import ch.veltavan.ivy.db.internal.monitor.ExternalDatabaseConnectionProxy;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;
import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.collections.HistoryQueue;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The object name template refers to the app and configuration fields, and both are assigned in
 * the constructor.
 */
@MBean(
        value = "ivy Engine:type=External Database,application=#{app.name},name=#{configuration.name}",
        description = "Provide information about an external database like connections, transactions, execution times.")
public class ExternalDatabase implements IExternalDatabase {

  /**
   * Connection pool strategy that creates and closes the connections of the connection pool.
   */
  private final class ConnectionPoolStrategy implements ConnectionPool.Strategy<ExternalDatabaseConnection> {
    @Override
    public ExternalDatabaseConnection createConnection() throws SQLException {
      // The connection is physically opened before it is returned, so the pool never holds an
      // unopened one.
      try {
        var userFriendlyName = getConfiguration().name();
        var databaseConnectionConfiguration = getConfiguration().config();
        var connection = new ExternalDatabaseConnection(userFriendlyName, databaseConnectionConfiguration, transactionCounter);
        connection.openDatabaseConnection();
        return connection;
      } catch (PersistencyException ex) {
        // A wrapped SQLException is rethrown as-is so callers see the driver's own error; any
        // other cause is wrapped in a new SQLException.
        if (ex.getCause() instanceof SQLException) {
          throw (SQLException) ex.getCause();
        } else {
          throw new SQLException(ex);
        }
      }
    }

    @Override
    public Connection extractSqlConnection(ExternalDatabaseConnection con) {
      return con.getDbConnection();
    }

    @Override
    public void closeConnection(ExternalDatabaseConnection con) {
      con.closeDatabaseConnection();
    }

    /**
     * Falls back to 50 when the configuration cannot be read, logging the failure instead of
     * propagating it.
     */
    public int getMaximalNumberOfConnections() {
      try {
        return getConfiguration().maxConnections();
      } catch (PersistencyException ex) {
        LOGGER.warn("not able to fetch maximal number of connections use 50 as default maximum", ex);
        return 50;
      }
    }
  }

  private static final Logger LOGGER = Logger.getPackageLogger(ExternalDatabase.class);
  private final IApplication app;
  @MInclude
  private final Database configuration;
  /**
   * Keyed by the raw PID of the current process element, or "?" when there is none; every access
   * synchronizes on this map.
   */
  private final Map<String, DatabaseElement> databaseElements = new HashMap<>();
  /**
   * Keeps at most 200 entries at first; setExecutionHistorySize changes the limit at runtime.
   */
  private final HistoryQueue<IStatementExecution> executionHistory = new HistoryQueue<>(200);
  @MInclude
  private final ConnectionPool<ExternalDatabaseConnection> connectionPool;
  private final String toString;
  private PrintWriter logWriter;
  private int loginTimeoutInSeconds;
  @MInclude
  private final EventCounter errors = new EventCounter("errors",
          "Number of errors while executing sql statements on the external database.");
  @MInclude
  private final OperationExecutionCounter transactionCounter = new OperationExecutionCounter("transactions",
          "In case of Db Steps: Number of transactions. In case of JPA: Number of times JPA requested a connection from the connection pool",
          "execute", "transaction");
  private final DatabaseConnectionPoolCheck poolFullCheck;

  /**
   * toString is computed once here from the name and connection URL, so it keeps those values even
   * if the configuration object later reports different ones.
   */
  ExternalDatabase(IApplication app, Database configuration) {
    this.app = app;
    this.configuration = configuration;
    var strategy = new ConnectionPoolStrategy();
    connectionPool = new ConnectionPool<>(strategy);
    toString = this.configuration.name() + " [" + this.configuration.config().getConnectionUrl() + "]";
    poolFullCheck = new DatabaseConnectionPoolCheck(this);
  }

  public IApplication getApp() {
    return app;
  }

  @Override
  @MAttribute(type=DatabaseElement.class)
  public List<IDatabaseElement> getDatabaseElements() {
    // Copies the values under the lock, so callers get a read-only snapshot that later statements
    // do not change.
    synchronized (databaseElements) {
      var elements = new ArrayList<IDatabaseElement>(databaseElements.values());
      return Collections.unmodifiableList(elements);
    }
  }

  @MAttribute
  public String getUrl() {
    return configuration.url();
  }

  @MAttribute
  public String getDriver() {
    return configuration.driver();
  }

  @MAttribute
  public String getUser() {
    return configuration.user();
  }

  @MAttribute
  public String getName() {
    return configuration.name();
  }

  @MAttribute
  public Integer getMaxConnections() {
    return configuration.maxConnections();
  }

  public long getActiveConnections() {
    return connectionPool.getActiveConnections();
  }

  @Override
  public Database getConfiguration() {
    return configuration;
  }

  @Override
  public String toString() {
    return toString;
  }

  /**
   * The process version, element and statement arguments are ignored; the overload below reads the
   * current thread context instead.
   */
  @Override
  public void statementExecuted(IProcessModelVersion processModelVersion, String processElement, String sqlStatement,
          String sqlExecuted, Date executionTimestamp, long executionTime, long readingResultTime,
          long rowsAffected) {
    statementExecuted(sqlExecuted, executionTimestamp, executionTime, readingResultTime, rowsAffected);
  }

  /**
   * Returns without recording anything when no process model version is current. The first
   * statement seen for a PID creates its DatabaseElement with that SQL, and later statements from
   * the same element reuse that entry even if their SQL differs.
   */
  public void statementExecuted(String sqlExecuted, Date executionTimestamp, long executionTime, long readingResultTime, long rowsAffected) {
    IProcessModelVersion processModelVersion = IProcessModelVersion.current();
    if (processModelVersion == null) {
      return;
    }

    String processElementPid = getProcessElementPid();
    DatabaseElement databaseElement;
    synchronized (databaseElements) {
      databaseElement = databaseElements.get(processElementPid);
      if (databaseElement == null) {
        databaseElement = new DatabaseElement(processModelVersion, processElementPid, sqlExecuted);
        databaseElements.put(processElementPid, databaseElement);
      }
    }
    // The history add happens outside the lock on databaseElements.
    executionHistory.add(new StatementExecution(
            databaseElement, sqlExecuted, executionTimestamp, executionTime, readingResultTime, rowsAffected));
  }

  @Override
  public void error(IProcessModelVersion processModelVersion, String processElement, String sqlStatement, String sqlExecuted,
          Date executionTimestamp, Exception ex) {
    error(sqlExecuted, executionTimestamp, ex);
  }

  /**
   * Follows the same lookup as statementExecuted. The error counter is only increased when a
   * process model version is current, so errors outside a process context are neither counted nor
   * recorded.
   */
  public void error(String sqlExecuted, Date executionTimestamp, Exception ex) {
    IProcessModelVersion processModelVersion = IProcessModelVersion.current();
    if (processModelVersion == null) {
      return;
    }

    String processElementPid = getProcessElementPid();
    DatabaseElement databaseElement;
    synchronized (databaseElements) {
      errors.increase();
      databaseElement = databaseElements.get(processElementPid);
      if (databaseElement == null) {
        databaseElement = new DatabaseElement(processModelVersion, processElementPid, sqlExecuted);
        databaseElements.put(processElementPid, databaseElement);
      }
    }
    executionHistory.add(new StatementExecution(
            databaseElement, sqlExecuted, executionTimestamp, ex));
  }

  @Override
  @MAttribute(
          description = "Max amount of history entries returned by executionHistory",
          isWritable = true)
  public int getExecutionHistorySize() {
    return executionHistory.getMaxSize();
  }

  @Override
  public void setExecutionHistorySize(int historySize) {
    executionHistory.setMaxSize(historySize);
  }

  @Override
  @MAttribute(type = StatementExecution.class)
  public List<IStatementExecution> getExecutionHistory() {
    return executionHistory.getAll();
  }

  @Override
  public List<IStatementExecution> getLastStatementExecutions() {
    return getExecutionHistory();
  }

  @Override
  public void closeAllConnections() {
    connectionPool.closeAll();
  }

  @Override
  public IExternalDatabaseRuntimeConnection getAndLockConnection() throws SQLException {
    return getAndLock();
  }

  /**
   * setInUse(true) stamps the time, thread and call stack and starts a transaction stopwatch; each
   * lock must be paired with giveBackAndUnlock, which stops that stopwatch.
   */
  private ExternalDatabaseConnection getAndLock() throws SQLException {
    var connection = connectionPool.getConnection();
    connection.setInUse(true);
    return connection;
  }

  @Override
  @MAttribute(type = ExternalDatabaseConnection.class)
  public List<IExternalDatabaseRuntimeConnection> getConnections() {
    return List.copyOf(connectionPool.getAllConnections());
  }

  @Override
  public void giveBackAndUnlockConnection(IExternalDatabaseRuntimeConnection connection) {
    // Only connections produced by this package's pool can be passed; any other implementation
    // fails the cast with ClassCastException.
    ExternalDatabaseConnection connectionImpl = (ExternalDatabaseConnection) connection;
    giveBackAndUnlock(connectionImpl);
  }

  /**
   * The in-use flag is cleared before the connection goes back to the pool.
   */
  public void giveBackAndUnlock(ExternalDatabaseConnection connection) {
    connection.setInUse(false);
    connectionPool.giveBackConnection(connection);
  }

  /**
   * Runs the lookup as system via Sudo. A SQLException passes through unchanged and any other
   * exception is wrapped as the cause of a new SQLException.
   */
  @Override
  public Connection getConnection() throws SQLException {
    try {
      return Sudo.call(this::getConnectionAsSystem);
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      SQLException except = new SQLException();
      except.initCause(ex);
      throw except;
    }
  }

  /**
   * When locking fails with a PersistencyException, the SQLException that ExceptionUtil.getCause
   * finds is thrown, or a new one wrapping the exception if none is found. The locked connection
   * is returned inside a proxy bound to this database.
   */
  protected Connection getConnectionAsSystem() throws SQLException {
    IExternalDatabaseRuntimeConnection runtimeConnection = null;
    try {
      runtimeConnection = getAndLock();
    } catch (PersistencyException ex) {
      SQLException except = ExceptionUtil.getCause(ex, SQLException.class);
      if (except == null) {
        except = new SQLException();
        except.initCause(ex);
      }
      throw except;
    }
    ExternalDatabaseConnection connection = (ExternalDatabaseConnection) runtimeConnection;
    return new ExternalDatabaseConnectionProxy(this, connection);
  }

  /**
   * Username and password are ignored; the result is the same pooled connection as from
   * getConnection().
   */
  @Override
  public Connection getConnection(String username, String password) throws SQLException {
    return getConnection();
  }

  @Override
  public PrintWriter getLogWriter() {
    return logWriter;
  }

  @Override
  public int getLoginTimeout() {
    return loginTimeoutInSeconds;
  }

  @Override
  public void setLogWriter(PrintWriter out) {
    logWriter = out;
  }

  @Override
  public void setLoginTimeout(int seconds) {
    loginTimeoutInSeconds = seconds;
  }

  void cleanupConnectionPool() {
    connectionPool.cleanup();
  }

  /**
   * This class wraps nothing, so unwrap always throws and isWrapperFor always returns false.
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SQLException("This is not a wrapper class");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return false;
  }

  @Override
  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger not supported");
  }

  /**
   * Only proxies returned by getConnection are accepted; anything else raises
   * IllegalArgumentException before the cast.
   */
  @Override
  public DatabaseAdapter getDatabaseAdapterFor(Connection connection) throws SQLException {
    ensureManagedConnection(connection);
    return ((ExternalDatabaseConnectionProxy) connection).getDatabaseAdapter();
  }

  @Override
  public void closePhysicalConnection(Connection connection) throws SQLException {
    ensureManagedConnection(connection);
    ((ExternalDatabaseConnectionProxy) connection).closeWrappedConnection();
  }

  IExternalDatabaseRuntimeConnection getRuntimeConnectionFor(Connection connection) {
    ensureManagedConnection(connection);
    return ((ExternalDatabaseConnectionProxy) connection).getExternalDatabaseRuntimeConnection();
  }

  private static void ensureManagedConnection(Connection connection) {
    if (!(connection instanceof ExternalDatabaseConnectionProxy)) {
      throw new IllegalArgumentException(
          "Parameter connection is not managed by this external database. Only connections that are get by method IExternalDatabase.getConnection() can be used as parameter");
    }
  }

  /**
   * All statements run without a current process element are grouped under the single key "?".
   */
  private static String getProcessElementPid() {
    IProcessElement processElement = IProcessElement.current();
    if (processElement == null) {
      return "?";
    }
    PID pid = processElement.getId();
    return pid.getRawPid();
  }

  public DatabaseConnectionPoolCheck getPoolFullCheck() {
    return poolFullCheck;
  }

}
