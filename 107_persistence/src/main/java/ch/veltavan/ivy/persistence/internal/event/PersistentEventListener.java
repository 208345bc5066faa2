/*
 * Callback contract for persistence events, with one method per event type; each default does
 * nothing, so an implementation overrides only the events it reacts to and silently ignores the
 * rest.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IPersistentObject;

public interface PersistentEventListener<T extends IPersistentObject> {

  default void objectCreated(ObjectCreatedEvent<T> event) {}

  default void objectDeleted(ObjectDeletedEvent<T> event) {}

  default void objectWritten(ObjectWrittenEvent<T> event) {}

  default void relatedAdded(RelatedAddedEvent<T> event) {}

  default void relatedRemoved(RelatedRemovedEvent<T> event) {}

  default void longBinaryFieldWritten(LongBinaryFieldWrittenEvent<T> event) {}

  default void longCharacterFieldWritten(LongCharacterFieldWrittenEvent<T> event) {}

}
