/*
 * Default session filter. It resolves the session for each request from the security context
 * stored in the request context, which maps the servlet request and response to a session.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

public class SessionFilter extends AbstractIvySessionFilter
{
  @Override
  protected ISession getSession(HttpRequestContext requestContext) throws RequestException
  {
    return sessionFor(requestContext);
  }

  static ISession sessionFor(HttpRequestContext requestContext) throws RequestException
  {
    // Throws RequestException when no security context is on the request.
    var securityContext = (ISecurityContextInternal)requestContext.getOrThrow(ISecurityContext.class);
    return securityContext.getSessionFor(requestContext.request(), requestContext.response());
  }
}
