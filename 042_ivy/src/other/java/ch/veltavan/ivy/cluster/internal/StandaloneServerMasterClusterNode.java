package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jgroups.Address;

/**
 * The cluster node of a standalone server.
 */
public class StandaloneServerMasterClusterNode implements IClusterNode
{
  /**
   * Shared placeholder returned by the Java, JVM route and operating-system getters.
   */
  private static final String UNDEFINED_ON_STANDALONE_SERVER = "<undefined on standalone server>";
  
  /**
   * Starts as DOWN until the manager's start hook sets it to UP.
   */
  private ClusterNodeCommunicationState fState = ClusterNodeCommunicationState.DOWN;
  /**
   * Null until the first setState call, so getState returns null before the manager has started.
   */
  private ClusterNodeState fClusterNodeState;
  /**
   * Both timestamps stay null until setState sees RUNNING or STOPPING respectively; the fail
   * timestamp has no field and is always null.
   */
  private Date fStartTime = null;
  private Date fStopTime = null;

  @Override
  public Address getCommunicationAddress()
  {
    // No channel address exists for this node, so null is returned.
    return null;
  }

  @Override
  public ClusterNodeCommunicationState getCommunicationState()
  {
    return this.fState;
  }

  public void setCommunicationState(ClusterNodeCommunicationState state)
  {
    this.fState = state;
  }

  @Override
  public String getHostName()
  {
    return "localhost";
  }

  @Override
  public long getId()
  {
    return 0; // the only cluster node Id of a standalone server
  }

  @Override
  @Deprecated
  public int getIdentifier()
  {
    // Converts the fixed long id 0 through the compatibility convertor for callers still using int
    // keys.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @Override
  public String getIpAddress() throws PersistencyException
  {
    return "127.0.0.1";
  }

  @Override
  public int getIpPort()
  {
    // Returns -1 instead of a real port number.
    return -1;
  }

  @Override
  public String getJavaVersion() throws PersistencyException
  {
    return UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public String getJavaVirtualMachineName() throws PersistencyException
  {
    return UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public String getJvmRouteName() throws PersistencyException
  {
    return UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public Date getLastFailTimestamp() throws PersistencyException
  {
    return null;
  }

  @Override
  public Date getLastStartTimestamp() throws PersistencyException
  {
    return this.fStartTime;
  }

  @Override
  public Date getLastStopTimestamp() throws PersistencyException
  {
    return this.fStopTime;
  }

  @Override
  public int getLocalIdentifier() throws PersistencyException
  {
    return 0; // the only cluster node Id of a standalone server
  }

  @Override
  public IClusterNode getMasterClusterNode() throws PersistencyException
  {
    // The node is its own master, so following the master link from here returns the same object.
    return this;
  }

  @Override
  public String getName()
  {
    return "single node";
  }

  @Override
  public String getOperatingSystemArchitecture() throws PersistencyException
  {
    return UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public String getOperatingSystemName() throws PersistencyException
  {
    return UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public String getOperatingSystemVersion() throws PersistencyException
  {
    return UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public ClusterNodeState getState()
  {
    return this.fClusterNodeState;
  }

  public void setState(ClusterNodeState state)
  {
    // The state is stored first; then RUNNING records a new start time and STOPPING a new stop
    // time, each overwriting the previous value, while other states such as DOWN change only the
    // state. Example: RUNNING then STOPPING leaves both timestamps set, in call order.
    this.fClusterNodeState = state;
    
    if( state == ClusterNodeState.RUNNING )
    {
      this.fStartTime = new Date();
    }
    
    if( state == ClusterNodeState.STOPPING )
    {
      this.fStopTime = new Date();
    }
  }

  @Override
  public Version getIvyVersion() throws PersistencyException
  {
    // Reads the version from the global Advisor on each call instead of storing it.
    return Advisor.getAdvisor().getVersion();
  }

  @Override
  public boolean isLocal()
  {
    return true;
  }

  @Override
  public boolean isMaster()
  {
    return true;
  }

  @Override
  public List<IProperty> getConfigurationProperties()
  {
    // An empty immutable list, in line with getConfigurationProperty returning null for every
    // name.
    return Collections.emptyList();
  }

  @Override
  public IProperty getConfigurationProperty(String propertyName)
  {
    return null;
  }
}
