/*
 * Signals that a persistent object was deleted within a transaction, reaches listeners through
 * objectDeleted, and adds nothing to AbstractObjectEvent beyond its type.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public final class ObjectDeletedEvent<T extends IPersistentObject> extends AbstractObjectEvent<T> {

  public ObjectDeletedEvent(IClassPersistencyService<T> persistency, IPersistentTransaction tx, T data) {
    super(persistency, tx, data);
  }
  
}
