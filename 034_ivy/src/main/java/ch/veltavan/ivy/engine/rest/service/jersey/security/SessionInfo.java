package ch.veltavan.ivy.engine.rest.service.jersey.security;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.ISession;

import java.util.Optional;

/**
 * Helper class to handle sessions retrieved on REST requests.
 * This class enables the distinction between:
 * <ol>
 *   <li>Empty Session Info (no user is found, no session attached to request)</li>
 *   <li>Existing Session (session already attached to request)</li>
 *   <li>Created Session (session newly created for the request)</li>
 * </ol>
 */
public final class SessionInfo {
  private final ISession session;
  private final boolean existing;
  /**
   * The shared instance that isEmpty compares against by identity.
   */
  private static final SessionInfo EMPTY = new SessionInfo(null, false);

  private SessionInfo(ISession session, boolean existing) {
    this.session = session;
    this.existing = existing;
  }

  /**
   * A null session gives the empty instance instead of failing.
   */
  public static SessionInfo createdOrEmpty(ISession session) {
    if (session == null) {
      return empty();
    }
    return created(session);
  }

  public static SessionInfo created(ISession session) {
    // A created session must not be null.
    API.checkParameterNotNull(session, "session");
    return new SessionInfo(session, false);
  }

  /**
   * Accepts any session without a null check.
   */
  public static SessionInfo existing(ISession session) {
    return new SessionInfo(session, true);
  }

  public static SessionInfo existingOrEmpty(Optional<ISession> existingSession) {
    if (existingSession.isPresent()) {
      return existing(existingSession.get());
    }
    return empty();
  }

  public static SessionInfo empty() {
    return EMPTY;
  }

  public ISession session() {
    return session;
  }

  public boolean existing() {
    return existing;
  }

  public boolean isEmpty() {
    // Only the instance from empty() counts as empty. Any other instance is non-empty, whatever
    // its session holds.
    if (this == EMPTY) {
      return true;
    }
    return false;
  }

}
