/*
 * Signals that an association link was removed between a key and a foreign key within a
 * transaction, and reaches listeners through their relatedRemoved callback.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public final class RelatedRemovedEvent<T extends IPersistentObject> extends AbstractRelatedEvent<T> {

  public RelatedRemovedEvent(IClassPersistencyService<T> persistency, IPersistentTransaction tx, Association association,
          Object key, Object foreignKey) {
    super(persistency, tx, association, key, foreignKey);
  }
  
}
