/*
 * Answers a who-are-you request with the local node's info and state. The asking node uses them to
 * fill in what it does not yet know about this node.
 */
package ch.veltavan.ivy.cluster.internal.message.whoareyou;

import ch.veltavan.ivy.cluster.internal.ClusterManager;
import ch.veltavan.ivy.cluster.internal.state.ClusterNode;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;

public final class WhoAreYouMessageReceiver implements IClusterChannelMessageReceiver {

  private final ClusterManager clusterManager;

  public WhoAreYouMessageReceiver(ClusterManager clusterManager) {
    this.clusterManager = clusterManager;
  }

  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx) {
    // The local node is read from the cluster manager on each request, so the reply holds its
    // values at that moment.
    ClusterNode node = clusterManager.getLocalClusterNode();
    return new WhoAreYouClusterResponse(node.getInfo(), node.getState());
  }
}
