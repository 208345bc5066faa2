package ch.veltavan.ivy.db.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.connectionpool.ConnectionPool;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.db.IDatabaseAdapter;
import ch.veltavan.ivy.db.IDatabaseElement;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection;
import ch.veltavan.ivy.db.IStatementExecution;
import ch.veltavan.ivy.db.internal.monitor.ExternalDatabaseConnectionProxy;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.security.SecurityManagerFactory;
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
import java.util.concurrent.Callable;

/**
 * Internal use only.<br>
 * Responsibility:<br>
 * - keep setup of an external database in cache<br>
 * Access to a single external database.<br>
 * Keeps a map of all already used process elements (Pid) that performed database actions.<br> 
 */
@MBean(value="ivy Engine:type=External Database,application=#{configuration.application.name},environment=#{configuration.environmentName},name=#{configuration.userFriendlyName}",
       description="Provide information about an external database like connections, transactions, execution times.")
public class ExternalDatabase implements IExternalDatabase
{
  /**
   * ivy Logger
   */
  private final static Logger LOGGER = Logger.getPackageLogger(ExternalDatabase.class);

  @MInclude
  private final IExternalDatabaseConfiguration configuration;

  /**
   * Keyed by raw process element pid, or "?" when none is current. All access synchronizes on this
   * map.
   */
  private final Map<String,DatabaseElement> databaseElements = new HashMap<String,DatabaseElement>();

  /**
   * Keeps at most 200 executions until setExecutionHistorySize changes the limit.
   */
  private final HistoryQueue<IStatementExecution> executionHistory = new HistoryQueue<IStatementExecution>(200);

  @MInclude
  private final ConnectionPool<ExternalDatabaseConnection> connectionPool;
  private final String toString;
  
  private PrintWriter logWriter;
  private int loginTimeoutInSeconds;
  
  @MInclude
  private EventCounter errors = new EventCounter("errors", 
          "Number of errors while executing sql statements on the external database.");
  
  @MInclude
  private OperationExecutionCounter transactionCounter = new OperationExecutionCounter("transactions", 
          "In case of Db Steps: Number of transactions." +
          " In case of JPA: Number of times JPA requested a connection from the connection pool",
          "execute", "transaction");

  /**
   * a new external database is created for the given external database configuration.<br>
   * The history is empty.
   * @throws PersistencyException 
   */
  ExternalDatabase(IExternalDatabaseConfiguration _configuration) throws PersistencyException
  {
    configuration = _configuration;

    ConnectionPoolStrategy strategy = new ConnectionPoolStrategy();
    connectionPool = new ConnectionPool<ExternalDatabaseConnection>(strategy, _configuration.getDatabaseConnectionConfiguration()); 
    // Computed once, e.g. name "Db1" and URL "jdbc:x" give "Db1 [jdbc:x]".
    toString = configuration.getUserFriendlyName() + " [" + configuration.getDatabaseConnectionConfiguration().getConnectionUrl() + "]";
  }
  
  /**
   * ConnectionPool Strategy for ExternalDatabase
   */
  private final class ConnectionPoolStrategy implements ConnectionPool.Strategy<ExternalDatabaseConnection>
  {
    @Override
    public ExternalDatabaseConnection createConnection() throws SQLException
    {
      try
      {
        String userFriendlyName = getConfiguration().getUserFriendlyName();
        DatabaseConnectionConfiguration databaseConnectionConfiguration = ExternalDatabase.this.getConfiguration()
                .getDatabaseConnectionConfiguration();
        
        // Each pooled connection shares this database's transaction counter.
        ExternalDatabaseConnection connection = new ExternalDatabaseConnection(userFriendlyName,
                databaseConnectionConfiguration, ExternalDatabase.this.transactionCounter);
        
        connection.openDatabaseConnection();
        return connection;
      }
      catch (PersistencyException ex)
      {
        // An SQLException cause is rethrown unwrapped so callers see the driver's own error. Any
        // other cause is wrapped.
        if (ex.getCause() instanceof SQLException)
        {
          throw (SQLException) ex.getCause();
        }
        else
        {
          throw new SQLException(ex);
        }
      }
    }

    @Override
    public Connection extractSqlConnection(ExternalDatabaseConnection con)
    {
      return con.getDbConnection();
    }

    @Override
    public void closeConnection(ExternalDatabaseConnection con)
    {
      con.closeDatabaseConnection();
    }
    
    public int getMaximalNumberOfConnections() {
      try
      {
        return ExternalDatabase.this.getConfiguration().getMaxConnections();
      }
      catch (PersistencyException ex)
      {
        // Falls back to a pool limit of 50 when the configuration cannot be read.
        LOGGER.warn("not able to fetch maximal number of connections use 50 as default maximum", ex);
        return 50;
      }
    }
  }

  /**
   * @return unmodifiable snapshot of the process elements that performed database actions
   */
  @Override
  @MAttribute(type = DatabaseElement.class)
  public List<IDatabaseElement> getDatabaseElements()
  {
    synchronized (databaseElements)
    {
      // Copied under the lock so callers can iterate without holding it and never see later
      // additions.
      List<IDatabaseElement> elements = new ArrayList<IDatabaseElement>(databaseElements.values());
      return Collections.unmodifiableList(elements);
    }
  }

