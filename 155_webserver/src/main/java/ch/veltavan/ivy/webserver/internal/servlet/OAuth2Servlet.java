/*
 * Handles the web side of OAuth2 login flows under the oauth2 path. A request to init/<providerId>
 * builds an InitContext from the request parameters and hands it to the registered
 * OAuth2FlowProvider. A request to callback looks up the stored state by its state parameter and
 * lets the provider named in that state finish the flow. OAuth2StateCache links the two steps:
 * init creates a state bound to the session, provider id and parameters. Errors are written with
 * sendError as 400 or 404, after which the helpers return empty or null and the caller stops.
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProvider;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProvider.CallbackContext;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProvider.InitContext;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2FlowProviderRegistry;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2StateCache;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2StateCache.OAuth2State;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.UriBuilder;

public class OAuth2Servlet extends HttpServlet
{
  /**
   * Used both as the servlet mapping and as the first segment of the callback URL built in
   * createCallbackUrl.
   */
  private static final String PATH = "oauth2";

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    // POST gets exactly the same handling as GET, so a provider may call back with either method.
    doGet(req, resp);
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    var httpContext = HttpRequestContext.forRequestResponse(request, response);
    // The first path segment after the servlet path selects the action; for example,
    // /oauth2/init/xyz gives init and leaves xyz for doInit to read.
    var action = httpContext.path().getNextPart();
    switch (action)
    {
      case Action.INIT:
        doInit(httpContext);
        return;

      case Action.CALLBACK:
        doCallback(httpContext);
        return;

      default:
    }
    // Reached only for unknown actions, because both known cases return.
    response.sendError(HttpServletResponse.SC_NOT_FOUND, action+" not found");
  }

  private static InitContext doInit(HttpRequestContext httpContext) throws IOException
  {
    var providerId = httpContext.path().getNextPart();
    var payload = getParams(httpContext);
    return doInit(httpContext, providerId, payload);
  }

  private static InitContext doInit(HttpRequestContext httpContext, String providerId, Map<String, Object> payload)
          throws IOException
  {
    // findProviderById has already sent a 404 when nothing is found, so this only stops.
    var provider = findProviderById(httpContext.response(), providerId);
    if (provider.isEmpty())
    {
      return null;
    }
    var initContext = createInitContext(httpContext, providerId, payload);
    // A null context means the name parameter was absent or named no known security context.
    if (initContext == null)
    {
      httpContext.response().sendError(HttpServletResponse.SC_BAD_REQUEST, "Security context is not valid");
      return null;
    }
    provider.get().init(initContext);
    return initContext;
  }

  private static Map<String, Object> getParams(HttpRequestContext httpContext)
  {
    Map<String, Object> payload = new HashMap<>();
    var request = httpContext.request();
    // Only one value per parameter name is kept, because getParameter returns the first value;
    // a=1&a=2 stores 1.
    request.getParameterNames().asIterator().forEachRemaining(param -> payload.put(param, request.getParameter(param)));
    return payload;
  }

  private static void doCallback(HttpRequestContext httpContext) throws IOException
  {
    // verifyState has already sent a 400 when the state is unknown.
    var vState = verifyState(httpContext);
    if (vState.isEmpty())
    {
      return;
    }
    var state = vState.get();
    // The provider id is taken from the stored state, not from the callback path.
    var provider = findProviderById(httpContext.response(), state.authId());
    if (provider.isEmpty())
    {
      return;
    }
    var callbackContext = new CallbackContext(
            httpContext.request(),
            httpContext.response(),
            createCallbackUrl(), state);
    provider.get().callback(callbackContext);
    // A redirect is sent only when the provider reported an original URL and isEngineUri accepts
    // it; otherwise the response is left as the provider wrote it.
    callbackContext.originalUrl()
            .filter(original -> isEngineUri(httpContext.request(), original))
            .ifPresent(original -> redirectToRequestedPage(httpContext.response(), original));
  }

  /**
   * Accepts relative URIs with neither scheme nor authority, such as /app/page. Also accepts http
   * or https URIs whose host equals the request's server name or the external engine host,
   * case-insensitively. Rejects unparsable URIs, other schemes, and URIs without a host.
   */
  private static boolean isEngineUri(HttpServletRequest request, String uri)
  {
    URI target;
    try
    {
      target = new URI(uri);
    }
    catch (URISyntaxException ex)
    {
      return false;
    }
    var scheme = target.getScheme();
    if (scheme == null && target.getRawAuthority() == null)
    {
      return true;
    }
    if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
    {
      return false;
    }
    var host = target.getHost();
    if (host == null)
    {
      return false;
    }
    // The external engine URI is re-parsed through String.valueOf and URI.create just to read its
    // host.
    var engine = URI.create(String.valueOf(EngineUriResolver.instance().external()));
    return host.equalsIgnoreCase(request.getServerName()) || host.equalsIgnoreCase(engine.getHost());
  }

  private static Optional<OAuth2FlowProvider> findProviderById(HttpServletResponse response, String authId) throws IOException
  {
    var auth = OAuth2FlowProviderRegistry.findId(authId);
    if (auth.isEmpty())
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No auth provider for "+authId+" available.");
    }
    return auth;
  }

  private static Optional<OAuth2State> verifyState(HttpRequestContext httpContext) throws IOException
  {
    var state = httpContext.request().getParameter("state");
    // A missing or unknown state makes removeState give null, which becomes an empty Optional plus
    // a 400 response.
    var data = Optional.ofNullable(OAuth2StateCache.removeState(state));
    if (data.isEmpty())
    {
      httpContext.response().sendError(HttpServletResponse.SC_BAD_REQUEST, "State is not valid");
    }
    return data;
  }

  private static void redirectToRequestedPage(HttpServletResponse response, String requestedUri)
  {
    try
    {
      response.sendRedirect(requestedUri);
    }
    catch (IOException ex)
    {
      // Wrapped as unchecked because this runs inside the ifPresent lambda, which cannot throw
      // IOException.
      throw new RuntimeException("could not send redirect to "+requestedUri, ex);
    }
  }

  private static InitContext createInitContext(HttpRequestContext context, String authId, Map<String, Object> payload)
  {
    var name = (String)payload.get("name");
    // The name lookup is skipped when no name parameter exists; the result is cast to
    // ISecurityContextInternal for the cookie-based session call below.
    var securityContext = name == null ? null : (ISecurityContextInternal)ISecurityManager.instance().securityContexts().get(name);
    if (securityContext == null)
    {
      return null;
    }
    var callbackUrl = createCallbackUrl();
    // The session comes from the request cookie or is newly created, then is bound into the new
    // state so the callback can refer back to it.
    ISession session = securityContext.findOrCreateSessionViaCookie(context.request(), context.response());
    var state = OAuth2StateCache.newState(session, authId, payload);
    return new InitContext(
            securityContext,
            callbackUrl,
            context.response(),
            state,
            payload);
  }

  private static String createCallbackUrl()
  {
    return UriBuilder.fromUri(EngineUriResolver.instance().external()).
            path(PATH).
            path(Action.CALLBACK).toString();
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    cfg.addServletWithPath(OAuth2Servlet.class, PATH);
  }

  /**
   * Path segment names matched in doGet; CALLBACK is also appended to the callback URL.
   */
  private static interface Action
  {
    String INIT = "init";
    String CALLBACK = "callback";
  }
}
