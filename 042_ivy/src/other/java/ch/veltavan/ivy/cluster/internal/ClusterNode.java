/*
 * Represents one cluster node as a persistent object: identity, host, OS, Java and version details
 * are read from its stored data, and master id, state and timestamps are written back through data
 * manipulators. Communication state and address are held only in memory and refreshed from group
 * views under the object's monitor. Per-node configuration properties live in a child collection
 * keyed by this node's key. Liveness is judged by watching when the stored life-check timestamp
 * last changed, measured on the local clock. The owning ClusterConfigurationManager supplies the
 * persistency service, property metadata and lookups of other nodes.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.cluster.internal.data.ClusterNodeData;
import ch.veltavan.ivy.cluster.internal.data.ClusterNodePropertyData;
import ch.veltavan.ivy.cluster.internal.db.DbClusterNodePropertyData;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.restricted.PropertyMetaData;
import ch.veltavan.util.Version;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;
import java.util.List;

import org.jgroups.Address;
import org.jgroups.View;

/**
 * A cluster node, with its persistent cluster properties.
 */
@MComposite
class ClusterNode extends PersistentClientObjectWithLongKey<ClusterNodeData> implements IClusterNode
{
  /********************************************************************************************************************
   * Fields
   ********************************************************************************************************************/

  private static final char NAME_IDENTIFIER_SEPARATOR = ':';
  /**
   * Set once by setIsLocal or updateLocalClusterNodeDuringStartup and never cleared; volatile so
   * readers on other threads see the flag without locking.
   */
  private volatile boolean fIsLocal = false;
  /**
   * Communication state and address are read and written only inside synchronized methods, so a
   * view update changes both together.
   */
  private ClusterNodeCommunicationState fCommunicationState = ClusterNodeCommunicationState.DOWN;
  private Address fCommunicationAddress;
  /**
   * Property children are looked up by this node's key, which the constructor takes from the
   * handle.
   */
  private PersistentClientObjectChildren<ClusterNodePropertyData, IProperty, ClusterNodeProperty> fClusterNodeProperties;
  private ClusterConfigurationManager fClusterConfigurationManager;
  /**
   * Local time at which a change of the stored life-check timestamp was last noticed; together
   * with the next field it is used only by wasLifeCheckTimestampUpdatedRecently.
   */
  private Date fLastTimeTheLifeCheckTimestampHasChanged;
  private Date fLastLifeCheckTimestampRead;

  /**
   * The constructor is private, so every instance is created through the provider returned here,
   * bound to the given manager.
   */
  static IPersistentClientObjectProvider<ClusterNodeData, ClusterNode> factory(
          final ClusterConfigurationManager clusterConfigurationManager)
  {
    return (handle) -> new ClusterNode(clusterConfigurationManager, handle);
  }

  private ClusterNode(final ClusterConfigurationManager clusterConfigurationManager,
          final IPersistentObjectHandle<ClusterNodeData> handle)
  {
    super(clusterConfigurationManager.getPersistencyService(), ClusterNodeData.class, handle);
    fClusterConfigurationManager = clusterConfigurationManager;
    fClusterNodeProperties = new PersistentClientObjectChildren<ClusterNodePropertyData, IProperty, ClusterNodeProperty>(
            ClusterNodeProperty.factory(clusterConfigurationManager), clusterConfigurationManager
                    .getPersistencyService().getClassPersistencyService(ClusterNodePropertyData.class),
            handle.getKey());
  }

  /********************************************************************************************************************
   * Interface implementation
   ********************************************************************************************************************/

  @Override
  @MItem(description = "Name of the host on which this node is running on.")
  public String getHostName() throws PersistencyException
  {
    return getData().getHostName();
  }

  @Override
  @MItem(description = "IP address of the host on which this node is running on.")
  public String getIpAddress() throws PersistencyException
  {
    return getData().getIpAddress();
  }

  @Override
  @MItem(description = "Name of the jvm. This name is used to realize sticky sessions by the "
          + "Tomcat load balancer. See Tomcat IIS and Apache plugins.")
  public String getJvmRouteName() throws PersistencyException
  {
    // The route name is the node id with a fixed prefix, for example id 7 gives "jvm_7".
    return new StringBuilder("jvm_").append(getId()).toString();
  }

  @Override
  @MItem(description = "Local identifier of this cluster node. Used to uniquely identify "
          + "cluster nodes that are running on the same host.")
  public int getLocalIdentifier() throws PersistencyException
  {
    return getData().getLocalIdentifier();
  }

  @Override
  @MItem(description = "Name of the cluster node.")
  public String getName() throws PersistencyException
  {
    // The name is built from the stored host name and local identifier, so it matches what toName
    // gives for the same pair.
    return toName(getHostName(), getLocalIdentifier());
  }

