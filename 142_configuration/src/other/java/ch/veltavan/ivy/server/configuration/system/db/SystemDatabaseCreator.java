/*
 * Creates the system database for one connection configuration as a progress-reporting action. run
 * first builds a creator for that configuration, then executes two jobs in order: the database
 * creation job and then the system application job. The connection configuration is captured from
 * the creator in between, so the getter returns null until run has reached that point. Both jobs
 * report into a single progress range, split between them 90 to 10.
 */
package ch.veltavan.ivy.server.configuration.system.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;
import ch.veltavan.job.LoggerJobContext;

import java.util.Map;

import org.apache.log4j.Level;

/**
 * Create system administration database objects for a specific system connection.
 */
@SuppressWarnings("restriction")
public class SystemDatabaseCreator extends AbstractProgressAction
{
  private final DatabaseConnectionConfiguration dbConnectionConfig;
  private final Map<DatabaseCreationParameter, String> dbCreationParams;
  /**
   * Null until run has executed past the database creation job.
   */
  private DatabaseConnectionConfiguration createdDbConnectionConfig;

  /**
   * Package-private; SystemDatabaseSetup.createCreator builds it, and the parameter map is kept as
   * passed.
   */
  SystemDatabaseCreator(DatabaseConnectionConfiguration dbConnectionConfig,
          Map<DatabaseCreationParameter, String> dbCreationParams)
  {
    super("System Database Creator");
    this.dbConnectionConfig = dbConnectionConfig;
    this.dbCreationParams = dbCreationParams;
  }

  @Override
  protected void run() throws Exception
  {
    DatabaseCreator databaseCreator = DatabasePersistencyServiceFactory.createDatabaseCreator(dbConnectionConfig);

    JobCompositeAction databaseCreationJob = databaseCreator.createDatabaseCreationJob(dbCreationParams);
    // The creation job gets the progress span from 0 up to the 90 share.
    executeJob(databaseCreationJob, 0, getMaxProgressPercent(90));

    JobCompositeAction createSystemApplicationJob = databaseCreator.createSystemApplicationJob();
    // Read after the creation job ran, because that job can change the configuration; cloned so
    // the stored value is a separate object from the creator's.
    createdDbConnectionConfig = databaseCreator.getModifiedDatabaseConnectionConfiguration().clone();
    // Starts where the first job's span ends and takes the remaining 10 share.
    executeJob(createSystemApplicationJob, getMaxProgressPercent(90), getMaxProgressPercent(10));
  }

  private void executeJob(JobCompositeAction databaseCreationJob, int start, int amount)
          throws JobException
  {
    // Each job gets its own logger context, writing at INFO to the migration logger.
    LoggerJobContext logger = new LoggerJobContext(DatabaseMigrationContext.LOGGER, Level.INFO);
    ProgressJobExecutor executor = new ProgressJobExecutor(this, logger, start, amount);
    executor.execute(databaseCreationJob);
  }

  /**
   * This is not the same configuration that was passed during construction. The creation might have
   * modified database names.
   *
   * @return a database connection configuration that represents the database connection which is
   *         ready to access the freshly created system database
   */
  public DatabaseConnectionConfiguration getCreatedDatabaseConnectionConfiguration()
  {
    return createdDbConnectionConfig;
  }

}
