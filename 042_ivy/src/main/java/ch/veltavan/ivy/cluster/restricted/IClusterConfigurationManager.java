/*
 * Lifecycle-managed service for the persisted cluster configuration. It lists, creates, finds and
 * deletes cluster nodes, reads and writes the cluster name, and registers per-node properties.
 * Every operation can throw PersistencyException.
 */
package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.system.UserInterfaceFormat;

import java.util.List;

public interface IClusterConfigurationManager extends ILifecycle
{
  List<IClusterNode> getClusterNodes() throws PersistencyException;
  
  IClusterNode createClusterNode(String hostName, int port, String nodeName, int node_Priority) throws PersistencyException;
  
  /**
   * A node can be deleted by host name or by numeric id, and found by id or by host name together
   * with port.
   */
  void deleteClusterNode(String hostName) throws PersistencyException;
  
  void deleteClusterNode(long id) throws PersistencyException;
  
  IClusterNode findClusterNode(long id) throws PersistencyException;
  
  String getClusterName() throws PersistencyException;
  
  void setClusterName(String name) throws PersistencyException;
  
  void registerClusterNodeProperty(String name, String description, UserInterfaceFormat inputType, String defaultValue) throws PersistencyException;
  
  /**
   * Same as the overload above, but also supplies the values the property may take.
   */
  void registerClusterNodeProperty(String name, String description, UserInterfaceFormat inputType, String defaultValue, String[] inputPossibleValues) throws PersistencyException;
  
  IClusterNode findClusterNode(String hostname, int port) throws PersistencyException;
}
