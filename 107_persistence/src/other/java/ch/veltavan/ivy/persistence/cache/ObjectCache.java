/*
 * Holds one cached persistent object under its key, together with the association caches that
 * include it and the handles given out for it. Invalidation and deletion cascade to each
 * registered association, notify each handle, then drop the object, associations and handle set;
 * after that the entry can only report its key. Usage count and last-use time support ranking
 * entries. createFor builds a key-only entry when the object is null, and get then returns the
 * empty result.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.util.WeakHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ObjectCache<T extends IPersistentObject> implements Comparable<ObjectCache<T>>, ICacheUsage
{
  private List<AssociationCache<T>> associations = new ArrayList<AssociationCache<T>>(1);
  private T object;
  private Object key;
  private long lastUsage = System.currentTimeMillis();
  private int usageCounter = 1;
  private Set<CachePersistentObjectHandle<T>> activeHandles = new WeakHashSet();
  
  private ObjectCache(Object key, T object)
  {
    assert(key != null);
    assert(object != null);
    this.key = key;
    this.object = object;
  }
  
  private ObjectCache(Object key)
  {
    assert(key != null);
    this.key = key;
    this.object = null;
  }
  
  void invalidate(ObjectsAndAssociationsCache<T> cache)
  {
    cache.logger.debug("Invalidate {1} and associations {0}", new Object[]{associations, getCacheId()});
    invalidateInternal(cache);
  }
  
  /**
   * Afterwards associations and activeHandles are null, so any later call to addAssociation,
   * removeAssociation, addActiveHandle, getHandle, invalidate or deleted on this entry throws
   * NullPointerException; the entry must not be reused.
   */
  private void invalidateInternal(ObjectsAndAssociationsCache<T> cache)
  {
    // Each association is invalidated with the owning cache before the list is dropped.
    for (AssociationCache<T> association : associations)
    {
      association.invalidate(cache);
    }
    associations = null;
    invalidateHandles();
    activeHandles = null;
    object = null;
  }
  
  private void invalidateHandles()
  {
    for (CachePersistentObjectHandle<T> handle : activeHandles)
    {
      handle.invalidate();
    }
    activeHandles.clear();
  }
  
  void deleted(ObjectsAndAssociationsCache<T> cache)
  {
    cache.logger.debug("Delete {1} and invalidate associations {0}", new Object[]{associations, getCacheId()});
    // Handles are first marked deleted, and the shared teardown then also invalidates them.
    for (CachePersistentObjectHandle<T> handle : activeHandles)
    {
      handle.setObjectDeleted();
    }
    invalidateInternal(cache);
  }
  
  void addActiveHandle(CachePersistentObjectHandle<T> handle)
  {
    activeHandles.add(handle);
    // The new handle points at the currently cached object, which is null for a key-only entry.
    handle.setObject(object);
  }
  
  ObjectCacheResult<T> get(CacheClassPersistencyService<T> cache)
  {
    // A key-only entry yields the shared empty result instead of creating a handle.
    if (object == null)
    {
      return ObjectCacheResult.empty();
    }
    return new ObjectCacheResult<T>(object, getHandle(cache));
  }
  
  /**
   * Reuses the first handle the set's iterator yields, so callers share one handle while any
   * remains; only an empty set causes a new handle for the object to be created and registered.
   */
  IPersistentObjectHandle<T> getHandle(CacheClassPersistencyService<T> cache)
  {
    CachePersistentObjectHandle<T> handle = null;
    Iterator<CachePersistentObjectHandle<T>> iterator = activeHandles.iterator();
    if (iterator.hasNext())
    {
      handle = iterator.next();
    }
    if (handle == null)
    {
      handle = new CachePersistentObjectHandle<T>(object, cache);
      activeHandles.add(handle);
    }
    return handle;
  }
  
  public T getObject()
  {
    return object;
  }
  
  public Object getKey()
  {
    return key;
  }
  
  void addAssociation(AssociationCache<T> association)
  {
    associations.add(association);
  }
  
  void removeAssociation(AssociationCache<T> association)
  {
    associations.remove(association);
  }
  
  @Override
  public String toString()
  {
    return new StringBuilder(getClass().getSimpleName()).append(":").append(getCacheId()).toString();
  }
  
  /**
   * Uses the object's text when present, otherwise "#" plus the key; for example, key 42 gives
   * "#42".
   */
  String getCacheId()
  {
    if (object != null)
    {
      return object.toString();
    }
    return new StringBuilder("#").append(key.toString()).toString();
  }
  
  @Override
  public int compareTo(ObjectCache<T> o)
  {
    // Only the other key is checked for Comparable before this key is cast; equal non-comparable
    // keys give 0 and unequal ones give -1.
    if (o.getKey() instanceof Comparable)
    {
      return ((Comparable)getKey()).compareTo(o.getKey());
    }
    if (getKey().equals(o.getKey()))
    {
      return 0;
    }
    return -1;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ObjectCache))
    {
      return false;
    }
    // Equality thus follows the key alone, never the cached object, matching hashCode, which also
    // uses only the key.
    if (compareTo((ObjectCache)obj) == 0)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return getKey().hashCode();
  }
  
  @Override
  public void touch()
  {
    usageCounter++;
    lastUsage = System.currentTimeMillis();
  }
  
  @Override
  public int getUsageCount()
  {
    return usageCounter;
  }
  
  @Override
  public long getLastUsage()
  {
    return lastUsage;
  }
  
  static <T extends IPersistentObject> ObjectCache<T> createFor(Object key, T object)
  {
    // A null object selects the key-only constructor, whose assertion does not require an object.
    if (object == null)
    {
      return new ObjectCache<T>(key);
    }
    return new ObjectCache<T>(key, object);
  }
}
