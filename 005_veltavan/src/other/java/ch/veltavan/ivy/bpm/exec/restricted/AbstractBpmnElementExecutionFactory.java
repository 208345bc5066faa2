/*
 * Lets subclasses declare one element class and claims responsibility for elements of exactly that
 * class or any subclass of it.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.process.model.NodeElement;

public abstract class AbstractBpmnElementExecutionFactory<E extends NodeElement>
        implements IBpmnElementExecutionFactory<E>
{

  @Override
  public final boolean isResponsibleFor(NodeElement element)
  {
    return getElementType().isAssignableFrom(element.getClass());
  }

  protected abstract Class<E> getElementType();

}
