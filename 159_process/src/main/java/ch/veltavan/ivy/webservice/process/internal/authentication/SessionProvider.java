/*
 * Keeps the Ivy security session of a SOAP call as an attribute of the current HttpServletRequest,
 * found in the Ivy thread context under "servletRequest". The authentication interceptors create
 * temporary sessions in the security context's repository and register them on the request.
 * DestroySessionInterceptor later calls destroyCurrent, which removes the request's session from
 * the repository unless it is the system user session.
 */
package ch.veltavan.ivy.webservice.process.internal.authentication;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import javax.servlet.http.HttpServletRequest;

public class SessionProvider
{
  /**
   * Attribute key shared by getCurrent and register, so both read and write the same request slot.
   */
  private static final String SECURITY_SESSION = ISession.class.getName();
  private final ISecurityContext securityContext;

  SessionProvider(ISecurityContext securityContext)
  {
    this.securityContext = securityContext;
  }
  
  public static ISessionInternal getCurrent()
  {
    // No servlet request on this thread means no current session, so null is returned.
    HttpServletRequest httpRequest = (HttpServletRequest) IvyThreadContext.getIvyThreadLocalValue("servletRequest");
    if (httpRequest == null)
    {
      return null;
    }
    return (ISessionInternal) httpRequest.getAttribute(SECURITY_SESSION);
  }
  
  boolean hasCurrent()
  {
    if (getCurrent() != null)
    {
      return true;
    }
    return false;
  }

  ISessionInternal create(String creationReason)
  {
    // Assumes the repository implements the internal interface; otherwise the cast throws
    // ClassCastException.
    ISessionRepositoryInternal sessions = (ISessionRepositoryInternal) securityContext.sessions();
    return (ISessionInternal) sessions.createTemporary(creationReason);
  }
  
  ISessionInternal createAndRegister(String creationReason)
  {
    ISessionInternal session = create(creationReason);
    register(session);
    return session;
  }
  
  void destroyCurrent()
  {
    ISessionInternal currentSession = getCurrent();
    if (currentSession == null)
    {
      return;
    }
    ISession systemUserSession = securityContext.sessions().systemUser();
    // The system user session must outlive the call, so it is never destroyed here.
    if (currentSession.equals(systemUserSession))
    {
      return;
    }
    destroy(currentSession, "AFTER-SOAP-CALL");
  }

  void destroy(ISessionInternal session, String destroyReason)
  {
    securityContext.sessions().destroy(session.getIdentifier(), destroyReason);
  }

  void register(ISessionInternal session)
  {
    // Needs a servlet request in the thread context; with none, httpRequest is null and
    // setAttribute throws NullPointerException.
    HttpServletRequest httpRequest = (HttpServletRequest) IvyThreadContext.getIvyThreadLocalValue("servletRequest");
    httpRequest.setAttribute(SECURITY_SESSION, session);
  }
}
