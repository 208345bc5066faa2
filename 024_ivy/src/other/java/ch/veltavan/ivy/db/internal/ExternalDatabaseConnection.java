/*
 * Wraps one JDBC connection to a named external database, together with a database adapter that is
 * created once and reused. It records whether the connection is taken, when it was last taken and
 * when it was created. Package-private methods open and close the connection, mark it taken or
 * released, and report whether it is closed or past its maximum age. Each setInUse(true) starts a
 * stop watch on the shared transaction counter, and the following setInUse(false) stops it.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.db.jdbc.util.JdbcUtil;
import ch.veltavan.db.jdbc.util.JdbcUtilFactory;
import ch.veltavan.ivy.db.IDatabaseAdapter;
import ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection;
import ch.veltavan.ivy.db.internal.adapter.DatabaseAdapterFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

@MComposite
public class ExternalDatabaseConnection implements
    IExternalDatabaseRuntimeConnection
{
  /** The database connection object in use or disposed */
  private Connection connection;

  /** The adapter for the database connection.*/
  private IDatabaseAdapter adapter;

  /** Last time this database connection was used */
  private Date lastUsedTimestamp;

  /** First time this database connection was used */
  private long firstUsedTimestamp;

  /** True if this ExternalDatabaseConnection is actually use by a databasemanager */
  private boolean inUse;

  /**
   * Maximum age in milliseconds, counted from creation: 1000 * 60 * 30 = 1,800,000, which is 30
   * minutes. It is not final, so code in this package can change it.
   */
  static long maxLivingTime = 1000 * 60 * 30;

  private final static Logger LOGGER = Logger.getPackageLogger(ExternalDatabaseConnection.class);

  private final String fDatabaseName;
  private final DatabaseConnectionConfiguration fDatabaseConnectionConfiguration;
  private OperationExecutionCounter.StopWatch stopWatch;
  private OperationExecutionCounter transactionCounter;

  /**
   * Starts marked in use, with no connection and no adapter, so getDbConnection returns null until
   * openDatabaseConnection has run.
   */
  public ExternalDatabaseConnection(String databaseName, DatabaseConnectionConfiguration databaseConnectionConfiguration, OperationExecutionCounter transactions)
  {
    fDatabaseName = databaseName;
    fDatabaseConnectionConfiguration = databaseConnectionConfiguration;
    transactionCounter = transactions;
    connection = null;
    lastUsedTimestamp = new Date();
    firstUsedTimestamp = new Date().getTime();
    inUse = true;
    adapter = null;
  }

  /**
   * Returns the version specific adapter object.
   * @return IDatabaseAdapter the database adapter object
   * @throws SQLException 
   * @throws PersistencyException 
   */
  @Override
  @Deprecated
  public IDatabaseAdapter getDatabaseAdapter() throws SQLException, PersistencyException
  {
    return getDbAdapter(getDbConnection());
  }

  public IDatabaseAdapter getDbAdapter() throws PersistencyException, SQLException
  {
    return getDbAdapter(getDbConnection());
  }
  
  /**
   * The adapter is built once, from the configuration and the first connection passed in. Later
   * calls keep that adapter and hand it the new connection through useNewConnectionProxy, so
   * callers always get the same adapter bound to the latest connection.
   */
  public IDatabaseAdapter getDbAdapter(Connection dbConnection) throws SQLException, PersistencyException
  {
    if (adapter == null)
    {
      adapter = DatabaseAdapterFactory.getDatabaseAdapter(getDatabaseConnectionConfiguration(), dbConnection);
    }
    else
    {
      adapter.useNewConnectionProxy(dbConnection);
    }
    return adapter;
  }
  
  /**
   * Returns the database connection object
   * @return Connection
   */
  @Override
  @Deprecated
  public Connection getDatabaseConnection()
  {
    return getDbConnection();
  }
  
  public Connection getDbConnection()
  {
    return connection;
  }

  /**
   * Taking the connection refreshes the last-used time and starts a new stop watch. Releasing it
   * stops the most recent one, and a release before any take only clears the flag.
   */
  void setInUse(boolean _inUse)
  {
    if (_inUse)
    {
      lastUsedTimestamp = new Date();
      stopWatch = transactionCounter.start();
    }
    else if (stopWatch != null)
    {
      stopWatch.stop();
    }
    inUse = _inUse;
  }

  @Override
  @MItem
  public boolean isInUse()
  {
    return inUse;
  }

  @Override
  @MItem
  public Date getLastUsed()
  {
    return lastUsedTimestamp;
  }

  /**
   * Also returns true when the isClosed check itself throws, so a connection in an unknown state
   * counts as closed.
   */
  boolean isDatabaseConnectionClosed()
  {
    try
    {
      if (connection == null || connection.isClosed())
      {
        return true;
      }
      return false;
    }
    catch(SQLException ex)
    {
      return true;
    }
  }

  void openDatabaseConnection() throws SQLException
  {
    connection = DatabaseUtil.openConnection(getDatabaseConnectionConfiguration());
  }

  /**
   * The field keeps the closed connection, so isDatabaseConnectionClosed afterwards reports true
   * through isClosed. A failure to close is only logged.
   */
  void closeDatabaseConnection()
  {
    try
    {
      if (connection != null)
      {
        connection.close();
      }
    }
    catch (SQLException ex)
    {
      LOGGER.warn("Connection to external database {0} cannot be closed", ex, getExternalDatabaseName());
    }
  }

  private String getExternalDatabaseName()
  {
    return fDatabaseName;
  }

  /**
   * Age is measured from construction, not from last use. A connection created at time 0 and last
   * used at 29 minutes is still too old at 31 minutes, because 1,860,000 > 1,800,000.
   */
  boolean isToOldForReuse()
  {
    if (new Date().getTime() - firstUsedTimestamp > maxLivingTime)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public boolean isConnectionValid()
  {
    final JdbcUtilFactory factory = JdbcUtilFactory.getInstance();
    final JdbcUtil jdbcUtil = factory.getJdbcUtil(getDatabaseConnectionConfiguration());
    return jdbcUtil.isConnectionValid(connection);
  }

  @Override
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration()
  {
    return fDatabaseConnectionConfiguration;
  }
}
