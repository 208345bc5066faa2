/*
 * Caches the objects of one entity class in a concurrent map from object key to ObjectCache
 * entries, which also collect active handles, and counts hits, misses and new entries. Lookups
 * return a result built from the entry. cache stores loaded objects unless the advisor refuses
 * them or the transaction has modified that key, in which case it returns a handle the cache does
 * not track. An entry that holds no object is replaced once an object for that key is cached.
 * Invalidation removes entries by key, through a delete-triggered invalidator, by advisor choice,
 * or all at once, and invalidate or deleted is called on each removed entry.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentObjectHandle;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.CachePersistentObjectHandle;
import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;
import ch.veltavan.log.Logger;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Cache that holds objects of a single entity class
 */
class ObjectsCache<T extends IPersistentObject>
{
  /**
   * One shared instance whose shouldCacheObject always returns true; every other advisor method
   * comes from the interface.
   */
  private static final ICacheAdvisor<?> ALWAYS_CACHE_NEVER_INVALIDATE_ADVISOR = new AlwaysCacheNeverInvalidateAdvisor<>();
  private final ConcurrentMap<Object, ObjectCache<T>> cachedObjects = new ConcurrentHashMap<>();
  private final ICacheAdvisor<T> advisor;
  private final Logger logger;
  private final String persistentClassName;
  private final CacheClassPersistencyService<T> cacheClassPersistencyService;
  private final AtomicLong readHits = new AtomicLong();
  private final AtomicLong readMisses = new AtomicLong();
  private final AtomicInteger writes = new AtomicInteger();

  ObjectsCache(CacheClassPersistencyService<T> cacheClassPersistencyService, ICacheAdvisor<T> advisor, Logger logger,
          String persistentClassName)
  {
    this.cacheClassPersistencyService = cacheClassPersistencyService;
    this.advisor = advisor;
    this.logger = logger;
    this.persistentClassName = persistentClassName;
  }

  /**
   * Returns null on a miss; on a hit, the result is built from the entry through the class
   * persistency service.
   */
  ObjectCacheResult<T> readFromCache(Object key)
  {
    ObjectCache<T> cache = cachedObjects.get(key);
    if (cache != null)
    {
      ObjectCacheResult<T> result = cache.get(cacheClassPersistencyService);
      readHits.incrementAndGet();
      if (logger.isDebugEnabled())
      {
        logger.debug("Read {0} from cache {1}", cache.getCacheId(), persistentClassName);
      }
      return result;
    }
    readMisses.incrementAndGet();
    if (logger.isDebugEnabled())
    {
      logger.debug("Object #{0} not found in cache {1}", key, persistentClassName);
    }
    return null;
  }

  IPersistentObjectHandle<T> cache(IPersistentTransaction tx, Object key, T object,
          CachePersistentObjectHandle<T> handle)
  {
    // The cast requires every transaction passed here to extend AbstractPersistentTransaction.
    if (((AbstractPersistentTransaction)tx).hasModifiedObject(cacheClassPersistencyService, key))
    {
      // objects modified in the transaction are not cached
      return new CachePersistentObjectHandle<>(key, cacheClassPersistencyService);
    }
    return cache(key, object, handle);
  }

  IPersistentObjectHandle<T> cache(Object key, T object, CachePersistentObjectHandle<T> handle)
  {
    return cache(key, object, handle, advisor);
  }

  /**
   * Association members use the always-cache advisor, so the class advisor's shouldCacheObject is
   * bypassed, and no caller handle is registered.
   */
  IPersistentObjectHandle<T> cacheMemberOfAssociation(T object)
  {
    return cache(object.getKey(), object, null, alwaysCacheNeverInvalidateAdvisor());
  }

