/*
 * Holds when the context's hasSystemPermission accepts the stored permission, which goes to the
 * security manager and does not use the checked object. Renders as OWNS <name>@SYSTEM PERMISSION.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.util.IvyRuntimeException;

class OwnsSystemPermissionPermissionInstruction implements IPermissionInstruction
{
  private final IPermission permission;

  OwnsSystemPermissionPermissionInstruction(IPermission permission)
  {
    this.permission = permission;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    return context.hasSystemPermission(permission);
  }

  @Override
  public String toString()
  {
    // A PersistencyException thrown by getName is rethrown wrapped in IvyRuntimeException, so
    // callers of toString see that type.
    try
    {
      return new StringBuilder(1000)
          .append("OWNS ")
          .append(permission.getName())
          .append("@SYSTEM")
          .append(" PERMISSION")
          .toString();
    }
    catch (PersistencyException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }
}
