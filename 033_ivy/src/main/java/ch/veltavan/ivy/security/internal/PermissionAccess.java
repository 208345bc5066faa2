/*
 * Builds immutable permission access results that pair a permission with an AccessState and, for
 * non-explicit results, the role the state came from. Callers go through the static factories. The
 * two create methods pick a factory from the access control entry's granted flag and, in the
 * four-argument form, from the explicit flag. The query methods delegate to the AccessState.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.AccessState;
import ch.veltavan.ivy.security.IAccessControl;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionAccess;
import ch.veltavan.ivy.security.IRole;

public class PermissionAccess implements IPermissionAccess
{

  private final IPermission permission;
  private final AccessState accessState;
  private final IRole permissionHolder;

  /**
   * Private, so every instance comes from the factories; explicit and neutral results carry a null
   * holder.
   */
  private PermissionAccess(IPermission permission, AccessState accessState,
          IRole permissionHolder) 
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

  public static IPermissionAccess create(IPermission permission, IAccessControl acl)
  {
    // Always explicit: a granted entry gives EXPLICIT_GRANTED, any other entry gives
    // EXPLICIT_DENIED, and no role is kept.
    if (acl.isGranted())
    {
      return explicitGranted(permission);
    }
    else
    {
      return explicitDenied(permission);
    }
  }

  public static IPermissionAccess create(IPermission permission, IAccessControl acl, IRole role, boolean explicit)
  {
    if (acl.isGranted())
    {
      // Explicit results drop the role; otherwise the role is kept as holder, so a non-granted,
      // non-explicit entry gives DENIED with that role.
      if (explicit)
      {
        return explicitGranted(permission);
      }
      else
      {
        return granted(permission, role);
      }
    }
    else
    {
      if (explicit)
      {
        return explicitDenied(permission);
      }
      else
      {
        return denied(permission, role);
      }
    }
  }

  
}
