/*
 * Computes how one cluster node changes when a new view is accepted: its address, communication
 * state, master flag and license flag come from the view members, and its state and fail time
 * follow from the communication state. changeNode works out all four view-derived values first and
 * returns the original node if none of them differ, so state and fail time are recomputed only
 * when something the view controls has changed.
 */
package ch.veltavan.ivy.cluster.internal.state;

import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.util.date.Now;

import java.util.Date;
import java.util.Objects;

import org.jgroups.Address;
import org.jgroups.View;

class ViewAccepted
{
  private final ClusterNode clusterNode;
  private final View newView;
  private final Address localAddress;

  ViewAccepted(ClusterNode clusterNode, View newView, Address localAddress)
  {
    this.clusterNode = clusterNode;
    this.newView = newView;
    this.localAddress = localAddress;
  }

  ClusterNode changeNode()
  {
    Address newCommAddress = changeCommAddress();
    ClusterNodeCommunicationState newCommState = changeCommState(newCommAddress);
    boolean newIsMaster = changeMaster(newCommAddress);
    boolean newIsLicensed = changeLicensed(newCommAddress);
    if (clusterNode.isMaster() == newIsMaster
            && clusterNode.getCommunicationState() == newCommState
            && Objects.equals(clusterNode.getCommunicationAddress(), newCommAddress)
            && clusterNode.isLicensed() == newIsLicensed)
    {
      return clusterNode;
    }

    ClusterNodeState newState = changeState(newCommState);
    Date newFailTimestamp = changeFailTimestamp(newState, newCommState);
    return new ClusterNode(clusterNode.getInfo(),
                           clusterNode.isLocal(),
                           newIsMaster,
                           newIsLicensed,
                           newState,
                           newCommAddress,
                           newCommState,
                           newFailTimestamp,
                           clusterNode.getLastStopTimestamp());
  }

  private Address changeCommAddress()
  {
    // the local node always takes the current local address
    Address newCommAddress = clusterNode.getCommunicationAddress();
    if (clusterNode.isLocal() && !Objects.equals(newCommAddress, localAddress))
    {
      newCommAddress = localAddress;
    }
    return newCommAddress;
  }

  /**
   * UP exactly when the address is among the view members, otherwise DOWN.
   */
  private ClusterNodeCommunicationState changeCommState(Address newCommAddress)
  {
    ClusterNodeCommunicationState newCommState = ClusterNodeCommunicationState.DOWN;
    if (newView.getMembers().contains(newCommAddress))
    {
      newCommState = ClusterNodeCommunicationState.UP;
    }
    return newCommState;
  }

  /**
   * The first member of the view becomes master, the member JGroups treats as coordinator.
   */
  private boolean changeMaster(Address newCommAddress)
  {
    boolean newIsMaster = false;
    if (Objects.equals(newView.getMembers().get(0), newCommAddress))
    {
      newIsMaster = true;
    }
    return newIsMaster;
  }

  /**
   * A non-positive server.nodes.limit means no limit. Otherwise the position in the member list
   * decides: with a limit of 2, members at index 0 and 1 are licensed and index 2 is not; an
   * address missing from the view gives index -1 and counts as licensed.
   */
  private boolean changeLicensed(Address newCommAddress)
  {
    var maxNodes = SystemLicence.getIntParam("server.nodes.limit");
    if (maxNodes <= 0)
    {
      return true;
    }
    var index = newView.getMembers().indexOf(newCommAddress);
    if (index < maxNodes)
    {
      return true;
    }
    return false;
  }

  /**
   * Losing communication turns any state except DOWN into UNKNOWN; a DOWN node stays DOWN, and
   * regaining communication leaves the state unchanged.
   */
  private ClusterNodeState changeState(ClusterNodeCommunicationState newCommState)
  {
    ClusterNodeState newState = clusterNode.getState();
    if (newCommState == ClusterNodeCommunicationState.DOWN && newState != ClusterNodeState.DOWN)
    {
      newState = ClusterNodeState.UNKNOWN;
    }
    return newState;
  }

  /**
   * Stamps the failure time only on first detection; an existing fail time is kept, so repeated
   * views while the node stays unreachable do not restart the FAIL_TIMEOUT countdown.
   */
  private Date changeFailTimestamp(ClusterNodeState newState, ClusterNodeCommunicationState newCommState)
  {
    Date newFailTimestamp = clusterNode.getLastFailTimestamp();
    if (newState == ClusterNodeState.UNKNOWN && newCommState == ClusterNodeCommunicationState.DOWN && newFailTimestamp == null)
    {
      newFailTimestamp = Now.asDate(); // failure has been detected
    }
    return newFailTimestamp;
  }


}
