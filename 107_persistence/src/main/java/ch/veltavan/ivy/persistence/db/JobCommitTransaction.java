/*
 * Job step that commits the connection held in the job context, returns it to the database service
 * and clears it from the context.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;

public class JobCommitTransaction extends AbstractJobAction
{
  public JobCommitTransaction()
  {
    super("Commits the transaction");
  }

  @Override
  public void execute(JobContext context) throws JobException
  {
    DatabasePersistencyService database = (DatabasePersistencyService)context.getProperty("ch.veltavan.ivy.persistence.db.database");
    IDatabaseConnection conn = (IDatabaseConnection)context.getProperty("ch.veltavan.ivy.persistence.db.connection");
    // The property is cleared after a successful commit, so a second run does nothing.
    if (conn != null)
    {
      try
      {
        conn.commitTransaction();
      }
      catch (PersistencyException ex)
      {
        // On a failed commit the connection is neither given back nor cleared from the context.
        throw new JobException("Could not commit transaction", ex);
      }

      database.giveBackDatabaseConnection(conn);
      context.setProperty("ch.veltavan.ivy.persistence.db.connection", null);
    }
  }
}
