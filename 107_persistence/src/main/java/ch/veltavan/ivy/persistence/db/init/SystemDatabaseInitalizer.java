/*
 * Creates the system database from the command line, printing status and a row of dots while
 * creation runs. It first tests the connection and returns if the database already exists;
 * otherwise it starts the creator on its own thread and polls it. If creation fails, it waits in
 * case another process created the database at the same time, and rethrows the creation error only
 * when the database still does not appear.
 */
package ch.veltavan.ivy.persistence.db.init;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;
import ch.veltavan.util.wait.WaitUtil;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeoutException;

class SystemDatabaseInitalizer
{
  private static final Duration RETRY_EXISTS_TIMEOUT = Duration.ofSeconds(20);
  /**
   * Milliseconds between existence checks while waiting after a failed creation.
   */
  private static final int RETRY_EXISTS_INTERVAL = 4000;

  private final SystemDatabaseSetup setup;
  private final DatabaseConnectionConfiguration dbConnectionConfig;

  SystemDatabaseInitalizer(SystemDatabaseSetup setup,
          DatabaseConnectionConfiguration dbConnectionConfig)
  {
    this.setup = setup;
    this.dbConnectionConfig = dbConnectionConfig;
  }

  void createSystemDb(Map<DatabaseCreationParameter, String> creationParams) throws Exception
  {
    // Throws if the connection fails, so nothing is created for an unreachable server.
    if (!checkIfCreationNeeded(dbConnectionConfig))
    {
      return;
    }

    SystemDatabaseCreator systemDbCreator = setup.createCreator(creationParams);
    printOutInfo("Creating system database '" + dbConnectionConfig.getConnectionUrl() + "'.");
    systemDbCreator.executeAsync();
    // Blocks until the creator stops running; the error read below is set before running is
    // cleared.
    printProgress(systemDbCreator);
    Throwable error = systemDbCreator.getError();
    if (error != null)
    {
      try
      {
        // Checks dbAlreadyExists at the set interval within the timeout. A TimeoutException means
        // it never returned true, so the original creation error is rethrown, wrapped.
        new WaitUtil(() -> dbAlreadyExists(dbConnectionConfig))
            .timeout(RETRY_EXISTS_TIMEOUT)
            .runnableBeforeSleep(() -> printOutInfo("waiting if another process is creating system database."))
            .interval(Duration.ofMillis(RETRY_EXISTS_INTERVAL))
            .start();
      }
      catch (TimeoutException ex)
      {
        throw new RuntimeException("Could not create system database, because: " + error.getMessage(), error);
      }
      printOutInfo("System database creation aborted as another process already created it.");
    }
    else
    {
      printOutInfo();
      printOutInfo("System database was successfully created.");
    }
  }

  private static boolean dbAlreadyExists(DatabaseConnectionConfiguration dbConnectionConfig)
  {
    try
    {
      return !checkIfCreationNeeded(dbConnectionConfig);
    }
    catch (Exception ex)
    {
      // A failed check counts as not existing yet, so the wait goes on instead of ending with this
      // exception.
      return false;
    }
  }

  /**
   * True only when the server is reachable but the database does not exist. An existing database
   * yields false after its version and status are printed, even when its version is too new, too
   * old or unsupported.
   */
  private static boolean checkIfCreationNeeded(DatabaseConnectionConfiguration dbConnectionConfig) throws Exception
  {
    ConnectionTestResult result = ConnectionTester.testConnection(dbConnectionConfig);
    if (result.isFailed())
    {
      throw new Exception("Could not connect to system database because of following error:  "
              + result.getConnectionState().getLabel());
    }
    if (!result.isConnectedAndDatabaseExists())
    {
      return true;
    }
    int versionNumber = result.getVersionNumber();
    String message = "The system database (" + dbConnectionConfig.getConnectionUrl()
                           + ") with all tables already exists (Version: " + versionNumber + ").";

    if (result.isConnectedButTooNew())
    {
      message += " But was created with a newer version of the " + appName() + ".";
    }
    if (result.isConnectedButTooOld())
    {
      message += " But was created with a older version of the " + appName() + " and needs to be migrated.";
    }
    if (result.isConnectedButNotSupported())
    {
      message += " But was created with a older version of the  and needs to be migrated with an older " + appName() + ".";
    }
    printOutInfo(message);
    return false;
  }

  private static void printOutInfo(String info)
  {
    System.out.println(info);
  }

  private static void printOutInfo()
  {
    System.out.println();
  }

  private static String appName()
  {
    return Advisor.instance().getProductName();
  }

  private static void printProgress(SystemDatabaseCreator systemDbCreator)
  {
    int progress = -1;
    int newProgress = 0;
    int printedDots = 0;
    while (systemDbCreator.isRunning())
    {
      // Prints two dots per poll in which progress rose; the first poll always prints, since 0 >
      // -1. A line break follows every 40th print, that is, every 80 dots.
      if (newProgress > progress)
      {
        System.out.print(".");
        System.out.print(".");
        printedDots++;
        if (printedDots % 40 == 0)
        {
          printOutInfo();
        }
      }
      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException e)
      {
      }
      progress = newProgress;
      newProgress = systemDbCreator.getProgress();
    }
  }
}
