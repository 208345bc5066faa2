/*
 * Answers, after an element update, which new element or PID replaced an old PID, reading from a
 * fixed old-to-new map.
 */
package ch.veltavan.ivy.process.model.service.common;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterContext;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class ElementUpdateContextImpl implements ElementUpdaterContext {
  private final Map<PID, NodeElement> oldPidToNewElement;
  private final boolean preservative;

  public ElementUpdateContextImpl(Map<PID, NodeElement> oldPidToNewElement, boolean preservative) {
    this.preservative = preservative;
    // read-only view of the input map
    this.oldPidToNewElement = Collections.unmodifiableMap(oldPidToNewElement);
  }

  @Override
  public NodeElement getNewElement(PID oldPid) {
    return oldPidToNewElement.get(oldPid);
  }

  @Override
  public PID getNewPid(PID oldPid) {
    // The interface default derives the new PID; when it yields null and the context is
    // preservative, the old PID is returned instead of null.
    var newPid = ElementUpdaterContext.super.getNewPid(oldPid);
    if (newPid == null && preservative) {
      return oldPid;
    }
    return newPid;
  }

  @Override
  public Collection<NodeElement> getNewElements() {
    // Unmodifiable view backed by the map's values.
    return oldPidToNewElement.values();
  }
}
