/*
 * Command that creates the system database for the configured connection, and skips the work when
 * the database already exists. executeCommand first tests the connection. It then merges the
 * user's key=value creation parameters into the setup's defaults, starts the creator
 * asynchronously and polls it to print a dot progress bar. If creation reports an error, it waits
 * a while for the database to appear. That way a concurrent process creating the same database
 * ends in a notice rather than a failure.
 */
package ch.veltavan.ivy.server.configuration.command.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTestResult;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;
import ch.veltavan.ivy.server.configuration.system.db.SystemDatabaseCreator;
import ch.veltavan.ivy.server.configuration.system.db.SystemDatabaseSetup;
import ch.veltavan.util.WaitUtil;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

/**
 * A {@link CommandLine} based command. Creates the system database
 * 
 *
 */
@Command(
  name = CreateDbCommand.NAME,
  description = "Creates a system database, use config-db command to configure",
  footer =
  {
    CreateDbCommand.SIMPLE_CLI,
    CreateDbCommand.ORACLE_CLI
  },
  sortOptions = false
)
public class CreateDbCommand extends AbstractDbCommand
{
  // Upper bound, in seconds, for waiting after a failed creation to see whether another process
  // has created the database.
  private final static int RETRY_EXISTS_TIMEOUT = 20;
  // Passed to WaitUtil.await as the interval argument between existence checks.
  private final static int RETRY_EXISTS_INTERVAL = 4000;

  public static final String NAME = "create-db";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME;
  public static final String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;
  public static final String ORACLE_EXAMPLE = FULL_NAME + " tablespaceName=<OracleTablespace> admin=<admin> password=<password>";
  public static final String ORACLE_CLI = "  " + ORACLE_EXAMPLE;

  // Optional positional arguments, each also split on commas. So 'tablespaceName=T,admin=A' and
  // 'tablespaceName=T admin=A' both give the same two entries.
  @Parameters(
    arity = "0..*",
    split = ",",
    description = "Optional creation params, format 'key=value'")
  String[] creationParams = new String[0];

  @Override
  protected void executeCommand() throws Exception
  {
    Map<String, String> creationParamsMap = getCreationParams();

    DatabaseConnectionConfiguration testDbConnectionConfig = getDbConnectionConfig();
    // Throws when the server cannot be reached, and returns false after printing the existing
    // version when the database is already there.
    if(!checkIfCreationNeeded(testDbConnectionConfig))
    {
      return;
    }

    // The config is fetched again here, and testDbConnectionConfig is kept for the existence
    // checks after a failed creation.
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig();
    SystemDatabaseSetup systemDatabaseSetup = new SystemDatabaseSetup(dbConnectionConfig);
    Map<DatabaseCreationParameter, String> creationParameters = convertToCreationParams(systemDatabaseSetup, creationParamsMap);
    SystemDatabaseCreator systemDbCreator = systemDatabaseSetup.createCreator(creationParameters);
    printOutInfo("Creating system database '" + dbConnectionConfig.getConnectionUrl() + "'.");
    // Runs in the background. printProgress blocks until isRunning turns false, so getError below
    // is only read after the creator has stopped.
    systemDbCreator.executeAsync();

    printProgress(systemDbCreator);

    Throwable error = systemDbCreator.getError();
    if(error != null)
    {
      try
      {
        // A creation error may come from another process creating the same database at the same
        // time. Polling dbAlreadyExists until the timeout tells that case apart from a real
        // failure.
        WaitUtil.await(() -> dbAlreadyExists(testDbConnectionConfig),
                RETRY_EXISTS_TIMEOUT, TimeUnit.SECONDS,
                () -> printOutInfo("waiting if another process is creating system database."),
                RETRY_EXISTS_INTERVAL);
      }
      catch (TimeoutException ex)
      {
        // The database is still missing after the wait, so the original creation error is reported
        // and attached as the cause.
        throw new Exception("Could not create system database, because: " + error.getMessage(), error);
      }
      printOutInfo("System database creation aborted as another process already created it.");
    }
    else
    {
      printOutInfo();
      printOutInfo("System database was successfully created.");
    }
  }

  // Starts from the setup's default creation parameters and overrides only entries whose key
  // DatabaseCreationParameter.get recognizes, so unknown keys are dropped without notice. For
  // example, 'tablespaceName=T' replaces the default with T only if get returns a parameter for
  // 'tablespaceName'.
  private static Map<DatabaseCreationParameter, String> convertToCreationParams(SystemDatabaseSetup systemDatabaseSetup,
          Map<String, String> creationParamsMap)
  {
    Map<DatabaseCreationParameter, String> params = systemDatabaseSetup.getDatabaseCreationParameters();
    for(Entry<String, String> entry : creationParamsMap.entrySet())
    {
      Optional<DatabaseCreationParameter> param = DatabaseCreationParameter.get(entry.getKey());
      param.ifPresent(p -> params.put(p, entry.getValue()));
    }
    return params;
  }

  // Any exception, such as a failed connection, counts as not existing, so the wait keeps polling
  // instead of aborting. Each positive check also prints the existing-database message from
  // checkIfCreationNeeded.
  private static boolean dbAlreadyExists(DatabaseConnectionConfiguration dbConnectionConfig)
  {
    try
    {
      return !checkIfCreationNeeded(dbConnectionConfig);
    }
    catch(Exception ex)
    {
      // no error handling needed here
      return false;
    }
  }

  // Throws when the connection test failed, and returns true when the database is not reported as
  // existing. Otherwise it prints the version, noting whether it is too new or too old, and
  // returns false.
  private static boolean checkIfCreationNeeded(DatabaseConnectionConfiguration dbConnectionConfig) throws Exception
  {
    ConnectionTestResult result = ConnectionTester.testConnection(dbConnectionConfig);
    if(result.isFailed())
    {
      throw new Exception("Could not connect to system database because of following error:  " + result.getConnectionState().getLabel());
    }
    if(!result.isConnectedAndDatabaseExists())
    {
      return true;
    }
    int versionNumber = result.getVersionNumber();
    String message = "The system database (" + dbConnectionConfig.getConnectionUrl() + ") with all tables already exists (Version: " + versionNumber + ").";
    if(result.isConnectedButTooNew())
    {
      message += " But was created with a newer version of the " + appName() + ".";
    }
    if(result.isConnectedButTooOld())
    {
      message += " But was created with a older version of the " + appName() + " and needs to be migrated.";
    }
    printOutInfo(message);
    return false;
  }

  private static String appName()
  {
    return Advisor.instance().getProductName();
  }

  // Polls every 200 ms while the creator runs, and prints two dots whenever the progress read last
  // is greater than the one before it. The first pass always prints because 0 > -1, and after
  // every 40 printings printOutInfo() is called with no text. Example: if getProgress returns 10,
  // 10, 25, dots appear on passes one, two and four.
  private static void printProgress(SystemDatabaseCreator systemDbCreator)
  {
    int progress = -1;
    int newProgress = 0;
    int printedDots = 0;
    while(systemDbCreator.isRunning())
    {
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
      catch(InterruptedException ex)
	    {}
      progress = newProgress;
      newProgress = systemDbCreator.getProgress();
    }
  }

  // Parses creationParams into a map via the inherited toMap.
  Map<String, String> getCreationParams()
  {
    return toMap(this.creationParams);
  }
}
