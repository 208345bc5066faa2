/*
 * Runs SessionProcessDataCache.removeUnusedProcessDataFromCache as a background job. start
 * schedules it with the workflow job delay, counted from the end of one run to the start of the
 * next, and stop cancels it.
 */
package ch.veltavan.ivy.workflow.internal.process.data.cache;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.internal.IWorkflowConstantsInternal;
import ch.veltavan.log.Logger;

public class UnusedProcessDataCacheRemover
{
  private static final Logger LOGGER = Logger.getPackageLogger(UnusedProcessDataCacheRemover.class);
  private final IJob job = IJob.create("Remove unused process data caches")
          .description("Removes unused process data from the cache")
          .run(this::execute)
          .toJob();

  public void start()
  {
    job.schedule().withDelay(IWorkflowConstantsInternal.WORKFLOW_JOB_DELAY_TIME).between().endToStart();
  }

  public void stop()
  {
    job.cancel();
  }

  private void execute()
  {
    try
    {
      SessionProcessDataCache.removeUnusedProcessDataFromCache();
    } catch (PersistencyException ex)
    {
      // A PersistencyException is logged here rather than thrown out of the job run.
      LOGGER.error("Cannot remove unused process data from cache", ex);
    }    
  }  
}
