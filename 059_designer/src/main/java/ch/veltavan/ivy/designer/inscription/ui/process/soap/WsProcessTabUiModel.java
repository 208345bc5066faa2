/*
 * Holds the tab model and the WsProcessModel for one web service process configurator. The tab
 * model is built first so the process model can register its name and authentication models in it.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.soap;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.process.model.WebserviceProcess;

public class WsProcessTabUiModel extends UiModel<WebserviceProcess, WebServiceProcessElementConfigurator>
{

  public final UiTabModel tabModel = new UiTabModel();
  
  public final WsProcessModel wsProcess;
  
  public WsProcessTabUiModel(WebServiceProcessElementConfigurator configurator)
  {
    super(configurator);
    
    wsProcess = new WsProcessModel(configurator, tabModel);
  }

}