  /**
   * @return the configuration of this external database
   */
  @Override
  public IExternalDatabaseConfiguration getConfiguration()
  {
    return configuration;
  }

  @Override
  public String toString()
  {
    return toString;
  }

  /**
   * Internal use only.<br>
   * Call this method when a new statement was executed.<br>
   * The Pid of the current process element will be added to the set of used db process element.<br>
   * The sql statement will be added to the execution history.<br>
   * 
   * @param processModelVersion process model version used for the new statement
   * @param processElement Pid of EL on which the new statement was executed
   * @param sqlStatement statement that was executed e.g. "select * from table"
   * @param sqlExecuted statement that is executed on the database server e.g. "select * from table"
   * @param executionTimestamp the moment the query was executed
   * @param executionTime time to execute the sql statement
   * @param readingResultTime time to read the result of the sql statement
   * @param rowsAffected number of rows affected by this statement
   */
  @Override
  @Deprecated
  public void statementExecuted(IProcessModelVersion processModelVersion, String processElement, String sqlStatement,
          String sqlExecuted, Date executionTimestamp, long executionTime, long readingResultTime, long rowsAffected)
  {
    // The passed process model version, element and statement are ignored. Both come from the
    // current request's MetaData instead.
    statementExecuted(sqlExecuted, executionTimestamp, executionTime, readingResultTime, rowsAffected);
  }
  
  public void statementExecuted(
      String sqlExecuted, Date executionTimestamp, long executionTime, long readingResultTime, long rowsAffected)
  {
    //nothing is recorded without a current process model version
    IProcessModelVersion processModelVersion = MetaData.getProcessModelVersion();
    // Without a current process model version, nothing is recorded, not even in the history.
    if(processModelVersion == null)
    {
      return;
    }
    
    DatabaseElement databaseElement;
    // Statements without a current process element all share the "?" entry.
    String processElementPid = getProcessElementPid();
    
    synchronized (databaseElements)
    {
      // Check and insert happen under one lock so each pid gets exactly one DatabaseElement.
      databaseElement = databaseElements.get(processElementPid);
      if(databaseElement == null)
      {
        databaseElement = new DatabaseElement(processModelVersion, processElementPid, sqlExecuted);
        databaseElements.put(processElementPid, databaseElement);
      }
    }
    
    // Added outside the databaseElements lock.
    executionHistory.add(new StatementExecution(databaseElement, sqlExecuted, executionTimestamp, executionTime, readingResultTime, rowsAffected));
  }
  
  @Override
  @Deprecated
  public void error(IProcessModelVersion processModelVersion, String processElement, String sqlStatement,
          String sqlExecuted, Date executionTimestamp, Exception ex)
  {
    error(sqlExecuted, executionTimestamp, ex);
  }  
  
