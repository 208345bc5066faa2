/*
 * Carries the outcome of a session lookup: the session, plus whether it existed before the request
 * or was made for it. A single shared instance stands for no session.
 */
package ch.veltavan.ivy.webserver.internal.rest.security;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.ISession;

import java.util.Optional;

/**
 * (Pseudo-)Enumeration to indicate the state of the rest session.
 */
public final class SessionInfo
{
  private final ISession session;
  private final boolean existing;
  /**
   * isEmpty compares identity with this instance, so only empty() yields an empty result. For
   * example, existing(null) is not empty.
   */
  private static final SessionInfo EMPTY = new SessionInfo(null, false);

  private SessionInfo(ISession session, boolean existing)
  {
    this.session = session;
    this.existing = existing;
  }

  public static SessionInfo createdOrEmpty(ISession session)
  {
    if (session == null)
    {
      return empty();
    }
    return created(session);
  }

  public static SessionInfo created(ISession session)
  {
    // A created session must be non-null; createdOrEmpty maps null to empty before this check.
    API.checkParameterNotNull(session, "session");
    return new SessionInfo(session, false);
  }

  public static SessionInfo existing(ISession session)
  {
    return new SessionInfo(session, true);
  }

  public static SessionInfo existingOrEmpty(Optional<ISession> existingSession)
  {
    if (existingSession.isPresent())
    {
      return existing(existingSession.get());
    }
    return empty();
  }
  public static SessionInfo empty()
  {
    return EMPTY;
  }

  public ISession session()
  {
    return session;
  }

  public boolean existing()
  {
    return existing;
  }

  public boolean isEmpty()
  {
    if (this == EMPTY)
    {
      return true;
    }
    return false;
  }
}
