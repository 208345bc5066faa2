/*
 * Repeating job that prunes failed or stopped nodes from the shared cluster state by passing
 * ClusterState::removeFailedOrStoppedNodes to ClusterManager.changeState.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.state.ClusterNode;
import ch.veltavan.ivy.cluster.internal.state.ClusterState;
import ch.veltavan.ivy.job.IJob;

public class FailedOrStoppedNodesRemover
{
  private final ClusterManager clusterManager;
  /**
   * The job only refers to execute, so clusterManager is read when the job runs, not while this
   * field is initialised.
   */
  private final IJob job = IJob.create("Remove failed or stopped cluster node")
      .run(this::execute)
      .toJob();

  public FailedOrStoppedNodesRemover(ClusterManager clusterManager)
  {
    this.clusterManager = clusterManager;
  }

  public void execute()
  {
    clusterManager.changeState(ClusterState::removeFailedOrStoppedNodes);
  }

  public void start()
  {
    // The delay between runs is FAIL_TIMEOUT, counted from the end of one run to the start of the
    // next.
    job.schedule().withDelay(ClusterNode.FAIL_TIMEOUT).between().endToStart();
  }

  public void stop()
  {
    job.cancel();
  }
}
