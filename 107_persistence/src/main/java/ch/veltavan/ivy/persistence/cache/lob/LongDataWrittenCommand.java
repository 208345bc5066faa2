/*
 * Carries one long value key from a field-written event through the transaction. At its
 * post-commit step, the invalidator drops the cached value of that key.
 */
package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

final class LongDataWrittenCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private final AbstractLongDataCacheInvalidator<T> invalidator;
  private final LongDataKey key;
  
  LongDataWrittenCommand(AbstractLongDataCacheInvalidator<T> invalidator, LongDataKey key)
  {
    this.invalidator = invalidator;
    this.key = key;
  }  

  /**
   * Only the entry of this one key is removed. Other fields of the same object stay cached.
   */
  @Override
  public void postCommit()
  {
    invalidator.longDataWritten(key);
  }
  
  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("invalidator", invalidator);
    builder.append("key", key);
    return builder.toString();
  }

}
