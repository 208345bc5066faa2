package ch.veltavan.ivy.persistence.cache.distribution;

import java.util.function.BiConsumer;

/**
 * Listener caller that communicates with all registered cache implementation listeners. The cache listener with the
 * persistentClassName of the {@link DistributedEvent} will be called if the event was issued from a remote node.
 */
class DistributedPersistentClassCacheListenerCaller implements DistributedCacheEventVisitor {

  private final CacheDistributor cacheDistributor;

  DistributedPersistentClassCacheListenerCaller(CacheDistributor cacheDistributor) {
    this.cacheDistributor = cacheDistributor;
  }

  @Override
  public void created(DistributedObjectCreatedEvent event) {
    // Each handler only selects the listener method; lookup and the missing-distributor case are
    // shared below.
    onListenerCall(IDistributedEventListener::objectCreated, event);
  }

  @Override
  public void deleted(DistributedObjectDeletedEvent event) {
    onListenerCall(IDistributedEventListener::objectDeleted, event);
  }

  @Override
  public void written(DistributedObjectWrittenEvent event) {
    onListenerCall(IDistributedEventListener::objectWritten, event);
  }

  @Override
  public void relatedAdded(DistributedRelatedAddedEvent event) {
    onListenerCall(IDistributedEventListener::relatedAdded, event);
  }

  @Override
  public void relatedRemoved(DistributedRelatedRemovedEvent event) {
    onListenerCall(IDistributedEventListener::relatedRemoved, event);
  }

  @Override
  public void longCharacterWritten(DistributedLongCharacterFieldWrittenEvent event) {
    onListenerCall(IDistributedEventListener::longCharacterWritten, event);
  }

  @Override
  public void longBinaryWritten(DistributedLongBinaryFieldWrittenEvent event) {
    onListenerCall(IDistributedEventListener::longBinaryWritten, event);
  }

  /**
   * Lookup is by the event's class name, not by type, so an event from another node finds the
   * local distributor of the same class.
   */
  private <T extends DistributedEvent> void onListenerCall(BiConsumer<IDistributedEventListener, T> consumer, T event) {
    var listener = cacheDistributor.getPersistentClassCacheDistributor(event.persistentClassName());
    // will be null if no cache distributor is registered for this class in the current VM
    if (listener == null) {
      return;
    }
    // The distributor forwards to its cache listeners itself, and only while it is started.
    consumer.accept(listener, event);
  }
}
