/*
 * Serves a persistent object held in memory while letting a transaction see its own changes.
 * getObject returns the object that the given transaction has modified under the held key, or else
 * the held object. getAndLockObject delegates to a separate handle only for the transaction
 * registered through setUncommitedDataHandle. Access to that registration is synchronized on the
 * handle.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistentTransaction;

@SuppressWarnings("rawtypes")
public class TransientObjectHandle<T extends IPersistentObject> implements IPersistentObjectHandle<T> {
  private T data;
  private final IClassPersistencyService<T> classPersistencyService;
  private IPersistentObjectHandle<T> uncommitedDataHandle;
  private IPersistentTransaction uncommitedCreatorTransaction;

  public TransientObjectHandle(IClassPersistencyService<T> classPersistencyService, T object) {
    data = object;
    this.classPersistencyService = classPersistencyService;
  }

  @Override
  public T getObject(IPersistentTransaction tx) {
    // objects modified in the given transaction take precedence over the held data
    T modifiedObject = ((AbstractPersistentTransaction) tx).getModifiedObject(classPersistencyService, data.getKey());
    if (modifiedObject != null) {
      return modifiedObject;
    }
    return data;
  }

  @Override
  public synchronized T getAndLockObject(IPersistentTransaction tx) {
    // Only the registered creator transaction locks through the uncommitted handle; any other
    // transaction gets the unlocked getObject result.
    if (tx.equals(uncommitedCreatorTransaction)) {
      return uncommitedDataHandle.getAndLockObject(tx);
    } else {
      return getObject(tx);
    }
  }

  public void invalidate() {
    // nothing to do
  }

  public Object getKey() {
    return data.getKey();
  }

  /**
   * Replacing the object also changes the key used by getObject and getKey.
   */
  void setObject(T object) {
    data = object;
  }

  @Override
  public String toString() {
    return "TransientObjectHandle [dataClass=" + classPersistencyService.getPersistentClass().getSimpleName() + " key="
            + data.getKey() + "]";

  }

  public IClassPersistencyService<T> getClassPersistencyService() {
    return classPersistencyService;
  }

  /**
   * Sets both fields under the same lock, so readers never see the transaction of one registration
   * with the handle of another.
   */
  public synchronized void setUncommitedDataHandle(IPersistentTransaction tx,
          IPersistentObjectHandle<T> uncommitedDataHandle) {
    uncommitedCreatorTransaction = tx;
    this.uncommitedDataHandle = uncommitedDataHandle;
  }

  public synchronized boolean isUncommitedCreatorTransaction(IPersistentTransaction tx) {
    return tx.equals(uncommitedCreatorTransaction);
  }

}
