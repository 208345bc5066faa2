/*
 * A request naming the security context whose sessions each node should report.
 */
package ch.veltavan.ivy.security.internal.session.cluster;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;

public record SessionInfosClusterMessage(String securityContextName) implements ClusterMessage
{

}
