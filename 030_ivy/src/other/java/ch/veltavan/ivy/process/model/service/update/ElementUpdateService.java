/*
 * Runs an operation that rebuilds a set of elements, then repairs the PID references in the
 * results. Updaters are built from the current elements before the operation runs, keyed by old
 * PID. After execute returns, each new element is fetched by its old PID and passed to its updater
 * together with the context that maps old PIDs to new ones.
 */
package ch.veltavan.ivy.process.model.service.update;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Collection;
import java.util.LinkedHashMap;

public class ElementUpdateService {

  private Collection<NodeElement> elements;

  public ElementUpdateService(Collection<NodeElement> elements) {
    this.elements = elements;
  }

  public Collection<NodeElement> executeWithUpdate(OperationExecutor executor) {
    // A LinkedHashMap applies the updaters in element order. If two elements share a PID, the
    // later updater replaces the earlier one.
    var oldPidToElementUpdater = new LinkedHashMap<PID, ElementUpdater<NodeElement>>();
    for (NodeElement element : elements) {
      ElementUpdater<NodeElement> elementUpdater = ElementUpdaterFactory.getElementUpdater(element);
      if (elementUpdater != null) {
        oldPidToElementUpdater.put(element.getPid(), elementUpdater);
      }
    }
    // This must run after the loop so that the updaters capture the elements' state from before
    // the operation.
    ElementUpdaterContext context = executor.execute();
    oldPidToElementUpdater.forEach((oldPid, updater) -> {
      NodeElement newElement = context.getNewElement(oldPid);
      updater.updateElement(newElement, context);
    });
    return context.getNewElements();
  }

  @FunctionalInterface
  public interface OperationExecutor {
    ElementUpdaterContext execute();
  }

}
