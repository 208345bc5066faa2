/*
 * Asks for a cache, group or entry invalidation to be repeated on other cluster nodes.
 */
package ch.veltavan.ivy.data.cache.internal;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataCacheManager.class)
public interface IDataCacheClusterInvalidator
{
  void invalidateOnAllOtherClusterNodes(String dataCacheApplicationId, String dataCacheGroupName, String dataCacheEntryName);
}
