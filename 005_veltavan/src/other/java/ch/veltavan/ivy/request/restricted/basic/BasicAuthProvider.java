/*
 * Performs HTTP Basic login for an engine session from the Authorization header. The header is
 * parsed once at construction and ignored when the container has already set a user principal.
 * doHttpBasicAuth returns false when there is no header and true on success. On failure it
 * destroys the session and throws an unauthorized RequestException.
 */
package ch.veltavan.ivy.request.restricted.basic;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.security.Password;

import jakarta.servlet.http.HttpServletRequest;

import java.security.Principal;

public class BasicAuthProvider
{
  private static final String LOGIN_NOT_SUCCESSFUL = "LOGIN-NOT-SUCCESSFUL";
  private static final String AUTHORIZATION = "Authorization";
  private final BasicAuthHeader authorization;

  public BasicAuthProvider(HttpServletRequest httpRequest)
  {
    this(getAuthorizationHeader(httpRequest));
  }

  public BasicAuthProvider(BasicAuthHeader authorization)
  {
    this.authorization = authorization;
  }

  // requests already authenticated by the container are not handled here
  private static BasicAuthHeader getAuthorizationHeader(HttpServletRequest httpRequest)
  {
    Principal user = httpRequest.getUserPrincipal();
    if (user != null)
      return null;
    // When fromHeader yields an empty Optional, the field is null, which isAuthorizationSet
    // reports as false.
    return BasicAuthHeader.fromHeader(httpRequest.getHeader(AUTHORIZATION)).orElse(null);
  }

  public boolean isAuthorizationSet()
  {
    if (this.authorization != null)
      return true;
    return false;
  }

  public boolean doHttpBasicAuth(ISession session) throws RequestException
  {
    if (!this.isAuthorizationSet())
      return false;
    var successfulLogin = this.loginHttpBasicUser(session);
    if (successfulLogin)
      return true;
    // Failed credentials end the session with reason LOGIN-NOT-SUCCESSFUL before the unauthorized
    // error is raised.
    session.getSecurityContext().sessions().destroy(session.getIdentifier(), LOGIN_NOT_SUCCESSFUL);
    throw RequestExceptionBuilder.unauthorized()
            .build();
  }

  /**
   * Callers must check isAuthorizationSet first, because the header fields are read without a null
   * check. Only AuthenticationException maps to false. Other exceptions propagate, including the
   * IllegalStateException that AuthenticatedUserCache.current() throws outside an HTTP request.
   */
  public boolean loginHttpBasicUser(ISession session)
  {
    try
    {
      AuthenticatedUserCache.current()
              .authenticateUser(session, this.authorization.getUserName(), new Password(this.authorization.getPassword()), BasicAuthProvider.class);
      return true;
    }
    catch (AuthenticationException ex)
    {
      return false;
    }
  }
}
