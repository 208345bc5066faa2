package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.message.WhoAreYouResponseMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;

import org.jgroups.Address;

/**
 * This cluster channel request message handler must be invoked when cluster channel messages are received
 * before we have a cluster node corresponding to the JGroups address or if the cluster node has no identifier,
 * yet. It provides the first information when a new initiator joins the cluster - when message bias 
 * (cluster-node-to-cluster-node communication) was disabled in the last round.
 * It simply returns the local cluster node ID. Thus the receiver can resolve its cluster node.
 */
public class WhoAreYouMessageReceiver implements IClusterChannelMessageReceiver
{
  private ClusterManager fClusterManager;

  public WhoAreYouMessageReceiver(ClusterManager clusterManager)
  {
    // Checked only when assertions are enabled. Without them a null manager fails only on the
    // first receive.
    assert (clusterManager != null) : "Parameter clusterManager must not be null";
    this.fClusterManager = clusterManager;
  }

  @Override
  public ClusterChannelResponseMessage receive(Address src, ClusterChannelRequestMessage clusterChannelMessage)
  {
    // The source address and request content are ignored, so every request gets the same answer:
    // the local cluster node id.
    return new WhoAreYouResponseMessage(this.fClusterManager.getLocalClusterNode().getId());
  }
}
