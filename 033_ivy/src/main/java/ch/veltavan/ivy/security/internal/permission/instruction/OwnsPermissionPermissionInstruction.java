/*
 * Holds when the context's hasPermission accepts the stored permission; toString renders it as
 * OWNS <name> PERMISSION.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import ch.veltavan.ivy.security.IPermission;

class OwnsPermissionPermissionInstruction implements IPermissionInstruction
{
  private final IPermission permission;

  OwnsPermissionPermissionInstruction(IPermission permission)
  {
    this.permission = permission;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    return context.hasPermission(permission);
  }

  @Override
  public String toString()
  {
    return "OWNS " + permission.getName() + " PERMISSION";
  }
  
}
