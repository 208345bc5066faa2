/*
 * Rule leaf for OWNS name PERMISSION that holds one permission and asks the context whether the
 * checked object's security context grants it.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.IPermission;

class OwnsPermissionPermissionInstruction implements IPermissionInstruction
{
  private final IPermission fPermission;

  /**
   * Construct a new instruction.
   * 
   * @param permission the permission object, must not be <code>null</code>
   */
  OwnsPermissionPermissionInstruction(IPermission permission)
  {
    assert permission != null : "Parameter permission must not be null";
    fPermission = permission;
  }

  /*
   * (non-Javadoc)
   * @see ch.veltavan.ivy.security.internal.permission.IPermissionInstruction#execute(ch.veltavan.ivy.security.
   * internal.permission.IPermissionInstructionContext)
   */
  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // The context answers false when the checked object has no security context, without looking
    // at the permission at all.
    return context.hasPermission(fPermission);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // For a permission named Read this yields OWNS Read PERMISSION.
    StringBuilder sb = new StringBuilder();
    sb.append("OWNS ");
    sb.append(fPermission.getName());
    sb.append(" PERMISSION");
    return sb.toString();
  }
}
