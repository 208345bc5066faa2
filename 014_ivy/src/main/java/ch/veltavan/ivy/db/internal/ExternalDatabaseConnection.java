/*
 * Holds one physical JDBC connection of an external database together with the monitoring data
 * exposed as a JMX composite: in-use flag, last use time, last thread and an optional call stack.
 * The pool strategy creates it and then calls openDatabaseConnection. After that, setInUse(true)
 * and setInUse(false) bracket each lease and time it on the shared transaction counter. The
 * database adapter is created on first request and re-pointed at later connections.
 * isToOldForReuse measures age from creation.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.db.IExternalDatabaseRuntimeConnection;
import ch.veltavan.ivy.db.adapter.DatabaseAdapter;
import ch.veltavan.ivy.db.adapter.DatabaseAdapterFactory;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

@MComposite
public class ExternalDatabaseConnection implements IExternalDatabaseRuntimeConnection {
  static final String RECORD_CALL_STACK = "DatabaseConnection.RecordUsedCallStack";
  /**
   * Static and shared by all instances, so changing the bound configuration property switches call
   * stack recording for every connection at once.
   */
  private static boolean recordCallStack;
  static {
    IConfiguration.instance()
      .bind(RECORD_CALL_STACK)
      .toBoolean(value -> recordCallStack = value);
  }
  static final Logger LOGGER = Logger.getPackageLogger(ExternalDatabaseConnection.class);
  /**
   * 30 * 60 * 1000 = 1,800,000 ms.
   */
  private static final long maxLivingTime = 30 * 60 * 1000;// 30 min
  private Connection connection;
  private DatabaseAdapter adapter;
  private boolean inUse;
  private Date lastUsedTimestamp;
  private Thread lastUsedByThread;
  private String lastUsedByCallStack;
  private final long firstUsedTimestamp;
  private final String databaseName;
  private final DatabaseConnectionConfiguration databaseConnectionConfiguration;
  private OperationExecutionCounter.StopWatch stopWatch;
  private final OperationExecutionCounter transactionCounter;

  /**
   * A new object starts marked in use, with the creating thread and call stack recorded. The
   * connection stays null until openDatabaseConnection, and no stopwatch is started until
   * setInUse(true).
   */
  public ExternalDatabaseConnection(String databaseName, DatabaseConnectionConfiguration
          databaseConnectionConfiguration,
          OperationExecutionCounter transactions) {
    this.databaseName = databaseName;
    this.databaseConnectionConfiguration = databaseConnectionConfiguration;
    this.transactionCounter = transactions;
    this.connection = null;
    // init with current timestamps
    lastUsedTimestamp = new Date();
    firstUsedTimestamp = new Date().getTime();
    inUse = true;
    lastUsedByThread = Thread.currentThread();
    lastUsedByCallStack = getCallStack();
  }

  @Override
  public DatabaseAdapter getDatabaseAdapter() throws SQLException {
    return getDbAdapter(getDbConnection());
  }

  /**
   * The first call builds the adapter from the configuration and connection; later calls keep that
   * adapter and only point it at the given connection.
   */
  public DatabaseAdapter getDbAdapter(Connection dbConnection) throws SQLException {
    if (adapter == null) {
      adapter = DatabaseAdapterFactory.getDatabaseAdapter(getDatabaseConnectionConfiguration(), dbConnection);
    } else {
      adapter.useNewConnectionProxy(dbConnection);
    }
    return adapter;
  }

  @Override
  public Connection getDatabaseConnection() {
    return getDbConnection();
  }

  public Connection getDbConnection() {
    return connection;
  }

  public void setInUse(boolean inUse) {
    if (inUse) {
      this.lastUsedTimestamp = new Date();
      this.stopWatch = transactionCounter.start();
      this.lastUsedByThread = Thread.currentThread();
      this.lastUsedByCallStack = getCallStack();
      this.inUse = true;
    } else {
      // The finally block clears the flag and stops the stopwatch even if the mismatch logging
      // throws.
      try {
        logThreadMismatch();
      } finally {
        this.inUse = false;
        if (stopWatch != null) {
          stopWatch.stop();
        }
      }
    }
  }

  /**
   * Captures the caller's stack minus the top frame only when recording is enabled; otherwise the
   * stored text tells how to enable it.
   */
  private String getCallStack() {
    if (recordCallStack) {
      return new CallStack().toStringRemoveTopFrames(1);
    } else {
      return "To enable this feature set the configuration property "+RECORD_CALL_STACK+" to true";
    }
  }

  private void logThreadMismatch() {
    Thread current = Thread.currentThread();
    // Compares thread identity, so a warning is logged whenever the releasing thread is not the
    // one that last locked the connection.
    if (current != lastUsedByThread) {
      LOGGER.warn("Connection of external database {0} is closed/given back by thread {1} but it was open/get from the pool by thread {2}",
              databaseName, current, lastUsedByThread);
    }
  }
  
  @Override
  @MItem
  public boolean isInUse() {
    return this.inUse;
  }
  
  @Override
  @MItem
  public String getLastUsedByThread() {
    return this.lastUsedByThread!=null?this.lastUsedByThread.getName():"";
  }
  
  @Override
  @MItem
  public String getLastUsedByCallStack() {
    return this.lastUsedByCallStack;
  }

  @Override
  @MItem
  public Date getLastUsed() {
    return this.lastUsedTimestamp;
  }

  /**
   * A null connection, or an isClosed call that throws, counts as closed.
   */
  boolean isDatabaseConnectionClosed() {
    try {
      if (this.connection != null && !this.connection.isClosed()) {
        return false;
      }
      return true;
    } catch (SQLException ex) {
      return true;
    }
  }

  public void openDatabaseConnection() throws SQLException {
    connection = DatabaseUtil.openConnection(getDatabaseConnectionConfiguration());
  }

  /**
   * Close failures are logged, not thrown, and the field keeps its reference to the connection
   * afterwards.
   */
  public void closeDatabaseConnection() {
    try {
      if (this.connection != null) {
        this.connection.close();
      }
    } catch (SQLException ex) {
      LOGGER.warn("Connection to external database {0} cannot be closed", ex, getExternalDatabaseName());
    }
  }

  private String getExternalDatabaseName() {
    return databaseName;
  }

  /**
   * Age runs from creation, not from last use: a connection checked 31 minutes after creation has
   * 1,860,000 ms elapsed, which exceeds 1,800,000, so the result is true even if it was just used.
   */
  boolean isToOldForReuse() {
    var currentTimestamp = new Date();
    if (currentTimestamp.getTime() - this.firstUsedTimestamp > maxLivingTime) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isConnectionValid() {
    return DatabaseUtil.isValid(this.connection);
  }

  @Override
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration() {
    return databaseConnectionConfiguration;
  }
}
