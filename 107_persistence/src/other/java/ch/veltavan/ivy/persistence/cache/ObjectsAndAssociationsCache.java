package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentObjectHandle;
import ch.veltavan.ivy.persistence.base.PersistentObjectHandleFactoryList;
import ch.veltavan.ivy.persistence.cache.trigger.IOnAddOrRemoveRelatedCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.MSizeAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache for all objects and associations of a persistent object class. Note: All methods of this
 * class have the pre-condition that a write lock must be set which is the read/write lock of the
 * cache itself.
 */
@MBean(value="cache=ObjectsAndAssociations", description="Caches objects and associations from the system database or CMS.")
class ObjectsAndAssociationsCache<T extends IPersistentObject>
{
  @MSizeAttribute(description="Number of objects that are currently cached.")
  private Map<Object, ObjectCache<T>> cachedObjects = new HashMap<Object, ObjectCache<T>>();
  @MSizeAttribute(description="Number of associations that are currently cached.")
  private Map<AssociationKey, AssociationCache<T>> cachedAssociations = new HashMap<AssociationKey, AssociationCache<T>>();
  private ICacheAdvisor<T> advisor;
  Logger logger;
  private String persistentClassName;
  private CacheClassPersistencyService<T> cacheClassPersistencyService;
  
  @MAttribute(description="Number of times an object was found in the cache and therefore no system database or file system access was needed.")
  private long objectReadHits;
  @MAttribute(description="Number of times an object was not found in the cache and therefore had to be read from the system database or file system.")
  private long objectReadMisses;
  @MAttribute(description="Number of writes to the object cache. A single object maybe cached multiple times since it will be removed again if not used.")
  private int objectWrites;
  @MAttribute(description="Number of times an association was found in the cache and therefore no system database or file system access was needed.")
  private long assocationReadHits;
  @MAttribute(description="Number of times an assocation was not found in the cache and therefore had to be read from the system database or file system.")
  private long associationReadMisses;
  @MAttribute(description="Number of writes to the association cache. A single object maybe cached multiple times since it will be removed again if not used.")
  private int associationWrites;
  
  /**
   * Carries the handles together with whether a new association entry was added, so the caller can
   * ask for cache invalidation after leaving this object's monitor.
   */
  static class CacheAssociationResult<T extends IPersistentObject>
  {
    boolean hasGrown;
    List<IPersistentObjectHandle<T>> handles;
  }
  
  /**
   * Initializes a new instance of this cache.
   * 
   * @param cacheClassPersistencyService the class persistency service that this 
   *        cache belongs to
   * @param advisor advice how to cache objects in this particular cache
   * @param logger logger
   * @param persistentClassName name of the persistent class; will be used to
   *        dump this cache serving this this class
   */
  ObjectsAndAssociationsCache(CacheClassPersistencyService<T> cacheClassPersistencyService,
          ICacheAdvisor<T> advisor, Logger logger, String persistentClassName)
  {
    super();
    this.cacheClassPersistencyService = cacheClassPersistencyService; 
    this.advisor = advisor;
    this.logger = logger;
    this.persistentClassName = persistentClassName;   
  }

  /**
   * Reads an object with the the given key from the object cache.
   * Pre-condition: Object cache is locked.
   * 
   * @param key the object key
   * 
   * @return reference to the cached object, if found; null otherwise
   */
  ObjectCacheResult<T> readFromCache(Object key)
  {
    ObjectCacheResult<T> result = null;
    // The map lookup and hit/miss counters are guarded by this object's monitor; debug logging
    // runs after the block so it does not extend the monitor.
    synchronized(this)
    {
      ObjectCache<T> cache = cachedObjects.get(key);
      if (cache != null)
      {
        result = cache.get(cacheClassPersistencyService);
        objectReadHits++;
      }
      else
      {
        objectReadMisses++;
      }
    }
    // An entry can hold a null object, because cacheObject stores a null object when none is
    // cached yet, so the key is logged instead.
    if (result != null && logger.isDebugEnabled())
    {
      T object = result.getObject();
      if(object != null)
      {
        logger.debug("Read {0}", new Object[] {object});
      }
      else
      {
        logger.debug("Read #{0}",new Object[] {key});
      }
    }
    return result;
  }

