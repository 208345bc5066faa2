package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the Ivy security session of the current servlet request as a request attribute, so it
 * lasts only as long as that request.
 */
class SessionProvider
{
  /**
   * An instance of {@link ISessionInternal} stored as ServletRequest attribute
   * using this name holds the current logged in user.
   */
  private final static String SECURITY_SESSION = ISession.class.getName();

  private ISecurityContext securityContext;

  SessionProvider(ISecurityContext securityContext)
  {
    this.securityContext = securityContext;
  }

  /**
   * @return the security session associated with the current thread or
   *         <code>null</code> if there is no security session at all.
   */
  static ISessionInternal getCurrent()
  {
    // Expects a servlet request stored under "servletRequest" in the Ivy thread context of the
    // calling thread; register relies on the same.
    HttpServletRequest request = (HttpServletRequest)IvyThreadContext.getIvyThreadLocalValue("servletRequest");
    ISessionInternal session = (ISessionInternal)request.getAttribute(SECURITY_SESSION);
    return session;
  }

  boolean hasCurrent()
  {
    ISessionInternal currentSession = getCurrent();
    return currentSession != null;
  }

  ISessionInternal create()
  {
    ISessionInternal session = (ISessionInternal)securityContext.createSession();
    return session;
  }

  ISessionInternal createAndRegister()
  {
    ISessionInternal session = create();
    // Setting the attribute replaces any session already registered for this request.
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
    ISession systemUserSession = securityContext.getSystemUserSession();
    if (currentSession.equals(systemUserSession))
    {
      // Do not destroy the session of the system user.
      return;
    }
    destroy(currentSession);
  }

  /**
   * Destroys the given <code>session</code>.
   */
  void destroy(ISessionInternal session)
  {
    // Only the security context is told; the request attribute is left as it was.
    securityContext.destroySession(session.getIdentifier());
  }

  /**
   * Registers the given session as the current session of the servlet request.
   */
  void register(ISessionInternal session)
  {
    HttpServletRequest request = (HttpServletRequest)IvyThreadContext.getIvyThreadLocalValue("servletRequest");
    request.setAttribute(SECURITY_SESSION, session);
  }
}
