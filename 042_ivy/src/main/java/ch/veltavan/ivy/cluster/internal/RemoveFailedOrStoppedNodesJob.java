/*
 * Job whose execution asks the shared ClusterManager to change the cluster state by removing
 * failed or stopped nodes.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.state.ClusterState;
import ch.veltavan.ivy.job.IJob;

public class RemoveFailedOrStoppedNodesJob implements IJob
{
  private final ClusterManager clusterManager;

  public RemoveFailedOrStoppedNodesJob(ClusterManager clusterManager)
  {
    this.clusterManager = clusterManager;
  }
  
  @Override
  public String getName()
  {
    return "Remove failed or stopped cluster node";
  }

  @Override
  public void execute()
  {
    // The method reference is passed, not called here; changeState decides how it is applied.
    this.clusterManager.changeState(ClusterState::removeFailedOrStoppedNodes);
  }
}
