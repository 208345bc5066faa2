/*
 * Opens the system database as a job step that can be rolled back. It publishes the service, its
 * connection, the raw JDBC connection and the SQL quoter in the job context for later steps. If
 * opening fails, the service is closed before a JobException is raised. Rollback rolls back the
 * published connection's transaction and hands the connection back to the service even if that
 * rollback throws.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.job.AbstractRollbackJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;

public class JobOpenSystemDatabase extends AbstractRollbackJobAction
{
  private final DatabasePersistencyService database;
  private final boolean readVersion;

  public JobOpenSystemDatabase(DatabasePersistencyService database, boolean readVersion)
  {
    super("Open system database "+database.getDatabaseConnectionConfiguration().getConnectionUrl());
    this.database = database;
    this.readVersion = readVersion;
  }

  @Override
  public void execute(JobContext context) throws JobException
  {
    try
    {
      database.open(readVersion, false);
      IDatabaseConnection databaseConnection = database.getDatabaseConnection();
      context.setProperty("ch.veltavan.ivy.persistence.db.database", database);
      context.setProperty("ch.veltavan.ivy.persistence.db.connection", databaseConnection);
      context.setProperty("ch.veltavan.jdbc.connection", databaseConnection.getConnection());
      context.setProperty("ch.veltavan.jdbc.quoter", database.getSqlQuoter());
    }
    catch (PersistencyException ex)
    {
      database.close();
      throw new JobException("Could not connect to database", ex);
    }
  }

  @Override
  public void rollback(JobContext context)
  {
    IDatabaseConnection connection = (IDatabaseConnection) context.getProperty("ch.veltavan.ivy.persistence.db.connection");
    // The entry is null when execute never published a connection, so rollback then does nothing.
    if (connection!=null)
    {
      try
      {
        connection.rollbackTransaction();
      }
      finally
      {
        database.giveBackDatabaseConnection(connection);
      }
      // Once the entry is cleared, a repeated rollback finds null and cannot hand the connection
      // back twice.
      context.setProperty("ch.veltavan.ivy.persistence.db.connection", null);
    }
  }
}
