package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

/**
 * Handle of a service that does not cache: it reads the object again from the implementation of
 * its class persistency service.
 * @param <T> type of the persistent object
 */
public class PersistentObjectHandle<T extends IPersistentObject> extends AbstractPersistentObjectHandle<T>
{
  public PersistentObjectHandle(T object, ClassPersistencyService<T> classPersistencyService)
  {
    super(object, classPersistencyService);
  }

  public PersistentObjectHandle(Object key, ClassPersistencyService<T> classPersistencyService)
  {
    super(key, classPersistencyService);
  }

  @Override
  protected T readObject(IPersistentTransaction tx, boolean lockForUpdate)
  {
    return ((ClassPersistencyService<T>) classPersistencyService).getImplemenation().read(tx, key, lockForUpdate);
  }
}
