package ch.veltavan.ivy.persistence.cache.distribution;

/**
 * Listener for a distributed {@link DistributedEvent}
 */
public interface IDistributedEventListener {

  /**
   * All methods default to no-ops, so a cache implementation overrides only the events it needs.
   */
  default void objectWritten(DistributedObjectWrittenEvent event) {
    // null object, customers may implement
  }

  default void objectDeleted(DistributedObjectDeletedEvent event) {
    // null object, customers may implement
  }

  default void objectCreated(DistributedObjectCreatedEvent event) {
    // null object, customers may implement
  }

  default void relatedAdded(DistributedRelatedAddedEvent event) {
    // null object, customers may implement
  }

  default void relatedRemoved(DistributedRelatedRemovedEvent event) {
    // null object, customers may implement
  }

  default void longBinaryWritten(DistributedLongBinaryFieldWrittenEvent event) {
    // null object, customers may implement
  }

  default void longCharacterWritten(DistributedLongCharacterFieldWrittenEvent event) {
    // null object, customers may implement
  }

}
