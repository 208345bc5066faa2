/*
 * Runs as a job that asks the workflow manager to drop unused process data from the cache. A
 * PersistencyException during that run is logged as an error instead of leaving execute.
 */
package ch.veltavan.ivy.workflow.internal.processdatacache;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.log.Logger;

/**
 * Job to remove unused process data from the cache.
 */
public class RemoveUnusedProcessDataCacheJob implements IJob
{
  private static final Logger LOGGER = Logger.getPackageLogger(RemoveUnusedProcessDataCacheJob.class);
  private WorkflowManager workflowManager;

  /**
   * Constructor.
   *
   * @param _workflowManager
   *          The workflow manager.
   */
  public RemoveUnusedProcessDataCacheJob(WorkflowManager _workflowManager)
  {
    assert _workflowManager != null : "Parameter _workflowManager must not be null";
    this.workflowManager = _workflowManager;
  }

  @Override
  public void execute()
  {
    try
    {
      // The work is delegated entirely to the workflow manager, which walks its process data
      // caches.
      this.workflowManager.removeUnusedProcessDataFromCache();
    }
    catch (PersistencyException ex)
    {
      // Only PersistencyException is caught here; other unchecked exceptions still propagate out
      // of execute.
      LOGGER.error("Cannot remove unused process data from cache", ex);
    }
  }

  @Override
  public String getDescription()
  {
    return "Removes unused process data from the cache";
  }

  @Override
  public String getName()
  {
    return "Remove unused process data caches";
  }
}
