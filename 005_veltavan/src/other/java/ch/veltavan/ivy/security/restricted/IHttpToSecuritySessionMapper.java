package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.ISession;

import jakarta.servlet.http.HttpSession;

import java.util.Optional;

/**
 * Allows mapping of HTTP sessions to Security sessions of a {@link ch.veltavan.ivy.security.ISecurityContext}
 */
public interface IHttpToSecuritySessionMapper {

  /**
   * The key is the fully qualified name of ISession, so every mapper reads and writes the same
   * attribute slot.
   */
  String HTTP_SESSION_ATTRIBUTE_NAME = ISession.class.getName();

  ISession findOrCreate(MapperContext ctx);

  Optional<ISession> find(MapperContext ctx);

  static Optional<ISession> findIvySession(HttpSession httpSession) {
    try {
      return Optional.ofNullable((ISession) httpSession.getAttribute(HTTP_SESSION_ATTRIBUTE_NAME));
    } catch (IllegalStateException ex) {
      return Optional.empty(); // HttpSession beyond lifecycle scope
    }
  }
  
  /**
   * Try to add a reference to a special attribute in the Http session. 
   * 
   * @param session
   * @return {@code true} if session was added successfully, {@code false} otherwise.
   */
  static boolean addReferenceFromHttpSessionToIvySession(HttpSession httpSession, ISession session) {
    try {
      httpSession.setAttribute(HTTP_SESSION_ATTRIBUTE_NAME, session);
      return true;
    } catch (IllegalStateException ex) {
      return false; // HttpSession beyond lifecycle scope
    }
  }

  /**
   * Removes the attribute only when a session was found; an invalidated HttpSession makes the
   * lookup return empty, so removeAttribute is never reached on it.
   */
  static Optional<ISession> removeReferenceFromHttpSessionToIvySession(HttpSession httpSession) {
    var ivySession = findIvySession(httpSession);
    if(ivySession.isPresent()) {
      httpSession.removeAttribute(HTTP_SESSION_ATTRIBUTE_NAME);
    }
    return ivySession;
  }

}
