/*
 * Handle that holds a key and, once loaded, its object, and leaves reloading and use notifications
 * to its CacheClassPersistencyService.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistentObjectHandle;

public class CachePersistentObjectHandle<T extends IPersistentObject> extends AbstractPersistentObjectHandle<T>
{

  public CachePersistentObjectHandle(Object key,
          CacheClassPersistencyService<T> classPersistencyService)
  {
    super(key, classPersistencyService);
  }

  public CachePersistentObjectHandle(T object,
          CacheClassPersistencyService<T> classPersistencyService)
  {
    super(object, classPersistencyService);
  }

  @Override
  protected T readObject(IPersistentTransaction tx, boolean lockForUpdate)
  {
    // The cast holds because both constructors accept only a CacheClassPersistencyService.
    return ((CacheClassPersistencyService<T>) classPersistencyService).recacheObject(tx, key, lockForUpdate, this);
  }

  @Override
  protected void objectTouched()
  {
    ((CacheClassPersistencyService<T>) classPersistencyService).objectTouched(key);
  }

  /**
   * Clears only the held object; the key stays, so the next read reloads through recacheObject.
   */
  @Override
  public void invalidate()
  {
    object = null;
  }

  public void setObject(T object)
  {
    this.object = object;
  }

}
