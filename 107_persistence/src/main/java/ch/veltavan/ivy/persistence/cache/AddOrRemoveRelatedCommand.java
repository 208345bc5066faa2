/*
 * Transaction command that holds back an entity class's add-or-remove-related cache triggers until
 * the transaction has committed. Because only postCommit is overridden, a rolled-back change never
 * fires them.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

class AddOrRemoveRelatedCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private final AddOrRemoveRelatedTriggerExecutor<T> executor;
  private final Object key;
  private final Association association;

  AddOrRemoveRelatedCommand(AddOrRemoveRelatedTriggerExecutor<T> executor, Association association, Object key)
  {
    this.executor = executor;
    this.key = key;
    this.association = association;
  }

  @Override
  public void postCommit()
  {
    // Calls back the executor that created this command, passing the association and the related
    // key captured when the event happened.
    executor.executeOnAddOrRemoveRelatedTriggers(association, key);
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("executor", executor);
    builder.append("key", key);
    builder.append("association", association);
    return builder.toString();
  }
}
