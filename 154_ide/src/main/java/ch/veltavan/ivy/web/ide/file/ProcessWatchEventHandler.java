/*
 * For a modified or deleted .p.json file, refreshes the process's resource data model if it is
 * stale, then reloads the project's workflow elements under Sudo, so that changes to the process
 * become visible.
 */
package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.util.io.watcher.WatchEvent;

public class ProcessWatchEventHandler implements ProjectFileWatchEventHandler
{

  @Override
  public void handle(IProcessModelVersion pmv, WatchEvent event)
  {
    if (event.modified() || event.deleted())
    {
      // build existing
      var file = IProcessModelVersionInternal.of(pmv).getEclipseProject().findMember(event.path().toString());
      var rdm = IProcessManager.instance().getEditDataModelFor(file).getResourceDataModel();
      // The model is refreshed only when it is out of sync, before the reload, so the reload reads
      // current process data.
      if (!rdm.isSynchron())
      {
        rdm.refresh();
      }
      // reload
      Sudo.run(() -> ProjectService.loadWorkflowElements(pmv));
    }
  }

  @Override
  public boolean applies(String path)
  {
    // Only names ending in ".p.json" match.
    return path.endsWith(".p.json");
  }
}
