package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseScript;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.job.JobCompositeAction;

import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * This class can be used to get information about the database parameters for connection creation and the jobs executed
 * for database creation. It can also be used to get the connection configuration.
 *
 */
public class DatabaseCreator
{

  private final DatabasePersistencyService persistencyService;
  private final List<DatabaseCreationParameter> databaseCreationParameters;
  private final DatabaseScript creationScript;

  public DatabaseCreator(DatabasePersistencyService persistencyService, DatabaseScript creationScript,
          DatabaseCreationParameter... databaseCreationParameters)
  {
    this.persistencyService = persistencyService;
    // List.of copies the arguments into an immutable list and throws NullPointerException for a
    // null element.
    this.databaseCreationParameters = List.of(databaseCreationParameters);
    this.creationScript = creationScript;
  }

  /**
   * Create JobCompositeAction that creates the database and fills it with system data.
   *
   * @return Job.
   */
  public JobCompositeAction createDatabaseCreationJob()
  {
    // No parameter values and no scripts beyond the creation script.
    return createDatabaseCreationJob(Map.of());
  }

  /**
   * Create JobCompositeAction that creates the database and fills it with system data.
   *
   * @param dbCreationParams Values for the database creation parameters.
   * @param additionalScripts Additional scripts to write to the database.
   *
   * @return Job.
   */
  public JobCompositeAction createDatabaseCreationJob(Map<DatabaseCreationParameter, String> dbCreationParams,
          DatabaseScript... additionalScripts)
  {
    ArrayList<DatabaseScript> scripts = new ArrayList<>();
    // The creation script always runs first, followed by the additional scripts in the order
    // given.
    scripts.add(creationScript);
    scripts.addAll(List.of(additionalScripts));
    return createDatabaseCreationJob(dbCreationParams, scripts);
  }

  /**
   * Create JobCompositeAction that creates the database and fills it with system data.
   *
   * @param dbCreationParams Values for the database creation parameters.
   * @param scripts Scripts to write to the database.
   * 
   * @return Job.
   */
  public JobCompositeAction createDatabaseCreationJob(Map<DatabaseCreationParameter, String> dbCreationParams,
          List<DatabaseScript> scripts)
  {
    // Order matters. The database is created if missing and opened before any script runs. The
    // system database id is inserted and committed only after all scripts, and closing is added as
    // a finally job.
    JobCompositeAction job = new JobCompositeAction("Create System Database");
    job.addJob(new JobCreateDatabaseIfMissing(persistencyService, dbCreationParams));
    job.addJob(new JobOpenSystemDatabase(persistencyService, false));
    // Creation properties are computed once and shared by all scripts.
    Map<String, String> creationProperties = persistencyService.getCreationProperties(dbCreationParams);
    for (DatabaseScript script : scripts)
    {
      job.addJob(script.createJobAction("Create System Database", creationProperties));
    }
    job.addJob(new JobInsertSystemDatabaseId());
    job.addJob(new JobCommitTransaction());
    job.addFinallyJob(new JobCloseSystemDatabase());
    return job;
  }

  /**
   * Returns the parameters needed to create the system database and their values. If exist constants in the ivy config
   * used to determine the parameters they are used. Otherwise the proposed values of the parameters are provided.
   *
   * @return Parameters.
   */
  public Map<DatabaseCreationParameter, String> getDbCreationParamsAndValues()
  {
    // EnumMap iterates in the enum's declaration order, not in the order the parameters were
    // passed to the constructor.
    EnumMap<DatabaseCreationParameter, String> paramsWithProposedValues = new EnumMap<>(
            DatabaseCreationParameter.class);
    for (DatabaseCreationParameter param : databaseCreationParameters)
    {
      // A configured value under CREATION_KEY plus the parameter's config key overrides the
      // proposal. Parameters without a config key keep the proposed value.
      String proposedValue = param.proposeValue(persistencyService.getDatabaseConnectionConfiguration());
      if (param.getConfigKey() != null)
      {
        proposedValue = IConfiguration.instance()
                .get(DatabasePersistencyService.CREATION_KEY.append(param.getConfigKey()))
                .orElse(proposedValue);
      }
      paramsWithProposedValues.put(param, proposedValue);
    }
    return paramsWithProposedValues;
  }

  DatabaseScript load(String file)
  {
    // Class.getResource resolves a path without a leading slash relative to the package of the
    // concrete service class, not this one.
    URL script = persistencyService.getClass().getResource(file);
    if (script == null)
    {
      throw new IllegalStateException("Database Script "+file+" not found");
    }
    return DatabaseScript.load(persistencyService.getDatabaseProduct(), script);
  }

  /**
   * Get database connection configuration.
   *
   * @return database connection configuration
   */
  public DatabaseConnectionConfiguration getModifiedDatabaseConnectionConfiguration()
  {
    return persistencyService.getDatabaseConnectionConfiguration();
  }
}
