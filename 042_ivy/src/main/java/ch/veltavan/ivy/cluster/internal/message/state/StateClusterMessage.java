/*
 * Carries one node's ClusterNodeState to the other cluster nodes.
 */
package ch.veltavan.ivy.cluster.internal.message.state;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;

public record StateClusterMessage(ClusterNodeState state) implements ClusterMessage {}
