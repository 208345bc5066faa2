/*
 * Holds one cached persistent object, or only its key when no object is stored, together with the
 * handles currently given out for it. Handles live in a weak set, so a handle that nobody
 * references any longer drops out by itself. A separate weak reference to a single handle serves
 * as a lock-free fast path. Invalidation or deletion marks every registered handle, then empties
 * the set and the fast path. The creation and last-touch times in milliseconds are exposed through
 * ICacheUsage. Equality, hashing and ordering go by key only.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.CachePersistentObjectHandle;
import ch.veltavan.ivy.persistence.cache.ICacheUsage;
import ch.veltavan.util.date.Now;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class ObjectCache<T extends IPersistentObject> implements Comparable<ObjectCache<T>>, ICacheUsage
{
  private final T object;
  private final Object key;
  private final long firstUsage = Now.asMillis(); 
  /**
   * Starts equal to firstUsage and moves forward only through touch.
   */
  private long lastUsage = firstUsage; 
  /**
   * Every read and write of this set happens inside a block synchronized on the set itself,
   * because the backing WeakHashMap is not thread-safe.
   */
  private final Set<CachePersistentObjectHandle<T>> activeHandles;
  /**
   * faster access to last used handle
   */
  private final AtomicReference<WeakReference<CachePersistentObjectHandle<T>>> activeHandle;


  public ObjectCache(Object key, T object)
  {
    // A set built from a WeakHashMap keeps its entries only while something else holds the handle
    // strongly.
    activeHandles = Collections.newSetFromMap(new WeakHashMap<CachePersistentObjectHandle<T>, Boolean>());
    this.key = key;
    this.object = object;
    activeHandle = new AtomicReference<>();
  }

  void invalidate()
  {
    invalidateHandles(false);
  }

  void deleted()
  {
    invalidateHandles(true);
  }
  
  /**
   * The fast path is cleared first, so getHandle cannot hand out a handle that is about to be
   * invalidated. The set is cleared afterwards, so the next handle request builds a new handle.
   */
  private void invalidateHandles(final boolean deleted)
  {
    activeHandle.set(null);
    synchronized (activeHandles)
    {
      activeHandles.forEach(handle -> invalidateHandle(handle, deleted));
      activeHandles.clear();
    }
  }

  private void invalidateHandle(CachePersistentObjectHandle<T> handle, final boolean deleted)
  {
    if (deleted)
    {
      // Deleted handles are flagged before the invalidation, so holders can tell a deletion apart
      // from a plain stale entry.
      handle.setObjectDeleted();
    }
    handle.invalidate();
  }

  void addActiveHandle(CachePersistentObjectHandle<T> handle)
  {
    synchronized (activeHandles)
    {
      activeHandles.add(handle);
    }
    // The fast path is set only when it is empty, so the first registered handle stays the quick
    // answer until invalidation or the slow path replaces it.
    activeHandle.compareAndSet(null, new WeakReference<>(handle));
    handle.setObject(object);
  }

  /**
   * With no object stored, the shared empty result is returned and no handle is created.
   */
  ObjectCacheResult<T> get(CacheClassPersistencyService<T> cache)
  {
    if (object == null)
    {
      return ObjectCacheResult.empty();
    }
    return new ObjectCacheResult<>(object, getHandle(cache));
  }

  IPersistentObjectHandle<T> getHandle(CacheClassPersistencyService<T> cache)
  {
    IPersistentObjectHandle<T> handle = getHandleFast();
    if (handle != null)
    {
      return handle;
    }
    return getHandleSlow(cache);
  }

  private IPersistentObjectHandle<T> getHandleFast()
  {
    WeakReference<CachePersistentObjectHandle<T>> weakRef = activeHandle.get();
    if (weakRef == null)
    {
      return null;
    }
    // Returns null once the handle has been garbage collected, which sends getHandle to the slow
    // path.
    return weakRef.get();
  }

  private IPersistentObjectHandle<T> getHandleSlow(CacheClassPersistencyService<T> cache)
  {
    synchronized (activeHandles)
    {
      CachePersistentObjectHandle<T> found = null;
      Iterator<CachePersistentObjectHandle<T>> iterator = activeHandles.iterator();
      // Any surviving handle will do; all registered handles refer to the same cached object.
      if (iterator.hasNext())
      {
        found = iterator.next();
      }
      // With no handle left, a new one is created. It is built from the object when one is stored,
      // and from the key alone otherwise, then registered.
      if (found == null)
      {
        T currentObject = this.object;
        if (currentObject != null)
        {
          found = new CachePersistentObjectHandle<>(currentObject, cache);
        }
        else
        {
          found = new CachePersistentObjectHandle<>(this.key, cache);
        }
        activeHandles.add(found);
      }
      // Whichever handle was chosen replaces the fast path, including an empty or collected weak
      // reference.
      activeHandle.set(new WeakReference<>(found));
      return found;
    }
  }

  public T getObject()
  {
    return object;
  }

  public Object getKey()
  {
    return key;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName()+":"+getCacheId();
  }
  
  /**
   * An entry without an object is shown as "#" followed by its key, so key-only entries stand out.
   */
  String getCacheId()
  {
    if (object != null)
    {
      return object.toString();
    }
    return "#"+key.toString();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public int compareTo(ObjectCache<T> o)
  {
    if (o.getKey() instanceof Comparable)
    {
      return ((Comparable) getKey()).compareTo(o.getKey());
    }
    if (getKey().equals(o.getKey()))
    {
      return 0;
    }
    // Arbitrarily order unequal keys
    return -1;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || (obj.getClass() != this.getClass()))
    {
      return false;
    }
    ObjectCache<?> other = (ObjectCache<?>)obj;
    return Objects.equals(other.getKey(), getKey());
  }

  @Override
  public int hashCode()
  {
    // Consistent with equals, which also compares only keys; the key must not be null here.
    return getKey().hashCode();
  }
  
  @Override
  public void touch()
  {
    lastUsage = Now.asMillis();
  }
  
  @Override
  public long getLastUsage()
  {
    return lastUsage;
  }
  
  @Override
  public long getFirstUsage()
  {
    return firstUsage;
  }
}
