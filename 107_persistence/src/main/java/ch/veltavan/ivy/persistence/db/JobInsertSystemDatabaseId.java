/*
 * Writes a newly generated system database id through the connection that an earlier step stored
 * in the job context under the connection property key.
 */
package ch.veltavan.ivy.persistence.db;

import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;

public class JobInsertSystemDatabaseId extends AbstractJobAction
{
  public JobInsertSystemDatabaseId()
  {
    super("Insert Database.Id Job");
  }

  @Override
  public void execute(JobContext context) throws JobException
  {
    IDatabaseConnection connection = (IDatabaseConnection) context.getProperty("ch.veltavan.ivy.persistence.db.connection");
    new SystemDatabaseId(connection.getConnection()).write();
  }
}
