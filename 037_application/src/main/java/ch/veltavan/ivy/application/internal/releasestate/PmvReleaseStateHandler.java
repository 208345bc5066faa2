/*
 * Starts the periodic release state job and then the library change listener; stop undoes them in
 * reverse order.
 */
package ch.veltavan.ivy.application.internal.releasestate;

import jakarta.inject.Inject;

/**
 * Up-/Down Upgrading of the ReleaseState of ProcessModelVersions
 */
public class PmvReleaseStateHandler
{
  @Inject private ProcessModelVersionReleaseStateJob job;
  @Inject private DeprecateArchivedPmvsIfNecessaryAfterLibraryDependencyChange deprecater;

  public void start()
  {
    job.start();
    deprecater.start();
  }

  public void stop()
  {
    deprecater.stop();
    job.stop();
  }
}
