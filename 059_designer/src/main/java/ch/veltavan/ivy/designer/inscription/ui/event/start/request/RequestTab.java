/*
 * Provides the Request tab of the start inscription. It owns a RequestTabUiModel and, when the UI
 * is created, builds a RequestTabComposite and binds the HTTP checkbox, header, custom field and
 * permission models to it.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.request.RequestModifierConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class RequestTab extends AbstractTabUiModelSwtInscription
{

  public final RequestTabUiModel model;

  public RequestTab(RequestModifierConfigurator configurator)
  {
    this.model = new RequestTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    return model.getTab();
  }

  @Override
  public String getTabName()
  {
    return "Request";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    RequestTabComposite ui = new RequestTabComposite(parent);
    // Visibility is set from the stored value before binding, because the composite's own listener
    // only reacts to later clicks.
    ui.visible(model.canBeStartedWithHttp.getChecked());
    binder.bind(model.canBeStartedWithHttp).to(ui.canBeStartedWithHttp);
    model.headerModel.bindTo(ui.requestHeaderComposite);
    model.customFieldModel.bindTo(ui.customFieldTable);
    // Each expander starts open only when its section differs from its defaults.
    ui.customFieldsExpander.setExpanded(!model.customFieldModel.isDefault());
    model.permissionModel.bindTo(ui.permissionComposite);
    ui.permissionExpander.setExpanded(!model.permissionModel.isDefault());
    return ui;
  }

  public RequestHeaderModel getHeaderModel()
  {
    return model.headerModel;
  }

}
