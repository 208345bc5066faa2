/*
 * Logs a user into an existing session once an OAuth2 provider has verified the name. The user is
 * fetched with UserFetcherOnLogin inside a transaction of the security context and then set as the
 * session user, tagged "OAUTH2-" plus the provider. A null result throws a RuntimeException before
 * the session is touched.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.auth.UserFetcherOnLogin;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.log.Logger;

public class VerifiedUserAuth {

  public record AuthContext(String userName, ISession session, ISecurityContext securityContext, String provider) {
  }

  private static final Logger LOGGER = Logger.getLogger(VerifiedUserAuth.class);

  public static void authenticate(AuthContext auth) {
    LOGGER.debug("authenticate " + auth.userName());
    // The casts to SecurityContext here and to ISessionInternal below need those implementations,
    // and any other ISecurityContext or ISession type fails with ClassCastException.
    var internal = (SecurityContext) auth.securityContext();
    String synchReason = "OAuth2 authentication for user '" + auth.userName() + "'";
    IUser user = internal.tx().executeAndGet(
            tx -> new UserFetcherOnLogin(internal, tx, synchReason).get(auth.userName()));
    if (user == null) {
      throw new RuntimeException("Could not authenticate user " + auth.userName());
    }
    ((ISessionInternal) auth.session()).changeSessionUser(user, "OAUTH2-" + auth.provider());
  }

}
