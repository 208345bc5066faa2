/*
 * Job step that closes the database service stored in the job context, and does nothing when none
 * is stored.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobContext;

public class JobCloseSystemDatabase extends AbstractJobAction
{
  public JobCloseSystemDatabase()
  {
    super("Close system database");
  }

  @Override
  public void execute(JobContext context)
  {
    DatabasePersistencyService database = (DatabasePersistencyService)context.getProperty("ch.veltavan.ivy.persistence.db.database");
    // A missing property means there is nothing to close.
    if (database != null)
    {
      database.close();
    }
  }
}
