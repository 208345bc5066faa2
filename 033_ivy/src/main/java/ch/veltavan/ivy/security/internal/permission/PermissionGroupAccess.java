/*
 * Immutable pairing of a permission group with the GroupAccessState computed for a member, with
 * boolean views of that state.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.GroupAccessState;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.IPermissionGroupAccess;

public class PermissionGroupAccess implements IPermissionGroupAccess
{
  private final IPermissionGroup permissionGroup;
  private final GroupAccessState accessState;

  public PermissionGroupAccess(IPermissionGroup permissionGroup, GroupAccessState accessState)
  {
    this.permissionGroup = permissionGroup;
    this.accessState = accessState;
  }

  @Override
  public GroupAccessState getAccessState()
  {
    return accessState;
  }

  @Override
  public IPermissionGroup getPermissionGroup()
  {
    return permissionGroup;
  }
  
  @Override
  public boolean isDeniedAllPermissions()
  {
    // True only for ALL_DENIED, so a group that is partly denied and partly unset does not count.
    if(accessState == GroupAccessState.ALL_DENIED)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isGrantedAllPermissions()
  {
    // An empty group is evaluated as ALL_GRANTED by GroupAccessStateEvaluator and so returns true
    // here.
    if(accessState == GroupAccessState.ALL_GRANTED)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isDeniedAnyPermission()
  {
    // Delegates to the state's own any-denied rule instead of testing for a single value, so mixed
    // states are decided there.
    return accessState.isAnyDenied();
  }

  @Override
  public boolean isGrantedAnyPermission()
  {
    return accessState.isAnyGranted();
  }
}
