/*
 * Puts an in-memory persistent object behind the handle interface without reading it from storage.
 * getObject prefers a modification already registered in the calling transaction and otherwise
 * returns the held object. After setUncommitedDataHandle, the creating transaction locks through
 * that other handle, while every other transaction falls back to getObject. The creator
 * transaction and its handle are set and read under the instance lock.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;

public class TransientObjectHandle<T extends IPersistentObject> implements IPersistentObjectHandle<T>
{
  private T data;
  private final IClassPersistencyService<T> classPersistencyService;
  private IPersistentObjectHandle<T> uncommitedDataHandle;
  private IPersistentTransaction uncommitedCreatorTransaction;

  public TransientObjectHandle(IClassPersistencyService<T> classPersistencyService, T object)
  {
    this.data = object;
    this.classPersistencyService = classPersistencyService;
  }

  @Override
  public T getObject(IPersistentTransaction tx)
  {
    // tx must be an AbstractPersistentTransaction, otherwise the cast throws ClassCastException.
    T modifiedObject = ((AbstractPersistentTransaction)tx).getModifiedObject(classPersistencyService, data.getKey());
    if(modifiedObject != null) 
    {
      return modifiedObject; // return earlier uncommited modification in this transaction
    }
    return data;
  }
  
  @Override
  public synchronized T getAndLockObject(IPersistentTransaction tx)
  {
    // Before setUncommitedDataHandle the creator field is null, so for any non-null tx this is
    // false and no lock is taken.
    if (tx.equals(uncommitedCreatorTransaction))
    {
      return uncommitedDataHandle.getAndLockObject(tx);
    }
    return getObject(tx);
  }

  @Override
  public void invalidate()
  {
    // nothing to invalidate for a transient object
  }

  @Override
  public Object getKey()
  {
    return data.getKey();
  }

  /**
   * Replaces the held object that the next getObject and getKey calls see. Unlike the uncommitted
   * fields, this is not synchronized.
   */
  void setObject(T object)
  {
    this.data = object;
  }

  @Override
  public String toString()
  {
    return "TransientObjectHandle [dataClass=" + classPersistencyService.getPersistentClass().getSimpleName() + " key=" + data.getKey() + "]";
  }

  @Override
  public IClassPersistencyService<T> getClassPersistencyService()
  {
    return classPersistencyService;
  }
  
  public synchronized void setUncommitedDataHandle(IPersistentTransaction tx, IPersistentObjectHandle<T> uncommitedDataHandle)
  {
    this.uncommitedCreatorTransaction = tx;
    this.uncommitedDataHandle = uncommitedDataHandle;
  }
  
  public synchronized boolean isUncommitedCreatorTransaction(IPersistentTransaction tx)
  {
    return tx.equals(uncommitedCreatorTransaction);
  }

}
