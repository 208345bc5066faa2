/*
 * Reads HTTP basic-auth credentials from a servlet request or a JAX-RS request context and logs a
 * session in with them through the session-scoped AuthenticatedUserCache. The authorization field
 * is fixed at construction. For servlet requests it is null when the container already has a user
 * principal. createSessionIfBasicAuthSuccessful creates and returns a new session, and
 * doHttpBasicAuth logs into an existing one. Both first check isAuthorizationSet and destroy the
 * session when login fails.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.internal.AuthorizationHeader;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.security.Password;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;

/**
 * Login a session if the http-request contains a basic auth header
 */
public class BasicAuthProvider {

  private final AuthorizationHeader authorization;

  public BasicAuthProvider(HttpServletRequest httpRequest) {
    authorization = getAuthorizationHeader(httpRequest);
  }

  public BasicAuthProvider(ContainerRequestContext requestContext) {
    authorization = AuthorizationHeader.fromRequestContext(requestContext);
  }

  private static AuthorizationHeader getAuthorizationHeader(HttpServletRequest httpRequest) {
    Principal user = httpRequest.getUserPrincipal();
    // Returning null here makes isAuthorizationSet false, so a request that is already
    // authenticated skips basic auth.
    if (user != null) {
      // we are already logged in so this is just idempotent behavior
      // => do nothing
      return null;
    }
    return AuthorizationHeader.fromHttpRequest(httpRequest);
  }

  public boolean isAuthorizationSet() {
    if (authorization != null) {
      return true;
    }
    return false;
  }

  public ISession createSessionIfBasicAuthSuccessful(IApplication application, String creationReason) {
    if(!isAuthorizationSet()) {
      return null;
    }
    // The session exists before the login attempt, so a failed login destroys it below and the
    // caller gets null.
    ISession session = application.getSecurityContext().sessions().create(creationReason);
    boolean successfullLogin = loginHttpBasicUser(session);
    if (successfullLogin) {
      return session;
    }
    session.getSecurityContext().sessions().destroy(session.getIdentifier(), "LOGIN-NOT-SUCCESSFUL");
    return null;
  }

  /**
   * Returns false when no authorization is set and true on a successful login. Failed credentials
   * destroy the given session and throw an unauthorized RequestException instead of returning
   * false.
   */
  public boolean doHttpBasicAuth(ISession session) throws RequestException {
    if(!isAuthorizationSet()) {
      return false;
    }
    boolean successfullLogin = loginHttpBasicUser(session);
    if (successfullLogin) {
      return true;
    }
    session.getSecurityContext().sessions().destroy(session.getIdentifier(), "LOGIN-NOT-SUCCESSFUL");
    // in order to log in via http basic auth you NEED to provide credentials!
    throw RequestException.unauthorized().build();
  }

  /**
   * Only AuthenticationException is mapped to false; other exceptions propagate.
   * BasicAuthProvider.class becomes part of the cache key, so users cached here stay apart from
   * those cached for other authenticators.
   */
  public boolean loginHttpBasicUser(ISession session)
  {
    try
    {
      AuthenticatedUserCache cache = DiCore.getGlobalInjector().getInstance(AuthenticatedUserCache.class);
      cache.authenticateUser(session, authorization.getUserName(),
            new Password(authorization.getPassword()),
            BasicAuthProvider.class);
      return true;
    }
    catch (AuthenticationException ex)
    {
      return false;
    }
  }

}
