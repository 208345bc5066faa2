/*
 * Hands each cluster membership view reported by JGroups to the cluster manager as a state change,
 * together with the local channel address, while not stopped. A shared atomic flag set by stop and
 * cleared by start lets views that arrive on the JGroups thread be ignored.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jgroups.Address;
import org.jgroups.Receiver;
import org.jgroups.View;

/**
 * Updates the cluster state upon receiving a new view of the cluster
 */
class ClusterNodeCommunicationStateUpdater implements Receiver
{
  private static final Logger LOGGER = Logger.getPackageLogger(ClusterNodeCommunicationStateUpdater.class);
  private final ClusterManager clusterManager;
  private final AtomicBoolean stop = new AtomicBoolean();

  public ClusterNodeCommunicationStateUpdater(ClusterManager clusterManager)
  {
    this.clusterManager = clusterManager;
  }

  @Override
  public void viewAccepted(View view)
  {
    // The local address is read again for every view instead of being cached.
    Address localAddr = clusterManager.getClusterChannel().getAddress();
    LOGGER.debug("View accepted ''{0}''. Local address ''{1}''",
            new Object[] {view, localAddr});

    // The check comes after logging, so views that arrive while stopped are still logged but never
    // applied.
    if (stop.get())
    {
      return;
    }

    // The current state computes the next state from the view and the local address.
    clusterManager.changeState(state -> state.viewAccepted(view, localAddr));
  }

  /**
   * No new view is accepted after this is called.
   */
  public void stop()
  {
    stop.set(true);
  }

  public void start()
  {
    stop.set(false);
  }
}