  /**
   * Reads an association from the cache.
   * Pre-condition: Association cache is locked.
   * 
   * @param key the key of the association to read
   * 
   * @return handles to the result objects, if found in the cache; null otherwise
   */
  List<IPersistentObjectHandle<T>> readFromAssociationCache(AssociationKey key)
  {
    List<IPersistentObjectHandle<T>> handles = null;
    List<T> objects = null;
    synchronized(this)
    {  
      AssociationCache<T> cache = cachedAssociations.get(key);
      if (cache != null)
      {
        handles = cache.getHandles(cacheClassPersistencyService);
        // The objects are only fetched for the debug message, and inside the monitor so the
        // message describes the same entry the handles came from.
        if(logger.isDebugEnabled())
        {
          objects = cache.getObjects();
        }
        assocationReadHits++;
      }
      else
      {
        associationReadMisses++;
      }
    }
    if (logger.isDebugEnabled() && handles != null)
    {
      logger.debug("Read association {0} with objects {1}", new Object[] {key, objects});
    }
    return handles;
  }

  /**
   * Caches an object. If the object is already found in the object cache, a
   * handle pointing to this object will be returned. If the object is not
   * found in the object cache, a new handle will be created.
   * Pre-condition: Object cache is locked.
   * 
   * @param transaction the transaction that opened the context; may not be null
   * @param key the object key
   * @param object the object to be cached
   * @param cachePersistentObjectHandle reuseable empty handle
   * 
   * @return a persistent object handle; may return null, if the given object is null
   */
  IPersistentObjectHandle<T> cacheObject(IPersistentTransaction transaction, Object key, T object, CachePersistentObjectHandle<T> cachePersistentObjectHandle)
  {
    // This is an internal method. Invoking methods have to check the transaction.
    assert transaction != null : "Parameter transaction must not be null";
    // A key modified in this transaction is not put into the shared cache; the returned handle is
    // built from the key alone.
    if (((AbstractPersistentTransaction) transaction).hasModifiedObject(cacheClassPersistencyService, key))
    {
      return new CachePersistentObjectHandle<T>(key, cacheClassPersistencyService);
    }
    return cacheObject(key, object, cachePersistentObjectHandle);
  }

  /**
   * Caches an object. If the object is already found in the object cache, a
   * handle pointing to this object will be returned. If the object is not
   * found in the object cache, a new handle will be created.
   * Pre-condition: Object cache is locked.
   * 
   * @param key the object key
   * @param object the object to be cached
   * @param cachePersistentObjectHandle reuseable empty handle
   * 
   * @return a persistent object handle; may return null, if the given object is null
   */
  IPersistentObjectHandle<T> cacheObject(Object key, T object, CachePersistentObjectHandle<T> cachePersistentObjectHandle)
  {
    boolean hasGrown = false;
    IPersistentObjectHandle<T> handle;
    if (advisor.shouldCacheObject(object))
    {
      synchronized(this)
      {
        ObjectCache<T> cache = cachedObjects.get(key);
        // A new entry replaces a missing one, or one without an object when an object is now
        // given. An existing entry that holds an object is kept, and the passed object is not
        // stored.
        if (cache == null || cache.getObject() == null && object != null)
        {
          cache = ObjectCache.createFor(key, object);
          cachedObjects.put(key, cache);
          hasGrown = true;
          objectWrites++;
          if (logger.isDebugEnabled())
          {
            logger.debug("Cache {0}", new Object[] {cache.getCacheId()});
          }
        }
        // A supplied reusable handle is always registered and returned, even for a null object.
        // Without one, a null object yields a null handle.
        if (cachePersistentObjectHandle != null)
        {
          cache.addActiveHandle(cachePersistentObjectHandle);
          handle = cachePersistentObjectHandle;
        }
        else
        {
          if (object != null)
          {
            handle = cache.getHandle(cacheClassPersistencyService);
          }
          else
          {
            handle = null;
          }          
        }
      }
      // Runs after leaving the monitor, and only if this call actually added an entry.
      if (hasGrown && advisor.shouldAskForCacheInvalidationAfterGrowingCache())
      {
        cacheClassPersistencyService.invalidate(null);
      }
    }
    else
    {
      // The advisor declined caching, so the handle wraps the object directly and neither map is
      // touched.
      if (object != null)
      {
        handle = new PersistentObjectHandle<T>(object, cacheClassPersistencyService);
      }
      else
      {
        handle = null;
      }
    }
    return handle;
  }

