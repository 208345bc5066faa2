/*
 * Transaction command that, in postCommit, passes the association and foreign key fixed at
 * construction to the invalidator's related method; toString lists all three fields.
 */
package ch.veltavan.ivy.persistence.cache.entity;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

final class RelatedCommand<T extends IPersistentObject>
    extends PersistentTransactionCommand
{
  private final ObjectCacheInvalidator<T> invalidator;
  private final Association association;
  private final Object foreignKey;

  RelatedCommand(ObjectCacheInvalidator<T> entityCacheInvalidator, Association association,
      Object foreignKey)
  {
    super();
    this.invalidator = entityCacheInvalidator;
    this.association = association;
    this.foreignKey = foreignKey;
  }

  /**
   * Nothing happens before postCommit is called, so the invalidator is never reached from the
   * constructor.
   */
  @Override
  public void postCommit()
  {
    invalidator.related(this.association, this.foreignKey);
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("invalidator", invalidator);
    builder.append("association", association);
    builder.append("foreignKey", foreignKey);
    return builder.toString();
  }
}
