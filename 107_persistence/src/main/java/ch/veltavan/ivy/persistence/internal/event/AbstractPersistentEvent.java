/*
 * Root of the persistence event types, holding the class persistency service and the transaction
 * an event belongs to; both are final, set once in the constructor, and exposed through
 * persistency() and tx().
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public abstract class AbstractPersistentEvent<T extends IPersistentObject> {

  private final IClassPersistencyService<T> persistency;
  private final IPersistentTransaction tx;

  public AbstractPersistentEvent(IClassPersistencyService<T> persistency, IPersistentTransaction tx) {
    this.persistency = persistency;
    this.tx = tx;
  }

  public IPersistentTransaction tx() {
    return tx;
  }

  public IClassPersistencyService<T> persistency() {
    return persistency;
  }

}
