/*
 * Web Service tab of the web service start editor. It holds a WebServiceTabUiModel built from the
 * start and process configurators. Each time the UI is created, it binds that model's three
 * sub-models to a new WebServiceTabComposite.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceStartConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class WebServiceTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  private final WebServiceTabUiModel model;
  
  public WebServiceTab(WebserviceStartConfigurator configurator, WebServiceProcessElementConfigurator processConfigurator)
  {
    model = new WebServiceTabUiModel(configurator, processConfigurator);
  }
  
  @Override
  public UiTabModel getModel()
  {
    // Returns the tab model that WebServiceTabUiModel gave to all three of its sub-models.
    return model.tabModel;
  }

  @Override
  public String getTabName()
  {
    return "Web Service";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new WebServiceTabComposite(parent);

    model.webServiceModel.bindTo(ui.wsProcess);
    ui.wsExpander.setExpanded(true); // always open
    
    model.permissionModel.bindTo(ui.permissionComposite);
    // The permission and exception sections open only when their settings differ from the
    // defaults, so unchanged sections start collapsed.
    ui.permissionExpander.setExpanded(!model.permissionModel.isDefault());

    model.exceptionModel.bindTo(ui.exceptionComposite);
    ui.exceptionExpander.setExpanded(!model.exceptionModel.isDefault());
    
    return ui;
  }

}
