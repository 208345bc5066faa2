/*
 * Exposes a client object's data handle and its key, plus its parent key read either outside or
 * within a given transaction.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public interface IPersistentClientObject<T extends IPersistentObject>
{
  public IPersistentObjectHandle<T> getDataHandle();
  public Object getKey();
  public Object getParentKey();
  public Object getParentKey(IPersistentTransaction tx);
}