  /**
   * Caches a result of an association and its objects. If objects or association is already found 
   * in their particular cache, a handle pointing to this object will be returned. If the object 
   * is not found in a cache, a new cache dependent object will be created.
   * Pre-condition: Association cache is locked.
   * 
   * @param transaction the transaction that opened the context; may not be null
   * @param objects the object result to be cached
   * @param key the object key or null if association cache is restrict to system db context only
   * 
   * @return handles containing all the objects pointing to <code>objects</code>
   */
  List<IPersistentObjectHandle<T>> cacheObjectsAndAssociation(IPersistentTransaction transaction, List<T> objects, AssociationKey key)
  {
    // Works on a copy, so the advisor and the handle list see the same elements and the caller's
    // list is never changed here.
    List<T> objectsToCache = new ArrayList<T>();
    objectsToCache.addAll(objects);
    boolean hasModifiedObjects = false;
    for (T object : objectsToCache)
    {
      if (object != null && ((AbstractPersistentTransaction) transaction).hasModifiedObject(cacheClassPersistencyService, object.getKey()))
      {
        hasModifiedObjects = true;
        break;
      }
    }
    // If any of the objects was modified in this transaction, neither the objects nor the
    // association are cached; plain handles over the given objects are returned.
    if (!hasModifiedObjects && advisor.shouldCacheAssociation(objectsToCache, key))
    {
      CacheAssociationResult<T> result = cacheObjectsAndAssociation(objectsToCache, key);
      if (result.hasGrown && advisor.shouldAskForCacheInvalidationAfterGrowingCache())
      {
        cacheClassPersistencyService.invalidate(null);
      }
      return result.handles;
    }
    else
    {
      return new PersistentObjectHandleFactoryList<T>(objectsToCache, cacheClassPersistencyService);
    }
  }
  
  /**
   * An existing association entry is returned unchanged and the given objects are ignored. Object
   * entries already cached are shared, so an object found in several associations has one
   * ObjectCache. An empty list caches an association with no objects.
   */
  private synchronized CacheAssociationResult<T> cacheObjectsAndAssociation(List<T> objects, AssociationKey key)
  {
    CacheAssociationResult<T> result = new CacheAssociationResult<T>();
    AssociationCache<T> cache = cachedAssociations.get(key);
    if (cache == null)
    {
      List<ObjectCache<T>> objectCaches;
      if (objects.isEmpty())
      {
        // This immutable list is safe here because nothing is added to it in the empty case.
        objectCaches = Collections.emptyList();
      }
      else
      {
        objectCaches = new ArrayList<ObjectCache<T>>(objects.size());
        for (T object : objects)
        {       
          ObjectCache<T> objectCache = cachedObjects.get(object.getKey());
          if (objectCache == null)
          {
            objectCache = ObjectCache.createFor(object.getKey(), object);
            cachedObjects.put(object.getKey(), objectCache);
            objectWrites++;
            if (logger.isDebugEnabled())
            {
              logger.debug("Cache {0}", new Object[] {object});
            }
          }
          objectCaches.add(objectCache);
        }
      }
      cache = new AssociationCache<T>(key, objectCaches);
      if (logger.isDebugEnabled())
      {
        logger.debug("Cache association {0}", new Object[] {cache});
      }      
      cachedAssociations.put(key, cache);
      // Set only when the association entry is new; object entries added on their own do not count
      // as growth.
      result.hasGrown = true;
      associationWrites++;
    }
    result.handles = cache.getHandles(cacheClassPersistencyService);
    return result;
  }
  
