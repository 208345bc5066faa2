/*
 * Fills in missing data about other nodes after a cluster state change. stateChanged selects each
 * node that is UP but whose info or state is still unknown. For each one it schedules a one-shot
 * job that sends a who-are-you request to that node's address alone. The reply's info and state
 * are then written back through ClusterManager.changeState.
 */
package ch.veltavan.ivy.cluster.internal.message.whoareyou;

import ch.veltavan.ivy.cluster.internal.ClusterManager;
import ch.veltavan.ivy.cluster.internal.state.ClusterNode;
import ch.veltavan.ivy.cluster.internal.state.ClusterNodeInfo;
import ch.veltavan.ivy.cluster.internal.state.ClusterState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.job.IJob;

import java.util.List;

public class WhoAreYouMessageSender {

  private final ClusterManager clusterManager;

  public WhoAreYouMessageSender(ClusterManager clusterManager) {
    this.clusterManager = clusterManager;
  }

  public void stateChanged(ClusterState newState) {
    newState.nodes().stream()
      .map(ClusterNode.class::cast)
      .filter(this::unknownNodeOrState)
      .forEach(this::send);
  }

  /**
   * Only UP nodes qualify. An UP node with known info but state UNKNOWN is selected; a DOWN node
   * with unknown info is not.
   */
  private boolean unknownNodeOrState(ClusterNode node) {
    return node.getCommunicationState() == ClusterNodeCommunicationState.UP
            && (ClusterNodeInfo.UNKNOWN.equals(node.getInfo()) || node.getState() == ClusterNodeState.UNKNOWN);
  }

  private void send(ClusterNode clusterNode) {
    // The blocking request runs in a background job rather than inside stateChanged.
    IJob.create("WhoAreYouMessageSenderJob").run(() -> sendSynch(clusterNode)).schedule().once();
  }

  private void sendSynch(ClusterNode clusterNode) {
    List<ClusterResponse> responses = clusterManager.getClusterChannel().sendMessageAndWaitForResponses(new WhoAreYouClusterMessage(), clusterNode.getCommunicationAddress());
    // Without a reply nothing changes, and the node still matches the filter on a later state
    // change.
    if( responses.isEmpty() ) {
      return;
    }
    // Only the first response is used, because the request went to a single address.
    WhoAreYouClusterResponse response = (WhoAreYouClusterResponse) responses.getFirst();
    clusterManager.changeState(state -> state.changeClusterNodeInfo(clusterNode, response.info()).changeClusterNodeState(clusterNode, response.state()));
  }
}
