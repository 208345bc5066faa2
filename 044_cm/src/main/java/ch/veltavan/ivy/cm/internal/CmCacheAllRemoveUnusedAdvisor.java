/*
 * Chooses which cached entries and long-data caches to invalidate for a hint. For objects, "ALL"
 * selects everything, and a ContentManagementSystem with a CmKey selects the entries of that CMS
 * id. For long data, only the CMS hint is handled, matching on the object key inside each cache's
 * key. Every other hint goes to the inherited CacheAllRemoveUnusedAdvisor behaviour.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.internal.eclipse.CmKey;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.lob.LongDataCache;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;

import java.util.ArrayList;
import java.util.Collection;

public class CmCacheAllRemoveUnusedAdvisor<T extends IPersistentObject> extends CacheAllRemoveUnusedAdvisor<T>
{

  @Override
  public Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> cachedObjects, Object hint)
  {
    if ("ALL".equals(hint))
    {
      // hint to perform a total invalidation.
      Collection<ObjectCache<T>> invalidObjects = new ArrayList<ObjectCache<T>>(cachedObjects);
      return invalidObjects;
    }
    else
    {
      // The instanceof test is already false for null, so the explicit null check changes nothing.
      if (hint != null && (hint instanceof ContentManagementSystem))
      {
        Object cmsKey = ((ContentManagementSystem) hint).getKey();
        if (cmsKey instanceof CmKey)
        {
          String cmsId = ((CmKey) cmsKey).getCmsId();
          // invalidate all cached objects of the cm system
          Collection<ObjectCache<T>> invalidObjects = new ArrayList<ObjectCache<T>>(cachedObjects.size());

          for (ObjectCache<T> cachedObject : cachedObjects)
          {
            Object key = cachedObject.getKey();

            // Example: with the CMS id "a" and entry keys CmKey "a", CmKey "a" and CmKey "b", the
            // first two entries are selected and the third stays cached.
            if (key instanceof CmKey
                    && cmsId.equals(((CmKey) key).getCmsId()))
            {
              invalidObjects.add(cachedObject);
            }
          }
          return invalidObjects;
        }
      }
    }
    // Covers hints that are not "ALL", not a ContentManagementSystem, or a system whose key is not
    // a CmKey.
    return super.invalidateCache(cachedObjects, hint);
  }

  @Override
  public <L extends LongDataCache> Collection<L> invalidateLongDataCache(Collection<L> cachedLongDataValues,
          Object hint)
  {
    // There is no "ALL" branch here, so an "ALL" hint for long data is decided by the superclass.
    if (hint != null && (hint instanceof ContentManagementSystem))
    {
      Object cmsKey = ((ContentManagementSystem) hint).getKey();
      if (cmsKey instanceof CmKey)
      {
        String cmsId = ((CmKey) cmsKey).getCmsId();

        // invalidate all long data values belonging to the cm system.
        Collection<L> invalidCaches = new ArrayList<L>(cachedLongDataValues.size());

        for (L cache : cachedLongDataValues)
        {
          // The match uses getObjectKey from the cache's key, so a long-data cache counts as
          // belonging to a CMS only when that inner key is a CmKey with the same CMS id.
          Object key = cache.getKey().getObjectKey();

          if (key instanceof CmKey
                  && cmsId.equals(((CmKey) key).getCmsId()))
          {
            invalidCaches.add(cache);
          }
        }
        return invalidCaches;
      }
    }
    // Reached for any hint other than a ContentManagementSystem with a CmKey, including null and
    // "ALL".
    return super.invalidateLongDataCache(cachedLongDataValues, hint);
  }

}
