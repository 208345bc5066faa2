/*
 * Combines a per-key object cache with an association cache that stores lists of object keys, so
 * reading an association resolves each stored key through the object cache. Caching an association
 * stores its key list first and then caches every member object, and in a transaction it registers
 * a rollback command beforehand. When objects are invalidated or deleted, their keys are passed on
 * to the association cache. The MBean annotations expose clearCache as a JMX operation and the
 * private counter getters as JMX attributes.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentObjectHandleFactoryList;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.CachePersistentObjectHandle;
import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.ivy.persistence.cache.association.AssociationKey;
import ch.veltavan.ivy.persistence.cache.association.AssociationsCache;
import ch.veltavan.ivy.persistence.cache.trigger.IOnAddOrRemoveRelatedCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MOperation;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@MBean(value = "cache=ObjectsAndAssociations", description = "Caches objects and associations from the system database or CMS.")
public class ObjectsAndAssociationsCache<T extends IPersistentObject>
{
  private final ObjectsCache<T> cachedObjects;
  private final AssociationsCache<T> cachedAssociations;
  private final CacheClassPersistencyService<T> persistencyService;
  private final ICacheAdvisor<T> advisor;
  private final String persistentClassName;

  public ObjectsAndAssociationsCache(CacheClassPersistencyService<T> persistencyService, ICacheAdvisor<T> advisor, Logger logger, String persistentClassName)
  {
    this.persistentClassName = persistentClassName;
    cachedObjects = new ObjectsCache<>(persistencyService, advisor, logger, persistentClassName);
    cachedAssociations = new AssociationsCache<>(advisor, logger, persistentClassName);
    this.persistencyService = persistencyService;
    this.advisor = advisor;
  }

  public ObjectCacheResult<T> readFromCache(Object key)
  {
    return cachedObjects.readFromCache(key);
  }

  /**
   * Returns null on an association miss. On a hit, each stored key is mapped to its cached handle,
   * and keys whose object entry is gone or has no handle are dropped. If the counts then differ
   * (for example 3 keys but only 2 handles), the association entry is invalidated and null is
   * returned, so the caller sees a miss rather than a partial list.
   */
  public List<IPersistentObjectHandle<T>> readFromAssociationCache(AssociationKey key)
  {
    List<Object> objectKeys = cachedAssociations.readFromCache(key);
    if (objectKeys == null)
    {
      return null;
    }
    List<IPersistentObjectHandle<T>> handles = objectKeys.stream()
            .map(this::readFromCache)
            .filter(Objects::nonNull)
            .map(ObjectCacheResult::getHandle)
            .filter(Objects::nonNull)
            .toList();
    if (handles.size() != objectKeys.size())
    {
      cachedAssociations.invalidate(key);
      return null;
    }
    else
    {
      return handles;
    }
  }

  public IPersistentObjectHandle<T> cacheObject(IPersistentTransaction tx, Object key, T object, CachePersistentObjectHandle<T> handle)
  {
    return cachedObjects.cache(tx, key, object, handle);
  }

  public IPersistentObjectHandle<T> cacheObject(Object key, T object, CachePersistentObjectHandle<T> handle)
  {
    return cachedObjects.cache(key, object, handle);
  }

  /**
   * Nothing is cached when any object was modified in this transaction, or when the advisor
   * declines the association. In that case the caller still gets a handle list, built directly
   * over the given objects.
   */
  public List<IPersistentObjectHandle<T>> cacheObjectsAndAssociation(IPersistentTransaction tx, List<T> objects, AssociationKey key)
  {
    boolean hasModifiedObjects = objects.stream().anyMatch(object -> hasModifiedObject(tx, object));
    if (hasModifiedObjects || !advisor.shouldCacheAssociation(objects, key))
    {
      return new PersistentObjectHandleFactoryList<>(objects, persistencyService);
    }
    // The rollback command is registered before the entry is written, so it is already queued when
    // the cached association appears.
    tx.executeCommand(new InvalidateAssociationCacheOnRollbackCommand(this, key));
    return cacheObjectsAndAssociation(objects, key);
  }

  /**
   * The cast means tx must be an AbstractPersistentTransaction, otherwise a ClassCastException is
   * thrown. Null elements count as unmodified.
   */
  private boolean hasModifiedObject(IPersistentTransaction tx, T object)
  {
    AbstractPersistentTransaction trans = (AbstractPersistentTransaction)tx;
    if (object != null && trans.hasModifiedObject(persistencyService, object.getKey()))
    {
      return true;
    }
    return false;
  }

  /**
   * Members are cached through cacheMemberOfAssociation, which always caches, so each key in the
   * stored list gets an object entry that readFromAssociationCache can resolve.
   */
  private List<IPersistentObjectHandle<T>> cacheObjectsAndAssociation(List<T> objects, AssociationKey key)
  {
    cachedAssociations.cache(key, toKeyList(objects));
    return objects.stream()
            .map(cachedObjects::cacheMemberOfAssociation)
            .toList();
  }

  private List<Object> toKeyList(Collection<T> objects)
  {
    return objects.stream()
            .map(IPersistentObject::getKey)
            .toList();
  }

  public T recacheObject(Object key, CachePersistentObjectHandle<T> handle)
  {
    return cachedObjects.recacheObject(key, handle);
  }

  public void recacheObject(Object key, T object, CachePersistentObjectHandle<T> handle)
  {
    cachedObjects.recacheObject(key, object, handle);
  }

  /**
   * The deletion invalidator chooses which cached objects to drop, and the keys of those objects
   * are then removed from the association cache.
   */
  public void invalidateCache(IOnDeleteCacheInvalidator<T> cacheInvalidator, Object keyOfDeletedObject, Object parentKeyOfDeletedObject)
  {
    Collection<ObjectCache<T>> invalidates = cachedObjects.invalidateCache(cacheInvalidator, keyOfDeletedObject, parentKeyOfDeletedObject);
    cachedAssociations.invalidateObjectKeys(cacheToKeySet(invalidates));
  }

  /**
   * Collecting into a set collapses duplicate keys before they reach the association cache.
   */
  private Set<Object> cacheToKeySet(Collection<ObjectCache<T>> objects)
  {
    HashSet<Object> keys = new HashSet<>(objects.size());
    objects.stream().map(ObjectCache::getKey).forEach(keys::add);
    return keys;
  }

  /**
   * The association cache is only updated when an object entry actually existed and was removed.
   */
  public boolean invalidateCachedObject(Object key)
  {
    boolean invalidated = cachedObjects.invalidateCache(key);
    if (invalidated)
    {
      cachedAssociations.invalidateObjectKey(key);
    }
    return invalidated;
  }

  public void invalidateObjectCaches()
  {
    Collection<ObjectCache<T>> invalidates = cachedObjects.invalidateObjectCaches();
    cachedAssociations.invalidateObjectKeys(cacheToKeySet(invalidates));
  }

  public void invalidateAssociationCache(IOnAddOrRemoveRelatedCacheInvalidator cacheInvalidator, Association association,
          Object removeOrAddedForeignKey)
  {
    cachedAssociations.invalidateForeignKey(cacheInvalidator, association, removeOrAddedForeignKey);
  }

  public void invalidateAssociationCache(AssociationKey associationKey)
  {
    cachedAssociations.invalidate(associationKey);
  }

  public void invalidateFilterParentAssociationCaches(Object parentKey)
  {
    cachedAssociations.invalidateParentKey(parentKey);
  }

  public void invalidateAssociationCaches()
  {
    cachedAssociations.invalidateAll();
  }

  /**
   * Same cascade as invalidateCachedObject, but the object entry is marked deleted instead of
   * invalidated.
   */
  public void deleteCachedObject(Object key)
  {
    boolean deleted = cachedObjects.deleteCachedObject(key);
    if (deleted)
    {
      cachedAssociations.invalidateObjectKey(key);
    }
  }

  /**
   * Objects are cleared first, then all associations.
   */
  @MOperation(impact = MOperation.Impact.ACTION, description = "Removes all cached objects and associations from this cache")
  public void clearCache()
  {
    cachedObjects.invalidateAll();
    cachedAssociations.invalidateAll();
  }

  public void objectTouched(Object key)
  {
    cachedObjects.objectTouched(key);
  }

  public String getPersistentClassName()
  {
    return persistentClassName;
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("dataClass", persistentClassName);
    return builder.toString();
  }

  /**
   * These private getters are read only through the JMX attributes and simply forward the counters
   * of the two caches.
   */
  @MAttribute(description = "Number of objects that are currently cached.")
  private int getCachedObjects()
  {
    return cachedObjects.size();
  }

  @MAttribute(description = "Number of associations that are currently cached.")
  private int getCachedAssociations()
  {
    return cachedAssociations.size();
  }

  @MAttribute(description = "Number of times an object was found in the cache and therefore no system database or file system access was needed.")
  private long getObjectReadHits()
  {
    return cachedObjects.readHits();
  }
  
  @MAttribute(description = "Number of times an object was not found in the cache and therefore had to be read from the system database or file system.")
  private long getObjectReadMisses()
  {
    return cachedObjects.readMisses();
  }

  @MAttribute(description = "Number of writes to the object cache. A single object maybe cached multiple times since it will be removed again if not used.")
  private int getObjectWrites()
  {
    return cachedObjects.writes();
  }

  @MAttribute(description = "Number of times an association was found in the cache and therefore no system database or file system access was needed.")
  private long getAssocationReadHits()
  {
    return cachedAssociations.readHits();
  }

  @MAttribute(description = "Number of times an assocation was not found in the cache and therefore had to be read from the system database or file system.")
  private long getAssociationReadMisses()
  {
    return cachedAssociations.readMisses();
  }

  @MAttribute(description = "Number of writes to the association cache. A single object maybe cached multiple times since it will be removed again if not used.")
  private int getAssociationWrites()
  {
    return cachedAssociations.writes();
  }

}
