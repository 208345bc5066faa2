/*
 * Tells the dialog runtime manager when JSF view scopes are created and destroyed, while the
 * wrapped provider still generates the ids and handles the maps. Each new id is registered against
 * the request's root dialog runtime, and each destroyed scope is reported by its id alone.
 */
package ch.veltavan.ivy.dialog.execution.jsf.view;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;

import javax.faces.context.FacesContext;

import org.apache.myfaces.spi.ViewScopeProvider;

public class IvyViewScopeHandler extends ViewScopeProviderWrapper
{
  public IvyViewScopeHandler(ViewScopeProvider viewScopeHandler)
  {
    super(viewScopeHandler);
  }

  @Override
  public String generateViewScopeId(FacesContext facesContext)
  {
    // The id comes from the wrapped provider first, so the value registered below is exactly the
    // one returned to the caller.
    String viewScopeId = super.generateViewScopeId(facesContext);
    DialogRuntime rootDialogRuntime = IvyJsfIntegrationHelper.getRootDialogRuntime(facesContext);
    // When the request has no root dialog runtime, the scope is not registered, but its id is
    // still returned.
    if (rootDialogRuntime != null)
    {
      DialogRuntimeManager.getInstance().viewScopeCreated(rootDialogRuntime, viewScopeId);
    }
    return viewScopeId;
  }

  @Override
  public void destroyViewScopeMap(FacesContext facesContext, String viewScopeId)
  {
    // The wrapped provider destroys the map before the manager is told the id is gone.
    super.destroyViewScopeMap(facesContext, viewScopeId);
    DialogRuntimeManager.getInstance().viewScopeRemoved(viewScopeId);
  }
}
