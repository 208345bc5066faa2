/*
 * Request-scoped JSF bean that reads the engine's ServerState from a request attribute and gives
 * the unavailable page its state name and progress percentage. When no state was placed on the
 * request, it returns an empty string and zero.
 */
package ch.veltavan.ivy.jsf.bean.error;

import ch.veltavan.ivy.webserver.ServerState;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * Information Bean for the unavailable Page
 */
@ManagedBean(name = "unavailablePage")
@RequestScoped
public class EngineUnvailablePageMBean
{
  public String getEngineState()
  {
    ServerState serverState = getServerState();
    if (serverState == null)
    {
      return "";
    }
    // The state is turned into lower-case text for display.
    return serverState.state().toString().toLowerCase();
  }
  
  public int getEngineProgressInPercent()
  {
    ServerState serverState = getServerState();
    if (serverState == null)
    {
      return 0;
    }
    return serverState.progressInPercent();
  }
  
  private ServerState getServerState()
  {
    FacesContext context = FacesContext.getCurrentInstance();
    ExternalContext externalContext = context.getExternalContext();
    // Returns null when the attribute is absent, and both getters handle that case.
    return (ServerState)externalContext.getRequestMap().get("ch.veltavan.ivy.webserver.EngineState");
  }
}
