/*
 * Acts as the cluster manager for a server that runs alone. It owns one node, which serves as the
 * local node, the master node and the only entry in the node list. It also owns a channel that
 * drops every message. Starting the manager marks the node RUNNING and UP, and stopping marks it
 * DOWN. setClusterName and the master change listener methods have no effect.
 */
package ch.veltavan.ivy.cluster.internal.standalone;

import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterChannel;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.manager.restricted.AbstractManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public final class StandaloneClusterManager extends AbstractManager implements IClusterManager {

  /**
   * The same instance is returned by getLocalClusterNode, getMasterClusterNode and
   * getClusterNodes, so a state set through this manager is seen by all three.
   */
  private final StandaloneServerMasterClusterNode localNode = new StandaloneServerMasterClusterNode();
  private final StandaloneClusterChannel clusterChannel = new StandaloneClusterChannel();

  @Inject
  public StandaloneClusterManager() {}

  @Override
  public IClusterChannel getClusterChannel() {
    return clusterChannel;
  }

  @Override
  public List<IClusterNode> getClusterNodes() {
    return List.of(localNode);
  }

  @Override
  public String getLocalClusterNodeName() {
    // Empty, unlike getName of the local node, which returns "single node".
    return "";
  }

  @Override
  public IClusterNode getLocalClusterNode() {
    return localNode;
  }

  @Override
  public IClusterNode getMasterClusterNode() {
    return localNode;
  }

  @Override
  public void setLocalClusterNodeState(ClusterNodeState state) {
    localNode.setState(state);
  }

  @Override
  public String getName() {
    return "Standalone Cluster Manager";
  }

  @Override
  protected void doStart() {
    // Setting RUNNING also stamps the node's start time.
    localNode.setState(ClusterNodeState.RUNNING);
    localNode.setCommunicationState(ClusterNodeCommunicationState.UP);
  }

  @Override
  protected void doStop() {
    // DOWN does not stamp the stop time; only a STOPPING state passed through
    // setLocalClusterNodeState does.
    localNode.setState(ClusterNodeState.DOWN);
    localNode.setCommunicationState(ClusterNodeCommunicationState.DOWN);
  }

  @Override
  public boolean isClusterServer() {
    return false;
  }

  @Override
  public void addLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener) {
    // do nothing
  }

  @Override
  public void removeLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener) {
    // do nothing
  }

  @Override
  public int getNumberOfRunningClusterNodes() {
    // Always zero, whatever state the local node is in.
    return 0;
  }

  @Override
  public String getClusterName() {
    // Fixed name; setClusterName does not change it.
    return "Standalone";
  }

  @Override
  public void setClusterName(String clusterName) {
    // do nothing
  }
}
