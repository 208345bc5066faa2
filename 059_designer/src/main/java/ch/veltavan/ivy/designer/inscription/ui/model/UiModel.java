/*
 * Base for per-element UI models. It reads the element from the configurator once at construction,
 * then creates one factory and one empty UiTabModel and keeps them for subclasses. If the
 * configurator later returns a different element, the model field still holds the first one.
 */
package ch.veltavan.ivy.designer.inscription.ui.model;

import ch.veltavan.ivy.process.config.element.ElementHolder;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;

public abstract class UiModel<M extends BaseElement, C extends ElementHolder<M>>
{
  protected final M model;
  public final C configurator;
  protected final IvyUiModelFactory factory;
  protected final UiTabModel tab;

  protected UiModel(C configurator)
  {
    this.factory = new IvyUiModelFactory();
    this.configurator = configurator;
    this.model = configurator.getElement();
    this.tab = new UiTabModel();
  }
  
  protected final IvyUiModelFactory create() {
    return factory;
  }
  
  public final UiTabModel getTab()
  {
    return tab;
  }
}
