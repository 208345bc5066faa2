/*
 * Periodic job that goes through the process model versions returned by the manager's application
 * configuration and asks each version's page archive engine to remove archived pages that are no
 * longer used. A failure for one version is logged and the loop goes on; only a
 * PersistencyException from listing the versions ends the run.
 */
package ch.veltavan.ivy.page.archive.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.page.archive.IPageArchiveEngine;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

public class RemoveUnusedArchivedTaskJob implements IJob {
  /** Logger for logging information, warnings and errors. */
  private static final Logger LOGGER = Logger.getPackageLogger(RemoveUnusedArchivedTaskJob.class);

  private PageArchiveEngineManager pageArchiveManager;

  public RemoveUnusedArchivedTaskJob(PageArchiveEngineManager pageArchiveManager) {
    assert (pageArchiveManager != null) : "Parameter _workflowManager must not be null";
    this.pageArchiveManager = pageArchiveManager;
  }

  public void execute() {
    try {
      for (IProcessModelVersion pmv : pageArchiveManager.getApplicationConfigurationManager().getProcessModelVersions()) {
        try {
          IPageArchiveEngine pageArchiveEngine = pageArchiveManager.getPageArchiveEngine(pmv);
          // createEngine may return null after a ServiceException, and the cast is needed because
          // cleanupUnusedArchivedPages is called on the PageArchiveEngine class.
          if (pageArchiveEngine != null) {
            ((PageArchiveEngine) pageArchiveEngine).cleanupUnusedArchivedPages();
          }
        }
        catch (Exception e) {
          LOGGER.error("Exception while getPageArchiveEngine:", e);
        }
      }
    }
    catch (PersistencyException e) {
      LOGGER.error("Exception while remove unused archived task job:", e);
    }
  }

  public String getDescription() {
    return "This job removes unused page content / tasks on the page archive engine.";
  }

  public String getName() {
    return "Remove unused page archiv entries";
  }

}
