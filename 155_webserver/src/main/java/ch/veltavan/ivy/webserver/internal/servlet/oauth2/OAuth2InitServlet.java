/*
 * Starts an OAuth2 flow for the provider named in the next segment of the request path. Every
 * request parameter is copied into a payload map. A new state entry is created in the state cache,
 * bound to the caller's session, the provider id and that payload. The provider's init method then
 * gets the security context, the callback URL, the response, the state and the payload, and it
 * writes the response itself. An unknown provider id is answered with 404.
 */
package ch.veltavan.ivy.webserver.internal.servlet.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProvider;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProviderRegistry;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2StateCache;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * An oauth2 Servlet. It is responsible for initiating the OAuth2 flow
 * of the requested provider.
 *
 */
public class OAuth2InitServlet extends HttpServlet
{
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    // POST and GET start the flow in the same way.
    doGet(req, resp);
  }
  
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    var httpContext = HttpRequestContext.forRequestResponse(request, response);
    // This value is used both to find the provider and as the auth id stored with the state. The
    // callback servlet later uses it to find the provider again.
    var providerId = httpContext.path().getNextPart();
    var oauth2FlowProvider = OAuth2FlowProviderRegistry.findId(providerId);
    if (oauth2FlowProvider.isEmpty())
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND,
              "No OAuth2 flow provider for " + providerId + " available.");
      return;
    }
    Map<String, Object> payload = getParams(httpContext);
    OAuth2FlowProvider.InitContext initContext = createInitContext(httpContext, providerId, payload);
    oauth2FlowProvider.get().init(initContext);
  }

  private static Map<String, Object> getParams(HttpRequestContext httpContext)
  {
    var payload = new HashMap<String, Object>();
    var request = httpContext.request();
    // getParameter returns only the first value of a parameter that has several, so ?a=1&a=2 puts
    // a="1" into the payload.
    request.getParameterNames().asIterator().forEachRemaining((param) -> payload.put(param, request.getParameter(param)));
    return payload;
  }

  private static OAuth2FlowProvider.InitContext createInitContext(HttpRequestContext context, String authId,
          Map<String, Object> payload)
  {
    // The cast is needed because getSessionFor is only available on the internal security context
    // interface.
    var securityContext = (ISecurityContextInternal) ISecurityContext.current();
    ISession session = securityContext.getSessionFor(context.request(), context.response());
    // The returned state is what the callback must present. It keys the session, auth id and
    // payload that removeState hands back later.
    var state = OAuth2StateCache.newState(session, authId, payload);
    return new OAuth2FlowProvider.InitContext(securityContext, OAuth2Util.createCallbackUrl(), context.response(),
            state, payload);
  }


  public static void configure(WebApplicationConfigurator cfg)
  {
    cfg.addServletWithPath(OAuth2InitServlet.class, "oauth2/init");
  }
}
