/*
 * Implements IClusterManager for non-enterprise engines with a single node that is both the local
 * and the master node, and a StandaloneClusterChannel. Start and stop only switch that node's
 * state and communication state; listener registration and setClusterName do nothing.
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
public final class StandaloneClusterManager extends AbstractManager implements IClusterManager
{
  private final StandaloneServerMasterClusterNode localNode = new StandaloneServerMasterClusterNode();
  private final StandaloneClusterChannel clusterChannel = new StandaloneClusterChannel();

  @Inject
  public StandaloneClusterManager()
  {
    // empty constructor
  }

  @Override
  public IClusterChannel getClusterChannel()
  {
    return clusterChannel;
  }

  @Override
  public List<IClusterNode> getClusterNodes()
  {
    // The only node listed is the local node.
    return List.of(localNode);
  }

  @Override
  public String getLocalClusterNodeName()
  {
    // The local node's name is the empty string here.
    return "";
  }

  @Override
  public IClusterNode getLocalClusterNode()
  {
    return localNode;
  }

  @Override
  public IClusterNode getMasterClusterNode()
  {
    // The master node is the same object as the local node.
    return localNode;
  }

  @Override
  public void setLocalClusterNodeState(ClusterNodeState state)
  {
    // Any state is passed through, unlike ClusterManager, which rejects all but RUNNING and
    // STOPPING.
    localNode.setState(state);
  }

  @Override
  public String getName()
  {
    return "Standalone Cluster Manager";
  }

  @Override
  protected void doStart()
  {
    localNode.setState(ClusterNodeState.RUNNING);
    localNode.setCommunicationState(ClusterNodeCommunicationState.UP);
  }

  @Override
  protected void doStop()
  {
    localNode.setState(ClusterNodeState.DOWN);
    localNode.setCommunicationState(ClusterNodeCommunicationState.DOWN);
  }

  @Override
  public boolean isClusterServer()
  {
    return false;
  }

  @Override
  public void addLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener)
  {
    // not needed in standalone mode
  }

  @Override
  public void removeLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener)
  {
    // not needed in standalone mode
  }

  @Override
  public int getNumberOfRunningClusterNodes()
  {
    // Reports 0 whatever the local node's state is.
    return 0;
  }

  @Override
  public String getClusterName()
  {
    // Fixed name, since setClusterName ignores its argument.
    return "Standalone";
  }

  @Override
  public void setClusterName(String clusterName)
  {
    // cluster name cannot be set in a standalone environment
  }
}