  /**
   * Computes the know cluster node name from a given host name and a local identifier.
   *
   * @param hostName hostname
   * @param localIdentifier local identifier
   * @return node name
   */
  static String toName(String hostName, int localIdentifier)
  {
    // Only a positive identifier is appended: ("alpha", 2) gives "alpha:2", while ("alpha", 0) or
    // a negative identifier gives just "alpha". A null host with a positive identifier gives
    // "null:2" through String.valueOf.
    if (localIdentifier > 0)
    {
      return new StringBuilder(String.valueOf(hostName)).append(NAME_IDENTIFIER_SEPARATOR).append(localIdentifier).toString();
    }
    return hostName;
  }

  @Override
  @MItem(description = "State of the cluster node.")
  public ClusterNodeState getState() throws PersistencyException
  {
    // The stored state is an int that is turned back into the enum; setState stores it with
    // intValue.
    return ClusterNodeState.valueOf(getAndLockData().getState());
  }

  @Override
  public Version getIvyVersion()
  {
    try
    {
      return new Version(getIvyVersionAsString());
    }
    catch (NumberFormatException ex)
    {
      // A version string that cannot be parsed is reported as a PersistencyException, so callers
      // handle one exception type for stored data.
      throw new PersistencyException("Could not parse version", ex);
    }
  }

  @MItem(name = "IvyVersion", description = "ivy Version of this cluster node.")
  private String getIvyVersionAsString()
  {
    return getData().getXpertIvyVersion();
  }

  @Override
  @MItem(description = "The local cluster node is the node that you are currently connected to.")
  public boolean isLocal()
  {
    return fIsLocal;
  }

  @Override
  @MItem(description = "The master cluster nodes is the cluster node that currently coordinates the cluster.")
  public boolean isMaster() throws PersistencyException
  {
    ClusterNodeData data = getAndLockData();
    // The node is master when the master id stored in its own record equals its key; a null master
    // id never matches.
    return data.getKey().equals(data.getMasterClusterNodeId());
  }

  @Override
  public IClusterNode getMasterClusterNode() throws PersistencyException
  {
    Long masterNodeId = getAndLockData().getMasterClusterNodeId();
    if (masterNodeId == null)
    {
      // No master recorded means null, not a lookup; otherwise the manager resolves the id, so the
      // returned node may be a different object than this one.
      return null;
    }
    return fClusterConfigurationManager.findClusterNode(masterNodeId);
  }

  @Override
  @MItem(description = "IP port this cluster node uses for the communication with the other cluster nodes.")
  public int getIpPort() throws PersistencyException
  {
    return getData().getIpPort();
  }

  @Override
  @MItem(description = "Name of the operating system on which this cluster node is running on.")
  public String getOperatingSystemName() throws PersistencyException
  {
    return getData().getOperatingSystemName();
  }

  /**
   * Marks this node as local and updates its persistent operating system, Java and ivy version properties from the
   * system properties if they have changed.
   *
   * @throws PersistencyException cannot write persistent data
   */
  void updateLocalClusterNodeDuringStartup() throws PersistencyException
  {
    // The local flag is set before any data is read, so the node counts as local even if the
    // update below fails.
    fIsLocal = true;
    ClusterNodeData data = getData();
    // The record is rewritten only when at least one of the six stored values differs from the
    // running system, so an unchanged restart makes no write.
    if (!data.getOperatingSystemName().equals(System.getProperty("os.name"))
            || !data.getOperatingSystemVersion().equals(System.getProperty("os.version"))
            || !data.getOperatingSystemArchitecture().equals(System.getProperty("os.arch"))
            || !data.getJavaVersion().equals(System.getProperty("java.version"))
            || !data.getJavaVirtualMachineName().equals(System.getProperty("java.vm.name"))
            || !data.getXpertIvyVersion().equals(Advisor.getAdvisor().getVersion().getVersionString(3, 1)))
    {
      // All six values are written in one manipulator, so a single change also refreshes the other
      // five.
      lockAndExecuteDataManipulator((transaction, cachedData) ->
      {
        cachedData = cachedData.setOperatingSystemName(System.getProperty("os.name"));
        cachedData = cachedData.setOperatingSystemVersion(System.getProperty("os.version"));
        cachedData = cachedData.setOperatingSystemArchitecture(System.getProperty("os.arch"));
        cachedData = cachedData.setJavaVersion(System.getProperty("java.version"));
        cachedData = cachedData.setJavaVirtualMachineName(System.getProperty("java.vm.name"));
        cachedData = cachedData.setXpertIvyVersion(Advisor.getAdvisor().getVersion().getVersionString(3, 1));
        return cachedData;
      });
    }
  }

