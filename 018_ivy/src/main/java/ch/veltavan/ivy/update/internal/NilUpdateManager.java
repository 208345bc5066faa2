/*
 * A no-op IUpdateManager: lifecycle and check calls do nothing, it never reports a newer release,
 * and both release getters return null, so callers must handle null just as they would for a
 * disabled UpdateManager.
 */
package ch.veltavan.ivy.update.internal;

import ch.veltavan.ivy.update.restricted.IUpdateManager;
import ch.veltavan.ivy.update.restricted.Release;

import org.eclipse.core.runtime.IProgressMonitor;

public class NilUpdateManager implements IUpdateManager
{

  @Override
  public void start()
  {
    //never mind
  }

  @Override
  public void stop()
  {
    //never mind
  }

  @Override
  public void start(IProgressMonitor status) throws Exception
  {
    //never mind
  }

  @Override
  public void stop(IProgressMonitor status) throws Exception
  {
  //never mind
  }

  @Override
  public String getName()
  {
    return "NilUpdateManager";
  }

  @Override
  public void checkForUpdates() throws Exception
  {
  //never mind  
  }

  @Override
  public boolean isNewerReleaseAvailable()
  {
    // Matches the disabled behaviour of UpdateManager, which also answers false here and null from
    // the getters.
    return false;
  }

  @Override
  public boolean isNewerServiceReleaseAvailable()
  {
    return false;
  }

  @Override
  public Release getLatestRelease()
  {
    return null;
  }

  @Override
  public Release getLatestServiceReleaseForCurrentRelease()
  {
    return null;
  }
}
