/*
 * Base for events about an association between objects, carrying the Association plus a key and a
 * foreign key on top of the service and transaction from AbstractPersistentEvent.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

public abstract class AbstractRelatedEvent<T extends IPersistentObject> extends AbstractPersistentEvent<T> {

  private final Association association;
  /**
   * Both keys are typed Object, so a listener must cast them to the key type the association uses.
   */
  private final Object key;
  private final Object foreignKey;

  public AbstractRelatedEvent(IClassPersistencyService<T> persistency, IPersistentTransaction tx, Association association,
          Object key, Object foreignKey) {
    super(persistency, tx);
    this.association = association;
    this.key = key;
    this.foreignKey = foreignKey;
  }

  public Association association() {
    return association;
  }

  public Object key() {
    return key;
  }

  public Object foreignKey() {
    return foreignKey;
  }
}
