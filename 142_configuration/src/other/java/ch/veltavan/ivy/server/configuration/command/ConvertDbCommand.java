/*
 * Picocli command that brings the system database up to the schema version this engine expects. It
 * tests the configured database and reads its version from the version table. If the version
 * already matches it only prints a message, and a newer version is rejected. An older version is
 * converted by running the conversion jobs that start at the current version, and a missing
 * version table is treated as a database that does not exist yet.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.cache.distribution.CacheDistributor;
import ch.veltavan.ivy.persistence.db.DatabaseConverter;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;
import ch.veltavan.job.JobExecutor;
import ch.veltavan.job.NoOpJobContext;

import picocli.CommandLine;

@CommandLine.Command(
        name = ConvertDbCommand.FULL_NAME,
        description = "Converts the system database to the newest version",
        footer = {ConvertDbCommand.SIMPLE_EXAMPLE},
        sortOptions = false)
public class ConvertDbCommand extends AbstractCommand
{
  public static final String NAME = "convert-db";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;

  public static final String SIMPLE_EXAMPLE = FULL_NAME;
  public static final String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;

  /** System database version this engine expects */
  private static final int NEEDED_VERSION_NUMBER = 46;

  @Override
  void executeCommand() throws Exception
  {
    convertSystemDatabase();
  }

  private static void convertSystemDatabase() throws Exception
  {
    DatabaseConnectionConfiguration dbConnectionConfig = getDbConnectionConfig();
    DatabasePersistencyService dbPersistencyService = DatabasePersistencyServiceFactory.createDatabasePersistencyService(dbConnectionConfig, new CacheDistributor());
    // The test response carries both the version number and whether a version table exists at all;
    // the number is only checked when the table exists.
    DatabasePersistencyService.DatabaseTestResponse testResponse = dbPersistencyService.test();

    int currentVersion = testResponse.getVersionNumber();

    String message = "The system database (" + dbConnectionConfig.getConnectionUrl() + ")";
    if (testResponse.isVersionTableAvailable())
    {
      // e.g. a stored version 46 returns here, 47 throws below, and 45 falls through to the
      // conversion.
      if (currentVersion == NEEDED_VERSION_NUMBER)
      {
        System.out.println(message + " has already the current version '" + NEEDED_VERSION_NUMBER + "'");
        return;
      }
      else if (currentVersion > NEEDED_VERSION_NUMBER)
      {
        throw new RuntimeException(message + " was created with a newer version of the ivy Engine.");
      }
      doConvert(dbPersistencyService, currentVersion);
    }
    else
    {
      throw new RuntimeException(
              message + " does not exists. Needs to be created first with option -createDb)");
    }
  }

  private static void doConvert(DatabasePersistencyService dbPersistencyService, int currentVersion)
  {
    // This composite job collects every conversion step, so the single execute call below runs all
    // of them.
    JobCompositeAction parentJob = new JobCompositeAction("Auto convert System Database", "Auto convert System Database");
    DatabaseConverter databaseConverter = dbPersistencyService.createDatabaseConverter();
    // The converter adds to the parent job the steps needed to go from currentVersion up to the
    // latest version.
    databaseConverter.createDatabaseConversionJobs(parentJob, currentVersion);

    // A no-op context is used because the command line has no job progress display.
    JobExecutor executor = new JobExecutor(new NoOpJobContext());
    try
    {
      System.out.println("Convert system database from version '" + currentVersion +
              "' to '" + NEEDED_VERSION_NUMBER + "'.");

      executor.execute(parentJob);
    }
    catch (JobException ex)
    {
      throw new RuntimeException("Could not convert system databse", ex);
    }
  }
}
