/*
 * Transaction command holding a deleted object; after commit it works out the object's key and
 * parent key and has the delete trigger executor run the cache delete triggers for them.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

final class ExecuteDeleteTriggersCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{

  private final DeleteTriggerExecutor<T> executor;
  private final T data;

  ExecuteDeleteTriggersCommand(DeleteTriggerExecutor<T> executor, T data)
  {
    this.executor = executor;
    this.data = data;
  }

  @Override
  public void postCommit()
  {
    Object key = data.getKey();
    // The parent key is derived from the deleted data through PersistentChildObject, since the
    // command keeps only the object.
    Object parentKey = PersistentChildObject.getParentKey(data);
    executor.executeCacheOnDeleteTriggerExecutors(key, parentKey);
  }

  @Override
  public String toString()
  {
    // Short-prefix style prints the class's simple name followed by the executor and data fields.
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("executor", executor);
    builder.append("data", data);
    return builder.toString();
  }

}
