/*
 * Listens for related-added and related-removed events on one persistent class and runs the
 * matching cache triggers through the persistency service's trigger administrator. Local events
 * carry a transaction and are queued on it as an AddOrRemoveRelatedCommand, so the triggers run
 * after commit. Distributed events run the triggers immediately. setPersistencyService must be
 * called before any event arrives, since the trigger call dereferences the service.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistencyService;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedRelatedAddedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.DistributedRelatedRemovedEvent;
import ch.veltavan.ivy.persistence.cache.distribution.IDistributedEventListener;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.internal.event.AbstractRelatedEvent;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventListener;
import ch.veltavan.ivy.persistence.internal.event.RelatedAddedEvent;
import ch.veltavan.ivy.persistence.internal.event.RelatedRemovedEvent;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

class AddOrRemoveRelatedTriggerExecutor<T extends IPersistentObject> implements PersistentEventListener<T>,
        IDistributedEventListener
{
  private AbstractPersistencyService persistencyService;
  private final Class<T> persistentClass;

  AddOrRemoveRelatedTriggerExecutor(Class<T> persistentClass)
  {
    this.persistentClass = persistentClass;
  }

  @Override
  public void relatedAdded(RelatedAddedEvent<T> event)
  {
    // Added and removed events take the same path; the trigger call receives no flag telling them
    // apart.
    executeTriggers(event);
  }

  @Override
  public void relatedAdded(DistributedRelatedAddedEvent event)
  {
    // A distributed event carries no transaction, so the triggers run right away instead of after
    // a commit.
    executeOnAddOrRemoveRelatedTriggers(event.association(), event.key());
  }

  @Override
  public void relatedRemoved(RelatedRemovedEvent<T> event)
  {
    executeTriggers(event);
  }

  @Override
  public void relatedRemoved(DistributedRelatedRemovedEvent event)
  {
    executeOnAddOrRemoveRelatedTriggers(event.association(), event.key());
  }

  private void executeTriggers(AbstractRelatedEvent<T> event)
  {
    IPersistentTransaction transaction = event.tx();
    // This executor is handed to the command so that, after the event's transaction commits, the
    // command calls back into executeOnAddOrRemoveRelatedTriggers.
    transaction.executeCommand(new AddOrRemoveRelatedCommand<>(this, event.association(), event.key()));
  }

  void executeOnAddOrRemoveRelatedTriggers(Association association, Object removeOrAddedForeignKey)
  {
    persistencyService.getCacheTriggerAdministrator().executeOnAddOrRemoveRelatedTriggers(persistentClass,
            association,
            removeOrAddedForeignKey);
  }

  public void setPersistencyService(ISystemDatabasePersistencyService persistencyService)
  {
    // The cast is needed because getCacheTriggerAdministrator comes from
    // AbstractPersistencyService; a service of another type fails here with a ClassCastException.
    this.persistencyService = (AbstractPersistencyService)persistencyService;
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("dataClass", persistentClass.getSimpleName());
    return builder.toString();
  }
}
