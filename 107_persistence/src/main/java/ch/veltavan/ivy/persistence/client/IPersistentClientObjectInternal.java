/*
 * Extends the client-object view with its class service, a transaction executor, and paired reads,
 * locked reads and writes of the data. Each pair offers one form without a transaction and one
 * taking an explicit transaction.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutor;

public interface IPersistentClientObjectInternal<T extends IPersistentObject> extends IPersistentClientObject<T>
{
  public IClassPersistencyService<T> getClassPersistencyService();
  public ITransactionExecutor tx();

  public T getData();
  public T getData(IPersistentTransaction tx);

  public T getAndLockData();
  public T getAndLockData(IPersistentTransaction tx);

  public void writeData(T data);
  public void writeData(IPersistentTransaction tx, T data);
}
