/*
 * Periodically prunes the cluster state. A job calls removeFailedOrStoppedNodes through the
 * manager's changeState, so master-change listeners and the who-are-you sender see the result.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.state.ClusterNode;
import ch.veltavan.ivy.cluster.internal.state.ClusterState;
import ch.veltavan.ivy.job.IJob;

/**
 * Removes failed or stopped nodes
 */
public class FailedOrStoppedNodesRemover
{
  private final ClusterManager clusterManager;
  private final IJob job = IJob.create("Remove failed or stopped cluster node")
          .run(this::execute)
          .toJob();

  public FailedOrStoppedNodesRemover(ClusterManager clusterManager)
  {
    this.clusterManager = clusterManager;
  }

  void execute()
  {
    clusterManager.changeState(ClusterState::removeFailedOrStoppedNodes);
  }

  public void start()
  {
    // Waits ClusterNode.FAIL_TIMEOUT from the end of one run to the start of the next, so runs
    // never overlap.
    job.schedule().withDelay(ClusterNode.FAIL_TIMEOUT).between().endToStart();
  }

  public void stop()
  {
    job.cancel();
  }

}
