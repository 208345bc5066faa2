/*
 * Carries cache, group and entry identifiers of one invalidation between nodes.
 */
package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;

public record InvalidateDataCacheClusterMessage(String appId, String groupId, String entryId) implements ClusterMessage {}
