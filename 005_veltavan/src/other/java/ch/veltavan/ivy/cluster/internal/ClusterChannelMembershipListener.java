/*
 * Receives JGroups membership views, which appear each time a node joins or leaves, counts them
 * and passes each view with this node's address into the cluster manager's state. Each callback
 * runs inside a trace span.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.trace.ClusterViewSpan;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;

import lombok.SneakyThrows;

import org.jgroups.Address;
import org.jgroups.Receiver;
import org.jgroups.View;

class ClusterChannelMembershipListener implements Receiver {

  private static final Logger LOGGER = Logger.getLogger(ClusterChannelMembershipListener.class);

  @MInclude private final EventCounter views =
    new EventCounter("views", "Number of views. Every time a new cluster node appears or disappears a new view is created.");

  private final ClusterManager clusterManager;

  public ClusterChannelMembershipListener(ClusterManager clusterManager) {
    this.clusterManager = clusterManager;
  }

  @Override
  @SneakyThrows
  public void viewAccepted(View view) {
    try (var span = Span.open().instance(() -> new ClusterViewSpan(view))) {
      views.increase();
      Address localAddr = clusterManager.getClusterChannel().getAddress();
      LOGGER.debug("View accepted ''{0}''. Local address ''{1}''", view, localAddr);
      clusterManager.changeState(state -> state.viewAccepted(view, localAddr));
    }
  }
}
