/*
 * Loads all stored users in one transaction of the context, keeps only the external ones other
 * than the user named SYSTEM, and returns them as a set.
 */
package ch.veltavan.ivy.security.internal.system.synch.operations;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.system.synch.SynchContext;

import java.util.Set;
import java.util.stream.Collectors;

public class UsersFindOperation
{
  private final SynchContext ctx;

  public UsersFindOperation(SynchContext ctx)
  {
    this.ctx = ctx;
  }

  public Set<IUser> execute()
  {
    return ctx.tx().executeAndGet(this::execute);
  }

  private Set<IUser> execute(IPersistentTransaction tx)
  {
    return ctx.users().all(tx).stream()
        .filter(UsersFindOperation::isNotSystemUser)
        .filter(IUser::isExternal)
        .collect(Collectors.toSet());
  }

  private static boolean isNotSystemUser(IUser user)
  {
    // The comparison is exact and case-sensitive, so only a user named exactly SYSTEM is excluded.
    return !"SYSTEM".equals(user.getName());
  }

}
