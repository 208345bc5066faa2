/*
 * Immutable snapshot of one engine instance in the cluster, combining static details from a
 * ClusterNodeInfo with flags derived from the cluster: local, master, licensed, lifecycle state,
 * communication address and state, and fail and stop times. Every mutator returns a new instance,
 * or the same one when nothing changes, so ClusterState can swap nodes in its list without sharing
 * mutable state. View changes are delegated to ViewAccepted, which recomputes the address, master,
 * license and communication fields. The annotated getters publish the node as a JMX composite, and
 * two private string getters supply the IvyVersion and CommunicationAddress items.
 */
package ch.veltavan.ivy.cluster.internal.state;

import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.util.Version;
import ch.veltavan.util.date.Now;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import org.jgroups.Address;
import org.jgroups.View;
import org.jgroups.util.UUID;

/**
 * A cluster node represents a running Engine instance inside the cluster.
 *
 */
@MComposite
public class ClusterNode implements IClusterNode
{
  /**
   * Age after which a non-local node that has been UNKNOWN since a failure, or DOWN since a stop,
   * counts as removable in hasBeenFailedOrStoppedSomeTimeAgo.
   */
  public static final Duration FAIL_TIMEOUT = Duration.ofMinutes(5);

  private final boolean isLocal;
  private final boolean isMaster;
  private final boolean isLicensed;
  private final Address commAddress;
  private final ClusterNodeCommunicationState commState;
  /**
   * Set by ViewAccepted the first time the node drops out of a view while not DOWN; stop() clears
   * it to null.
   */
  private final Date failTimestamp;
  /**
   * Refreshed whenever setState moves the node into DOWN or stop() is called; otherwise carried
   * over unchanged.
   */
  private final Date stopTimestamp;

  private final ClusterNodeState state;
  private final ClusterNodeInfo info;

  /**
   * Placeholder for a remote member seen in a view: unknown info, not local, not master, licensed,
   * state UNKNOWN and communication UP at the given address.
   */
  ClusterNode(Address address)
  {
    this(ClusterNodeInfo.UNKNOWN, false, false, true, ClusterNodeState.UNKNOWN, address, ClusterNodeCommunicationState.UP, null, null);
  }

  /**
   * Used by createLocalClusterNode: the local node starts DOWN with no address until a view
   * assigns one through ViewAccepted.
   */
  private ClusterNode(ClusterNodeInfo info)
  {
    this(info, true, false, true, ClusterNodeState.DOWN, null, ClusterNodeCommunicationState.DOWN, null, null);
  }

  ClusterNode(ClusterNodeInfo info, boolean isLocal, boolean isMaster, boolean isLicensed,
          ClusterNodeState state, Address commAddress, ClusterNodeCommunicationState commState,
          Date failTimestamp, Date stopTimestamp)
  {
    this.info = info;
    this.isLocal = isLocal;
    this.isMaster = isMaster;
    this.isLicensed = isLicensed;
    this.state = state;
    this.commAddress = commAddress;
    this.commState = commState;
    this.failTimestamp = failTimestamp;
    this.stopTimestamp = stopTimestamp;
  }

  @Override
  @MItem(description = "Name of the host on which this node is running on.")
  public String getHostName()
  {
    return info.hostName();
  }

  @Override
  @MItem(description = "IP address of the host on which this node is running on.")
  public String getIpAddress()
  {
    return info.ipAddress();
  }
  
  @Override
  @MItem(description = "Name of the jvm. This name is used to realize sticky sessions by the Tomcat load balancer. See Tomcat IIS and Apache plugins.")
  public String getJvmRouteName()
  {
    return info.name();
  }

  @MItem(description = "Deprecated")
  public int getLocalIdentifier()
  {
    return -1;
  }

  @Override
  @MItem(description="Name of the cluster node.")
  public String getName()
  {
    return info.name();
  }

  @Override
  @MItem(description="State of the cluster node.")
  public ClusterNodeState getState()
  {
    return state;
  }

  /**
   * Returns null instead of throwing when the version is null, blank or the NA placeholder, as for
   * a node built from ClusterNodeInfo.UNKNOWN; a NumberFormatException from Version.parse is
   * rethrown wrapped in a RuntimeException.
   */
  @Override
  public Version getIvyVersion()
  {
    try
    {
      String ivyVersion = getIvyVersionAsString();
      if (ivyVersion == null || ivyVersion.isBlank() || ClusterNodeInfo.NA.equals(ivyVersion))
      {
        return null; // unknown no throw!
      }
      return Version.parse(ivyVersion);
    }
    catch (NumberFormatException ex)
    {
      throw new RuntimeException("Could not parse version", ex);
    }
  }

  /**
   * Annotated with the item name IvyVersion and returns the raw string, including the NA
   * placeholder that getIvyVersion turns into null.
   */
  @MItem(name="IvyVersion", description="ivy Version of this cluster node.")
  private String getIvyVersionAsString()
  {
    return info.ivyVersion();
  }

  @Override
  @MItem(description="The local cluster node is the node that you are currently connected to.")
  public boolean isLocal()
  {
    return isLocal;
  }

  @Override
  @MItem(description="The master cluster nodes is the cluster node that currently coordinates the cluster.")
  public boolean isMaster()
  {
    return isMaster;
  }

  @Override
  @MItem(description="This node is correct licensed.")
  public boolean isLicensed()
  {
    return isLicensed;
  }

  @Override
  @MItem(description="IP port this cluster node uses for the communication with the other cluster nodes.")
  public int getIpPort()
  {
    return info.ipPort();
  }

