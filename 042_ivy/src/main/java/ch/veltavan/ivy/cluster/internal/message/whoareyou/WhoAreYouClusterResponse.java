/*
 * Reply to a who-are-you request, holding the answering node's info and its current node state.
 */
package ch.veltavan.ivy.cluster.internal.message.whoareyou;

import ch.veltavan.ivy.cluster.internal.state.ClusterNodeInfo;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;

public record WhoAreYouClusterResponse(ClusterNodeInfo info, ClusterNodeState state) implements ClusterResponse {}
