/*
 * Base class for client-side persistent objects that holds an IPersistentClientObjectInternal and
 * forwards every call to it. Public methods expose the data handle, key and parent key. Protected
 * helpers let subclasses reach the class persistency service and read or write the stored data,
 * either without a transaction argument or within a given IPersistentTransaction.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public class PersistentClientObjectBase<T extends IPersistentObject> implements IPersistentClientObject<T>
{
  /**
   * Set once by the constructor and used by every method, so a null delegate makes each call fail
   * with a NullPointerException.
   */
  private IPersistentClientObjectInternal<T> fDelegate;

  protected PersistentClientObjectBase(IPersistentClientObjectInternal<T> delegate)
  {
    fDelegate = delegate;
  }

  protected IPersistentClientObjectInternal<T> getDelegate()
  {
    return fDelegate;
  }

  protected IClassPersistencyService<T> getClassPersistencyService()
  {
    return fDelegate.getClassPersistencyService();
  }
  
  protected T getData()
  {
    return fDelegate.getData();
  }
  
  protected T getData(IPersistentTransaction transaction)
  {
    return fDelegate.getData(transaction);
  }
  
  protected void writeData(T data)
  {
    fDelegate.writeData(data);
  }
  
  protected void writeData(IPersistentTransaction transaction, T data)
  {
    fDelegate.writeData(transaction, data);
  }
  
  @Override
  public IPersistentObjectHandle<T> getDataHandle()
  {
    return fDelegate.getDataHandle();
  }
  
  @Override
  public Object getKey()
  {
    return fDelegate.getKey();
  }
  
  @Override
  public Object getParentKey()
  {
    return fDelegate.getParentKey();
  }
  
  @Override
  public Object getParentKey(IPersistentTransaction transaction)
  {
    return fDelegate.getParentKey(transaction);
  }
}
