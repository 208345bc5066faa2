/*
 * Completes an OAuth2 login by handling the provider's redirect back to the engine, which arrives
 * with a state parameter. The state is taken from the state cache and resolves to the data saved
 * when the flow was started, including which provider to use. That provider then receives a
 * callback context with the request, the response, the callback URL and the saved data. Afterwards
 * the user is redirected to the page they originally requested, if the provider reports one.
 * Missing or unknown state gives 400, and an unknown provider gives 500.
 */
package ch.veltavan.ivy.webserver.internal.servlet.oauth2;

import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProvider;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProviderRegistry;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2StateCache;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * An oauth2 Servlet. It is responsible for handling an incoming callback.
 *
 */
public class OAuth2CallbackServlet extends HttpServlet
{
  /**
   * POST is handled exactly like GET, so the callback works whichever method the provider uses to
   * return.
   */
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    doGet(req, resp);
  }
  
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    var httpContext = HttpRequestContext.forRequestResponse(request, response);
    var state = httpContext.request().getParameter("state");
    if (state == null)
    {
      httpContext.response().sendError(HttpServletResponse.SC_BAD_REQUEST, "State param is missing");
      return;
    }
    // removeState returns null when the cache holds nothing for this state, and that case is
    // answered with 400.
    var data = OAuth2StateCache.removeState(state);
    if (data == null)
    {
      httpContext.response().sendError(HttpServletResponse.SC_BAD_REQUEST, "State is not valid");
      return;
    }
    
    // The provider id comes from the cached data, not from the request, so the callback can only
    // reach the provider chosen at init time.
    var oauth2FlowProvider = OAuth2FlowProviderRegistry.findId(data.authId()).orElse(null);
    if (oauth2FlowProvider == null)
    {
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
              "No auth provider for " + data.authId() + " available.");
      return;
    }
    OAuth2FlowProvider.CallbackContext callbackContext = new OAuth2FlowProvider.CallbackContext(httpContext.request(),
            httpContext.response(), OAuth2Util.createCallbackUrl(), data);
    oauth2FlowProvider.callback(callbackContext);
    // With no original URL, nothing is sent here and the response is left as the provider wrote
    // it.
    callbackContext.originalUrl().ifPresent(original -> redirectToRequestedPage(httpContext.response(), original));
  }

  private static void redirectToRequestedPage(HttpServletResponse response, String requestedUri)
  {
    try
    {
      response.sendRedirect(requestedUri);
    }
    catch (IOException ex)
    {
      // The checked IOException is wrapped because the lambda passed to ifPresent cannot throw
      // checked exceptions.
      throw new RuntimeException("could not send redirect to " + requestedUri, ex);
    }
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    cfg.addServletWithPath(OAuth2CallbackServlet.class, "oauth2/callback");
  }
}
