/*
 * Holds the access state of a permission group as a whole. The all-checks compare it directly with
 * ALL_DENIED or ALL_GRANTED, while the any-checks ask the GroupAccessState itself.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.GroupAccessState;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.IPermissionGroupAccess;

public class PermissionGroupAccess implements IPermissionGroupAccess {

  private IPermissionGroup fPermissionGroup;
  private GroupAccessState fAccessState;
  
  public PermissionGroupAccess(IPermissionGroup permissionGroup, GroupAccessState accessState) {
    fPermissionGroup = permissionGroup;
    fAccessState = accessState;
  }

  @Override
  public GroupAccessState getAccessState() {
    return fAccessState;
  }

  @Override
  public IPermissionGroup getPermissionGroup() {
    return fPermissionGroup;
  }

  @Override
  public boolean isDeniedAllPermissions() {
    if (fAccessState == GroupAccessState.ALL_DENIED) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isGrantedAllPermissions() {
    if (fAccessState == GroupAccessState.ALL_GRANTED) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isDeniedAnyPermission() {
    // A null state from the constructor makes the any-checks throw, while the all-checks just
    // return false.
    return fAccessState.isAnyDenied();
  }

  @Override
  public boolean isGrantedAnyPermission() {
    return fAccessState.isAnyGranted();
  }
}
