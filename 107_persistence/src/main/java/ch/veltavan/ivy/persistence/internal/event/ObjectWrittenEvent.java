/*
 * Signals that a persistent object was written within a transaction, reaches listeners through
 * objectWritten, and adds nothing to AbstractObjectEvent beyond its type.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public final class ObjectWrittenEvent<T extends IPersistentObject> extends AbstractObjectEvent<T> {

  public ObjectWrittenEvent(IClassPersistencyService<T> persistency, IPersistentTransaction tx, T data) {
    super(persistency, tx, data);
  }
  
}
