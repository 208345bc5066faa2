/*
 * Pairs a cached object with its handle; one shared instance with both fields null stands for a
 * miss. empty() returns that instance under the caller's type, and the unchecked cast holds
 * because both fields are null.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;

class ObjectCacheResult<T extends IPersistentObject>
{
  @SuppressWarnings("rawtypes") 
  public static final ObjectCacheResult<?> EMPTY = new ObjectCacheResult(null, null);
  private T object;
  private IPersistentObjectHandle<T> handle;

  ObjectCacheResult(T object, IPersistentObjectHandle<T> handle)
  {
    this.object = object;
    this.handle = handle;
  }

  T getObject()
  {
    return object;
  }

  IPersistentObjectHandle<T> getHandle()
  {
    return handle;
  }
  
  @SuppressWarnings("unchecked")
  public static <T extends IPersistentObject> ObjectCacheResult<T> empty()
  {
    // Every miss returns this same instance, so no new object is allocated per lookup.
    return (ObjectCacheResult<T>)EMPTY;
  }
}
