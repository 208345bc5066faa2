/*
 * Signals that a persistent object was created within a transaction, reaches listeners through
 * objectCreated, and adds nothing to AbstractObjectEvent beyond its type.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public final class ObjectCreatedEvent<T extends IPersistentObject> extends AbstractObjectEvent<T> {

  public ObjectCreatedEvent(IClassPersistencyService<T> persistency, IPersistentTransaction tx, T data) {
    super(persistency, tx, data);
  }
  
}
