/*
 * Dialog tab of the web page editor. It builds a WebPageTabUiModel from the configurator. When the
 * UI is created, it binds the file selector, the link table and the Responsible section to that
 * model. The permission expander opens at creation only when the responsible settings differ from
 * the default.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.webpage;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.webpage.WebPageConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.swt.SwtTableModelBinder;

import org.eclipse.swt.widgets.Composite;

public class WebPageTab extends AbstractTabUiModelSwtInscription
{
  private final WebPageTabUiModel model;

  public WebPageTab(WebPageConfigurator configurator)
  {
    model = new WebPageTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    // Returns the tab model held inside the UI model, not the UI model itself.
    return model.getTab();
  }

  @Override
  public String getTabName()
  {
    return "Dialog";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new WebPageTabComposite(parent);
    ui.fileChooseComposite.bindTo(model.fileInput);
    new SwtTableModelBinder.SwtTableCompositeBinder(model.links).toUpdatable(ui.linkTable);
    model.responsible.bindTo(ui.permissionComposite);
    // Non-default settings such as a role other than "Everybody" are shown opened; in the default
    // case the expander keeps its initial state.
    if (!model.responsible.isDefault())
    {
      ui.permissionExpander.setExpanded(true);
    }
    return ui;
  }
}
