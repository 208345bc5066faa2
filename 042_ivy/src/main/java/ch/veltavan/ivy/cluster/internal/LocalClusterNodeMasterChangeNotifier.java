/*
 * Tells registered listeners when the local cluster node gains or loses the master role. It does
 * this by comparing the local node's isMaster flag in the old and new states that
 * ClusterManager.changeState passes in. Each listener runs inside the channel's receiver execution
 * contexts, and a failing listener is logged without stopping the rest.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.cluster.internal.state.ClusterState;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ExecutionContextContainer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class LocalClusterNodeMasterChangeNotifier
{
  private static final Logger LOGGER = Logger.getLogger(LocalClusterNodeMasterChangeNotifier.class);

  /**
   * A copy-on-write list lets listeners be added or removed while stateChanged iterates over a
   * snapshot.
   */
  private final List<ILocalClusterNodeMasterChangeListener> listeners = new CopyOnWriteArrayList<>();

  private final ExecutionContextContainer listenerExecutionContexts;

  LocalClusterNodeMasterChangeNotifier(ExecutionContextContainer listenerExecutionContexts)
  {
    this.listenerExecutionContexts = listenerExecutionContexts;
  }

  void addLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener)
  {
    API.checkParameterNotNull(listener, "listener");
    listeners.add(listener);
  }

  void removeLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener)
  {
    API.checkParameterNotNull(listener, "listener");
    listeners.remove(listener);
  }

  public void stateChanged(ClusterState oldState, ClusterState newState)
  {
    // Only a change in the flag fires. If isMaster is the same in both states, nothing is called,
    // and at most one of the two branches runs per call.
    if (oldState.localNode().isMaster() && !newState.localNode().isMaster()) {
      listeners.forEach(this::handleMasterLost);
    }
    if (!oldState.localNode().isMaster() && newState.localNode().isMaster()) {
      listeners.forEach(this::handleMasterGain);
    }
  }

  private void handleMasterLost(ILocalClusterNodeMasterChangeListener listener)
  {
    try {
      // Exceptions are caught per listener, so one failure does not stop the remaining listeners
      // from being called.
      listenerExecutionContexts.runInContext(listener::handleMasterLost);
    } catch (Exception ex) {
      LOGGER.error("Error while process master lost listener {0}", ex, listener.getClass());
    }
  }

  private void handleMasterGain(ILocalClusterNodeMasterChangeListener listener)
  {
    try {
      listenerExecutionContexts.runInContext(listener::handleMasterGain);
    } catch (Exception ex) {
      LOGGER.error("Error while process master gain listener {0}", ex, listener.getClass());
    }
  }

}
