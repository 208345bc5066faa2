/*
 * Carries a deleted persistent object through the transaction. At post commit, every cached long
 * value of that object is removed.
 */
package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

final class ObjectDeletedCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private final AbstractLongDataCacheInvalidator<T> invalidator;
  private final T data;
  
  ObjectDeletedCommand(AbstractLongDataCacheInvalidator<T> invaliator, T data)
  {
    invalidator = invaliator;
    this.data = data;
  }  
  
  /**
   * The key is read from the object only at post commit, not when the command is built. All fields
   * cached under that key are dropped.
   */
  @Override
  public void postCommit()
  {
    invalidator.objectDeleted(data.getKey());
  }
  
  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("invalidator", invalidator);
    builder.append("data", data);
    return builder.toString();
  }  
}