  @Override
  @MItem(description="Name of the operating system on which this cluster node is running on.")
  public String getOperatingSystemName()
  {
    return info.osName();
  }

  @Override
  @MItem(description="State of the communication with the other cluster nodes.")
  public ClusterNodeCommunicationState getCommunicationState()
  {
    return commState;
  }

  @Override
  public Address getCommunicationAddress()
  {
    return commAddress;
  }

  /**
   * Empty string when the node has no address, as for the local node before its first view or
   * after stop(); JGroups UUID addresses use the long form instead of toString.
   */
  @MItem(name="CommunicationAddress", description="Unique address used to identify this cluster node in the communication with the other cluster nodes")
  private String getCommunicationAddressAsString()
  {
    Address communicationAddress = getCommunicationAddress();
    if (communicationAddress == null)
    {
      return "";
    }
    if (communicationAddress instanceof UUID)
    {
      return ((UUID)communicationAddress).toStringLong();
    }
    else
    {
      return communicationAddress.toString();
    }
  }

  @Override
  @MItem(description = "Version of Java that this node is running with.")
  public String getJavaVersion()
  {
    return info.javaVersion();
  }

  @Override
  @MItem(description = "Name of the Java virtual machine on which this node is running on.")
  public String getJavaVirtualMachineName()
  {
    return info.javaVmName();
  }

  @Override
  @MItem(description = "Architecture of the operating system on which this node is running on.")
  public String getOperatingSystemArchitecture()
  {
    return info.osArch();
  }

  @Override
  @MItem(description = "Version of the operating system on which this node is running on.")
  public String getOperatingSystemVersion()
  {
    return info.osVersion();
  }

  @Override
  @MItem(description = "Time when this node has failed (crashed) the last time.")
  public Date getLastFailTimestamp()
  {
    return failTimestamp;
  }

  @Override
  @MItem(description = "Time when this node was started the last time.")
  public Date getLastStartTimestamp()
  {
    return info.startTimestamp();
  }

  @Override
  @MItem(description = "Time when this node was stopped the last time.")
  public Date getLastStopTimestamp()
  {
    return stopTimestamp;
  }

  public ClusterNodeInfo getInfo()
  {
    return info;
  }

  /**
   * Example: a local master with an address renders as "name [addr M L UP RUNNING]"; without an
   * address the address part is left out.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(getName());
    builder.append(' ');
    builder.append('[');
    if (commAddress != null)
    {
      builder.append(getCommunicationAddressAsString());
      builder.append(' ');
    }
    if (isMaster)
    {
      builder.append("M ");
    }
    if (isLocal)
    {
      builder.append("L ");
    }
    builder.append(commState);
    builder.append(' ');
    builder.append(state);
    builder.append(']');
    return builder.toString();
  }

  static ClusterNode createLocalClusterNode()
  {
    return new ClusterNode(ClusterNodeInfo.create());
  }

  /**
   * Returns this when the state is unchanged, so a repeated DOWN keeps the first stop time instead
   * of refreshing it.
   */
  ClusterNode setState(ClusterNodeState state)
  {
    if (this.state == state)
    {
      return this;
    }
    Date newStopTimestamp = stopTimestamp;
    // Entering DOWN records the stop time that hasBeenFailedOrStoppedSomeTimeAgo later measures
    // against FAIL_TIMEOUT.
    if (state == ClusterNodeState.DOWN)
    {
      newStopTimestamp = Now.asDate();
    }
    return new ClusterNode(info, isLocal, isMaster, isLicensed, state, commAddress, commState, failTimestamp, newStopTimestamp);
  }

  /**
   * Replaces only the static info; all fields derived from the cluster are kept, and a new node is
   * built even when the info is equal.
   */
  ClusterNode setInfo(ClusterNodeInfo info)
  {
    return new ClusterNode(info, isLocal, isMaster, isLicensed, state, commAddress, commState, failTimestamp,
            stopTimestamp);
  }

  /**
   * ViewAccepted does the recomputation and returns this same instance when none of the values it
   * derives have changed.
   */
  ClusterNode viewAccepted(View newView, Address localAddress)
  {
    return new ViewAccepted(this, newView, localAddress).changeNode();
  }

  /**
   * Returns the node to its shape before joining: not master, DOWN, no address, communication
   * DOWN, fail time cleared and stop time set to now, while info and the local and licensed flags
   * are kept.
   */
  ClusterNode stop()
  {
    return new ClusterNode(this.info, isLocal, false, isLicensed, ClusterNodeState.DOWN, null, ClusterNodeCommunicationState.DOWN, null, Now.asDate());
  }

  /**
   * Only remote nodes qualify: true when UNKNOWN with a fail time older than FAIL_TIMEOUT, or DOWN
   * with a stop time older than it. Example: a remote node that failed six minutes ago returns
   * true and one that failed four minutes ago returns false; a node lacking the matching timestamp
   * never qualifies.
   */
  boolean hasBeenFailedOrStoppedSomeTimeAgo()
  {
    if (isLocal)
    {
      return false; // don't remove this node!
    }
    var fiveMinutesAgo = Date.from(Instant.now().minus(FAIL_TIMEOUT));
    if (state == ClusterNodeState.UNKNOWN && failTimestamp != null && failTimestamp.before(fiveMinutesAgo))
    {
      return true;
    }
    if (state == ClusterNodeState.DOWN && stopTimestamp != null && stopTimestamp.before(fiveMinutesAgo))
    {
      return true;
    }
    return false;
  }

}