  public void error(String sqlExecuted, Date executionTimestamp, Exception ex)
  {
    //nothing is recorded without a current process model version
    IProcessModelVersion processModelVersion = MetaData.getProcessModelVersion();
    if(processModelVersion == null)
    {
      return;
    }
        
    DatabaseElement databaseElement;
    String processElementPid = getProcessElementPid();
    
    synchronized (databaseElements)
    {
      // Errors are counted only when a process model version is current, because the method
      // returns before this otherwise.
      errors.increase();
      databaseElement = databaseElements.get(processElementPid);
      if(databaseElement == null)
      {
        databaseElement = new DatabaseElement(processModelVersion, processElementPid, sqlExecuted);
        databaseElements.put(processElementPid, databaseElement);
      }
    }
    
    executionHistory.add(new StatementExecution(databaseElement, sqlExecuted, executionTimestamp, ex));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @MAttribute(description="Max amount of history entries returned by executionHistory", isWritable=true)
  public int getExecutionHistorySize()
  {
    return executionHistory.getMaxSize();
  }

  /**
   * @param historySize number of history entries, which should be returned
   */
  @Override
  public void setExecutionHistorySize(int historySize)
  {
    // Changes the limit of the existing queue instead of replacing it, so recorded executions
    // stay.
    executionHistory.setMaxSize(historySize);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @MAttribute(type=StatementExecution.class)
  public List<IStatementExecution> getExecutionHistory()
  {    
    return executionHistory.getAll();
  }

  /**
   * @return see <code>getExecutionHistory</code>
   */
  @Override
  @Deprecated
  public List<IStatementExecution> getLastStatementExecutions()
  {
    return getExecutionHistory();
  }

  /**
   * Internal use only.<br>
   * Causes all existing connections to the external database to be closed.
   */
  @Override
  public void closeAllConnections()
  {
    connectionPool.closeAll();
  }
  
  /**
   * Internal use only.<br>
   * Make a new connection accessible for the user logic.<br>
   * <p>
   * Attention: The connection has to be unlocked by the user logic after use of the connection!
   * </p>
   * @return an external database runtime instance describing the external database connection
   * @throws SQLException 
   * @throws PersistencyException 
   */
  @Override
  @Deprecated
  public IExternalDatabaseRuntimeConnection getAndLockConnection() throws SQLException, PersistencyException
  {
    return getAndLock();
  }
  
  private ExternalDatabaseConnection getAndLock() throws SQLException
  {
    ExternalDatabaseConnection connection = connectionPool.getConnection();
    // Marked in use before handing out. giveBackAndUnlock clears the flag before the pool gets the
    // connection back.
    connection.setInUse(true);
    return connection;
  }

  /**
   * @return list of all connections of this ExternalDatabase
   */
  @Override
  @MAttribute(type = ExternalDatabaseConnection.class)
  public List<IExternalDatabaseRuntimeConnection> getConnections()
  {
    return connectionPool.getAllConnections();
  }

  /**
   * Internal use only.<br>
   * Unlock a connection, so that it can be reused.<br>
   * 
   * @param connection previous locked connection
   */
  @Override
  @Deprecated
  public void giveBackAndUnlockConnection(IExternalDatabaseRuntimeConnection connection)
  {
    ExternalDatabaseConnection connectionImpl = (ExternalDatabaseConnection) connection;
    giveBackAndUnlock(connectionImpl);
  }
  
  public void giveBackAndUnlock(ExternalDatabaseConnection connection)
  {
    connection.setInUse(false);
    connectionPool.giveBackConnection(connection);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Connection getConnection() throws SQLException
  {
    try
    {
      // Obtains the connection under the system identity. An SQLException thrown inside is
      // rethrown as is, and any other exception becomes the cause of a new SQLException.
      return (Connection) SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Connection>()
      {
        @Override
        public Connection call() throws Exception
        {
          return getConnectionAsSystem();
        }
      });
    }
    catch (SQLException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      SQLException except = new SQLException();
      except.initCause(ex);
      throw except;
    }
  }

  @SuppressWarnings("resource")
  protected Connection getConnectionAsSystem() throws SQLException
  {
    /*
     * Does not close the ExternalDatabaseProxy do not use fail on unclosed resource.
     */
    IExternalDatabaseRuntimeConnection runtimeConnection = null;
    try
    {
      runtimeConnection = getAndLock();
    }
    catch (PersistencyException ex)
    {
      // Prefers an SQLException found in the cause chain. Only if none exists is the exception
      // wrapped.
      SQLException except = (SQLException) ExceptionUtil.getCause(ex, SQLException.class);
      if (except == null)
      {
        except = new SQLException();
        except.initCause(ex);
      }
      throw except;
    }

    ExternalDatabaseConnection connection = (ExternalDatabaseConnection) runtimeConnection;

    // Callers receive the proxy, not the pooled connection. Only such proxies are accepted by
    // getDatabaseAdapterFor, closePhysicalConnection and getRuntimeConnectionFor.
    return new ExternalDatabaseConnectionProxy(this, connection);
  }

  @Override
  public Connection getConnection(String username, String password) throws SQLException
  {
    // Username and password are ignored. The pool connects with the credentials of the
    // configuration.
    return getConnection();
  }

  @Override
  public PrintWriter getLogWriter()
  {
    return logWriter;
  }

  @Override
  public int getLoginTimeout()
  {
    return loginTimeoutInSeconds;
  }

  @Override
  public void setLogWriter(PrintWriter out)
  {
    this.logWriter = out;
  }

  @Override
  public void setLoginTimeout(int seconds)
  {
    this.loginTimeoutInSeconds = seconds;      
  }

  void cleanupConnectionPool() {
    connectionPool.cleanup();
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // This class reports itself as wrapping nothing, so unwrap always throws and isWrapperFor
    // always returns false.
    throw new SQLException("This is not a wrapper class"); 
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return false; 
  }

  @Override
  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("getParentLogger not supported");
  }

  @Override
  public IDatabaseAdapter getDatabaseAdapterFor(Connection connection) throws SQLException
  {
    ensureManagedConnection(connection);
    return ((ExternalDatabaseConnectionProxy) connection).getDatabaseAdapter();
  }

  @Override
  public void closePhysicalConnection(Connection connection) throws SQLException
  {
    ensureManagedConnection(connection);
    ((ExternalDatabaseConnectionProxy) (connection)).closeWrappedConnection();
  }
  
  IExternalDatabaseRuntimeConnection getRuntimeConnectionFor(Connection connection)
  {
    ensureManagedConnection(connection);
    return ((ExternalDatabaseConnectionProxy) connection).getExternalDatabaseRuntimeConnection();
  }

  private void ensureManagedConnection(Connection connection)
  {
    // Anything that is not a proxy from getConnection is rejected, null included.
    if (!(connection instanceof ExternalDatabaseConnectionProxy))
    {
      throw new IllegalArgumentException("Parameter connection is not managed by this external database. " +
              "Only connections that are get by method IExternalDatabase.getConnection() can be used as parameter");
    }
  }

  private String getProcessElementPid() 
  {
    PID pid = MetaData.getProcessElementId();
    if (pid == null) 
    {
      // Placeholder pid when no process element is current.
      return "?";
    }
    return pid.getRawPid();
  }
}
