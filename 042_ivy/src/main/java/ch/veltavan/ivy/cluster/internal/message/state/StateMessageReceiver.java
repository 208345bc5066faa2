/*
 * Records a state that another node reported about itself. The sender address from the message
 * context is paired with the received state and applied through ClusterManager.changeState. No
 * response is returned.
 */
package ch.veltavan.ivy.cluster.internal.message.state;

import ch.veltavan.ivy.cluster.internal.ClusterManager;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;

import org.jgroups.Address;

public class StateMessageReceiver implements IClusterChannelMessageReceiver {

  private final ClusterManager clusterManager;

  public StateMessageReceiver(ClusterManager clusterManager) {
    this.clusterManager = clusterManager;
  }

  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx) {
    // Both casts rely on this receiver getting only StateClusterMessage instances and on the
    // sender being a JGroups Address.
    clusterManager.changeState(state -> state.changeClusterNodeState((Address) ctx.sender(), ((StateClusterMessage) message).state()));
    return null;
  }
}
