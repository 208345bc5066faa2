package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;

/**
 * Handle that holds the key of an object and, once read, the object itself. An object that the
 * transaction has modified takes precedence over the held one. When the held object is gone, it is
 * read again through {@link #readObject(IPersistentTransaction, boolean)}.
 * @param <T> type of the persistent object
 */
public abstract class AbstractPersistentObjectHandle<T extends IPersistentObject> implements IPersistentObjectHandle<T>
{
  protected final Object key;
  protected final IClassPersistencyService<T> classPersistencyService;
  protected volatile T object;
  private volatile boolean deleted;

  protected AbstractPersistentObjectHandle(Object key, IClassPersistencyService<T> classPersistencyService)
  {
    this.key = key;
    this.classPersistencyService = classPersistencyService;
  }

  protected AbstractPersistentObjectHandle(T object, IClassPersistencyService<T> classPersistencyService)
  {
    this(object.getKey(), classPersistencyService);
    this.object = object;
  }

  @Override
  public Object getKey()
  {
    return key;
  }

  @Override
  public T getObject(IPersistentTransaction tx)
  {
    T modified = getModifiedObject(tx);
    if (modified != null)
    {
      return modified;
    }
    checkNotDeleted();
    T current = object;
    if (current != null)
    {
      objectTouched();
      return current;
    }
    return read(tx, false);
  }

  @Override
  public T getAndLockObject(IPersistentTransaction tx)
  {
    T modified = getModifiedObject(tx);
    checkNotDeleted();
    T current = read(tx, true);
    return modified != null ? modified : current;
  }

  private T read(IPersistentTransaction tx, boolean lockForUpdate)
  {
    T current = readObject(tx, lockForUpdate);
    if (current == null)
    {
      setObjectDeleted();
      checkNotDeleted();
    }
    object = current;
    return current;
  }

  private T getModifiedObject(IPersistentTransaction tx)
  {
    if (tx instanceof AbstractPersistentTransaction transaction)
    {
      return transaction.getModifiedObject(classPersistencyService, key);
    }
    return null;
  }

  private void checkNotDeleted()
  {
    if (deleted)
    {
      throw new PersistentObjectDeletedException(classPersistencyService.getPersistentClass(), key);
    }
  }

  /**
   * Marks the object as deleted. Later reads through this handle throw
   * {@link PersistentObjectDeletedException}.
   */
  public void setObjectDeleted()
  {
    deleted = true;
  }

  @Override
  public void invalidate()
  {
    object = null;
  }

  /**
   * Reads the object from the persistency.
   * @return the object or null if it does not exist anymore
   */
  protected abstract T readObject(IPersistentTransaction tx, boolean lockForUpdate);

  /**
   * Called when the held object is used.
   */
  protected void objectTouched()
  {
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[" + classPersistencyService.getPersistentClass().getSimpleName()
            + ", key=" + key + "]";
  }
}
