/*
 * Ties HTTP sessions to ivy sessions and acts as the security manager's mapper from HTTP requests
 * to security sessions. When the container creates an HTTP session, an IvySession with the next
 * session identifier is stored on it under a fixed attribute. When that HTTP session is destroyed,
 * its IvySession is destroyed too. The mapper methods fetch the IvySession from the request's HTTP
 * session and delegate to it, while find only looks up and never creates.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;
import ch.veltavan.ivy.security.restricted.MapperContext;
import ch.veltavan.ivy.webserver.IServerLimited;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Optional;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class IvySessionManager implements HttpSessionListener, IHttpToSecuritySessionMapper
{
  @Inject
  private IServerLimited server;

  public IvySessionManager()
  {
    // Injection must run before the server field is read on the next line; each instance registers
    // itself as the mapper as soon as it is constructed.
    DiCore.getGlobalInjector().injectMembers(this);
    server.getSecurityManager().setHttpToSecuritySessionMapper(this);
  }

  
  @Override
  @SuppressFBWarnings(value = "J2EE_STORE_OF_NON_SERIALIZABLE_OBJECT_INTO_SESSION", justification = "We do use http session passivation or migration in ivy yet")
  public void sessionCreated(HttpSessionEvent sessionEvent)
  {
    HttpSession session = sessionEvent.getSession();
    session.setAttribute("ch.veltavan.ivy.webserver.IvySession", createIvySession());
  }

  @Override
  public void sessionDestroyed(HttpSessionEvent sessionEvent)
  {
    HttpSession session = sessionEvent.getSession();
    IvySession ivySession = getIvySession(session);
    ivySession.destroy();
  }

  static IvySession getIvySession(HttpSession session)
  {
    // Must use the same attribute key as sessionCreated; a missing attribute yields null.
    return (IvySession) session.getAttribute("ch.veltavan.ivy.webserver.IvySession");
  }

  private IvySession createIvySession()
  {
    return new IvySession(server, server.getSecurityManager().getNextSessionIdentifier());
  }

  @Override
  public ISession getSecuritySessionFor(ISecurityContext securityContext, HttpServletRequest httpRequest)
  {
    // getSession() creates an HTTP session when none exists, and languages are always set up on
    // this path.
    return getIvySession(httpRequest.getSession()).getSecuritySession(securityContext, httpRequest, true);
  }

  @Override
  public ISession findOrCreate(MapperContext context)
  {
    return getSecuritySessionFor(context.securityContext(), context.httpRequest());
  }

  @Override
  public Optional<ISession> find(MapperContext context)
  {
    HttpSession httpSession = context.existingHttpSession();
    // Unlike findOrCreate, this never creates an HTTP session or a security session. A missing
    // HTTP session, a missing IvySession on it, or no security session with its identifier all
    // give an empty result.
    IvySession ivySession = httpSession == null ? null : getIvySession(httpSession);
    if (ivySession == null)
    {
      return Optional.empty();
    }
    return Optional.ofNullable(context.securityContext().findSession(ivySession.getSessionIdentifier()));
  }

  /**
   * @return the session used for accessing the designer application
   */
  public static ISession findOrCreateDesignerApplicationSession(HttpServletRequest request)
  {
    IvySession session = getIvySession(request.getSession());
    return session.findOrCreateDesignerApplicationSession(request);
  }

}
