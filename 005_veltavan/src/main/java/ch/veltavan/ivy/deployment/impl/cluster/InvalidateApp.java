/*
 * Cluster message naming the app to invalidate by security context, name and verison.
 */
package ch.veltavan.ivy.deployment.impl.cluster;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;

public record InvalidateApp(String securityContext, String app, int verison) implements ClusterMessage
{
}
