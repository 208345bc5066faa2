/*
 * Checks that invalidating a group object that has already been dropped from the cache leaves
 * alone a newer group created under the same name. The cache gets a no-op cluster invalidator and
 * an injector that builds a fresh group or entry for each request.
 */
package ch.veltavan.ivy.data.cache.internal;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.data.cache.IDataCacheGroup;

import org.junit.jupiter.api.Test;

class DataCacheTest
{
  @Test
  void invalidatingStaleGroupKeepsNewGroupOfSameName()
  {
    IDataCacheClusterInvalidator invalidator = (cache, group, entry) -> {};
    DataCache cache = new DataCache(invalidator, new DiInjector(null)
    {
      @Override
      public <T> T getInstance(Class<T> type)
      {
        Object instance = type == DataCacheGroup.class ? new DataCacheGroup(invalidator) : new DataCacheEntry(invalidator, null);
        return type.cast(instance);
      }
    });
    cache.init("1");
    cache.setEntry("group", "old", new Object());
    IDataCacheGroup staleGroup = cache.getGroup("group");
    cache.invalidateGroup(staleGroup);
    cache.setEntry("group", "new", new Object());

    // This second call targets the stale instance, while the entry "new" lives in the group made
    // after the first invalidation.
    cache.invalidateGroup(staleGroup);

    assertNotNull(cache.getEntry("group", "new"));
  }
}
