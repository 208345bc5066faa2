/*
 * Provides a session for error page requests and flags the request with IVY_ERROR_PAGE. When a
 * servlet session already exists, the regular session is resolved through SessionFilter.sessionFor
 * and the chain runs in its context. Otherwise a temporary session is created for the rest of the
 * chain and destroyed when the chain returns.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.util.context.AbstractExecutionContext;

public class ErrorSessionFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    requestContext.request().setAttribute("IVY_ERROR_PAGE", true);
    
    // Passing false only checks for a servlet session and never creates one.
    if (requestContext.request().getSession(false) != null)
    {
      // an existing HTTP session is resolved through the normal SessionFilter resolution
      var session = SessionFilter.sessionFor(requestContext);
      requestContext.set(ISession.class, session);
      new SessionContext(session).executeInContext(chain::next);
    }
    else
    {
      new TemporarySessionContext(requestContext).executeInContext(chain::next);
    }
  }

  /**
   * Owns a temporary session for one chain run. pushContext creates and pushes it, and popContext
   * pops it and destroys it by the identifier kept in sessionId.
   */
  private static class TemporarySessionContext extends AbstractExecutionContext
  {
    private final HttpRequestContext requestContext;
    private final ISessionRepositoryInternal sessions;
    private int sessionId;

    public TemporarySessionContext(HttpRequestContext requestContext) throws RequestException
    {
      this.requestContext = requestContext;
      // Throws RequestException when no security context was set on the request, before any
      // temporary session is created.
      var securityContext = (ISecurityContextInternal)requestContext.getOrThrow(ISecurityContext.class);
      sessions = (ISessionRepositoryInternal)securityContext.sessions();
    }

    @Override
    protected void pushContext()
    {
      ISession session = sessions.createTemporary("ErrorPage");
      sessionId = session.getIdentifier();
      requestContext.set(ISession.class, session);
      SessionContext.push(session);
    }

    @Override
    protected void popContext()
    {
      // The context is popped first; the session is then destroyed under the same ErrorPage reason
      // used to create it.
      SessionContext.pop();
      sessions.destroy(sessionId, "ErrorPage");
    }
  }

}
