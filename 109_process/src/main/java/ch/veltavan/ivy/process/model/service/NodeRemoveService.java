package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.NodeElement;

/**
 * Takes a single operation: removing a node element from the process being edited.
 */
public interface NodeRemoveService
{
  /**
   * Remove this element from the currently being edited process.
   *
   * @param element to remove
   */
  void element(NodeElement element);
}
