/*
 * Creates the system database as a progress action. It asks the factory for a creator matching the
 * connection configuration and runs that creator's composite creation job, mapping job progress
 * onto the first 90% of the bar. Afterwards it keeps the connection configuration the creator
 * reports.
 */
package ch.veltavan.ivy.persistence.db.init;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;

import java.util.Map;

public class SystemDatabaseCreator extends AbstractProgressAction
{
  private final DatabaseConnectionConfiguration dbConnectionConfig;
  private final Map<DatabaseCreationParameter, String> dbCreationParams;
  /**
   * Null until run() has finished without error.
   */
  private DatabaseConnectionConfiguration createdDbConnectionConfig;

  SystemDatabaseCreator(DatabaseConnectionConfiguration dbConnectionConfig,
          Map<DatabaseCreationParameter, String> dbCreationParams)
  {
    super("System Database Creator");
    this.dbConnectionConfig = dbConnectionConfig;
    this.dbCreationParams = dbCreationParams;
  }

  @Override
  public void run() throws Exception
  {
    DatabaseCreator creator = DatabasePersistencyServiceFactory.createDatabaseCreator(dbConnectionConfig);
    JobCompositeAction job = creator.createDatabaseCreationJob(dbCreationParams);
    // Jobs report from 0 up to 90000; the step to 100000 comes from the finishing step in the base
    // class.
    executeJob(job, 0, getMaxProgressPercent(90));
    createdDbConnectionConfig = creator.getModifiedDatabaseConnectionConfiguration().clone();
  }

  private void executeJob(JobCompositeAction databaseCreationJob, int start, int amount) throws JobException
  {
    ProgressJobExecutor executor = new ProgressJobExecutor(this, start, amount);
    executor.execute(databaseCreationJob);
  }

  public DatabaseConnectionConfiguration getCreatedDatabaseConnectionConfiguration()
  {
    return createdDbConnectionConfig;
  }
}