  /**
   * Each setter returns the changed data, which is carried into the next step and returned at the
   * end. Only STARTING, STOPPING and FAILED also stamp their matching timestamp with the current
   * time; any other state changes only the state value.
   */
  void setState(final ClusterNodeState state) throws PersistencyException
  {
    lockAndExecuteDataManipulator((transaction, cachedData) ->
    {
      cachedData = cachedData.setState(state.intValue());

      switch (state)
      {
      case STARTING:
        cachedData = cachedData.setLastStartTimestamp(new Date());
        break;
      case STOPPING:
        cachedData = cachedData.setLastStopTimestamp(new Date());
        break;
      case FAILED:
        cachedData = cachedData.setLastFailTimestamp(new Date());
        break;
      default:
        break;
      }
      return cachedData;
    });
  }

  @Override
  @MItem(description = "State of the communication with the other cluster nodes.")
  public synchronized ClusterNodeCommunicationState getCommunicationState()
  {
    return fCommunicationState;
  }

  synchronized void setCommunicationState(ClusterNodeCommunicationState state)
  {
    // The assertion only runs when assertions are enabled; otherwise a null state is stored as it
    // is.
    assert state != null : "Parameter state must not be null";
    fCommunicationState = state;
  }

  @Override
  public synchronized Address getCommunicationAddress()
  {
    return fCommunicationAddress;
  }

  @MItem(name = "CommunicationAddress", description = "Unique address used "
          + "to identify this cluster node in the communication with the other cluster nodes")
  private String getCommunicationAddressAsString()
  {
    // Goes through the synchronized getter so the address is read under the same monitor that
    // updates it.
    Address communicationAddress = getCommunicationAddress();
    if (communicationAddress == null)
    {
      // No address is shown as an empty string instead of null.
      return "";
    }
    return communicationAddress.toString();
  }

  /**
   * Updates the internal communication address based on the supplied view.
   *
   * @param view the view object that knows all current alive cluster nodes
   * @return The communication address, is null if the address is not in the view.
   */
  synchronized Address updateCommunicationStateFromView(View view)
  {
    // Nothing changes when no address is known: the state stays as it is and null is returned.
    // When the known address has left the view, the node is marked DOWN and forgets the address,
    // so later views cannot bring it back UP until the address overload sets a new one.
    if (fCommunicationAddress != null)
    {
      if (view.containsMember(fCommunicationAddress))
      {
        fCommunicationState = ClusterNodeCommunicationState.UP;
        return fCommunicationAddress;
      }
      fCommunicationState = ClusterNodeCommunicationState.DOWN;
      fCommunicationAddress = null;
    }
    return null;
  }

  /**
   * Updates the internal communication address based on the supplied given address.
   *
   * @param address The communication address of this node, or null if the node is not reachable
   */
  synchronized void updateCommunicationStateFromView(Address address)
  {
    // Unlike the view overload, this one sets the address outright: any non-null address means UP,
    // and null means DOWN with the address cleared.
    if (address != null)
    {
      fCommunicationState = ClusterNodeCommunicationState.UP;
      fCommunicationAddress = address;
    }
    else
    {
      fCommunicationState = ClusterNodeCommunicationState.DOWN;
      fCommunicationAddress = null;
    }

  }

  void setMasterClusterNodeId(Long masterNodeId) throws PersistencyException
  {
    // Passing null stores no master, which makes getMasterClusterNode return null and isMaster
    // false.
    lockAndExecuteDataManipulator((transaction, cachedData) -> cachedData.setMasterClusterNodeId(masterNodeId));
  }

  @Override
  @MItem(description = "Version of Java that this node is running with.")
  public String getJavaVersion() throws PersistencyException
  {
    return getData().getJavaVersion();
  }

  @Override
  @MItem(description = "Name of the Java virtual machine on which this node is running on.")
  public String getJavaVirtualMachineName() throws PersistencyException
  {
    return getData().getJavaVirtualMachineName();
  }

  @Override
  @MItem(description = "Architecture of the operating system on which this node is running on.")
  public String getOperatingSystemArchitecture()
          throws PersistencyException
  {
    return getData().getOperatingSystemArchitecture();
  }

  @Override
  @MItem(description = "Version of the operating system on which this node is running on.")
  public String getOperatingSystemVersion() throws PersistencyException
  {
    return getData().getOperatingSystemVersion();
  }

  void setIsLocal()
  {
    // Only marks the node local, without the data refresh done in
    // updateLocalClusterNodeDuringStartup.
    fIsLocal = true;
  }

