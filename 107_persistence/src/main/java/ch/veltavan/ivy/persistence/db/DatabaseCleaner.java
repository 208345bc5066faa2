/*
 * Holds a connection configuration, a database name and the known-table flag, and hands them to a
 * new JobCleanContentOfTables each time a cleaner job is requested.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.job.IJobAction;

public class DatabaseCleaner
{

  private final boolean useKnownTableList;
  private final DatabaseConnectionConfiguration databaseConnectionConfiguration;
  private final String databaseName;

  public DatabaseCleaner(DatabaseConnectionConfiguration databaseConnectionConfiguration,
          String databaseName, boolean useKnownTableList)
  {
    super();
    this.databaseConnectionConfiguration = databaseConnectionConfiguration;
    this.databaseName = databaseName;
    this.useKnownTableList = useKnownTableList;
  }

  /**
   * Returns a fresh job on each call, so the same cleaner can schedule it more than once.
   */
  public IJobAction createDatabaseCleanerJob()
  {
    return new JobCleanContentOfTables(databaseConnectionConfiguration, databaseName, useKnownTableList);
  }
}
