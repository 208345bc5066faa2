package ch.veltavan.ivy.process.model.service.update;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Handle element update operations on a collection of elements.
 * This can be used to make sure element relations to other existing elements in the
 * moved/pasted elements stay intact.
 *
 */
public class ElementUpdateService
{
  /***
   * List of elements which should be consistent.
   */
  private final Collection<NodeElement> elements;

  public ElementUpdateService(Collection<NodeElement> elements)
  {
    this.elements = elements;
  }

  /**
   * Execute an operation that would need to change pids of all elements.
   * With the update perform an update of attributes related to foreign elements.
   */
  public Collection<NodeElement> executeWithUpdate(OperationExecutor operation)
  {
    // Updaters are built before the operation runs, so they capture the old state and old pids.
    // The linked map keeps the element order for the update pass.
    LinkedHashMap<PID, ElementUpdater<NodeElement>> oldPidToElementUpdater = new LinkedHashMap<>();
    for (var el : elements)
    {
      var updater = ElementUpdaterFactory.<NodeElement>getElementUpdater(el);
      // Elements no rule applies to are left untouched.
      if (updater != null)
      {
        oldPidToElementUpdater.put(el.getPid(), updater);
      }
    }

    // After this call, old pids resolve through the context only.
    ElementUpdaterContext context = operation.execute();

    oldPidToElementUpdater.forEach((oldPid, updater) ->
    {
      // This can be null when the old element has no counterpart in the result. Updaters must
      // handle a null element.
      var newElement = context.getNewElement(oldPid);
      updater.updateElement(newElement, context);
    });
    return context.getNewElements();
  }

  /**
   * Performs the move or paste and returns the context that maps old pids to new elements.
   */
  @FunctionalInterface
  /**
   * @navassoc 1 - 1 ElementUpdaterContext
   */
  public interface OperationExecutor
  {
    ElementUpdaterContext execute();
  }
}
