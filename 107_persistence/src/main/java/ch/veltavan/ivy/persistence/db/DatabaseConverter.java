/*
 * Builds the job sequence that upgrades a system database step by step from its current version to
 * version 116. For each version it first queues the migration tasks registered for that version,
 * then that version's SQL conversion script. The steps sit between a job that opens the system
 * database and a commit, and a finally job closes the database. The caller either passes the
 * current version or lets it be read through a connection test.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.api.API;
import ch.veltavan.db.jdbc.DatabaseScript;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.connection.ConnectionTester;
import ch.veltavan.ivy.persistence.db.convert.ApplicationPropertiesToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert.ApplicationYamlLocationConverterJob;
import ch.veltavan.ivy.persistence.db.convert.GlobalVariablesToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert.SecuritySystemToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert.SystemPropertiesToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert.admins.AdministratorToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert.calendar.BusinessCalendarToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert.security.ClusterUserSynchPropertiesMigrationTask;
import ch.veltavan.ivy.persistence.db.convert.security.PerAppOneSecuritySystemMigrationTask;
import ch.veltavan.ivy.persistence.db.convert.taskstate.TaskStateUnassignedConverterJob;
import ch.veltavan.ivy.persistence.db.convert102.CreateDefaultSecuritySystem;
import ch.veltavan.ivy.persistence.db.convert102.RemoveLegacySystemApp;
import ch.veltavan.ivy.persistence.db.convert108.ExternalNameOfRoleToYamlConvertor;
import ch.veltavan.ivy.persistence.db.convert78.ExternalDatabaseConverterJob;
import ch.veltavan.ivy.persistence.db.convert79.RestClientsToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert81.WebServiceClientsToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert82.EnvironmentsConverterJob;
import ch.veltavan.ivy.persistence.db.convert85.CustomApplicationPropertyConverterJob;
import ch.veltavan.ivy.persistence.db.convert87.LanguageConverterJob;
import ch.veltavan.ivy.persistence.db.hsqldb.DatabasePersistencyServiceHsqlDb;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.job.JobCompositeAction;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseConverter
{
  /**
   * Shared by all instances and filled once in the static block. addConverterJobs picks entries by
   * version, so list order decides the run order among tasks of the same version.
   */
  private static List<DatabaseMigration> migrators = new ArrayList<>();

  static
  {
    migrators.add(new ClusterUserSynchPropertiesMigrationTask());
    migrators.add(new RemoveLegacySystemApp());
    migrators.add(new PerAppOneSecuritySystemMigrationTask());
    migrators.add(new ExternalNameOfRoleToYamlConvertor());
    migrators.add(new CreateDefaultSecuritySystem());
    migrators.add(new LanguageConverterJob());
    migrators.add(new CustomApplicationPropertyConverterJob());
    migrators.add(new EnvironmentsConverterJob());
    migrators.add(new WebServiceClientsToYamlConverterJob());
    migrators.add(new RestClientsToYamlConverterJob());
    migrators.add(new ExternalDatabaseConverterJob());
    migrators.add(new GlobalVariablesToYamlConverterJob());
    migrators.add(new ApplicationYamlLocationConverterJob());
    migrators.add(new TaskStateUnassignedConverterJob());
    migrators.add(new AdministratorToYamlConverterJob());
    migrators.add(new BusinessCalendarToYamlConverterJob());
    migrators.add(new SystemPropertiesToYamlConverterJob());
    migrators.add(new ApplicationPropertiesToYamlConverterJob());
    migrators.add(new SecuritySystemToYamlConverterJob());
  }

  private final DatabasePersistencyService database;

  public DatabaseConverter(DatabasePersistencyService database)
  {
    this.database = database;
  }

  /**
   * Does not modify the credentials or connection properties of the configuration.
   *
   * @param parentJob where the conversion job should be added
   */
  public void createDatabaseConversionJobs(JobCompositeAction parentJob)
  {
    // The connection test gets a clone, so it cannot alter the configuration held by the database
    // service.
    var currentDbVersion = ConnectionTester
        .testConnection(database.getDatabaseConnectionConfiguration().clone()).getVersionNumber();

    createDatabaseConversionJobs(parentJob, currentDbVersion);
  }

  public void createDatabaseConversionJobs(JobCompositeAction parentJob, int currentDatabaseVersion)
  {
    // Only versions from 0 to 116 pass. The loop below stops before 116, which makes 116 the
    // target version.
    API.checkRange(currentDatabaseVersion, "currentDatabaseVersion", 0, 116);

    Map<String, String> conversionProperties = database.getConversionProperties();
    parentJob.addJob(new JobOpenSystemDatabase(database, false));

    // Example: starting at 114, version 114 queues its tasks and ConvertDatabaseVersion114.sql
    // labelled "version 115", then version 115 queues its tasks and ConvertDatabaseVersion115.sql
    // labelled "version 116". Starting at 116 adds no conversion step at all.
    for (int version = currentDatabaseVersion; version < 116; version++)
    {
      // Tasks for a version are queued before that version's script.
      addConverterJobs(parentJob, version);
      DatabaseScript conversionScript = load(version);
      int nextVersion = version + 1;
      // The same conversion properties, read once above, are handed to every script's job action.
      parentJob.addJob(conversionScript.createJobAction(
              "Upgrade System Database to version " + nextVersion,
              conversionProperties));
    }

    // The commit is queued after the last script, so it follows every conversion step.
    parentJob.addJob(new JobCommitTransaction());
    // Closing is registered through addFinallyJob rather than addJob, which keeps it apart from
    // the ordinary step sequence.
    parentJob.addFinallyJob(new JobCloseSystemDatabase());
  }

  private void addConverterJobs(JobCompositeAction parentJob, int version)
  {
    migrators.stream()
      .filter(m -> m.version() == version)
      .forEach(m -> parentJob.addJob(m));
  }

  /**
   * Resolves the script name relative to the runtime class of the database service, so each
   * service class finds its scripts in its own package. The script is then parsed for the
   * service's database product.
   */
  private DatabaseScript load(int version)
  {
    // HsqlDB system databases are refused before any script lookup, so conversion fails as soon as
    // one upgrade step is needed.
    if (database instanceof DatabasePersistencyServiceHsqlDb)
    {
      throw new PersistencyException("The conversion with a HsqlDB System Database is not supported");
    }
    String sqlScript = "ConvertDatabaseVersion"+version+".sql";
    URL scriptRessource = database.getClass().getResource(sqlScript);
    if (scriptRessource == null)
    {
      // A missing script for any version in the range stops the build with this exception.
      throw new IllegalStateException("Database Script "+sqlScript+" not found");
    }
    return DatabaseScript.load(database.getDatabaseProduct(), scriptRessource);
  }

}
