/*
 * One node's reply, carrying its session entries as serializable SessionInfoImpl records.
 */
package ch.veltavan.ivy.security.internal.session.cluster;

import ch.veltavan.ivy.cluster.restricted.ClusterResponse;

import java.util.List;

public record SessionInfosClusterResponse(List<SessionInfoImpl> sessions) implements ClusterResponse
{

}
