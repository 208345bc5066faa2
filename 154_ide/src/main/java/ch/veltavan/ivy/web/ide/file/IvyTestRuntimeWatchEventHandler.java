/*
 * Rewrites the test runtime properties through ProjectService when ivyTestRuntime.properties is
 * deleted. The consumer does not filter this file out of target, so its deletion reaches this
 * handler.
 */
package ch.veltavan.ivy.web.ide.file;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.util.io.watcher.WatchEvent;

public class IvyTestRuntimeWatchEventHandler implements ProjectFileWatchEventHandler
{
  @Override
  public void handle(IProcessModelVersion pmv, WatchEvent event)
  {
    if (event.deleted())
    {
      ProjectService.writeTestRuntime(pmv);
    }
  }

  @Override
  public boolean applies(String path)
  {
    return path.endsWith("ivyTestRuntime.properties");
  }
}