  /**
   * Re-reads (or invokes the read method of the handle) of an object
   * from the cache if it can be obtained. In this case this
   * will cause the object to stay in the cache (assuming it was
   * in the cache anyway). If the object was expired in the cache
   * the read will fail and the cache will stay expired. 
   * Pre-condition: Object cache is locked.
   * 
   * @param key the object key
   * @param cachePersistentObjectHandle reuseable empty handle
   * 
   * @return the cached object
   */
  T recacheObject(Object key, CachePersistentObjectHandle<T> cachePersistentObjectHandle)
  {
    ObjectCache<T> cache;
    synchronized(this)
    {
      cache = cachedObjects.get(key);
      if (cache != null)
      {
        // Registering the handle on a hit is what keeps the entry in use; a miss returns null and
        // caches nothing.
        cache.addActiveHandle(cachePersistentObjectHandle);
        objectReadHits++;
      }
      else
      {
        objectReadMisses++;
      }
    }
    if (cache != null)
    {
      if(logger.isDebugEnabled())
      {
        logger.debug("Refresh {0}", new Object[] {cache.getCacheId()});
      }
      return cache.getObject();
    }
    else
    {
      return null;
    }
  }

  /**
   * Re-caches an object with an already known object and cache-id. But
   * only if no object reference is still active.
   * Pre-condition: Object cache is locked.
   * 
   * @param key the object key
   * @param object the object to be cached
   * @param cachePersistentObjectHandle reuseable empty handle
   * 
   * @return to be called cacheClassPersistencyService.invalidate(null) best outside any lock (but maybe within the object lock)
   */
  boolean recacheObject(Object key, T object, CachePersistentObjectHandle<T> cachePersistentObjectHandle)
  {   
    // A null or non-cacheable object is only set on the handle. For a cacheable one, true tells
    // the caller to invalidate, so this method never invalidates by itself.
    if (object != null && advisor.shouldCacheObject(object))
    {
      boolean hasGrown = false;
      synchronized(this)
      {
        ObjectCache<T> cache = cachedObjects.get(key);
        if (cache == null)
        {
          cache = ObjectCache.createFor(key, object);
          cachedObjects.put(key, cache);
          hasGrown = true;
          objectWrites++;
          if (logger.isDebugEnabled())
          {
            logger.debug("Recache {0}", new Object[] {object});
          }
        }
        // Unlike cacheObject, an existing entry is kept even if it holds no object.
        cache.addActiveHandle(cachePersistentObjectHandle);
      }
      if (hasGrown && advisor.shouldAskForCacheInvalidationAfterGrowingCache())
      {
        return true;
      }
    }
    else
    {
      cachePersistentObjectHandle.setObject(object);
    }
    return false;
  }

  /**
   * Invalidates all entries in the object cache, that have been invalidated
   * by the given cache invalidator
   * Pre-condition: Object cache is locked.
   * 
   * @param cacheInvalidator the invalidator that was externally attached to
   *        the object being deleted
   * @param keyOfDeletedObject key of the object that has been or is currently deleted
   * @param parentKeyOfDeletedObject parent key of the object that has been or is currently
   *        deleted, in case the delete is done by removing a filter parent association, null otherwise
   */
  synchronized void invalidateCache(IOnDeleteCacheInvalidator<T> cacheInvalidator,
          Object keyOfDeletedObject, Object parentKeyOfDeletedObject)
  {
    // The invalidator gets the live values view. The returned collection must not be that view,
    // because invalidateCachedObject removes from the map while it is iterated.
    Collection<ObjectCache<T>> invalidatedObjects = cacheInvalidator.invalidateCache(cachedObjects.values(), keyOfDeletedObject, parentKeyOfDeletedObject);
    for (ObjectCache<T> cache : invalidatedObjects)
    {
      invalidateCachedObject(cache.getKey());
    }
  }

