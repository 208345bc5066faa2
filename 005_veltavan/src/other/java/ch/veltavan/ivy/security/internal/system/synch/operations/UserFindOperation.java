/*
 * Matches an identity coming from an identity provider to an existing local user. It tries three
 * keys in fixed priority, stops at the first hit, and skips any key that is blank. Lookups run in
 * the sync context's transaction against its user repository.
 */
package ch.veltavan.ivy.security.internal.system.synch.operations;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.internal.system.synch.SynchContext;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Tries to find the user to sync in the database
 */
public class UserFindOperation {

  private final SynchContext ctx;

  public UserFindOperation(SynchContext ctx) {
    this.ctx = ctx;
  }

  public IUser execute(UserIdentity userIdentity) {
    // Runs inside the sync context's transaction helper, so all three lookups share one
    // transaction.
    return ctx.tx().executeAndGet(tx -> execute(tx, userIdentity));
  }

  private IUser execute(IPersistentTransaction tx, UserIdentity userIdentity) {
    // The first non-empty Optional wins. For example, if the external id matches nothing but the
    // external name matches, the user-name lookup is never run. The result is null only when all
    // three lookups miss.
    return findByExternalId(tx, userIdentity.externalId())
      .or(() -> findByExternalName(tx, userIdentity.externalName()))
      .or(() -> findByUserName(tx, userIdentity.userName()))
      .orElse(null);
  }

  private Optional<IUser> findByExternalId(IPersistentTransaction tx, String externalId) {
    if (StringUtils.isBlank(externalId)) // externalId is optional
    {
      return Optional.empty();
    }
    IUser user = ctx.users().findByExternalId(tx, externalId);
    return Optional.ofNullable(user);
  }

  private Optional<IUser> findByExternalName(IPersistentTransaction tx, String externalName) {
    if (StringUtils.isBlank(externalName)) // externalName is optional
    {
      return Optional.empty();
    }
    // Several users may share an external name, and only the first one in list order is returned.
    return ctx.users().findByExternalName(tx, externalName)
      .stream().findFirst();
  }

  private Optional<IUser> findByUserName(IPersistentTransaction tx, String userName) {
    if (StringUtils.isBlank(userName)) {
      return Optional.empty();
    }
    return Optional.ofNullable(ctx.users().find(tx, userName));
  }
}
