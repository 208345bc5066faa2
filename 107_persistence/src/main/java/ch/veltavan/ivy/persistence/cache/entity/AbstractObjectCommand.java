/*
 * Base for commands that a transaction runs after it finishes, holding the invalidator and the
 * persistent object a change event carried. Subclasses read both through the package-private
 * accessors inside their postCommit hooks and forward the object's keys to the invalidator.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

abstract class AbstractObjectCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private final ObjectCacheInvalidator<T> invalidator;
  private final T data;

  AbstractObjectCommand(ObjectCacheInvalidator<T> invalidator, T data)
  {
    this.invalidator = invalidator;
    this.data = data;
  }

  T data()
  {
    return data;
  }
  
  ObjectCacheInvalidator<T> invalidator()
  {
    return invalidator;
  }
  
  /**
   * Short-prefix style gives the simple class name followed by the invalidator and data values.
   */
  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("invalidator", invalidator);
    builder.append("data", data);
    return builder.toString();
  }

}
