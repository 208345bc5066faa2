package ch.veltavan.ivy.deployment.impl.cluster;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;

/**
 * Cluster message that invalidates the project with the given id.
 */
public record InvalidateProject(long pmvId) implements ClusterMessage {}
