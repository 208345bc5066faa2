/*
 * Checks a user name and password and reports the outcome as an AuthenticationResult rather than
 * throwing. The name SYSTEM is refused outright. The user is then fetched and possibly
 * synchronised from the identity provider. External users are checked by the provider's
 * PasswordAuthenticator when the provider has one. Every other user is checked against the
 * password hash stored in the local user data.
 */
package ch.veltavan.ivy.security.internal.auth;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.identity.spi.auth.password.Context;
import ch.veltavan.ivy.security.identity.spi.auth.password.PasswordAuthenticator;
import ch.veltavan.ivy.security.identity.spi.auth.password.Result;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.user.User;
import ch.veltavan.ivy.security.session.AuthenticationResult;
import ch.veltavan.security.Password;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import org.apache.commons.lang3.StringUtils;

public class UserPasswordAuthentication {

  private final SecurityContext securityContext;
  private final IPersistentTransaction tx;

  public UserPasswordAuthentication(SecurityContext securityContext, IPersistentTransaction tx) {
    this.securityContext = securityContext;
    this.tx = tx;
  }

  public AuthenticationResult authenticate(String userName, Password password) {
    // The comparison is case-sensitive, so only the exact name SYSTEM is blocked here.
    if ("SYSTEM".equals(userName)) {
      return AuthenticationResult.failed("Not allowed to login as system user.");
    }
    // The synch reason names the user, for example: User/Password authentication for user 'alice'.
    IUser user = new UserFetcherOnLogin(securityContext, tx, "User/Password authentication for user '"+userName+"'").get(userName);
    if (user == null) {
      return AuthenticationResult.failed("User not found");
    }
    try {

      if (user.isExternal()) {
        Authenticator authenticator = securityContext.identityProvider().authenticator();
        // An external user whose provider has no password authenticator is not rejected here; it
        // falls through to the local hash check.
        if (authenticator instanceof PasswordAuthenticator passwordAuthenticator) {
          var ctx = new Context(securityContext.config(), user, password);
          Result result = passwordAuthenticator.authenticate(ctx);
          if (result.successful()) {
            return AuthenticationResult.success(user);
          }
          // The provider's reason is passed on unchanged, and it is non-null because successful()
          // returned false.
          return AuthenticationResult.failed(result.reason());
        }
      }

      // The cast expects every user reaching this point to be a User; any other type throws a
      // ClassCastException, which the catch below turns into a failed result.
      return authenticateIvyManagedUser((User)user, password);

    }
    catch (Exception ex) {
      // Any exception from the provider, the cast or the local check becomes a failed result that
      // carries the exception.
      return AuthenticationResult.failed(ex);
    }
  }

  private AuthenticationResult authenticateIvyManagedUser(User user, Password password) {
    // The enabled state is checked only on the local path; the provider path returns before this
    // point.
    if (!user.isEnabled()) {
      return AuthenticationResult.failed("User is disabled");
    }

    // A null or empty clear-text password fails before any hash comparison.
    if (StringUtils.isEmpty(password.getClearTextPassword())) {
      return AuthenticationResult.failed("No password set");
    }

    // The stored hash is read through the same transaction that was used for the user lookup.
    if (!HashedPasswordVerifier.passwordMatches(password.getClearTextPassword(), user.getData(tx).getPasswordHash())) {
      return AuthenticationResult.failed("Wrong password");
    }

    return AuthenticationResult.success(user);
  }
}
