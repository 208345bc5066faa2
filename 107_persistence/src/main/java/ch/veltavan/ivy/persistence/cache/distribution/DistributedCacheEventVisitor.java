/*
 * Double-dispatch target for DistributedEvent.accept: each event record calls the one method
 * matching its type, so a single visitor routes every event kind without type checks.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

/**
 * Handles a {@link DistributedEvent} once the {@link DistributedTransaction} has been committed
 */
interface DistributedCacheEventVisitor {

  void created(DistributedObjectCreatedEvent event);

  void deleted(DistributedObjectDeletedEvent event);

  void written(DistributedObjectWrittenEvent event);

  void relatedAdded(DistributedRelatedAddedEvent event);

  void relatedRemoved(DistributedRelatedRemovedEvent event);

  void longCharacterWritten(DistributedLongCharacterFieldWrittenEvent event);

  void longBinaryWritten(DistributedLongBinaryFieldWrittenEvent event);

}
