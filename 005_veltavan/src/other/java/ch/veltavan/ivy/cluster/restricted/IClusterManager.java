package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.cluster.internal.ClusterManagerProvider;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ProvidedBy;

import java.util.List;

/**
 * Manager which is responsible for the ivy cluster. It gives access to the
 * cluster nodes and to the cluster channel.
 */
@ProvidedBy(ClusterManagerProvider.class)
public interface IClusterManager extends IManager {

  /**
   * Returns all configured cluster nodes. Note: This is NOT a list of the current
   * running ivy cluster nodes. See getNumberOfRunningClusterNodes()
   * 
   * @return list of configured cluster nodes
   */
  List<IClusterNode> getClusterNodes();

  /**
   * Sets the state of the local cluster node.
   * 
   * @param newClusterNodeState
   *          the cluster node state on this node
   */
  void setLocalClusterNodeState(ClusterNodeState newClusterNodeState);

  /**
   * Returns the representation of this node inside the cluster.
   * 
   * @return representation of this cluster node
   */
  IClusterNode getLocalClusterNode();

  /**
   * Returns the master cluster node
   * 
   * @return the master cluster node
   */
  IClusterNode getMasterClusterNode();

  /**
   * Returns the cluster channel.
   * 
   * @return the cluster channel
   */
  IClusterChannel getClusterChannel();

  /**
   * Adds the change listener. The listener will be informed, when the local
   * cluster node changes to or from master node.
   * 
   * @param listener
   *          the new change listener
   */
  void addLocalClusterNodeMasterChangeListener(
          ILocalClusterNodeMasterChangeListener listener);

  /**
   * Removes the registered change listener. The listener will not be informed anymore
   * when the local cluster node changes.
   * 
   * @param listener
   *          the listener
   */
  void removeLocalClusterNodeMasterChangeListener(
          ILocalClusterNodeMasterChangeListener listener);
  
  /**
   * Returns true if this engine server is part of a cluster
   * 
   * @return true if cluster server
   */
  boolean isClusterServer();

  /**
   * Returns the number of running cluster nodes
   * 
   * @return the number of running cluster nodes
   */
  int getNumberOfRunningClusterNodes();
  
  /**
   * Gets the ivy cluster name
   * 
   * @return cluster name
   */
  String getClusterName();

  /**
   * Sets the ivy cluster name
   * 
   * @param clusterName cluster name
   */
  void setClusterName(String clusterName);
  

  /**
   * Returns the local cluster node name
   * 
   * @return local cluster node name
   */
  String getLocalClusterNodeName();

  /**
   * Returns the instance of the cluster manager.
   * 
   * @return the cluster manager
   */
  static IClusterManager instance() {
    // Looked up from the global injector on every call. If no other binding exists, the
    // @ProvidedBy provider supplies the implementation.
    return DiCore.getGlobalInjector().getInstance(IClusterManager.class);
  }
}
