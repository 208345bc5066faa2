/*
 * The "Request" inscription tab of a web service call. The constructor creates the UI model from
 * the configurator. createUiAndBindToModel builds the composite and binds each model property to
 * its widget through the binder. getRequestTabUiModel returns the same model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.request;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class WebServiceRequestTab extends AbstractUiModelSwtInscriptionTab<WebServiceRequestTabUiModel> implements UiModelInscriptionTab
{
  /**
   * Set only in createUiAndBindToModel, so it is null before the UI is built.
   */
  private WebServiceRequestTabComposite ui;

  public WebServiceRequestTab(WebServiceCallConfigurator configurator)
  {
    super(new WebServiceRequestTabUiModel(configurator));
  }

  @Override
  public String getTabName()
  {
    return "Request";
  }

  public WebServiceRequestTabUiModel getRequestTabUiModel()
  {
    return model;
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    ui = new WebServiceRequestTabComposite(parent);

    // Each model value is bound to the matching widget of the composite: URI, client combo and
    // buttons, ports, operations, test button, properties and parameter mapping.
    binder.bind(model.targetUri).to(ui.targetUri);
    binder.bind(model.configs).to(ui.config.viewer);
    binder.bind(model.openWebServiceClient).to(ui.config.openButton);
    binder.bind(model.createWebServiceClient).to(ui.config.createButton);
    binder.bind(model.ports).to(ui.ports);
    binder.bind(model.operations).to(ui.operations.viewer);
    binder.bind(model.openWebServiceTester).to(ui.operations.testButton);
    binder.bind(model.properties).to(ui.properties);
    binder.bind(model.parameters).to(ui.parameterMapping);

    // The properties section starts open only when the properties differ from their default, so
    // values that have been set are visible at once.
    ui.propertiesExpander.setExpanded(!model.properties.isDefault());

    return ui;
  }
}
