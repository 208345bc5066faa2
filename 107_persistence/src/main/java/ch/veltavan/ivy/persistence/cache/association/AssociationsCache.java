/*
 * Caches, for one persistent class, the list of object keys behind each association key and counts
 * read hits, read misses and new entries. readFromCache returns the stored list or null, and cache
 * stores a list only when its key has no entry yet. The invalidate methods remove entries by key,
 * by parent key, by the keys a foreign-key invalidator picks, or by the object keys an entry
 * contains. Cached empty associations go to the advisor, which reports when they are touched and
 * picks which ones to drop.
 */
package ch.veltavan.ivy.persistence.cache.association;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.FilterParentAssociationKey;
import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IOnAddOrRemoveRelatedCacheInvalidator;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.mutable.MutableObject;

public class AssociationsCache<T extends IPersistentObject>
{
  /**
   * Shared by all methods; a concurrent map lets reads, stores and removals run from several
   * threads without locking, and lookups rely on each key class's equals and hashCode.
   */
  private final ConcurrentMap<AssociationKey, AssociationCache> cachedAssociations = new ConcurrentHashMap<>();

  private final Logger logger;
  private final String persistentClassName;

  /**
   * The three counters only grow; nothing shown resets them, not even invalidateAll.
   */
  private final AtomicLong readHits = new AtomicLong();
  private final AtomicLong readMisses = new AtomicLong();
  private final AtomicInteger writes = new AtomicInteger();
  private final ICacheAdvisor<T> advisor;

  public AssociationsCache(ICacheAdvisor<T> advisor, Logger logger, String persistentClassName)
  {
    this.logger = logger;
    this.persistentClassName = persistentClassName;
    this.advisor = advisor;
  }

  /**
   * Returns null only when no entry exists, so callers can tell a miss from a cached association.
   */
  public List<Object> readFromCache(AssociationKey key)
  {
    AssociationCache cache = cachedAssociations.get(key);
    if (cache != null)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Read association {0} from cache {1}", new Object[] {key, persistentClassName});
      }
      // The advisor hears of a touched empty entry only when it asks to, and the hit is still
      // counted.
      if (cache instanceof AssociationCache.EmptyAssociationCache empty &&
              advisor.shouldInformAboutObjectTouching())
      {
        advisor.cachedEmptyAssociationTouched(empty);
      }
      readHits.incrementAndGet();
      return cache.getObjectKeys();
    }
    readMisses.incrementAndGet();
    if (logger.isDebugEnabled())
    {
      logger.debug("Association {0} not found in cache {1}", new Object[] {key, persistentClassName});
    }
    return null;
  }

  /**
   * The first list stored for a key wins; a later call with the same key leaves the entry
   * unchanged.
   */
  public void cache(AssociationKey key, List<Object> objectKeys)
  {
    var createdCache = new MutableObject<AssociationCache>();
    AssociationCache cache = cachedAssociations.computeIfAbsent(key, k -> create(k, objectKeys, createdCache));
    // The holder is set only if the lambda ran, so identity shows whether this call created the
    // entry. Two calls with one key: the first raises writes to 1, the second returns here.
    var hasGrown = cache == createdCache.get();
    if (!hasGrown)
    {
      return;
    }
    if (logger.isDebugEnabled())
    {
      logger.debug("Cache association {0} in cache {1}", new Object[] {key, persistentClassName});
    }
    writes.incrementAndGet();
  }

  public void invalidate(AssociationKey key)
  {
    AssociationCache cache = cachedAssociations.remove(key);
    if (cache != null && logger.isDebugEnabled())
    {
      logger.debug("Invalidate association {0} from cache {1}", new Object[] {key, persistentClassName});
    }
  }

  public void invalidateParentKey(Object parentKey)
  {
    // Matching keys are gathered into a list first and removed afterwards, so removal does not run
    // inside the stream over the key view.
    var invalidates = cachedAssociations.keySet().stream()
            .filter(key -> matchesParentKey(key, parentKey))
            .toList();
    invalidates.forEach(this::invalidate);
  }

  public void invalidateForeignKey(IOnAddOrRemoveRelatedCacheInvalidator cacheInvalidator,
          Association association,
          Object removeOrAddedForeignKey)
  {
    // The invalidator picks, from the current key set, which keys the added or removed foreign key
    // affects; each one returned is removed.
    cacheInvalidator.invalidateAssociationCache(cachedAssociations.keySet(), association, removeOrAddedForeignKey)
            .forEach(this::invalidate);
  }

  public void invalidateObjectKey(Object objectKey)
  {
    // Scans every entry, so the cost grows with the cache size.
    var invalidates = cachedAssociations.entrySet().stream()
            .filter(entry -> entry.getValue().containsObjectKey(objectKey))
            .map(Map.Entry::getKey)
            .toList();
    invalidates.forEach(this::invalidate);
  }

  public void invalidateObjectKeys(Set<Object> cacheToKeySet)
  {
    // Entries holding any given key are dropped first; the remaining empty entries are then judged
    // by the advisor.
    invalidateNotEmptyAssociations(cacheToKeySet);
    invalidateEmptyAssociations();
  }

  private void invalidateNotEmptyAssociations(Set<Object> cacheToKeySet)
  {
    var invalidates = cachedAssociations.entrySet().stream()
            .filter(entry -> entry.getValue().containsAnyObjectKey(cacheToKeySet))
            .map(Map.Entry::getKey)
            .toList();
    invalidates.forEach(this::invalidate);
  }

  private void invalidateEmptyAssociations()
  {
    var empties = cachedAssociations.values().stream()
            .filter(AssociationCache.EmptyAssociationCache.class::isInstance)
            .map(AssociationCache.EmptyAssociationCache.class::cast)
            .toList();
    // The advisor is not called when there are no empty entries.
    if (empties.isEmpty())
    {
      return;
    }
    var invalidEmpties = advisor.invalidateEmptyAssociationCache(empties);
    invalidEmpties.stream()
            .map(AssociationCache.EmptyAssociationCache::getKey)
            .forEach(this::invalidate);
  }

  public void invalidateAll()
  {
    cachedAssociations.clear();
  }

  public int size()
  {
    return cachedAssociations.size();
  }

  public long readHits()
  {
    return readHits.get();
  }

  public long readMisses()
  {
    return readMisses.get();
  }

  public int writes()
  {
    return writes.get();
  }

  private static boolean matchesParentKey(AssociationKey key, Object parentKey)
  {
    if (FilterParentAssociationKey.matchesParentKey(key, parentKey) ||
            UniqueFilterParentAssociationKey.matchesParentKey(key, parentKey))
    {
      return true;
    }
    return false;
  }

  /**
   * Runs inside computeIfAbsent and records the instance it made so cache can compare by identity.
   */
  private static AssociationCache create(AssociationKey key, List<Object> objectKeys, MutableObject<AssociationCache> createdCache)
  {
    var cache = AssociationCache.create(key, objectKeys);
    createdCache.setValue(cache);
    return cache;
  }

}
