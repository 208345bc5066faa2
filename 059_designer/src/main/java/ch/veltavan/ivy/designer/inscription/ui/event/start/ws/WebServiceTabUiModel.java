/*
 * Collects the UI models of the Web Service tab. A process model works on the web service process
 * configurator, while the permission and exception models work on views of the start configurator.
 * All three are given the same UiTabModel, which the tab exposes.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws;

import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionModel;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ws.widget.WsExceptionModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.process.soap.WsProcessModel;
import ch.veltavan.ivy.process.config.element.ElementHolder;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;

public class WebServiceTabUiModel extends UiModel<WebserviceStart, WebserviceStartConfigurator>
{
  /**
   * Created with the object, so it exists before the constructor hands it to each sub-model.
   */
  public final UiTabModel tabModel = new UiTabModel();
  public final WsProcessModel webServiceModel;
  public final RequestPermissionModel permissionModel;
  public final WsExceptionModel exceptionModel;
  
  WebServiceTabUiModel(WebserviceStartConfigurator configurator, WebServiceProcessElementConfigurator processConfigurator)
  {
    super(configurator);
    // Only this sub-model uses the process configurator, and the other two use views of the start
    // configurator passed to super.
    webServiceModel = new WsProcessModel(processConfigurator, tabModel);
    // Permission settings come from the protected-start view of the start configurator, and
    // exception settings come from its user exception view.
    permissionModel = new RequestPermissionModel(configurator.toProtectedStartConfigurator(), tabModel);
    exceptionModel = new WsExceptionModel(configurator.toUserExceptionConfiguration(), tabModel);
  }

}
