/*
 * Wraps the faces state manager and reports client-side state saving for requests whose path info
 * `ExternalOfflineViewPath` classifies as offline; every other request gets the wrapped manager's
 * answer.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import javax.faces.application.StateManager;
import javax.faces.application.StateManagerWrapper;
import javax.faces.context.FacesContext;

/**
 * State manager wrapper.
 */
public class IvyStateManager extends StateManagerWrapper
{
  private final StateManager wrapped;

  public IvyStateManager(StateManager stateManager)
  {
    wrapped = stateManager;
  }
  
  @Override
  public StateManager getWrapped()
  {
    return wrapped;
  }

  @Override
  public boolean isSavingStateInClient(FacesContext context)
  {
    // The path is read from the current `FacesContext` instance, not from the `context` argument.
    FacesContext currentInstance = FacesContext.getCurrentInstance();
    String requestPathInfo = currentInstance.getExternalContext().getRequestPathInfo();
    if (ExternalOfflineViewPath.isOfflinePath(requestPathInfo))
    {
      return true;
    }
    return super.isSavingStateInClient(context);
  }
}
