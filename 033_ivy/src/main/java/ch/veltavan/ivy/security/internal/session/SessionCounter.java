package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.session.ISessionRepository;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Responsible for collecting and counting the sessions.
 *
 * Counts each user at maximum once using the name, email and externalId to
 * differentiate the user. As not only registered users use sessions
 * we count all active sessions.
 */
public class SessionCounter
{

  private final ISecurityContextRepository securityContexts;

  public SessionCounter(ISecurityContextRepository securityContexts)
  {
    this.securityContexts = securityContexts;
  }

  /**
   * @return the number of sessions a IVY license should pay for.
   * Any @SYSTEM session is not charged, all same users only once
   */
  public long licensed()
  {
    // distinct() on the user key counts a user with several sessions, even across contexts, only
    // once.
    return licensedSession()
      .distinct()
      .count();
  }

  /**
   * allows to check for the same user
   * @param user linked to current session
   * @return true if the user is linked to a licensed session within any context
   */
  public boolean hasLicensedSession(IUser user)
  {
    var key = toKey(user);
    return licensedSession().anyMatch(k -> k.equals(key));
  }


  /**
   * Skips temporary sessions, sessions of the system user and sessions without a user. Contexts
   * from all() are expected to be SecurityContext instances.
   */
  private Stream<String> licensedSession()
  {
    return securityContexts
      .all()
      .stream()
      .map(context -> (SecurityContext)context)
      .flatMap(context -> context.sessions().all().stream())
      .filter(session -> !((ISessionInternal)session).isTemporary())
      .filter(session -> !session.isSessionUserSystemUser())
      .map(ISession::getSessionUser)
      .filter(Objects::nonNull)
      .map(this::toKey);
  }

  private String toKey(IUser user)
  {
    // Plain concatenation without separator, so a null part becomes the text "null". For example
    // "bob", "bob@x" and "e1" give "bobbob@xe1".
    return user.getName() + user.getEMailAddress() + user.getExternalId();
  }

  /**
   * @return the number of all sessions, including those of the system context
   */
  public long all()
  {
    // Unlike licensed(), this counts every session, including temporary, anonymous and system
    // context sessions.
    return securityContexts
      .allWithSystem()
      .stream()
      .map(ISecurityContext::sessions)
      .mapToLong(ISessionRepository::count)
      .sum();
  }

}
