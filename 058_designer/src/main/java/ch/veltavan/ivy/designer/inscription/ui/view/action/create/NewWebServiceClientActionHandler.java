/*
 * Handles the "newWebServiceClient" action for a selected process element. When that element is a
 * web service call, it builds the element's configurator for the project model and starts the
 * new-client wizard with it. When the wizard reports a created web service, it stores that
 * service's key on the element and fires a change for the selection's rdm.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.create;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.designer.inscription.ui.view.action.SwtInscriptionActionHandler;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.log.Logger;

public class NewWebServiceClientActionHandler extends SwtInscriptionActionHandler
{
  private static final Logger LOGGER = Logger.getLogger(NewWebServiceClient.class);
  private static final String ID = "newWebServiceClient";

  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    
    // An empty selection ends the action without any work.
    if (selection.element().isEmpty())
    {
      return;
    }
    
    var element = selection.element().get();
    if (element instanceof WebServiceCall)
    {
      var wsCall = (WebServiceCall)element;
      // The pmv and rdm optionals are read with get(), so both must be present whenever the
      // element is a web service call.
      var configurator = (WebServiceCallConfigurator)ElementConfiguratorFactory.create(wsCall, ElementConfiguratorContext.of(Project.of(selection.pmv().get()).model()));
      try
      {
        new NewWebServiceClient(configurator)
          .addListner(webService -> {
            wsCall.setWebServiceConfigId(webService.getKey());
            fireChange(selection.rdm().get());
          })
          .create();
      }
      catch (Exception ex) 
      {
        LOGGER.warn("Could not open NewWebServiceClient wizard", ex);
      }
      return;
    } 
  }
}
