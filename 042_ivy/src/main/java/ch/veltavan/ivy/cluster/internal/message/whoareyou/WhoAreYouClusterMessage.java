/*
 * Empty request that asks one node for its info and state.
 */
package ch.veltavan.ivy.cluster.internal.message.whoareyou;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;

public record WhoAreYouClusterMessage() implements ClusterMessage {}
