/*
 * Disables an enabled external user, clearing its external name and id, then counts and traces the
 * change in the shared context.
 */
package ch.veltavan.ivy.security.internal.system.synch.operations;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.system.synch.SynchContext;
import ch.veltavan.ivy.security.internal.user.User;

public class DisableUserOperation
{
  private final SynchContext ctx;

  public DisableUserOperation(SynchContext ctx)
  {
    this.ctx = ctx;
  }

  public void execute(IUser dbUser)
  {
    // Users that are already disabled or not external are left as they are and are not counted.
    if (!dbUser.isEnabled())
    {
      return;
    }

    if (!dbUser.isExternal())
    {
      return;
    }

    dbUser.disable();
    ((User)dbUser).setExternalName(null);
    ((User)dbUser).setExternalId(null);

    ctx.stats().increaseUserDisabled();
    ctx.log().trace("Disabled user '"+dbUser.getName()+"'");
  }

}
