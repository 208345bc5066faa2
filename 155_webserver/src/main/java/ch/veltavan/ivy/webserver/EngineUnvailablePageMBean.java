/*
 * Backs the engine-unavailable page by reading a ServerState from the JSF request map under a
 * fixed key. It exposes the state name in lower case and the progress percent, and yields an empty
 * string and 0 when no state is stored.
 */
package ch.veltavan.ivy.webserver;

import javax.faces.context.FacesContext;

public class EngineUnvailablePageMBean
{
  public String getEngineState()
  {
    ServerState serverState = getServerState();
    if (serverState == null)
    {
      return "";
    }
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
    return (ServerState) FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get("ch.veltavan.ivy.webserver.EngineState");
  }
}
