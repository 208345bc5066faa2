/*
 * Builds the Response tab of the web service call dialog. The constructor wraps the configurator
 * and the request tab's UI model in a response UI model. createUiAndBindToModel later creates the
 * widgets and binds that model's response mapping and error choice to them. Passing the request
 * model on lets the response values depend on what is chosen on the request side.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.response;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.activity.ws.request.WebServiceRequestTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

/**
 * The response tab of the webservice dialog.
 * It allows to configure how the webservice service response is mapped
 * back into the ivy world.
 */
@SuppressWarnings("restriction")
public class WebServiceResponseTab extends AbstractUiModelSwtInscriptionTab<WebServiceResponseTabUiModel> implements UiModelInscriptionTab
{
  /**
   * Widget tree created in createUiAndBindToModel; null until that method has run.
   */
  private WebServiceResponseTabComposite ui;

  public WebServiceResponseTab(WebServiceCallConfigurator configurator, WebServiceRequestTabUiModel requestTabUiModel)
  {
    // The request tab model is handed on so the response mapping can be declared dependent on its
    // operations value.
    super(new WebServiceResponseTabUiModel(configurator, requestTabUiModel));
  }
  
  @Override
  public String getTabName()
  {
    return "Response";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    ui = new WebServiceResponseTabComposite(parent);
    
    binder.bind(model.response)
          .to(ui.mappingWithCode);

    binder.bind(model.webServiceError)
          .to(ui.errorGroup.ignorableException.errorComboViewer);
    // Gives the error chooser the ivy project resolved from the configurator's project through its
    // process model version.
    ui.errorGroup.ignorableException.setIvyProject(IIvyProject.of(IProcessModelVersion.of(model.configurator.project)));
    
    return ui;
  }
}
