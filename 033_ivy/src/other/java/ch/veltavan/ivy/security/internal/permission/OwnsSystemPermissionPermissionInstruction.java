/*
 * Rule leaf for OWNS name@SYSTEM PERMISSION: the permission is checked against the system through
 * the context, not against the checked object's security context.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.util.IvyRuntimeException;

class OwnsSystemPermissionPermissionInstruction implements IPermissionInstruction
{
  private IPermission fPermission;

  /**
   * 
   * @param permission must not be <code>null</code>
   */
  OwnsSystemPermissionPermissionInstruction(IPermission permission)
  {
    assert permission != null : "Parameter permission must not be null";
    fPermission = permission;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    return context.hasSystemPermission(fPermission);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // A PersistencyException raised while building the text is rethrown wrapped in
    // IvyRuntimeException; for a permission named Read the text is OWNS Read@SYSTEM PERMISSION.
    try
    {
      StringBuilder sb = new StringBuilder(1000);
      sb.append("OWNS ");
      sb.append(fPermission.getName());
      sb.append("@SYSTEM");
      sb.append(" PERMISSION");
      return sb.toString();
    }
    catch (PersistencyException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }
}
