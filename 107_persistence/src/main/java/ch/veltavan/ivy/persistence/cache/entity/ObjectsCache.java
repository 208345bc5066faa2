/*
 * Thread-safe map from object key to ObjectCache entries, with counters for read hits, read misses
 * and writes. Normal caching asks the configured ICacheAdvisor, while association members use a
 * shared advisor whose shouldCacheObject always returns true. Entries are created through
 * computeIfAbsent or compute, and a MutableObject captures the entry built inside the lambda so
 * the caller can tell whether this call added it. Removal goes through remove, followed by
 * invalidate or deleted on the entry that was removed.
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

class ObjectsCache<T extends IPersistentObject>
{
  /**
   * A single raw instance shared by all element types and cast in
   * alwaysCacheNeverInvalidateAdvisor; its shouldCacheObject ignores the argument, so the cast
   * does not depend on T.
   */
  private final static ICacheAdvisor<?> ALWAYS_CACHE_NEVER_INVALIDATE_ADVISOR = new AlwaysCacheNeverInvalidateAdvisor<>();
  private final ConcurrentMap<Object, ObjectCache<T>> cachedObjects = new ConcurrentHashMap<>();
  private final ICacheAdvisor<T> advisor;
  private final Logger logger;
  private final String persistentClassName;
  private final CacheClassPersistencyService<T> cacheClassPersistencyService;
  private final AtomicLong readHits = new AtomicLong();
  private final AtomicLong readMisses = new AtomicLong();
  private final AtomicInteger writes = new AtomicInteger();

  ObjectsCache(CacheClassPersistencyService<T> cacheClassPersistencyService, ICacheAdvisor<T> advisor, Logger logger, String persistentClassName)
  {
    this.cacheClassPersistencyService = cacheClassPersistencyService;
    this.advisor = advisor;
    this.logger = logger;
    this.persistentClassName = persistentClassName;
  }

  /**
   * Any present entry counts as a hit, whatever its result holds; a missing key counts as a miss
   * and returns null.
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

  /**
   * If the transaction already modified this key, a new handle is returned without touching the
   * map.
   */
  IPersistentObjectHandle<T> cache(IPersistentTransaction tx, Object key, T object, CachePersistentObjectHandle<T> handle)
  {
    if (((AbstractPersistentTransaction)tx).hasModifiedObject(cacheClassPersistencyService, key))
    {
      return new CachePersistentObjectHandle<>(key, cacheClassPersistencyService);
    }
    return cache(key, object, handle);
  }

  IPersistentObjectHandle<T> cache(Object key, T object, CachePersistentObjectHandle<T> handle)
  {
    return cache(key, object, handle, advisor);
  }

  IPersistentObjectHandle<T> cacheMemberOfAssociation(T object)
  {
    return cache(object.getKey(), object, null, alwaysCacheNeverInvalidateAdvisor());
  }

  /**
   * When the advisor declines, the caller gets a plain handle over the object, or null if there is
   * no object.
   */
  IPersistentObjectHandle<T> cache(Object key, T object, CachePersistentObjectHandle<T> handle, ICacheAdvisor<T> adv)
  {
    if (!adv.shouldCacheObject(object))
    {
      if (object != null)
      {
        return new PersistentObjectHandle<>(object, cacheClassPersistencyService);
      }
      return null;
    }

    // computeIfAbsent returns existing entries too, so comparing the returned entry by identity
    // with the one captured in createdCache shows whether this call created it.
    MutableObject<ObjectCache<T>> createdCache = new MutableObject<>(null);
    ObjectCache<T> cache = cachedObjects.computeIfAbsent(key, k -> create(k, object, createdCache));
    boolean hasGrown = cache == createdCache.get();
    // An existing entry whose object is null is replaced when the caller has an object. For
    // example, an entry held with a null object, cached again with an object, gets a new entry,
    // hasGrown becomes true and writes rises by one.
    if (!hasGrown && cache.getObject() == null && object != null)
    {
      cache = cachedObjects.compute(key, (k,v) -> createIfNewlyCreated(k, v, object, createdCache));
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
    // A supplied handle is registered on the entry and returned unchanged. Without one, a handle
    // comes from the entry, but only when an object was given.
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
   * On a hit the handle is registered and the entry's object is returned, which may be null; a
   * miss returns null.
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

  /**
   * A null or non-cacheable object bypasses the map and is set directly on the handle, so handle
   * must not be null here.
   */
  void recacheObject(Object key, T object, CachePersistentObjectHandle<T> handle)
  {
    if (object != null && advisor.shouldCacheObject(object))
    {
      MutableObject<ObjectCache<T>> createdCache = new MutableObject<>(null);
      ObjectCache<T> cache = cachedObjects.computeIfAbsent(key, k -> create(k, object, createdCache));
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
    else
    {
      handle.setObject(object);
    }
  }

  /**
   * The invalidator selects from the live values view. Each selected entry is then removed by key,
   * and the whole selection is returned.
   */
  Collection<ObjectCache<T>> invalidateCache(
          IOnDeleteCacheInvalidator<T> cacheInvalidator,
          Object keyOfDeletedObject,
          Object parentKeyOfDeletedObject)
  {
    Collection<ObjectCache<T>> invalidatedObjects = cacheInvalidator.invalidateCache(cachedObjects.values(),keyOfDeletedObject ,parentKeyOfDeletedObject);
    for (ObjectCache<T> cache : invalidatedObjects)
    {
      invalidateCache(cache.getKey());
    }
    return invalidatedObjects;
  }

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

  /**
   * remove returns null for an entry another thread already removed, so that entry is not
   * invalidated twice here. It still stays in the returned collection.
   */
  Collection<ObjectCache<T>> invalidateObjectCaches()
  {
    Collection<ObjectCache<T>> invalidObjects = advisor.invalidateCache(cachedObjects.values());
    if (logger.isDebugEnabled())
    {
      logger.debug("Invalidate {0}/{1} objects in cache {2}", invalidObjects.size(), cachedObjects.size(), persistentClassName);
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
   * Unlike invalidateCache, the removed entry is told it was deleted.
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
   * The key set of a ConcurrentHashMap is weakly consistent, so entries added while the loop runs
   * may stay in the map.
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

  /**
   * The map is only consulted when the advisor asks to be informed about touched objects.
   */
  void objectTouched(Object key)
  {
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

  private static <T extends IPersistentObject> ObjectCache<T> create(Object k, T object, MutableObject<ObjectCache<T>> createdCache)
  {
    ObjectCache<T> cache = new ObjectCache<>(k, object);
    createdCache.setValue(cache);
    return cache;
  }

  /**
   * Runs inside compute, so the null check is repeated under the map's lock; if another thread has
   * filled the entry in the meantime, it is kept as is.
   */
  private static <T extends IPersistentObject> ObjectCache<T> createIfNewlyCreated(Object key, ObjectCache<T> oldCache,
          T object, MutableObject<ObjectCache<T>> createdCache)
  {
    if (oldCache.getObject() == null && object != null)
    {
      return create(key, object, createdCache);
    }
    return oldCache;
  }

  @SuppressWarnings("unchecked")
  private static <T extends IPersistentObject> ICacheAdvisor<T> alwaysCacheNeverInvalidateAdvisor()
  {
    return (ICacheAdvisor<T>)ALWAYS_CACHE_NEVER_INVALIDATE_ADVISOR;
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
