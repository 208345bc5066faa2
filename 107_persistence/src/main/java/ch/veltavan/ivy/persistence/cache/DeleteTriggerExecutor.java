/*
 * Runs the cache delete triggers of one persistent class. A local delete registers an
 * ExecuteDeleteTriggersCommand on the deleting transaction, which calls back after commit; a
 * delete reported through the distributor runs the triggers at once with the key and parent key it
 * carries. Both paths end in executeCacheOnDeleteTriggerExecutors and need setPersistencyService
 * to have run first.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistencyService;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedObjectDeletedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.IDistributedEventListener;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.internal.event.ObjectDeletedEvent;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventListener;

final class DeleteTriggerExecutor<T extends IPersistentObject> implements PersistentEventListener<T>, IDistributedEventListener
{

  /**
   * Stays null until setPersistencyService is called, and every trigger run dereferences it.
   */
  private AbstractPersistencyService persistencyService;
  private final Class<T> persistentClass;

  DeleteTriggerExecutor(Class<T> persistentClass)
  {
    this.persistentClass = persistentClass;
  }


  /**
   * Triggers are not run here but deferred to the command's postCommit on the event's transaction.
   */
  @Override
  public void objectDeleted(ObjectDeletedEvent<T> event)
  {
    T data = event.data();
    ExecuteDeleteTriggersCommand<T> command = new ExecuteDeleteTriggersCommand<>(this, data);
    IPersistentTransaction transaction = event.tx();
    transaction.executeCommand(command);
  }

  @Override
  public void objectDeleted(DistributedObjectDeletedEvent event)
  {
    executeCacheOnDeleteTriggerExecutors(event.key(), event.parentKey());
  }

  void executeCacheOnDeleteTriggerExecutors(Object deletedObjectKey, Object deletedObjectParentKey)
  {
    persistencyService.getCacheTriggerAdministrator()
      .executeOnDeleteTriggers(persistentClass, deletedObjectKey, deletedObjectParentKey);
  }

  /**
   * The cast requires the given service to be an AbstractPersistencyService, whose cache trigger
   * administrator runs the triggers.
   */
  public void setPersistencyService(ISystemDatabasePersistencyService persistencyService)
  {
    this.persistencyService = (AbstractPersistencyService) persistencyService;
  }

}
