/*
 * Base for events about a long field, adding the LongDataKey that identifies the field to the
 * service and transaction held by the parent; its constructor takes the narrower
 * ClassPersistencyService type.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.ClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;

public abstract class AbstractLongFieldEvent<T extends IPersistentObject> extends AbstractPersistentEvent<T> {

  private final LongDataKey key;
  
  public AbstractLongFieldEvent(ClassPersistencyService<T> persistency, IPersistentTransaction tx, LongDataKey key) {
    super(persistency, tx);
    this.key = key;
  }

  public LongDataKey key() {
    return key;
  }
  
}