  /**
   * Returns the given handle after registering it on the entry, otherwise a handle from the entry
   * when object is non-null, otherwise null. If the advisor accepts a null object, an entry that
   * holds no object is still created.
   */
  IPersistentObjectHandle<T> cache(Object key, T object, CachePersistentObjectHandle<T> handle, ICacheAdvisor<T> adv)
  {
    if (!adv.shouldCacheObject(object))
    {
      // A refused non-null object is wrapped in a plain handle that is not registered on any
      // entry.
      if (object != null)
      {
        return new PersistentObjectHandle<>(object, cacheClassPersistencyService);
      }
      return null;
    }
    MutableObject<ObjectCache<T>> createdCache = new MutableObject<>(null);
    ObjectCache<T> cache = cachedObjects.computeIfAbsent(key, (k) ->
    {
      return create(k, object, createdCache);
    });
    boolean hasGrown = cache == createdCache.get();
    // Example: an earlier call left an entry with a null object, and now a loaded object arrives.
    // computeIfAbsent returns the empty entry, compute swaps in a new one, and hasGrown becomes
    // true. Inside compute the condition is checked again, so if another thread has filled the
    // entry first, that entry is kept.
    if (!hasGrown && cache.getObject() == null && object != null)
    {
      // replace an existing entry that holds no object
      cache = cachedObjects.compute(key, (k, v) ->
      {
        return createIfNewlyCreated(k, v, object, createdCache);
      });
      hasGrown = cache == createdCache.get();
    }
    if (hasGrown)
    {
      writes.incrementAndGet();
      if (logger.isDebugEnabled())
      {
        logger.debug("Cache {0} in cache {1}", cache.getCacheId(), persistentClassName);
      }
    }
    if (handle != null)
    {
      cache.addActiveHandle(handle);
      return handle;
    }
    if (object != null)
    {
      return cache.getHandle(cacheClassPersistencyService);
    }
    return null;
  }

  /**
   * Reattaches a handle to an existing entry and returns its object, which may be null. On a miss
   * it returns null without registering the handle.
   */
  T recacheObject(Object key, CachePersistentObjectHandle<T> handle)
  {
    ObjectCache<T> cache = cachedObjects.get(key);
    if (cache != null)
    {
      cache.addActiveHandle(handle);
      readHits.incrementAndGet();
      if (logger.isDebugEnabled())
      {
        logger.debug("Refresh {0} from cache {1}", cache.getCacheId(), persistentClassName);
      }
      return cache.getObject();
    }
    readMisses.incrementAndGet();
    if (logger.isDebugEnabled())
    {
      logger.debug("Object #{0} not found in cache {1}", key, persistentClassName);
    }
    return null;
  }

  void recacheObject(Object key, T object, CachePersistentObjectHandle<T> handle)
  {
    // A null or refused object is set directly on the handle and no entry is created. Unlike
    // cache, this method does not replace an existing entry that holds no object.
    if (object == null || !advisor.shouldCacheObject(object))
    {
      handle.setObject(object);
      return;
    }
    MutableObject<ObjectCache<T>> createdCache = new MutableObject<>(null);
    ObjectCache<T> cache = cachedObjects.computeIfAbsent(key, (k) ->
    {
      return create(k, object, createdCache);
    });
    boolean hasGrown = cache == createdCache.get();
    if (hasGrown)
    {
      writes.incrementAndGet();
      if (logger.isDebugEnabled())
      {
        logger.debug("Recache {0} in cache {1}", cache.getCacheId(), persistentClassName);
      }
    }
    cache.addActiveHandle(handle);
  }
  
  /**
   * The invalidator picks entries from the live values using the deleted object's key and parent
   * key. Each one is removed and invalidated by key, and the whole chosen collection is returned,
   * even entries that were already gone.
   */
  Collection<ObjectCache<T>> invalidateCache(IOnDeleteCacheInvalidator<T> cacheInvalidator, Object keyOfDeletedObject, Object parentKeyOfDeletedObject)
  {
    Collection<ObjectCache<T>> invalidatedObjects = cacheInvalidator.invalidateCache(cachedObjects.values(), keyOfDeletedObject, parentKeyOfDeletedObject);
    for (ObjectCache<T> cache : invalidatedObjects)
    {
      invalidateCache(cache.getKey());
    }
    return invalidatedObjects;
  }

