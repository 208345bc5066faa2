/*
 * Holds a typed content model and exposes that model's UiTabModel as the tab model the base class
 * delegates to.
 */
package ch.veltavan.ivy.designer.inscription.ui.model;

public abstract class AbstractUiModelSwtInscriptionTab<T extends UiModel<?, ?>>
extends AbstractTabUiModelSwtInscription
{
  protected final T model;
  
  protected AbstractUiModelSwtInscriptionTab(T model)
  {
    this.model = model;
  }
  
  public T getTabContentModel() {
    return model;
  }
  
  @Override
  public UiTabModel getModel() {
    return model.getTab();
  }
}
