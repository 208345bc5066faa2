/*
 * When an .xhtml file is modified, deactivates the process model version and activates its
 * required versions again under Sudo.
 */
package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.io.watcher.WatchEvent;

public class HtmlDialogWatchEventHandler implements ProjectFileWatchEventHandler
{

  @Override
  public void handle(IProcessModelVersion pmv, WatchEvent event)
  {
    if (!event.modified()) // create is included in modified event
    {
      return;
    }
    cleanFaceletCache(pmv);
  }

  /**
   * Trigger redeploy to clean facelet caches
   *
   * @param pmv pmv
   */
  private static void cleanFaceletCache(IProcessModelVersion pmv)
  {
    Sudo.run(() -> {
      // The version is deactivated first and then activated, inside one Sudo block, so both steps
      // run with the same rights.
      pmv.deactivate();
      pmv.activateRequiredProcessModelVersions();
    });
  }

  @Override
  public boolean applies(String path)
  {
    return path.endsWith(".xhtml");
  }
}
