/*
 * Immutable result of evaluating one permission for a member: the permission, its AccessState and,
 * for inherited results, the role whose setting applies. The static factories decide which states
 * carry a holder. Explicit and unset states always get null, while granted and denied keep the
 * given role. The create overloads map an IAccessControl's grant flag onto these factories.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.AccessState;
import ch.veltavan.ivy.security.IAccessControl;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionAccess;
import ch.veltavan.ivy.security.IRole;

public class PermissionAccess implements IPermissionAccess
{
  private final IPermission permission;
  private final AccessState accessState;
  /**
   * Null for the explicit and not-granted-or-denied states, so callers must check it before use.
   */
  private final IRole permissionHolder;
  
  private PermissionAccess(IPermission permission, AccessState accessState, IRole permissionHolder)
  {
    this.permission = permission;
    this.accessState = accessState;
    this.permissionHolder = permissionHolder;
  }

  
  @Override
  public AccessState getAccessState()
  {
    return accessState;
  }

  @Override
  public boolean isGranted()
  {
    return accessState.isGranted();
  }
  
  @Override
  public boolean isDenied()
  {
    return accessState.isDenied();
  }

  @Override
  public boolean isExplicit()
  {
    return accessState.isExplicit();
  }  

  @Override
  public IRole getPermissionHolder() 
  {
    return permissionHolder;
  }
  
  @Override
  public IPermission getPermission()
  {
    return permission;
  }
  
  public static IPermissionAccess explicitGranted(IPermission permission)
  {
    return new PermissionAccess(permission, AccessState.EXPLICIT_GRANTED, null);
  }
  
  public static IPermissionAccess explicitDenied(IPermission permission)
  {
    return new PermissionAccess(permission, AccessState.EXPLICIT_DENIED, null);
  }
  
  public static IPermissionAccess notGrantedNotDenied(IPermission permission)
  {
    return new PermissionAccess(permission, AccessState.NOT_GRANTED_OR_DENIED, null);
  }
  
  public static IPermissionAccess denied(IPermission permission, IRole permissionHolder)
  {
    return new PermissionAccess(permission, AccessState.DENIED, permissionHolder);
  }
  
  public static IPermissionAccess granted(IPermission permission, IRole permissionHolder)
  {
    return new PermissionAccess(permission, AccessState.GRANTED, permissionHolder);
  }
  
  /**
   * Used where the ACL belongs to a non-role member: an existing ACL always gives an explicit
   * state.
   */
  public static IPermissionAccess create(IPermission permission, IAccessControl acl)
  {
    if (acl.isGranted())
    {
      return explicitGranted(permission);
    }
    return explicitDenied(permission);
  }
  
  /**
   * explicit selects the explicit states and drops the role; otherwise the role becomes the
   * holder. For example, a denying ACL found on a parent role with explicit false gives DENIED
   * with that parent as holder.
   */
  public static IPermissionAccess create(IPermission permission, IAccessControl acl, IRole role, boolean explicit)
  {
    if (acl.isGranted())
    {
      if (explicit)
      {
        return explicitGranted(permission);
      }
      return granted(permission, role);
    }
    if (explicit)
    {
      return explicitDenied(permission);
    }
    return denied(permission, role);
  }
  
  @Override
  public String toString()
  {
    return "PermissionAccess [permission=" + permission.getName() + ", accessState=" + accessState + "]";
  }
}
