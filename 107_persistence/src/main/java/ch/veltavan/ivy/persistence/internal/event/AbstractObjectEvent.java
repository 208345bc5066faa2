/*
 * Base for events about a single persistent object, keeping the object of type T alongside the
 * service and transaction held by AbstractPersistentEvent and exposing it through data().
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public abstract class AbstractObjectEvent<T extends IPersistentObject> extends AbstractPersistentEvent<T> {

  private final T data;
  
  public AbstractObjectEvent(IClassPersistencyService<T> persistency, IPersistentTransaction tx, T data) {
    super(persistency, tx);
    this.data = data;
  }

  public T data() {
    return data;
  }
  
}
