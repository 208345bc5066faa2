package ch.veltavan.ivy.process.model.service.update;

import ch.veltavan.ivy.process.model.BaseElement;

/**
 * Defines and holds rules updating elements after a duplication, copy/pasting...
 * Provides the ability to get a specific element updater.
 */
public abstract class ElementUpdaterRule<N extends BaseElement>
{
  private final Class<N> elementType;

  public ElementUpdaterRule(Class<N> elementType)
  {
    this.elementType = elementType;
  }

  /**
   * Checks if the rule is applicable for the element
   */
  public boolean isForElement(BaseElement element)
  {
    // Subclasses and implementations also match, so a rule for a supertype covers every derived
    // element.
    return this.elementType.isAssignableFrom(element.getClass());
  }

  /**
   * Get the functionality to update the element.
   * Create a customized {@link ElementUpdater} with the context of the given element.
   * The updater then can be used within a different (potentially not given) context.
   */
  public abstract ElementUpdater<N> getElementUpdater(N oldElement);
}
