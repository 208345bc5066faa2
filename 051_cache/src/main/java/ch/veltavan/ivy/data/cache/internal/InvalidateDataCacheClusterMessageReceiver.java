/*
 * Receives invalidation messages from other cluster nodes and passes their three identifiers to
 * DataCacheManager, which applies them to its application caches.
 */
package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;

public final class InvalidateDataCacheClusterMessageReceiver implements IClusterChannelMessageReceiver
{
  private final DataCacheManager dataCacheManager;

  public InvalidateDataCacheClusterMessageReceiver(DataCacheManager dataCacheManager)
  {
    this.dataCacheManager = dataCacheManager;
  }

  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
  {
    // The cast relies on this receiver being registered only for this message type; no response
    // object is returned.
    var msg = (InvalidateDataCacheClusterMessage) message;
    this.dataCacheManager.invalidateBecauseItWasInvalidatedOnAnotherClusterNode(msg.appId(), msg.groupId(),
            msg.entryId());
    return null;
  }
}
