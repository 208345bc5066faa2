/*
 * Holds long values, keyed by object key and field name, in a concurrent map, with hit, miss and
 * write counters exposed as management attributes. Subclasses add entries through cache, either
 * for a stream read to its end or as a marker for a null value, and readFromCache returns null on
 * a miss. Entries are removed by single key, by object, by the advisor's choice or all at once.
 */
package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.MSizeAttribute;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

abstract class AbstractLongValuesCache<T extends LongDataCache>
{
  /**
   * An entry whose data is null is a cached null value, which is different from an absent key.
   */
  @MSizeAttribute(description="Number of long #{dataName} data objects that are currently cached.")
  private final ConcurrentMap <LongDataKey, T> cachedLongValues = new ConcurrentHashMap<>();
  private final ICacheAdvisor<?> advisor;
  private final Logger logger;
  private final String persistentClassName;
  private final String dataName;
  private final AtomicLong readHits = new AtomicLong();
  private final AtomicLong readMisses = new AtomicLong();
  private final AtomicInteger writes = new AtomicInteger();

  AbstractLongValuesCache(ICacheAdvisor<?> advisor, Logger logger, String persistentClassName, String dataName)
  {
    this.advisor = advisor;
    this.logger = logger;
    this.persistentClassName = persistentClassName;
    this.dataName = dataName;
  }
  
  /**
   * On a hit, the advisor is told the entry was touched if it asks for that. Each call counts
   * exactly one hit or one miss.
   */
  public T readFromCache(LongDataKey key)
  {
    T cache = cachedLongValues.get(key);
    if (cache != null)
    {
      if (advisor.shouldInformAboutObjectTouching())
      {
        advisor.cachedLongDataTouched(cache);
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("Read long {0} {1} from cache {2}", new Object[] {dataName, key, persistentClassName});
      }
      readHits.incrementAndGet();
    }
    else
    {
      readMisses.incrementAndGet();
    }
    return cache;
  }
  
  /**
   * Replaces any entry already stored under the key. Every call counts as a write, so caching one
   * key twice counts two writes.
   */
  void cache(LongDataKey key, T cache)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Cache long {0} {1} in cache {2}", new Object[] {dataName, key, persistentClassName});
    }
    cachedLongValues.put(key, cache);
    writes.incrementAndGet();
  }
  
  /**
   * Removing an absent key does nothing and logs nothing. No counter is changed.
   */
  public void invalidateCache(LongDataKey key)
  {
    T cache = cachedLongValues.remove(key);
    if (cache != null && logger.isDebugEnabled())
    {
      logger.debug("Invalidate long {0} {1} from cache {2}", new Object[] {dataName, key, persistentClassName});
    }
  }

  /**
   * The matching keys are copied to an array before anything is removed, so the map is not changed
   * while its key set is streamed. Every cached entry is checked. A null object key matches only
   * entries whose object key is also null.
   */
  public void invalidateCachesOfObject(Object objectKey)
  {
    LongDataKey[] invalidates = cachedLongValues.keySet().stream()
      .filter(k -> Objects.equals(k.getObjectKey(), objectKey))
      .toArray(LongDataKey[]::new);
    for (LongDataKey invalidate : invalidates)
    {
      invalidateCache(invalidate);
    }
  }

  /**
   * The advisor picks the invalid entries, and each one is removed by the key it carries. For
   * example, with 10 entries of which 3 are returned, the debug line reads 3/10 and 7 entries
   * remain.
   */
  public void invalidateCaches()
  {
    Collection<T> invalidLongCaches = advisor.invalidateLongDataCache(cachedLongValues.values());
    if (logger.isDebugEnabled())
    {
      logger.debug("Invalidate {0}/{1} long {2} values in cache {3}",
                   new Object[] {invalidLongCaches.size(), cachedLongValues.size(),
                   dataName, persistentClassName});
    }
    for (T invalidLongCharacter : invalidLongCaches)
    {
      cachedLongValues.remove(invalidLongCharacter.getKey());
    }
  }
  
  @MOperation(
      impact = MOperation.Impact.ACTION,
      description = "Removes all cached long #{dataName} data from this cache")
  public void clearCache()
  {
    // The hit, miss and write counters keep their values.
    cachedLongValues.clear();
  }
  
  @MAttribute(
      description = "Number of writes to the long #{dataName} data object cache. A single object maybe cached multiple times since it will be removed again if not used.")
  public int getWrites()
  {
    return writes.get();
  }

  @MAttribute(
      description = "Number of times long #{dataName} data was not found in the cache and therefore had to be read from the system database or file system.")
  public long getReadMisses()
  {
    return readMisses.get();
  }
  
  @MAttribute(
      description = "Number of times long #{dataName} data was found in the cache and therefore no system database or file system access was needed.")
  public long getReadHits()
  {
    return readHits.get();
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
    return "Long "+dataName+" values of " + persistentClassName;
  }
  
}
