package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * maps {@link javax.servlet.http.HttpSession} to {@link ISession sessions}
 */
public interface IHttpToSecuritySessionMapper
{
  /**
   * The key is the fully qualified name of ISession, so storing, finding and removing all use the
   * same HTTP session slot.
   */
  String HTTP_SESSION_ATTRIBUTE_NAME = ISession.class.getName();

  static Optional<ISession> findIvySession(HttpSession session)
  {
    // A missing attribute yields an empty Optional; a value of another type stored under this key
    // fails the cast.
    return Optional.ofNullable((ISession)session.getAttribute(HTTP_SESSION_ATTRIBUTE_NAME));
  }

  static void addReferenceFromHttpSessionToIvySession(HttpSession session, ISession securitySession)
  {
    session.setAttribute(HTTP_SESSION_ATTRIBUTE_NAME, securitySession);
  }

  /**
   * Removes the attribute only when one is present and returns the removed session; an unmapped
   * HTTP session yields empty and is left untouched.
   */
  static Optional<ISession> removeReferenceFromHttpSessionToIvySession(HttpSession session)
  {
    var securitySession = IHttpToSecuritySessionMapper.findIvySession(session);
    if (securitySession.isPresent())
    {
      session.removeAttribute(HTTP_SESSION_ATTRIBUTE_NAME);
    }
    return securitySession;
  }

  /**
   * Finds the security session for the given http context or creates a new one
   * @param context
   * @return the found or created security session for this http context
   */
  ISession findOrCreate(MapperContext context);

  /**
   * Attempts to find an existing security session
   * but does NOT create a new one if the HTTP
   * does not have a session already
   *
   * @param context to get the session for
   * @return the existing session mapped to this context
   * @see #findOrCreate(MapperContext)
   */
  Optional<ISession> find(MapperContext context);

  default ISession getSecuritySessionFor(ISecurityContext securityContext, HttpServletRequest httpRequest)
  {
    return findOrCreate(new MapperContext(securityContext, httpRequest, null));
  }

}
