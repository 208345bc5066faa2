/*
 * Answers requests with 503 while the server state is not RUNNING, except faces resource requests
 * and the system health endpoint, which still pass down the chain. The current server state is
 * stored as a request attribute first, so later code and the error response can read it.
 */
package ch.veltavan.ivy.webserver.internal.startup;

import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.JsfResourceRequest;
import ch.veltavan.ivy.security.context.SecurityContextUrlPath;
import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.webserver.ServerState;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * If not ready to accept requests, shows message. Otherwise lets request through.
 */
public class IvyEngineUnavailableFilter extends AbstractFilter
{

  public static final String ENGINE_STATE = "ch.veltavan.ivy.webserver.EngineState";

  @Inject
  private IServerLimited server;

  @Override
  protected void doFilter(HttpRequestContext ctx, FilterChain chain) throws Exception
  {
    var request = ctx.request();

    // Set before the check so the attribute is present on both the blocked and the forwarded path.
    request.setAttribute(ENGINE_STATE, server.getState());
    
    // All three conditions must hold to block; for example a health call while the engine is
    // starting is still forwarded.
    if (!isEngineRunning() && // engine not running
            !JsfResourceRequest.isFacesResourceRequest(request) && // do not display for resources
            !isHealthRequest(request)) // do not block when asking for engine health status
    {
      displayServerUnavailable(ctx);
      return;
    }

    chain.next();
  }

  private boolean isEngineRunning()
  {
    if (server.getState().state() == ServerState.State.RUNNING)
    {
      return true;
    }
    return false;
  }

  private void displayServerUnavailable(HttpRequestContext requestContext) throws IOException
  {
    requestContext.response().sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Axon Ivy Engine currently unavailable");
  }

  private boolean isHealthRequest(HttpServletRequest request)
  {
    // Matches only when the context path equals the system security context path and the servlet
    // path is exactly /health.
    if (SecurityContextUrlPath.toPath("system").equals(request.getContextPath())
        && "/health".equals(request.getServletPath()))
    {
      return true;
    }
    return false;
  }
  
}
