/*
 * Finds the user for a login, first in the local store within the given transaction, and
 * synchronises it from the identity provider when needed. A locally found user is returned
 * directly unless synch on login is configured. When synch on login is configured, or no local
 * user exists, the provider's single-user reader, if there is one, synchronises the user. The
 * synchronised user then replaces the local result.
 */
package ch.veltavan.ivy.security.internal.auth;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.system.synch.Log4jSynchLog;
import ch.veltavan.ivy.security.internal.system.synch.SingleUserSynchronizer;
import ch.veltavan.ivy.security.synch.UserSynchResult;

public class UserFetcherOnLogin {

  private final SecurityContext securityContext;
  private final IPersistentTransaction tx;
  private final String synchReason;

  public UserFetcherOnLogin(SecurityContext securityContext, IPersistentTransaction tx, String synchReason) {
    this.securityContext = securityContext;
    this.tx = tx;
    this.synchReason = synchReason;
  }

  public IUser get(String userName) {
    IUser user = securityContext.users().find(tx, userName);
    boolean synchOnLogin = securityContext.config().userSynch().onLogin();
    // For example, with synch on login off and a local user found, the provider is never asked;
    // with it on, the provider is consulted even for users already stored locally.
    if (!synchOnLogin && user != null) {
      // no need to synch from IdP
      return user;
    }

    // identityProvider() must be non-null here, because its reader is requested without a check.
    SingleUserReader identityReader = securityContext.identityProvider().singleUserReader();
    if (identityReader != null) {
      var synchronizer = new SingleUserSynchronizer(securityContext, identityReader, new Log4jSynchLog(), synchReason);
      UserSynchResult result = synchronizer.execute(userName);
      var resultUser = result.getUser();
      // If synchronisation yields no user, the local lookup result is kept, which may be null.
      if (resultUser != null) {
        user = resultUser;
      }
    }
    return user;
  }

}
