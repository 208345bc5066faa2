/*
 * Holds one object handle and calls its invalidate method from the postCommit override. The only
 * other override is toString, which prints the handle in the short-prefix style of Commons Lang.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class InvalidateHandleTransactionCommand extends PersistentTransactionCommand
{
  /**
   * Set once in the constructor; a null handle would make postCommit throw NullPointerException.
   */
  private final IPersistentObjectHandle<? extends IPersistentObject> handle;

  public InvalidateHandleTransactionCommand(IPersistentObjectHandle<? extends IPersistentObject> handle)
  {
    this.handle = handle;
  }
  
  @Override
  public void postCommit()
  {
    handle.invalidate();
  }
  
  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("handle", handle);
    return builder.toString();
  }
}
