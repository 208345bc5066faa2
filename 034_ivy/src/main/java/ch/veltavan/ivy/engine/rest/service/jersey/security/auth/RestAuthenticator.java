package ch.veltavan.ivy.engine.rest.service.jersey.security.auth;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * The {@link RestAuthenticator} allows to pass different authentication mechanisms into the list
 * that is used to apply authentication mechanisms onto sessions.
 * To list new mechanism in that chain, {@link RestAuthProviders#forHeader(String)} must be adapted.
 *
 */
public interface RestAuthenticator
{
  Optional<ISession> authenticateOn(ISecurityContext securityContext);

  boolean authenticateSession(ISession session);

  /**
   * Runs the login step on a new temporary session labelled with reason. Success is judged by
   * whether the session user became known, not by any value the step returns.
   */
  default Optional<ISession> auth(ISecurityContext securityContext, Consumer<ISession> auth, String reason)
  {
    var sessions = (ISessionRepositoryInternal) securityContext.sessions();
    var session = sessions.createTemporary(reason);
    try
    {
      auth.accept(session);
    }
    finally
    {
      // Runs even when the login step throws, so a failed attempt never leaves a temporary session
      // alive.
      if (session.isSessionUserUnknown())
      {
        sessions.destroy(session.getIdentifier(), "LOGIN-NOT-SUCCESSFUL");
      }
      else
      {
        return Optional.of(session);
      }
    }
    // Reached only after the session was destroyed.
    return Optional.empty();
  }
}
