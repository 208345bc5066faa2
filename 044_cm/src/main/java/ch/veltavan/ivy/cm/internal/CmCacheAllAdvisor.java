/*
 * Chooses which cached entries to invalidate for a hint. The string "ALL" selects every entry. A
 * ContentManagementSystem whose key is a CmKey selects only the entries whose own CmKey has the
 * same CMS id. Any other hint falls back to the inherited CacheAllAdvisor rule.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.internal.eclipse.CmKey;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.entity.ObjectCache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.ArrayList;
import java.util.Collection;

public class CmCacheAllAdvisor<T extends IPersistentObject> extends CacheAllAdvisor<T>
{

  @Override
  public Collection<ObjectCache<T>> invalidateCache(Collection<ObjectCache<T>> cachedObjects, Object hint)
  {
    // "ALL".equals is null-safe, so a null hint skips this branch; the copy keeps the caller's
    // collection separate from the result.
    if ("ALL".equals(hint))
    {
      Collection<ObjectCache<T>> invalidObjects = new ArrayList<ObjectCache<T>>(cachedObjects);
      return invalidObjects;
    }
    else
    {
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

            // Example: with the CMS id "a" and entry keys CmKey "a", CmKey "b" and a non-CmKey
            // key, only the first entry is returned.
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
    // Reached when the hint is another type or the CMS key is not a CmKey.
    return super.invalidateCache(cachedObjects, hint);
  }
}
