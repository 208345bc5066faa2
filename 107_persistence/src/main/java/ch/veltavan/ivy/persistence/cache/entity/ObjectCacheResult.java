/*
 * Result of a cache lookup, pairing the cached object with a handle for it, or null for both when
 * nothing is cached.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;

public class ObjectCacheResult<T extends IPersistentObject>
{
  /**
   * One shared instance serves every type parameter, because it holds only nulls.
   */
  private static final ObjectCacheResult<?> EMPTY = new ObjectCacheResult<>(null, null);
  private final T object;
  private final IPersistentObjectHandle<T> handle;

  ObjectCacheResult(T object, IPersistentObjectHandle<T> handle)
  {
    this.object = object;
    this.handle = handle;
  }

  T getObject()
  {
    return object;
  }
  
  public IPersistentObjectHandle<T> getHandle()
  {
    return handle;
  }

  public static <T extends IPersistentObject> ObjectCacheResult<T> empty()
  {
    return (ObjectCacheResult<T>)EMPTY;
  }
  
}