  /**
   * Check if the node is equivalent to the given cluster node name
   *
   * @param hostName host name of the other node
   * @param localIdentifier local identifier of the other node
   * @return true = same node
   */
  boolean isNodeNameEqual(String hostName, int localIdentifier)
  {
    // Identifiers are compared first, so a host name lookup is skipped when they differ.
    if (getLocalIdentifier() != localIdentifier)
    {
      return false;
    }

    return isHostNameEqual(this.getHostName(), hostName);
  }

  private boolean isHostNameEqual(String hostName1, String hostName2)
  {
    // If only one of the host names contains a domain part, strip it before comparing
    int pos1 = hostName1.indexOf('.');
    // Only one side is shortened, so "alpha.corp" and "ALPHA" compare as "alpha" and "ALPHA" and
    // match ignoring case. When both names have a domain part they are compared in full, so
    // "alpha.corp" and "alpha.lab" differ.
    int pos2 = hostName2.indexOf('.');
    if (pos1 >= 0 && pos2 < 0)
    {
      hostName1 = hostName1.substring(0, pos1);
    }
    else if (pos1 < 0 && pos2 >= 0)
    {
      hostName2 = hostName2.substring(0, pos2);
    }

    return hostName1.equalsIgnoreCase(hostName2);
  }

  @Override
  public List<IProperty> getConfigurationProperties() throws PersistencyException
  {
    return fClusterNodeProperties.find().all();
  }

  @Override
  public IProperty getConfigurationProperty(final String propertyName)
          throws PersistencyException
  {
    // Lookup and creation run in the same transaction, so a missing property is created only once
    // within that call.
    return fClusterNodeProperties.execute((transaction) ->
    {
      assert propertyName != null : "Parameter propertyName must not be null";

      IProperty property = fClusterNodeProperties.find(transaction).withFilter(
              DbClusterNodePropertyData.COLUMN_PROPERTY_NAME, propertyName).any();
      // A property never written for this node is created on first access with the default from
      // its metadata. A name with no metadata returns null and creates nothing.
      if (property == null)
      {
        PropertyMetaData metaData = fClusterConfigurationManager.getClusterNodePropertyMetaData(propertyName);
        if (metaData == null)
        {
          return null;
        }
        ClusterNodePropertyData data = new ClusterNodePropertyData(
                null, getId(), propertyName, metaData.getDefaultValue());
        property = fClusterNodeProperties.createChild(transaction, data);
      }
      return property;
    });
  }

  void updateLastLifeCheckTimestamp() throws PersistencyException
  {
    lockAndExecuteDataManipulator((transaction, data) ->
    {
      // The current local time is stored; other nodes only test whether this value changes, so
      // clock differences between hosts do not matter.
      return data.setLastLifeCheckTimeStamp(new Date());
    });
  }

  boolean wasLifeCheckTimestampUpdatedRecently(long maxAllowedTimePeriodSinceLastUpdate)
          throws PersistencyException
  {
    ClusterNodeData data = getAndLockData();
    // The first call always counts as a change, because the remembered value starts as null.
    if (!data.getLastLifeCheckTimeStamp().equals(fLastLifeCheckTimestampRead))
    {
      fLastLifeCheckTimestampRead = data.getLastLifeCheckTimeStamp();
      // A change is timed with the local clock, not with the stored value.
      fLastTimeTheLifeCheckTimestampHasChanged = new Date();
      return true;
    }

    // True while the last noticed change is newer than now minus the allowed period. With a 30 s
    // period and a change noticed at time T, a call at T+20 s has a cutoff of T−10 s, which is
    // before T, so it is true. A call at T+40 s has a cutoff of T+10 s, so it is false.
    return new Date(new Date().getTime() - maxAllowedTimePeriodSinceLastUpdate).before(
            fLastTimeTheLifeCheckTimestampHasChanged);
  }

  @Override
  @MItem(description = "Time when this node has failed (crashed) the last time.")
  public Date getLastFailTimestamp() throws PersistencyException
  {
    return getData().getLastFailTimestamp();
  }

  @Override
  @MItem(description = "Time when this node was started the last time.")
  public Date getLastStartTimestamp() throws PersistencyException
  {
    return getData().getLastStartTimestamp();
  }

  @Override
  @MItem(description = "Time when this node was stopped the last time.")
  public Date getLastStopTimestamp() throws PersistencyException
  {
    return getData().getLastStopTimestamp();
  }

  @Override
  public String toString()
  {
    try
    {
      return getName();
    }
    catch (PersistencyException ex)
    {
      // When the name cannot be read, the inherited string is used so that logging and debugging
      // never fail on persistence errors.
      return super.toString();
    }
  }

}
