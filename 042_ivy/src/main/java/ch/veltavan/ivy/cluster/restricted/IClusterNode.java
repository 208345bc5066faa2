package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.util.Version;

import java.util.Date;

import org.jgroups.Address;

/**
 * A member of the cluster.
 */
public interface IClusterNode
{
  /**
   * Several getters below return null for the local node or for a node that cannot be reached.
   * Callers have to check for null before using those values.
   */
  String getName();

  /**
   * Host address of the cluster node (e.g. {@code myhost})
   * @return the address, never <code>null</code>
   */
  String getHostName();

  int getIpPort();

  /**
   * A plain textual address. It is separate from getCommunicationAddress, which returns the
   * JGroups address and may still be null.
   */
  String getIpAddress();

  /**
   * Flag whether this is the local node.
   * 
   * @return <code>true</code> - if this is the local node, <code>false</code> - if it is a remote node
   */
  boolean isLocal();

  /**
   * getClusterNodes lists the master first and the local node last. On a single-node cluster the
   * same node can therefore be both local and master.
   */
  boolean isMaster();

  /**
   * Returns whether this node has a valid license.
   */
  boolean isLicensed();

  /**
   * the Ivy® version of the cluster node
   */
  Version getIvyVersion();

  /**
   * Name of the operating system (e.g. {@code Windows XP}).
   * 
   * @return the name, may be <code>null</code> when no connection to the node
   */
  String getOperatingSystemName();

  /**
   * Version of the operating system (e.g. {@code 5.1}).
   * 
   * @return the version, may be <code>null</code> when no connection to the node
   */
  String getOperatingSystemVersion();

  /**
   * Returns the type of the operating system (e.g. {@code x8_64}).
   * 
   * @return the architecture, may be <code>null</code> when no connection to the node
   */
  String getOperatingSystemArchitecture();

  /**
   * JvmRouteName when running as servlet cluster.
   */
  String getJvmRouteName();

  /**
   * Java version of the node(e.g. {@code 1.5.0_6}).
   * 
   * @return the version, may be <code>null</code> when no connection to the node
   */
  String getJavaVersion();

  /**
   * Java virtual machine of the node
   * 
   * @return the name, may be <code>null</code> when no connection to the node
   */
  String getJavaVirtualMachineName();

  /**
   * Current state of the cluster node.
   * 
   * @return the state, never <code>null</code>
   */
  ClusterNodeState getState();

  /**
   * Current communication state.
   * 
   * @return {@code null} for local node
   */
  ClusterNodeCommunicationState getCommunicationState();

  /**
   * Returns the {@link Address} for the jgroups communication channel.
   * 
   * @return may be <code>null</code> if no address was set yet
   */
  Address getCommunicationAddress();
  
  /** @return {@code null} for local node */
  Date getLastStartTimestamp();
  
  /** @return {@code null} for local node */
  Date getLastStopTimestamp();
  
  /** @return {@code null} for local node */
  Date getLastFailTimestamp();
}
