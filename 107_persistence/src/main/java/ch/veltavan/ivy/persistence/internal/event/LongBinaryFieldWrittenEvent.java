/*
 * Signals that a long binary field was written, identified by its LongDataKey, and reaches
 * listeners through their longBinaryFieldWritten callback when broadcast.
 */
package ch.veltavan.ivy.persistence.internal.event;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.ClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;

public final class LongBinaryFieldWrittenEvent<T extends IPersistentObject> extends AbstractLongFieldEvent<T> {

  public LongBinaryFieldWrittenEvent(ClassPersistencyService<T> persistency, IPersistentTransaction tx, LongDataKey longDataKey) {
    super(persistency, tx, longDataKey);
  }
  
}
