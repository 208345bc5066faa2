/*
 * Immutable holder of the latest accepted JGroups view and the list of cluster nodes, which holds
 * the local node from construction on. Each change method rebuilds the list through
 * changeClusterNode, applying an update to every node that matches a predicate, and returns a new
 * ClusterState, so callers must keep the returned instance. The list is typed as IClusterNode, but
 * its elements are cast to ClusterNode wherever they are changed or queried.
 */
package ch.veltavan.ivy.cluster.internal.state;

import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.jgroups.Address;
import org.jgroups.View;

/**
 * A holder for the current cluster state.
 *
 */
public class ClusterState
{
  private final View view;
  private final List<IClusterNode> nodes;

  private ClusterState(View view, List<IClusterNode> nodes)
  {
    this.view = view;
    this.nodes = nodes;
  }

  /**
   * Starts with only the local node, DOWN and without an address, and with no view.
   */
  public ClusterState()
  {
    this(null, List.of(ClusterNode.createLocalClusterNode()));
  }

  public List<IClusterNode> nodes()
  {
    return nodes;
  }

  public ClusterState changeLocalClusterNodeState(ClusterNodeState state)
  {
    return changeLocalClusterNode(node -> node.setState(state));
  }

  private ClusterState changeLocalClusterNode(UnaryOperator<ClusterNode> nodeUpdater)
  {
    return changeClusterNode(ClusterNode::isLocal, nodeUpdater);
  }

  /**
   * After the local node is stopped, every remote node is dropped and the view is cleared, so a
   * later viewAccepted treats the next view as new.
   */
  public ClusterState stopLocalClusterNode()
  {
    return changeLocalClusterNode(ClusterNode::stop).removeNonLocalNodes();
  }

  ClusterState removeNonLocalNodes()
  {
    return new ClusterState(null, List.of(localNode()));
  }

  /**
   * Keeps the current view; the local node is never removed because
   * hasBeenFailedOrStoppedSomeTimeAgo returns false for it.
   */
  public ClusterState removeFailedOrStoppedNodes()
  {
    return new ClusterState(view, nodes.stream()
            .map(ClusterNode.class::cast)
            .filter(Predicate.not(ClusterNode::hasBeenFailedOrStoppedSomeTimeAgo))
            .collect(Collectors.toList()));
  }

  /**
   * Nodes are matched by communication address; because Objects.equals treats two nulls as equal,
   * a node argument without an address matches every node that has none.
   */
  public ClusterState changeClusterNodeInfo(ClusterNode node, ClusterNodeInfo info)
  {
    return changeClusterNode(n -> Objects.equals(n.getCommunicationAddress(), node.getCommunicationAddress()),
            n -> n.setInfo(info));
  }

  public ClusterState changeClusterNodeState(Address nodeAddress, ClusterNodeState state)
  {
    return changeClusterNode(n -> Objects.equals(n.getCommunicationAddress(), nodeAddress),
            n -> n.setState(state));
  }

  public ClusterState changeClusterNodeState(ClusterNode node, ClusterNodeState state)
  {
    return changeClusterNode(n -> Objects.equals(n.getCommunicationAddress(), node.getCommunicationAddress()),
            n -> n.setState(state));
  }

  private ClusterState changeClusterNode(Predicate<ClusterNode> filter, UnaryOperator<ClusterNode> nodeUpdater)
  {
    List<IClusterNode> newNodes = nodes.stream()
            .map(ClusterNode.class::cast)
            .map(node -> changeClusterNode(node, filter, nodeUpdater))
            .collect(Collectors.toList());
    return new ClusterState(view, newNodes);
  }

  private ClusterNode changeClusterNode(ClusterNode node, Predicate<ClusterNode> filter, UnaryOperator<ClusterNode> nodeUpdater)
  {
    if (filter.test(node))
    {
      return nodeUpdater.apply(node);
    }
    return node;
  }

  /**
   * Throws if no node is flagged local; masterNode instead returns null when no view has made any
   * node master.
   */
  public ClusterNode localNode()
  {
    return nodes.stream()
            .filter(IClusterNode::isLocal)
            .map(ClusterNode.class::cast)
            .findAny()
            .orElseThrow(() -> new IllegalStateException("No local cluster node found"));
  }

  public ClusterNode masterNode()
  {
    return nodes.stream()
            .filter(IClusterNode::isMaster)
            .map(ClusterNode.class::cast)
            .findAny()
            .orElse(null);
  }

  public int numberOfRunningNodes()
  {
    return (int)nodes.stream().filter(node -> node.getState() == ClusterNodeState.RUNNING).count();
  }

  public View view()
  {
    return view;
  }

  /**
   * Views whose id is not newer than the current one are ignored. Otherwise members not yet known
   * are added as placeholder nodes, and then every node, old and new, is recomputed against the
   * view. Example: with current view id 4, an incoming 3 or 4 returns this, while 5 rebuilds the
   * state.
   */
  public ClusterState viewAccepted(View newView, Address localAddress)
  {
    if (view != null && newView.getViewId().compareTo(view.getViewId()) <= 0)
    {
      return this; // ignore older views.
    }
    List<IClusterNode> newNodes = ensureNodes(newView, localAddress)
            .stream()
            .map(ClusterNode.class::cast)
            .map(node -> node.viewAccepted(newView, localAddress))
            .collect(Collectors.toList());
    return new ClusterState(newView, newNodes);
  }

  /**
   * The local address is skipped because the local node already exists, possibly still without an
   * address before its first view. Nodes that left the view stay in the list and get communication
   * DOWN in ViewAccepted.
   */
  private List<IClusterNode> ensureNodes(View newView, Address localAddress)
  {
    var oldNodes = new ArrayList<>(this.nodes);
    var newNodes = newView.getMembers().stream()
            .filter(this::isUnknownAddress)
            .filter(address -> !Objects.equals(address, localAddress))
            .map(ClusterNode::new)
            .collect(Collectors.toList());
    oldNodes.addAll(newNodes);
    return oldNodes;
  }

  private boolean isUnknownAddress(Address address)
  {
    return nodes.stream().noneMatch(node -> Objects.equals(node.getCommunicationAddress(), address));
  }

  @Override
  public String toString()
  {
    return nodes.toString();
  }
}
