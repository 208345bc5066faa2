/*
 * Migration task that upgrades the system database named in the target ivy.yaml to version 116.
 * run skips when SystemDb.Url is undefined or the database already reports version 116. Otherwise
 * it asks whether a backup exists and always continues to the conversion, even when the user
 * answers no. DbMigrator holds the connection configuration and uses it both to read the version
 * and to run the conversion jobs.
 */
package ch.veltavan.ivy.migration.run;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;
import ch.veltavan.ivy.migration.input.Quest;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;
import ch.veltavan.ivy.persistence.db.connection.SystemDbConfigSerializer;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;
import ch.veltavan.job.LoggerJobExecutor;
import ch.veltavan.log.Logger;

import org.apache.log4j.Level;

public class MigrateSystemDb implements MigrationTask
{
  @Override
  public String getDescription()
  {
    return "Migrate System Database with its Workflow Data";
  }

  @Override
  public boolean canRun(MigrationPath path)
  {
    return true;
  }

  @Override
  public int priority()
  {
    return 9000;
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws Exception
  {
    var ivyYaml = engines.getTarget().getIvyYaml();
    var uri = ivyYaml.get("SystemDb.Url");
    if (uri.isEmpty())
    {
      client.log().skip("'SystemDb.Url' is not defined in 'ivy.yaml'.");
      return;
    }

    DbMigrator migrator = getDbMigratorFor(ivyYaml);
    // The version is read by opening a test connection. Only exactly 116 skips, so any other
    // value, higher or lower, goes on to conversion.
    if (migrator.getDbVersion() == 116)
    {
      client.log().skip("System Database is already on the latest version  116");
      return;
    }

    String warn = "Applying major version migrations without a system database backup is dangerous and not recommended.";
    boolean backup = client.choose(Quest.yesOrNo("Have you made a manual backup of your system database?", warn +"\n Your database resides here: "+uri.get()));
    // A "no" answer only logs the warning and does not stop the migration.
    if (!backup)
    {
      client.log().warn(warn);
    }
    
    migrator.convert();
    
  }

  /**
   * Builds the migrator from the SystemDb section of ivy.yaml. It is protected, so a subclass can
   * return a different DbMigrator.
   */
  protected DbMigrator getDbMigratorFor(IConfiguration ivyYaml)
  {
    DatabaseConnectionConfiguration connection = new SystemDbConfigSerializer(ivyYaml).read().getDbConnectionConfig();
    var migrator = new DbMigrator(connection);
    return migrator;
  }

  public static class DbMigrator
  {
    private final DatabaseConnectionConfiguration connectConfig;

    public DbMigrator(DatabaseConnectionConfiguration connectConfig)
    {
      this.connectConfig = connectConfig;
    }

    public int getDbVersion()
    {
      // The tester receives a clone of the configuration instead of the stored instance.
      var result = ConnectionTester.testConnection(connectConfig.clone());
      return result.getVersionNumber();
    }

    public void convert() throws JobException
    {
      var databaseConverter = DatabasePersistencyServiceFactory.createDatabaseConverter(connectConfig);
      JobCompositeAction parentJob = new JobCompositeAction("Convert System Database to 116");
      // The converter attaches its conversion steps as child jobs of parentJob, which is executed
      // as a whole below.
      databaseConverter.createDatabaseConversionJobs(parentJob);

      // raise the log level while converting so the job progress gets logged, then restore it
      Logger log = DatabaseMigrationContext.LOGGER;
      Level level = log.getLevel();
      try
      {
        log.setLevel(Level.INFO);
        var executor = new LoggerJobExecutor(log, Level.INFO);
        executor.execute(parentJob);
      }
      finally
      {
        // Runs even when execute throws a JobException, so the logger's previous level is always
        // restored.
        log.setLevel(level);
      }
    }
  }

}
