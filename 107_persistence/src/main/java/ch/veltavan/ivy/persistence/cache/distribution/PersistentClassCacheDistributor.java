/*
 * Serves one persistent class in both directions. As a local persistence listener, it turns each
 * event into a serializable distributed record tagged with the class name. Through the manager,
 * that record is appended to the batch of the event's transaction. As a distributed event
 * listener, it fans each received record out to the supplied listeners, but only while the running
 * flag is set; start and stop toggle that flag. Outgoing collection does not consult the flag.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.internal.event.LongBinaryFieldWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.LongCharacterFieldWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectCreatedEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectDeletedEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventListener;
import ch.veltavan.ivy.persistence.internal.event.RelatedAddedEvent;
import ch.veltavan.ivy.persistence.internal.event.RelatedRemovedEvent;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Maps the local persistent events of one persistent class to {@link DistributedEvent}'s and adds them to the
 * {@link DistributedCacheTransactionCommand} of the current {@link IPersistentTransaction}.
 * <p>
 * <br>
 * Received {@link DistributedEvent} are handled by the cache technology specific {@link IDistributedEventListener}
 * implementations, but only while this distributor is started.
 */
final class PersistentClassCacheDistributor<T extends IPersistentObject> implements IPersistentClassCacheDistributor<T>, IDistributedEventListener, PersistentEventListener<T> {

  private final String persistentClassName;
  private final ICacheDistributor manager;
  private final List<IDistributedEventListener> listeners;

  /**
   * False until start is called, so received events are dropped by a newly created distributor
   * until it is started.
   */
  private final AtomicBoolean running = new AtomicBoolean();

  /**
   * Only the class name is kept. It is the key CacheDistributor stores this instance under and the
   * name stamped on every outgoing event.
   */
  public PersistentClassCacheDistributor(ICacheDistributor manager,
          Class<?> persistentClass,
          List<IDistributedEventListener> listeners) {
    this.manager = manager;
    this.persistentClassName = persistentClass.getName();
    this.listeners = listeners;
  }

  /**
   * Always present, because this object is itself the persistence listener; the do-nothing
   * distributor returns empty instead.
   */
  @Override
  public Optional<PersistentEventListener<T>> getPersistentEventListener() {
    return Optional.of(this);
  }

  /**
   * Sends both the current and the previous parent key, so receivers see an object that moved
   * between parents; both come from PersistentChildObject helpers.
   */
  @Override
  public void objectWritten(ObjectWrittenEvent<T> event) {
    var data = event.data();
    var currentParentKey = PersistentChildObject.getParentKey(data);
    var oldParentKey = PersistentChildObject.getOldParentKey(data);
    var distributedEvent = new DistributedObjectWrittenEvent(persistentClassName, data.getKey(), currentParentKey, oldParentKey, data.getSecondaryKeys());
    sendDistributedEvent(event.tx(), distributedEvent);
  }

  @Override
  public void objectCreated(ObjectCreatedEvent<T> event) {
    var data = event.data();
    var parentKey = PersistentChildObject.getParentKey(data);
    var distributedEvent = new DistributedObjectCreatedEvent(persistentClassName, data.getKey(), parentKey, data.getSecondaryKeys());
    sendDistributedEvent(event.tx(), distributedEvent);
  }

  @Override
  public void objectDeleted(ObjectDeletedEvent<T> event) {
    var data = event.data();
    var parentKey = PersistentChildObject.getParentKey(data);
    var distributedEvent = new DistributedObjectDeletedEvent(persistentClassName, data.getKey(), parentKey, data.getSecondaryKeys());
    sendDistributedEvent(event.tx(), distributedEvent);
  }

  /**
   * Relationship events copy association, key and foreign key straight from the local event; no
   * object data is read.
   */
  @Override
  public void relatedAdded(RelatedAddedEvent<T> event) {
    var distributedEvent = new DistributedRelatedAddedEvent(persistentClassName, event.association(), event.key(), event.foreignKey());
    sendDistributedEvent(event.tx(), distributedEvent);
  }

  @Override
  public void relatedRemoved(RelatedRemovedEvent<T> event) {
    var distributedEvent = new DistributedRelatedRemovedEvent(persistentClassName, event.association(), event.key(), event.foreignKey());
    sendDistributedEvent(event.tx(), distributedEvent);
  }

  /**
   * The record's second constructor splits the long-data key into object key and field name;
   * longBinaryKey rebuilds it on the receiving side.
   */
  @Override
  public void longBinaryFieldWritten(LongBinaryFieldWrittenEvent<T> event) {
    var distributedEvent = new DistributedLongBinaryFieldWrittenEvent(persistentClassName, event.key());
    sendDistributedEvent(event.tx(), distributedEvent);
  }

  @Override
  public void longCharacterFieldWritten(LongCharacterFieldWrittenEvent<T> event) {
    var distributedEvent = new DistributedLongCharacterFieldWrittenEvent(persistentClassName, event.key());
    sendDistributedEvent(event.tx(), distributedEvent);
  }

  /**
   * Each incoming handler forwards the same record to every supplied listener in list order and
   * does nothing while stopped.
   */
  @Override
  public void objectWritten(DistributedObjectWrittenEvent event) {
    onEachListener(listener -> listener.objectWritten(event));
  }

  @Override
  public void objectDeleted(DistributedObjectDeletedEvent event) {
    onEachListener(listener -> listener.objectDeleted(event));
  }

  @Override
  public void objectCreated(DistributedObjectCreatedEvent event) {
    onEachListener(listener -> listener.objectCreated(event));
  }

  @Override
  public void relatedAdded(DistributedRelatedAddedEvent event) {
    onEachListener(listener -> listener.relatedAdded(event));
  }

  @Override
  public void relatedRemoved(DistributedRelatedRemovedEvent event) {
    onEachListener(listener -> listener.relatedRemoved(event));
  }

  @Override
  public void longBinaryWritten(DistributedLongBinaryFieldWrittenEvent event) {
    onEachListener(listener -> listener.longBinaryWritten(event));
  }

  @Override
  public void longCharacterWritten(DistributedLongCharacterFieldWrittenEvent event) {
    onEachListener(listener -> listener.longCharacterWritten(event));
  }

  /**
   * The first event of a transaction, from any class, creates and registers the shared command;
   * later events reuse it through the transaction property.
   */
  private void sendDistributedEvent(IPersistentTransaction tx, DistributedEvent distributedEvent) {
    var command = manager.getDistributedCacheTransactionCommand(tx);
    command.addDistributedCacheEvent(distributedEvent);
  }

  /**
   * An exception from one listener propagates and skips the listeners after it in the list.
   */
  private void onEachListener(Consumer<? super IDistributedEventListener> action) {
    if (running.get()) {
      listeners.forEach(action);
    }
  }

  @Override
  public void start() {
    running.set(true);
  }

  @Override
  public void stop() {
    running.set(false);
  }

}
