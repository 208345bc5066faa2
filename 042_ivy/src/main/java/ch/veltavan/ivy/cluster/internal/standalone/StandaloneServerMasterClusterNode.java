package ch.veltavan.ivy.cluster.internal.standalone;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.util.Version;

import java.util.Date;

import org.jgroups.Address;

public final class StandaloneServerMasterClusterNode implements IClusterNode {

  /**
   * Placeholder returned for each environment detail this node does not report.
   */
  private static final String UNDEFINED_ON_STANDALONE_SERVER = "<undefined on standalone server>";
  /**
   * Both states start DOWN until the manager sets them on start.
   */
  private ClusterNodeCommunicationState state = ClusterNodeCommunicationState.DOWN;
  private ClusterNodeState clusterNodeState = ClusterNodeState.DOWN;
  /**
   * Both timestamps stay null until the matching state is first set.
   */
  private Date startTime;
  private Date stopTime;

  @Override
  public Address getCommunicationAddress() {
    return null;
  }

  @Override
  public ClusterNodeCommunicationState getCommunicationState() {
    return state;
  }

  public void setCommunicationState(ClusterNodeCommunicationState state) {
    this.state = state;
  }

  @Override
  public String getHostName() {
    return "localhost";
  }

  @Override
  public String getIpAddress() {
    return "127.0.0.1";
  }

  @Override
  public int getIpPort() {
    // -1 stands for no port.
    return -1;
  }

  @Override
  public String getJavaVersion() {
    return StandaloneServerMasterClusterNode.UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public String getJavaVirtualMachineName() {
    return StandaloneServerMasterClusterNode.UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public String getJvmRouteName() {
    return StandaloneServerMasterClusterNode.UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public Date getLastFailTimestamp() {
    return null;
  }

  @Override
  public Date getLastStartTimestamp() {
    return startTime;
  }

  @Override
  public Date getLastStopTimestamp() {
    return stopTime;
  }

  @Override
  public String getName() {
    return "single node";
  }

  @Override
  public String getOperatingSystemArchitecture() {
    return StandaloneServerMasterClusterNode.UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public String getOperatingSystemName() {
    return StandaloneServerMasterClusterNode.UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public String getOperatingSystemVersion() {
    return StandaloneServerMasterClusterNode.UNDEFINED_ON_STANDALONE_SERVER;
  }

  @Override
  public ClusterNodeState getState() {
    return clusterNodeState;
  }

  /**
   * RUNNING stamps the start time and STOPPING the stop time, both with the current time. Other
   * states, such as DOWN, change only the state. Setting RUNNING a second time moves the start
   * time to that second call.
   */
  public void setState(ClusterNodeState state) {
    clusterNodeState = state;
    if (state == ClusterNodeState.RUNNING) {
      startTime = new Date();
    }
    if (state == ClusterNodeState.STOPPING) {
      stopTime = new Date();
    }
  }

  @Override
  public Version getIvyVersion() {
    return Advisor.instance().getVersion();
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public boolean isMaster() {
    return true;
  }

  @Override
  public boolean isLicensed() {
    return true;
  }
}
