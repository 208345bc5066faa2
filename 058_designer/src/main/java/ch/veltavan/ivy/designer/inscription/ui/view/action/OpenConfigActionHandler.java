/*
 * Handles the "openConfig" inscription action by opening the configuration behind a selected web
 * service call or REST client call element in an editor. The base class runs swtRunnable on the
 * SWT thread, but only once a project is selected. Here an empty element selection ends the
 * action. Otherwise the element's type decides which configurator is built and what it hands to
 * OpenConfigEditor.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.designer.inscription.ui.view.action.open.OpenConfigEditor;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;

public class OpenConfigActionHandler extends SwtInscriptionActionHandler
{
  private static final String ID = "openConfig";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    if(selection.element().isEmpty()) {
      return;
    }
    BaseElement element;
    if (((element = selection.element().get()) instanceof WebServiceCall))
    {
      var wsCall = (WebServiceCall) element;
      // The factory result is cast to WebServiceCallConfigurator, which is built against the model
      // of the project that owns selection.pmv().
      var configurator = (WebServiceCallConfigurator) ElementConfiguratorFactory.create(wsCall, ElementConfiguratorContext.of(Project.of(selection.pmv().get()).model()));
      new OpenConfigEditor(selection.project().get()).open(configurator.getConfig());
    }
    BaseElement restElement;
    // This is checked independently of the web service branch above.
    if (((restElement = selection.element().get()) instanceof RestClientCall))
    {
      var restCall = (RestClientCall) restElement;
      var configurator = (RestClientCallConfigurator) ElementConfiguratorFactory.create(restCall, ElementConfiguratorContext.of(Project.of(selection.pmv().get()).model()));
      // For a REST call, OpenConfigEditor receives the configurator's REST client instead of a
      // getConfig() result.
      new OpenConfigEditor(selection.project().get()).open(configurator.getRestClient());
    }
  }

}
