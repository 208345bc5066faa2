/*
 * Defers putting a newly stored object into the class cache until its transaction commits. A
 * caller takes the handle through getHandle while the transaction is still running. On postCommit,
 * the object is cached under that handle's key and the long binary and long character caches for
 * that key are invalidated.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.CachePersistentObjectHandle;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CacheObjectCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private final CacheClassPersistencyService<T> cache;
  private final T newObject;
  /**
   * Created lazily by getHandle, and stays null until a caller asks for it.
   */
  private CachePersistentObjectHandle<T> handle;

  public CacheObjectCommand(CacheClassPersistencyService<T> cache, T newObject)
  {
    this.cache = cache;
    this.newObject = newObject;
  }

  @Override
  public void postCommit()
  {
    // If no caller ever asked for a handle, the commit leaves the cache untouched.
    if (handle == null)
    {
      return;
    }
    Object key = handle.getKey();
    // The same handle given out before the commit is registered with the cached entry, so callers
    // keep a handle that is tied to the cache.
    cache.cacheObject(key, newObject, handle);
    cache.invalidateLongBinaryCachesOfObject(key);
    cache.invalidateLongCharacterCachesOfObject(key);
  }
  
  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("cache", cache);
    builder.append("newObject", newObject);
    builder.append("handle", handle);
    return builder.toString();
  }

  
  /**
   * Repeated calls return the same handle, built from newObject's key and the cache.
   */
  public IPersistentObjectHandle<T> getHandle()
  {
    if (handle == null)
    {
      handle = new CachePersistentObjectHandle<>((Object) newObject.getKey(), cache);
    }
    return handle;
  }

}
