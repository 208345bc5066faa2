package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.process.model.NodeElement;

/**
 * <p>
 * Extend this class to create an executor factory for BPMN element 'E'
 * and register it as an IBpmnElementExecutionFactory extension.
 */
public abstract class AbstractBpmnElementExecutionFactory<E extends NodeElement>
    implements IBpmnElementExecutionFactory<E> {

  /**
   * Subclasses of the element type also match, so a factory for a base type claims its subtypes as
   * well.
   */
  @Override
  public final boolean isResponsibleFor(NodeElement node) {
    return getElementType().isAssignableFrom(node.getClass());
  }

  protected abstract Class<E> getElementType();
}
