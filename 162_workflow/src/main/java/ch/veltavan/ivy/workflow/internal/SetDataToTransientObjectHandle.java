/*
 * A transaction command that puts the given data into a transient object handle in its post-commit
 * step, not when the command is created.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

public class SetDataToTransientObjectHandle<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private final TransientObjectHandle<T> handle;

  private final T data;

  public SetDataToTransientObjectHandle(TransientObjectHandle<T> handle, T data)
  {
    this.handle = handle;
    this.data = data;
  }

  public void postCommit()
  {
    handle.setObject(data);
  }
}
