package ch.veltavan.ivy.process.model.service.update;

import ch.veltavan.ivy.process.model.BaseElement;

/**
 * Updates an element with the help of an update context.
 */
@FunctionalInterface
public interface ElementUpdater<N extends BaseElement>
{
  /**
   * updateElement may be null when the old element has no moved or pasted counterpart.
   */
  public void updateElement(N updateElement, ElementUpdaterContext context);
}
