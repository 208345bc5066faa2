package ch.veltavan.ivy.persistence.db.connection;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.util.wait.WaitUtil;

import java.time.Duration;
import java.util.concurrent.TimeoutException;

public class ConnectionTester
{
  /**
   * A static, replaceable strategy behind waitForDbServer, so a replacement affects every caller;
   * resetWaiter restores the polling implementation.
   */
  public static WaitFor WAITER = ConnectionTester::waitFor;

  public static void resetWaiter()
  {
    WAITER = ConnectionTester::waitFor;
  }

  @FunctionalInterface
  public static interface WaitFor
  {
    ConnectionTestResult waitFor(DatabaseConnectionConfiguration config, int timeoutInSeconds);
  }

  /**
   * Waits for the server side of the database. 
   * <p>This waiting do not ensure that a schema or table is available</p>
   * 
   * @param config
   * @param timeoutInSeconds - how long shall we wait at most for the database to become available
   * @return state of the connection, either the database is connected (means available) or the reason why it has failed
   */
  public static ConnectionTestResult waitForDbServer(DatabaseConnectionConfiguration config, int timeoutInSeconds)
  {
      return WAITER.waitFor(config, timeoutInSeconds);
  }
  
  private static ConnectionTestResult waitFor(DatabaseConnectionConfiguration config, int timeoutInSeconds)
  {
    try
    {
      // The first probe happens without waiting, so a server that is already available returns at
      // once and prints nothing.
      ConnectionTestResult result = testConnection(config);
      if (isDatabaseServerAvailable(result))
      {
        return result;
      }
      String msg = "Wait for database "+config.getConnectionUrl()+" (max. "+timeoutInSeconds+"s) ...";
      System.out.println(msg);
      // Polls every 250 ms and prints a dot before each sleep; a 10 s timeout allows about 40
      // probes.
      new WaitUtil(() -> isDatabaseServerAvailable(testConnection(config)))
        .timeout(Duration.ofSeconds(timeoutInSeconds))
        .runnableBeforeSleep(() -> System.out.print("."))
        .interval(Duration.ofMillis(250))
        .start();
      System.out.println("");
      // A fresh test is returned instead of the polled result, so callers get the current state.
      return testConnection(config);
    }
    catch (TimeoutException ex)
    {
      System.out.println("");
      // After a timeout, the final test result carries the reason for the failure.
      return testConnection(config);
    }
  }
  
  private static boolean isDatabaseServerAvailable(ConnectionTestResult result)
  {    
    return result.isConnectedToServerOrDatabase();
  }

  public static ConnectionTestResult testConnection(DatabaseConnectionConfiguration config)
  {
    DatabasePersistencyService service;
    try
    {
      service = DatabasePersistencyServiceFactory.createDatabasePersistencyService(config);
    }
    catch(Exception ex)
    {
      // Any error while creating the service counts as a wrong configuration; no connection is
      // attempted.
      return ConnectionTestResult.createFailed(ConnectionState.CONNECTION_FAILED_WRONG_CONFIG, ex);
    }
    return service.testConnection();
  }

}
