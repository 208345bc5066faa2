package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.cluster.internal.ClusterManagerProvider;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ProvidedBy;

import java.util.List;

/**
 * Public API to manage the cluster.
 */
@ProvidedBy(ClusterManagerProvider.class)
public interface IClusterManager extends IManager
{
  /**
   * Returns the cluster nodes of the cluster.
   * 
   * @return returns the cluster nodes in order of construction of the list.
   *  The first node is always the master, the last node is always the local node
   */
  List<IClusterNode> getClusterNodes();

  /**
   * Sets the local node to the specified {@link ClusterNodeState}
   * If the new state does not equal {@link ClusterNodeState#DOWN}, ensures that a shutdown hook is added which sets the state back
   * to {@link ClusterNodeState#DOWN} when the engine is terminating (possibly ungracefully).
   * If the new state is {@link ClusterNodeState#DOWN}, removes a previously added shutdown hook, as it is no longer needed.
   */
  void setLocalClusterNodeState(ClusterNodeState clusterNodeState);

  /**
   * Returns the local node.
   */
  IClusterNode getLocalClusterNode();

  /**
   * Returns the cluster master node.
   * 
   * @return the cluster master node or <code>null</code> if no master could be find
   */
  IClusterNode getMasterClusterNode();

  /**
   * Returns the {@link IClusterChannel} to send messages through the cluster.
   */
  IClusterChannel getClusterChannel();

  /**
   * Adds a LocalClusterNodeMasterChangeListener.
   */
  void addLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener);

  /**
   * Removes a LocalClusterNodeMasterChangeListener.
   */
  void removeLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener);

  /**
   * Returns whether this engine runs as a cluster server.
   */
  boolean isClusterServer();

  /**
   * Returns the number of running cluster nodes
   */
  int getNumberOfRunningClusterNodes();

  /**
   * Cluster-wide name, changed through setClusterName. It is separate from the local node name
   * that JGroups assigns.
   */
  String getClusterName();

  void setClusterName(String name);
  
  /**
   * @return the name of the node as defined by the jgroups channel
   */
  String getLocalClusterNodeName();
  
  /**
   * Looks the manager up in the global injector, where the ProvidedBy annotation makes
   * ClusterManagerProvider supply it. This is for code that cannot have the manager injected as a
   * field.
   */
  static IClusterManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IClusterManager.class);
  }

}
