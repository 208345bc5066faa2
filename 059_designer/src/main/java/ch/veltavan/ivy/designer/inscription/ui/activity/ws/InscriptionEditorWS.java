/*
 * Assembles the inscription editor for a web service call element from four tabs in a fixed order:
 * name, request, response and data cache. All four tabs share one WebServiceCallConfigurator. The
 * response tab also receives the request tab's UI model, so the request tab must be created first.
 * When edits are applied, the base class finishes first and then the shared configurator writes
 * its state to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws;

import ch.veltavan.ivy.designer.inscription.ui.activity.ws.request.WebServiceRequestTab;
import ch.veltavan.ivy.designer.inscription.ui.activity.ws.response.WebServiceResponseTab;
import ch.veltavan.ivy.designer.inscription.ui.common.cache.DataCacheTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorWS extends BasicInscriptionEditor<WebServiceCall>
{
  private final WebServiceCallConfigurator configurator;

  public InscriptionEditorWS(WebServiceCall webServiceCall, IIvyProject ivyProject) throws Exception
  {
    super(webServiceCall, ivyProject);

    configurator = new WebServiceCallConfigurator(webServiceCall, configuratorContext(ivyProject));
    addTab(new NameTab(configurator));
    WebServiceRequestTab requestTab = addTab(new WebServiceRequestTab(configurator));
    addTab(new WebServiceResponseTab(configurator, requestTab.getRequestTabUiModel()));
    addTab(new DataCacheTab(configurator.toCachableConfigurator()));
  }
  
  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    // Called after the base class's own finishing, so within this method the configurator's
    // changes are written last.
    configurator.applyToModel();
  }

  @Override
  public String getHelpID()
  {
    return "web-service-call-activity";
  }
}
