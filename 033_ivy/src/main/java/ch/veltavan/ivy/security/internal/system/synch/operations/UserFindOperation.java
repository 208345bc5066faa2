/*
 * Looks up the stored user matching an external identity, inside one transaction from the context.
 * It tries the external id first, then the external name, then the user name. A blank key is
 * skipped, the first hit wins, and null is returned when none match.
 */
package ch.veltavan.ivy.security.internal.system.synch.operations;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.internal.system.synch.SynchContext;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class UserFindOperation
{
  private final SynchContext ctx;

  public UserFindOperation(SynchContext ctx)
  {
    this.ctx = ctx;
  }

  public IUser execute(UserIdentity userIdentity)
  {
    return ctx.tx().executeAndGet(tx -> execute(tx, userIdentity));
  }

  private IUser execute(IPersistentTransaction tx, UserIdentity userIdentity)
  {
    // Optional.or runs the later lookups lazily. For example, when a non-blank external id
    // matches, the name queries never run.
    return findByExternalId(tx, userIdentity.externalId())
        .or(() -> findByExternalName(tx, userIdentity.externalName()))
        .or(() -> findByUserName(tx, userIdentity.userName()))
        .orElse(null);
  }

  private Optional<IUser> findByExternalId(IPersistentTransaction tx, String externalId)
  {
    if (StringUtils.isBlank(externalId))
    {
      return Optional.empty();
    }
    var user = ctx.users().findByExternalId(tx, externalId);
    return Optional.ofNullable(user);
  }

  private Optional<IUser> findByExternalName(IPersistentTransaction tx, String externalName)
  {
    if (StringUtils.isBlank(externalName))
    {
      return Optional.empty();
    }
    // Several users may share an external name; only the first one the store returns is used.
    return ctx.users().findByExternalName(tx, externalName).stream().findFirst();
  }

  private Optional<IUser> findByUserName(IPersistentTransaction tx, String userName)
  {
    if (StringUtils.isBlank(userName))
    {
      return Optional.empty();
    }
    return Optional.ofNullable(ctx.users().find(tx, userName));
  }

}
