package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;

/**
 * Abstract filter used to execute the filter chain in the context of Ivy session.
 *
 */
public abstract class AbstractIvySessionFilter extends AbstractFilter {
  
  static {
    // Runs once when the class loads, so any request context can derive an IWorkflowSession from
    // the ISession that a session filter stores.
    HttpRequestContext.registerMapping(ISession.class, IWorkflowSession.class, IWorkflowSession::of);
  }
  
  /**
   * Final so subclasses only decide whether and which session applies; the chain always runs
   * exactly once.
   */
  @Override
  protected final void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception {
    if (canProvideSession(requestContext)) {
      executeInSessionContext(getSession(requestContext), requestContext, chain);
    } else {
      // Without a session, the chain still runs, but with no ISession in the request context.
      chain.next();
    }
  }
  
  /**
   * <p>
   * Checks if this session filter can provide a session at this moment of processing.
   * </p>
   * <p>
   * Session filters that often might needed without having a valid Ivy session, can overwrite this method and overwrite the
   * constraint.
   * </p> 
   * 
   * @param requestContext 
   * @return {@code true} if session filter can create a session, {@code false} else - 
   * default if true so code flow is the same if this overwrite method is not implemented.
   */
  protected boolean canProvideSession(HttpRequestContext requestContext) {
   return true; 
  }
  
  protected abstract ISession getSession(HttpRequestContext requestContext) throws RequestException;
  
  private void executeInSessionContext(ISession session, HttpRequestContext requestContext, FilterChain chain)
          throws Exception {
    // Set before the chain runs, so later lookups of ISession or its mapped IWorkflowSession see
    // this session.
    requestContext.set(ISession.class, session);
    new SessionContext(session).executeInContext(chain::next);
  }

}
