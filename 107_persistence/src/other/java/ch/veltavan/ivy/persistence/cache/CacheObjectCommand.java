/*
 * Created for a new object within a transaction. In the postCommit hook it puts the object into
 * the class cache under its handle's key and drops any cached long binary and long character data
 * for that key.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

/**
 * Transaction command that will cache the object after the transaction has been committed.
 */
class CacheObjectCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private CacheClassPersistencyService<T> cache;
  private T newObject;
  private CachePersistentObjectHandle<T> handle;
  
  public CacheObjectCommand(CacheClassPersistencyService<T> _cache, T _newObject)
  {
    cache = _cache;
    newObject = _newObject;
  }

  @Override
  public void postCommit()
  {
    // handle is set only by getHandle, so getHandle must be called before postCommit runs.
    cache.cacheObject(handle.getKey(), newObject, handle);
    cache.invalidateLongBinaryCachesOfObject(handle.getKey());
    cache.invalidateLongCharacterCachesOfObject(handle.getKey());
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer(100);
    buffer.append(super.toString());
    buffer.append("(cache=");
    buffer.append(cache.getPersistentClass().getSimpleName());
    buffer.append(", object=");
    buffer.append(newObject);
    buffer.append(")");
    return buffer.toString();
  }

  public IPersistentObjectHandle<T> getHandle()
  {
    // Created on the first call and reused, so the handle returned to the caller is the same one
    // that is cached later.
    if (handle == null)
    {
      handle = new CachePersistentObjectHandle<>(newObject.getKey(), cache);
    }
    return handle;
  }
}
