/*
 * Opens the system database as one step of a job and publishes the service, its connection, the
 * raw JDBC connection and the SQL quoter as context properties for later steps to use. If opening
 * fails, the service is closed and the failure is raised as a JobException. The step is never
 * committed. Rollback instead rolls back the connection's transaction and hands the connection
 * back to the service.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.job.AbstractRollbackJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;

/**
 * Job to open the system database (rolled back instead of committed)
 */
public class JobOpenSystemDatabase extends AbstractRollbackJobAction {

  private final DatabasePersistencyService database;
  private final boolean readVersion;

  public JobOpenSystemDatabase(DatabasePersistencyService database, boolean readVersion) {
    super("Open system database " + database.getDatabaseConnectionConfiguration().getConnectionUrl());
    this.database = database;
    this.readVersion = readVersion;
  }

  @Override
  public void execute(JobContext context) throws JobException {
    try {
      database.open(readVersion, false);
      IDatabaseConnection databaseConnection = database.getDatabaseConnection();

      context.setProperty("ch.veltavan.ivy.persistence.db.database", database);
      context.setProperty("ch.veltavan.ivy.persistence.db.connection", databaseConnection);
      context.setProperty("ch.veltavan.jdbc.connection", databaseConnection.getConnection());
      context.setProperty("ch.veltavan.jdbc.quoter", database.getSqlQuoter());
    } catch (PersistencyException ex) {
      // Closes the service before wrapping the failure, so a failed open leaves nothing held open
      // behind the JobException.
      database.close();
      throw new JobException("Could not connect to database", ex);
    }
  }

  @Override
  public void rollback(JobContext context) {
    // This is null if execute failed before storing it or if rollback already ran, and then
    // nothing is done.
    IDatabaseConnection connection = (IDatabaseConnection) context.getProperty("ch.veltavan.ivy.persistence.db.connection");
    if (connection != null) {
      try {
        connection.rollbackTransaction();
      } finally {
        // The finally block returns the connection to the service even when the rollback itself
        // throws.
        database.giveBackDatabaseConnection(connection);
      }
      // Clearing the property makes a second rollback call do nothing.
      context.setProperty("ch.veltavan.ivy.persistence.db.connection", null);
    }
  }

}
