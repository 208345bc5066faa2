package ch.veltavan.ivy.security.internal.system.synch.operations;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.system.synch.SynchContext;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Get all people that are external (= synchronized) by an IdentityProvider.
 */
public class UsersFindOperation {

  private final SynchContext ctx;

  public UsersFindOperation(SynchContext ctx) {
    this.ctx = ctx;
  }

  public Set<IUser> execute() {
    return ctx.tx().executeAndGet(this::execute);
  }

  /**
   * Collects only users flagged external. The SYSTEM user is left out by name even if it is
   * flagged external.
   */
  private Set<IUser> execute(IPersistentTransaction tx) {
    return ctx.users().all(tx).stream()
      .filter(UsersFindOperation::isNotSystemUser)
      .filter(IUser::isExternal)
      .collect(Collectors.toSet());
  }

  /**
   * The system user is never handled as an external user.
   *
   * @return true if the user is not the system user.
   */
  private static boolean isNotSystemUser(IUser user) {
    // Case-sensitive match, so a user named "system" counts as an ordinary user.
    return !"SYSTEM".equals(user.getName());
  }
}
