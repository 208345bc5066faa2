/*
 * Clears the project's content management cache when a matching YAML file is modified or deleted.
 */
package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.util.io.watcher.WatchEvent;

public class CmsWatchEventHandler implements ProjectFileWatchEventHandler
{

  @Override
  public void handle(IProcessModelVersion pmv, WatchEvent event)
  {
    if (event.modified() || event.deleted())
    {
      ContentManagementManager.instance().invalidateCache(Project.of(pmv));
    }
  }

  @Override
  public boolean applies(String path)
  {
    if (path.contains("cms_") && path.endsWith(".yaml"))
    {
      return true;
    }
    return false;
  }
}
