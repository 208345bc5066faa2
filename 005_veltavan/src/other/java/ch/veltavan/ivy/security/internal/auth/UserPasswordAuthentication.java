/*
 * Checks a user name and password against one security system, reading user data through the given
 * persistence transaction. The reserved name SYSTEM is refused first, then the user is fetched.
 * External users are verified by the identity provider's PasswordAuthenticator. All other users,
 * and external users whose provider has no such authenticator, are checked against the stored
 * password hash. Every outcome, including thrown exceptions, is returned as an
 * AuthenticationResult.
 */
package ch.veltavan.ivy.security.internal.auth;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.auth.password.Context;
import ch.veltavan.ivy.security.identity.spi.auth.password.PasswordAuthenticator;
import ch.veltavan.ivy.security.identity.spi.auth.password.Result;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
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
    // This is an exact, case-sensitive match, so only "SYSTEM" is refused here.
    if ("SYSTEM".equals(userName)) {
      return AuthenticationResult.failed("Not allowed to login as system user.");
    }
    IUser user = new UserFetcherOnLogin(securityContext, tx, "User/Password authentication for user '"+userName+"'").get(userName);
    if (user == null) {
      return AuthenticationResult.failed("User not found");
    }

    try {
      if (user.isExternal()) {
        var authenticator = securityContext.identityProvider().authenticator();
        if (authenticator instanceof PasswordAuthenticator passwordAuthenticator) {
          var ctx = new Context(securityContext.config(), user, password);
          Result result = passwordAuthenticator.authenticate(ctx);
          if (result.successful()) {
            return AuthenticationResult.success(user);
          } else {
            return AuthenticationResult.failed(result.reason());
          }
        }
      }
      // Reached for internal users, and for external users whose provider authenticator is not a
      // PasswordAuthenticator. The cast expects the fetched user to be a User.
      return authenticateIvyManagedUser((User)user, password);
    } catch(Exception ex) {
      return AuthenticationResult.failed(ex);
    }
  }

  private AuthenticationResult authenticateIvyManagedUser(User user, Password password) {
    if (!user.isEnabled()) {
      return AuthenticationResult.failed("User is disabled");
    }
    // A null or empty clear-text password is rejected here, so it never reaches the hash
    // comparison.
    if (StringUtils.isEmpty(password.getClearTextPassword())) {
      return AuthenticationResult.failed("No password set");
    }
    if (!HashedPasswordVerifier.passwordMatches(password.getClearTextPassword(), user.getData(tx).getPasswordHash())) {
      return AuthenticationResult.failed("Wrong password");
    }
    return AuthenticationResult.success(user);
  }

}
