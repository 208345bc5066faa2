/*
 * Base for a rule tied to one element class. The rule matches that class and its subclasses and
 * builds an updater from the old element.
 */
package ch.veltavan.ivy.process.model.service.update;

import ch.veltavan.ivy.process.model.BaseElement;

public abstract class ElementUpdaterRule<N extends BaseElement> {

  private Class<N> elementType;

  public ElementUpdaterRule(Class<N> elementType) {
    this.elementType = elementType;
  }

  public boolean isForElement(BaseElement element) {
    return elementType.isAssignableFrom(element.getClass());
  }

  public abstract ElementUpdater<N> getElementUpdater(N oldElement);

}
