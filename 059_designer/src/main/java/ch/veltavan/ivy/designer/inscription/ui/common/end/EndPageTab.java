/*
 * Inscription tab titled "End Page". It builds an EndPageTabUiModel from the configurator and,
 * when the UI is created, binds the composite's page selector to that model's fileInput.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.end;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.end.PageModifierConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class EndPageTab extends AbstractTabUiModelSwtInscription
{
  private final EndPageTabUiModel model;

  public EndPageTab(PageModifierConfigurator configurator)
  {
    model = new EndPageTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    // The framework receives the model's tab node, which has fileInput as its child.
    return model.getTab();
  }

  @Override
  public String getTabName()
  {
    return "End Page";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new EndPageTabComposite(parent);
    // Binding goes through the selector's own bindTo, which also stores the model for the button
    // handlers.
    ui.fileChooseComposite.bindTo(model.fileInput);
    return ui;
  }
}