  /**
   * Returns true only if this call removed the entry, so when two calls race on one key, the entry
   * is invalidated once.
   */
  boolean invalidateCache(Object key)
  {
    ObjectCache<T> cache = cachedObjects.remove(key);
    if (cache != null)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Invalidate {0} from cache {1}", cache, persistentClassName);
      }
      cache.invalidate();
      return true;
    }
    return false;
  }

  Collection<ObjectCache<T>> invalidateObjectCaches()
  {
    // Example: with 10 entries and the advisor choosing 3, the log shows 3/10 and those keys are
    // removed. invalidate is called on the entry actually taken from the map, and that is skipped
    // if the key is already gone.
    Collection<ObjectCache<T>> invalidObjects = advisor.invalidateCache(cachedObjects.values());
    if (logger.isDebugEnabled())
    {
      logger.debug("Invalidate {0}/{1} objects in cache {2}", invalidObjects.size(), cachedObjects.size(),
              persistentClassName);
    }
    for (ObjectCache<T> invalidObject : invalidObjects)
    {
      invalidObject = cachedObjects.remove(invalidObject.getKey());
      if (invalidObject != null)
      {
        invalidObject.invalidate();
      }
    }
    return invalidObjects;
  }

  /**
   * Works like invalidateCache(key), but marks the removed entry as deleted instead of invalid.
   */
  boolean deleteCachedObject(Object key)
  {
    ObjectCache<T> cache = cachedObjects.remove(key);
    if (cache != null)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Invalidate {0} from cache {1}", cache, persistentClassName);
      }
      cache.deleted();
      return true;
    }
    return false;
  }

  /**
   * Removes key by key rather than clearing, so that invalidate is called on each removed entry;
   * the counters stay unchanged.
   */
  void invalidateAll()
  {
    for (Object key : cachedObjects.keySet())
    {
      ObjectCache<T> cache = cachedObjects.remove(key);
      if (cache != null)
      {
        cache.invalidate();
      }
    }
  }

  void objectTouched(Object key)
  {
    // The entry is looked up only when the advisor wants touch notices; unknown keys are ignored.
    if (advisor.shouldInformAboutObjectTouching())
    {
      ObjectCache<T> cache = cachedObjects.get(key);
      if (cache != null)
      {
        advisor.cachedObjectTouched(cache);
      }
    }
  }

  int size()
  {
    return cachedObjects.size();
  }

  long readHits()
  {
    return readHits.get();
  }

  long readMisses()
  {
    return readMisses.get();
  }

  int writes()
  {
    return writes.get();
  }

  private static <T extends IPersistentObject> ObjectCache<T> create(Object k, T object,
          MutableObject<ObjectCache<T>> createdCache)
  {
    ObjectCache<T> cache = new ObjectCache<>(k, object);
    createdCache.setValue(cache);
    return cache;
  }

  /**
   * Runs inside compute, so the null-object check is repeated against the mapping current at that
   * moment before the entry is replaced.
   */
  private static <T extends IPersistentObject> ObjectCache<T> createIfNewlyCreated(Object key,
          ObjectCache<T> oldCache, T object, MutableObject<ObjectCache<T>> createdCache)
  {
    if (oldCache.getObject() == null && object != null)
    {
      return create(key, object, createdCache);
    }
    return oldCache;
  }

  /**
   * One shared advisor serves every entity type; the cast only adapts the generic type, since
   * shouldCacheObject ignores its argument.
   */
  private static <T extends IPersistentObject> ICacheAdvisor<T> alwaysCacheNeverInvalidateAdvisor()
  {
    @SuppressWarnings("unchecked")
    ICacheAdvisor<T> advisor = (ICacheAdvisor<T>)ALWAYS_CACHE_NEVER_INVALIDATE_ADVISOR;
    return advisor;
  }

  private static class AlwaysCacheNeverInvalidateAdvisor<T extends IPersistentObject> implements ICacheAdvisor<T>
  {

    @Override
    public boolean shouldCacheObject(T object)
    {
      return true;
    }

  }
}
