/*
 * Completes an OAuth2 login: it loads the verified user name through the security context and
 * makes that user the session's user.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.internal.auth.UserFetcherOnLogin;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.log.Logger;

public class VerifiedUserAuth {

  public static record AuthContext(
          String userName,
          ISession session,
          ISecurityContext securityContext,
          String provider) {}

  private static final Logger LOGGER = Logger.getLogger(VerifiedUserAuth.class);

  public static void authenticate(AuthContext auth) {
    LOGGER.debug("authenticate " + auth.userName());
    // Requires the internal SecurityContext implementation; any other ISecurityContext fails with
    // ClassCastException.
    var internal = (SecurityContext) auth.securityContext();

    var synchReason = "OAuth2 authentication for user '" + auth.userName() + "'";
    // The user is fetched inside a transaction, and the fetcher is given a reason text that names
    // the user.
    var user = internal.tx().executeAndGet(tx ->
            new UserFetcherOnLogin(internal, tx, synchReason).get(auth.userName));
    
    // A missing user aborts with a RuntimeException and leaves the session unchanged.
    if (user == null) {
      throw new RuntimeException("Could not authenticate user " + auth.userName());
    }
    ((ISessionInternal)auth.session()).changeSessionUser(user, "OAUTH2-" + auth.provider());
  }

}
