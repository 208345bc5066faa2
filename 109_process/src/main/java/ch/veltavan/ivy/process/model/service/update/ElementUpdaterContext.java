package ch.veltavan.ivy.process.model.service.update;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.Collection;

/**
 * Provides a context to update elements.
 */
public interface ElementUpdaterContext
{
  /**
   * Retrieves an existing target from a element which was moved/pasted.
   * If the target is not available within a pasted model nor could be found
   * it's <code>null</code>.
   */
  NodeElement getNewElement(PID oldPid);

  /**
   * The elements with the new pids.
   */
  Collection<NodeElement> getNewElements();

  /**
   * The new pid from a old element.
   */
  default PID getNewPid(PID oldPid)
  {
    // The moved or pasted set is tried first. Otherwise the pid is looked up in the target root
    // process, where elements outside the operation keep their pid. Returns null if neither finds
    // it.
    NodeElement newElement = getNewElement(oldPid);
    if (newElement == null)
    {
      newElement = findInTarget(oldPid);
    }
    return newElement != null ? newElement.getPid() : null;
  }

  /**
   * Searches the element with the old pid within the root process of the new elements.
   */
  default NodeElement findInTarget(PID oldPid)
  {
    Collection<NodeElement> newElements = getNewElements();
    // Without new elements there is no root process to search.
    if (!newElements.isEmpty())
    {
      // The first new element's root process is used for all of them.
      NodeElement first = newElements.iterator().next();
      return first.getRootProcess().search().pid(oldPid).type(NodeElement.class).findOneDeep();
    }
    return null;
  }
}
