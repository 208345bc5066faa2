/*
 * Holds an object for a transient handle and sets it on that handle in postCommit. The handle
 * therefore receives the data only after the surrounding transaction commits.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

@SuppressWarnings("rawtypes")
public class SetDataToTransientObjectHandle<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private final TransientObjectHandle<T> handle;
  private final T data;

  public SetDataToTransientObjectHandle(TransientObjectHandle<T> handle, T data)
  {
    this.handle = handle;
    this.data = data;
  }

  @Override
  public void postCommit()
  {
    handle.setObject(data);
  }
}
