/*
 * Keeps, per entity class, a concurrent map from association keys to cached lists of object keys,
 * and counts read hits, read misses and new entries. Callers read with readFromCache and, on a
 * null result, load the association elsewhere and store it with cache. The invalidate methods
 * choose keys to drop in several ways: by parent key, by a related-cache invalidator that is given
 * the live key set, by object keys contained in an entry, or by the advisor's choice among empty
 * entries. Each targeted removal goes through invalidate(key), while invalidateAll clears the map
 * at once. If the advisor asks to be told of touches, it is informed whenever an empty association
 * entry is read.
 */
package ch.veltavan.ivy.persistence.cache.association;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.FilterParentAssociationKey;
import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.ivy.persistence.cache.association.AssociationCache.EmptyAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.IOnAddOrRemoveRelatedCacheInvalidator;
import ch.veltavan.log.Logger;

import java.util.Collection;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Cache that holds all associations for a single entity class
 */
public class AssociationsCache<T extends IPersistentObject>
{
  /**
   * Entries are added only through computeIfAbsent in cache, so an existing entry is never
   * replaced in place. They leave the map only by removal by key or by clearing.
   */
  private final ConcurrentMap<AssociationKey, AssociationCache> cachedAssociations = new ConcurrentHashMap<>();
  private final Logger logger;
  private final String persistentClassName;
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
   * Returns null on a miss, not an empty list, so callers can tell an uncached association from a
   * cached one with no members.
   */
  public List<Object> readFromCache(AssociationKey key)
  {
    AssociationCache cache = cachedAssociations.get(key);
    if (cache != null)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Read association {0} from cache {1}", key, persistentClassName);
      }
      // Only empty-association entries are reported, and only when the advisor asks to be told
      // about touches.
      if (cache instanceof EmptyAssociationCache emptyCache && advisor.shouldInformAboutObjectTouching())
      {
        advisor.cachedEmptyAssociationTouched(emptyCache);
      }
      readHits.incrementAndGet();
      return cache.getObjectKeys();
    }
    readMisses.incrementAndGet();
    if (logger.isDebugEnabled())
    {
      logger.debug("Association {0} not found in cache {1}", key, persistentClassName);
    }
    return null;
  }

  /**
   * Stores the association only if the key is absent. If an entry already exists it wins, and
   * objectKeys is discarded without counting a write.
   */
  public void cache(AssociationKey key, List<Object> objectKeys)
  {
    // The holder is filled only inside the mapping function, which computeIfAbsent runs only when
    // it inserts. Comparing it with the returned entry tells whether this call added it. For
    // example, if two threads cache the same key, one finds its own entry and counts a write, and
    // the other gets that entry back and returns early.
    MutableObject<AssociationCache> createdCache = new MutableObject<>();
    AssociationCache cache = cachedAssociations.computeIfAbsent(key, (k) ->
    {
      return create(k, objectKeys, createdCache);
    });
    boolean hasGrown = cache == createdCache.get();
    if (!hasGrown)
    {
      return;
    }
    if (logger.isDebugEnabled())
    {
      logger.debug("Cache association {0} in cache {1}", key, persistentClassName);
    }
    writes.incrementAndGet();
  }

  public void invalidate(AssociationKey key)
  {
    AssociationCache cache = cachedAssociations.remove(key);
    if (cache != null)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Invalidate association {0} from cache {1}", key, persistentClassName);
      }
    }
  }

  /**
   * Matching keys are first collected into a list and then removed, so removal never runs inside
   * the stream over the live key set.
   */
  public void invalidateParentKey(Object parentKey)
  {
    var invalidates = cachedAssociations.keySet().stream()
            .filter(key -> matchesParentKey(key, parentKey))
            .toList();
    invalidates.forEach(this::invalidate);
  }

  /**
   * The invalidator receives the live key set and decides which keys are affected by the added or
   * removed foreign key.
   */
  public void invalidateForeignKey(IOnAddOrRemoveRelatedCacheInvalidator cacheInvalidator, Association association,
          Object removeOrAddedForeignKey)
  {
    var invalidate = cacheInvalidator.invalidateAssociationCache(cachedAssociations.keySet(),
            association, removeOrAddedForeignKey);
    invalidate.forEach(this::invalidate);
  }

  public void invalidateObjectKey(Object objectKey)
  {
    var invalidates = cachedAssociations.entrySet().stream()
            .filter(entry -> entry.getValue().containsObjectKey(objectKey))
            .map(Entry::getKey)
            .toList();
    invalidates.forEach(this::invalidate);
  }

  /**
   * First drops entries that contain any of the given object keys, then lets the advisor pick
   * which of the remaining empty-association entries to drop.
   */
  public void invalidateObjectKeys(Set<Object> cacheToKeySet)
  {
    invalidateNotEmptyAssociations(cacheToKeySet);
    invalidateEmptyAssociations();
  }

  private void invalidateNotEmptyAssociations(Set<Object> cacheToKeySet)
  {
    var invalidates = cachedAssociations.entrySet().stream()
            .filter(entry -> entry.getValue().containsAnyObjectKey(cacheToKeySet))
            .map(Entry::getKey)
            .toList();
    invalidates.forEach(this::invalidate);
  }

  private void invalidateEmptyAssociations()
  {
    var empties = cachedAssociations.values().stream()
            .filter(EmptyAssociationCache.class::isInstance)
            .map(EmptyAssociationCache.class::cast)
            .toList();
    // Skips the advisor call when no empty-association entry is cached.
    if (empties.isEmpty())
    {
      return;
    }
    Collection<EmptyAssociationCache> invalidEmpties = advisor.invalidateEmptyAssociationCache(empties);
    invalidEmpties.stream().map(EmptyAssociationCache::getKey).forEach(this::invalidate);
  }

  /**
   * Clears the entries but leaves the hit, miss and write counters unchanged.
   */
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

  /**
   * A key matches if either parent-key filter type recognises it as belonging to parentKey.
   */
  private static boolean matchesParentKey(AssociationKey key, Object parentKey)
  {
    if (FilterParentAssociationKey.matchesParentKey(key, parentKey)
            || UniqueFilterParentAssociationKey.matchesParentKey(key, parentKey))
    {
      return true;
    }
    return false;
  }

  /**
   * Records the new entry in the holder so that cache can detect that its own call created it.
   */
  private static AssociationCache create(AssociationKey key, List<Object> objectKeys,
          MutableObject<AssociationCache> createdCache)
  {
    AssociationCache cache = AssociationCache.create(key, objectKeys);
    createdCache.setValue(cache);
    return cache;
  }

}