  /**
   * Invalidates all entries in the object cache, that have been invalidated
   * by the given trigger.
   * Pre-condition: Object cache is locked.
   * 
   * @param trigger the trigger that was externally attached to
   *        the object being deleted
   * @param deletedObjectKey key of the object that is currently deleted
   * @param deletedObjectParentKey parent key of the object that is currently
   *        deleted, in case the delete is done by removing a filter parent association, null otherwise
   * @param deletedObjectSecondaryKeys secondary keys of the object that is currently
   *        deleted, in case the delete is done by removing a filter parent association, null otherwise
   * 
   * @return objects to additionally delete because they are not cachable
   */
  synchronized Set<T> invalidateCache(ICacheOnDeleteTrigger<T> trigger,
          Object deletedObjectKey, Object deletedObjectParentKey,
          Object[] deletedObjectSecondaryKeys)
  {
    // Each returned entry must hold a non-null object, since its key is read from it. Only entries
    // actually removed here are cascaded, so a duplicate in the returned collection is cascaded
    // once.
    Collection<ObjectCache<T>> invalidatedObjects = trigger.invalidateCache(cachedObjects.values(), deletedObjectKey, deletedObjectParentKey, deletedObjectSecondaryKeys);
    boolean doCascade = trigger.cascadeDelete();
    Set<T> cascadeSet = new HashSet<T>();
    for (ObjectCache<T> cache : invalidatedObjects)
    {
      T object = cache.getObject();
      boolean invalidated = invalidateCachedObject(object.getKey());
      if(invalidated && doCascade)
      {
        cascadeSet.add(object);
      }
    }
    return cascadeSet;
  }

  /**
   * Invalidates a cached object.
   * Pre-condition: Object cache is locked.
   * 
   * @param key the object key
   */
  synchronized boolean invalidateCachedObject(Object key)
  {
    // The entry is removed before it is invalidated; false for an unknown key.
    ObjectCache<T> cache = cachedObjects.remove(key);
    if (cache != null)
    {
      cache.invalidate(this);
      return true;
    }
    return false;
  }

  /**
   * Invalidates all cached entries of this object cache. In case you invalidate
   * this cache, you must also invalidate the association cache on this persistent
   * class instance.
   * 
   * @param hint an optional invalidation hint object; use whenever possible to decrease
   *        number of cache-invalidations and better performance
   */
  synchronized void invalidateObjectCaches(Object hint)
  {
    Collection<ObjectCache<T>> invalidObjects = advisor.invalidateCache(cachedObjects.values(), hint);
    if (logger.isDebugEnabled())
    {
      logger.debug("Invalidate {0}/{1} objects in cache {2}", new Object[] {invalidObjects.size(), cachedObjects.size(), persistentClassName});
    }
    for (ObjectCache<T> invalidObject : invalidObjects)
    {
      // The entry is removed by key, so a duplicate or an already removed entry yields null and is
      // skipped.
      invalidObject = cachedObjects.remove(invalidObject.getKey());
      if (invalidObject != null)
      {
        invalidObject.invalidate(this);
      }
    }    
  }
  
  /**
   * Invalidates all entries in the association cache, that have been invalidated
   * by the given cache invalidator.
   * Pre-condition: Association cache is locked.
   * 
   * @param cacheInvalidator the invalidator that was externally attached to
   *        the object being deleted
   * @param association added or removed association
   * @param removeOrAddedForeignKey foreign key of added or removed association 
   */
  synchronized void invalidateAssociationCache(IOnAddOrRemoveRelatedCacheInvalidator cacheInvalidator,
          Association association, Object removeOrAddedForeignKey)
  {
    Collection<AssociationKey> invalidatedAssociationKeys = cacheInvalidator.invalidateAssociationCache(
                    cachedAssociations.keySet(), association, removeOrAddedForeignKey);
    for (AssociationKey associationKey : invalidatedAssociationKeys)
    {
      invalidateAssociationCache(associationKey);
    }
  }

