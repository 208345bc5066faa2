/*
 * Holds cached long data of one persistent class in a map keyed by LongDataKey and counts hits,
 * misses and writes for monitoring. Map reads, puts and removals lock on the instance. After each
 * put the advisor may be asked which entries to drop, and it is told when a cached entry is read
 * if it asks for that. Entries can be removed one at a time, for all keys of one object, by the
 * advisor's choice, or all at once.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.log.Logger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.MSizeAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Common base class for {@link LongCharactersCache} and {@link LongBinariesCache}.
 */
abstract class AbstractLongValuesCache<T extends LongDataCache>
{
  @MSizeAttribute(description="Number of long #{dataName} data objects that are currently cached.")
  private Map<LongDataKey, T> cachedLongValues = new HashMap<>();
  private ICacheAdvisor<?> advisor;
  private Logger logger;
  private String persistentClassName;
  private String dataName;
  
  /**
   * readHits and readMisses change only inside synchronized readFromCache, so each lookup adds to
   * exactly one of them.
   */
  @MAttribute(description="Number of times long #{dataName} data was found in the cache and therefore no system database or file system access was needed.")
  private long readHits;

  @MAttribute(description="Number of times long #{dataName} data was not found in the cache and therefore had to be read from the system database or file system.")
  private long readMisses;
  
  @MAttribute(description="Number of writes to the long #{dataName} data object cache. A single object maybe cached multiple times since it will be removed again if not used.")
  private int writes;

  AbstractLongValuesCache(ICacheAdvisor<?> advisor,
          Logger logger, String persistentClassName, String dataName)
  {
    this.advisor = advisor;
    this.logger = logger;
    this.persistentClassName = persistentClassName;
    this.dataName = dataName;
  }

  /**
   * Returns null on a miss; on a hit the advisor is notified only when it asks for touch events.
   */
  synchronized T readFromCache(LongDataKey key)
  {
    T cache = cachedLongValues.get(key);
    if (cache != null)
    {
      readHits++;
      if (advisor.shouldInformAboutObjectTouching())
      {
        advisor.cachedLongDataTouched(cache);
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("Read long {0} {1}", dataName, key);
      }
    }
    else
    {
      readMisses++;
    }
    return cache;
  }

  /**
   * Only the map update holds the lock; logging runs before it, and the advisor check runs after
   * it, where invalidateCaches takes the lock again itself. A key that is already cached is
   * replaced and still counts as a write.
   */
  void cache(LongDataKey key, T cache)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Cache long {0} {1}", dataName, key);
    }
    synchronized(this)
    {
      cachedLongValues.put(key, cache);
      writes++;
    }
    if (advisor.shouldAskForCacheInvalidationAfterGrowingCache())
    {
      invalidateCaches(null);
    }
  }

  synchronized void invalidateCache(LongDataKey key)
  {
    T cache = cachedLongValues.remove(key);
    if (cache != null && logger.isDebugEnabled())
    {
      logger.debug("Invalidate long {0} {1}", dataName, key);
    }
  }

  /**
   * Keys are collected first and removed in a second loop, because removing from a HashMap while
   * iterating its key set would throw ConcurrentModificationException.
   */
  synchronized void invalidateCachesOfObject(Object objectKey)
  {
    ArrayList<LongDataKey> invalidates = new ArrayList<>();
    for (LongDataKey key : cachedLongValues.keySet())
    {
      if (key.getObjectKey().equals(objectKey))
      {
        invalidates.add(key);
      }
    }
    for (LongDataKey invalidate : invalidates)
    {
      invalidateCache(invalidate);
    }
  }

  /**
   * The advisor picks entries to drop from a live view of the cached values, and each one is then
   * removed by its own key. The hint is passed through unchanged and is null when this is called
   * after a put.
   */
  synchronized void invalidateCaches(Object hint)
  {
    Collection<T> invalidLongCaches =  advisor.invalidateLongDataCache(cachedLongValues.values(), hint);
    if (logger.isDebugEnabled())
    {
      logger.debug("Invalidate {0}/{1} long {2} values in cache {3}",
              invalidLongCaches.size(), cachedLongValues.size(), dataName, persistentClassName);
    }
    for (T invalidLongCharacter : invalidLongCaches)
    {
      cachedLongValues.remove(invalidLongCharacter.getKey());
    }
  }

  /**
   * Clears the entries only; the hit, miss and write counters keep their values.
   */
  @MOperation(impact=MOperation.Impact.ACTION, description = "Removes all cached long #{dataName} data from this cache")
  synchronized void clearCache()
  {
    cachedLongValues.clear();
  }
  
  String getPersistentClassName()
  {
    return persistentClassName;
  }
  
  protected ICacheAdvisor<?> getAdvisor()
  {
    return advisor;
  }
  
  @Override
  public String toString()
  {
    return new StringBuilder("Long ").append(dataName).append(" values of ").append(persistentClassName).toString();
  }
}
