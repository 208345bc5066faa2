/*
 * Runs the rest of a filter chain inside a session context. Subclasses decide whether a session
 * can be provided and how it is resolved. The final doFilter stores that session in the request
 * context under ISession, then runs the chain within a SessionContext. When no session can be
 * provided, the chain continues without one.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;

public abstract class AbstractIvySessionFilter extends AbstractFilter
{
  static
  {
    // Registers a mapping from ISession to IWorkflowSession through IWorkflowSession.of once, at
    // class load, before any filter of this kind runs.
    HttpRequestContext.registerMapping(ISession.class, IWorkflowSession.class, IWorkflowSession::of);
  }

  @Override
  protected final void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    if (canProvideSession(requestContext))
    {
      executeInSessionContext(getSession(requestContext), requestContext, chain);
    }
    else
    {
      chain.next();
    }
  }

  protected boolean canProvideSession(HttpRequestContext requestContext)
  {
    // By default every request gets a session; OptionalSessionFilter overrides this to skip
    // requests without a security context.
    return true;
  }

  protected abstract ISession getSession(HttpRequestContext requestContext) throws RequestException;
  
  private void executeInSessionContext(ISession session, HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    requestContext.set(ISession.class, session);
    new SessionContext(session).executeInContext(chain::next);
  }
}