  /**
   * Invalidates an association with the given key.
   * Pre-condition: Association cache is locked.
   * 
   * @param associationKey the association of which to invalidate
   */
  synchronized void invalidateAssociationCache(AssociationKey associationKey)
  {
    // Only the entry itself is told to invalidate; this method does not remove it from the map.
    AssociationCache<T> cache = cachedAssociations.get(associationKey);
    if (cache != null)
    {
      if(logger.isDebugEnabled()) 
      {
        logger.debug("Invalidate association {0}",new Object []{cache}); 
      }
      cache.invalidate(this);
    }
  }
  
  /**
   * Invalidates every association with a given parent key
   * Pre-condition: Association cache is locked
   * 
   * @param parentKey the parent key
   */
  synchronized void invalidateFilterParentAssociationCaches(Object parentKey)
  {
    // Matching keys are collected first and invalidated after the loop, so changes to the map
    // during invalidation cannot disturb the key iterator.
    ArrayList<AssociationKey> invalidates = new ArrayList<AssociationKey>();
    Iterator<AssociationKey> keys = this.cachedAssociations.keySet().iterator();
    while (keys.hasNext())
    {
      AssociationKey key = keys.next();
      if (key instanceof FilterParentAssociationKey)
      {
        Object associationParentKey = ((FilterParentAssociationKey) key).getParentKey(); 
        // A null parent key matches only keys whose parent key is also null.
        if ((associationParentKey == null && parentKey == null)
                || (associationParentKey != null && parentKey != null && associationParentKey.equals(parentKey)))
        {
          invalidates.add(key);
        }
      }
      else if(key instanceof UniqueFilterParentAssociationKey)
      {
        Object associationParentKey = ((UniqueFilterParentAssociationKey) key).getParentKey(); 
        if ((associationParentKey == null && parentKey == null)
                || (associationParentKey != null && parentKey != null && associationParentKey.equals(parentKey)))
        {
          invalidates.add(key);
        } 
      }
    }
    
    for (AssociationKey invalidate : invalidates)
    {
      this.invalidateAssociationCache(invalidate);
    }
  }

  /**
   * Invalidates all cached associations. This method should only be invoked, when all
   * objects have been invalidated before. 
   * Pre-condition: Association cache is locked.
   */
  synchronized void invalidateAssociationCaches()
  {    
    // Entries are dropped without being told to invalidate, unlike
    // invalidateAssociationCache(AssociationKey).
    cachedAssociations.clear();
  }
  
  @MOperation(impact=MOperation.Impact.ACTION,description="Removes all cached objects and associations from this cache")
  synchronized void clearCache() 
  {
    // Entries are dropped without invalidate or deleted being called on them; the statistics
    // counters are kept.
    cachedObjects.clear();
    cachedAssociations.clear();
  }
  
  synchronized void deleteCachedObject(Object key)
  {
    ObjectCache<T> cache = cachedObjects.remove(key);
    if (cache != null)
    {
      // The entry is told it was deleted rather than invalidated.
      cache.deleted(this);
    }
  }
  
  /**
   * Method to be used to call the ICacheAdvisor 
   * {@link ICacheAdvisor#cachedObjectTouched(IAgentCachedObject)}.
   * <p>
   * The advisor is only informed when the advisor implementation asks to 
   * {@link ICacheAdvisor#shouldInformAboutObjectTouching()}.
   * </p>
   * <p>
   * This method has to be called inside and outside the cache locks!
   * </p>
   * 
   * @param key key of the touched object
   */
  void objectTouched(Object key)
  {
    // The lookup is done under the monitor, and the advisor is called after leaving it.
    if (advisor.shouldInformAboutObjectTouching())
    {
      ObjectCache<T> cache;
      synchronized(this)
      {
        cache = cachedObjects.get(key);
      }
      if(cache != null)
      {
        advisor.cachedObjectTouched(cache);
      }      
    }  
  }

  synchronized void removeAssociationCache(AssociationKey key)
  {
    // Removes the entry without notifying it.
    cachedAssociations.remove(key);
  }

  String getPersistentClassName()
  {
    return persistentClassName;
  }
}
