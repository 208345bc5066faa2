/*
 * Periodic job that, on the master node only, first deprecates archived process model versions
 * where needed and then archives deprecated ones where possible.
 */
package ch.veltavan.ivy.application.internal.releasestate;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.time.Duration;

/**
 * Up-/Down Upgrading of the ReleaseState of ProcessModelVersions
 */
@Singleton
public class ProcessModelVersionReleaseStateJob implements IJob
{
  @Inject private IJobManager jobManager;
  @Inject private IClusterManager clusterManager;
  @Inject private DeprecateArchivedPmvsIfNecessary deprecater;
  @Inject private ArchiveDeprecatedPmvsIfPossible archiver;

  @Override
  public String getName()
  {
    return "ProcessModelVersion ReleaseState job";
  }

  @Override
  public String getDescription()
  {
    return "Archives deprecated process model versions if possible. "
            + "Deprecates archived process model version if necessary.";
  }

  @Override
  public void execute()
  {
    if (!clusterManager.getLocalClusterNode().isMaster())
    {
      return;
    }

    deprecater.execute();
    archiver.execute();
  }

  void start()
  {
    // The delay is ten minutes, counted from the end of one run to the start of the next.
    jobManager
            .schedule(this)
            .withDelay(Duration.ofMinutes(10))
            .between()
            .endToStart();
    // This immediate pass runs on the calling thread and, unlike execute, skips the master check.
    deprecater.execute();
  }

  public void stop()
  {
    jobManager.cancelJob(this);
  }
}
