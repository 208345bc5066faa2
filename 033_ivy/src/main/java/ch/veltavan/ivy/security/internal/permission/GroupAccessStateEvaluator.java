/*
 * Reduces a member's access to every permission of a permission group, as SecurityDescriptor
 * reports it, to one GroupAccessState. Four running flags record whether any or all accesses are
 * granted or denied. The checks after the loop pick the state from those flags in a fixed order.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.GroupAccessState;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.ISecurityMember;

public class GroupAccessStateEvaluator
{
  private final SecurityDescriptor securityDescriptor;

  public GroupAccessStateEvaluator(SecurityDescriptor securityDescriptor)
  {
    this.securityDescriptor = securityDescriptor;
  }

  public GroupAccessState get(IPermissionGroup permissionGroup, ISecurityMember member)
  {
    var anyGranted = false;
    var allGranted = true;
    var anyDenied = false;
    var allDenied = true;
    
    for (var access : securityDescriptor.getPermissionAccess(permissionGroup.getAllPermissions(), member))
    {
      allGranted &= access.isGranted();
      anyGranted |= access.isGranted();
      allDenied &= access.isDenied();
      anyDenied |= access.isDenied();
      
      // Stops early once the group is known to be mixed, since no later access can reset
      // anyGranted or anyDenied.
      if (!allGranted && anyGranted && !allDenied && anyDenied)
      {
        return GroupAccessState.SOME_GRANTED_AND_SOME_DENIED;
      }
    }
    
    // An empty group leaves both all-flags true and yields ALL_GRANTED. For example, granted then
    // unset gives SOME_GRANTED, while granted then denied returns from inside the loop.
    if (allGranted)
    {
      return GroupAccessState.ALL_GRANTED;
    }
    if (allDenied)
    {
      return GroupAccessState.ALL_DENIED;
    }
    if (anyGranted && anyDenied)
    {
      return GroupAccessState.SOME_GRANTED_AND_SOME_DENIED;
    }
    if (anyGranted)
    {
      return GroupAccessState.SOME_GRANTED;
    }
    if (anyDenied)
    {
      return GroupAccessState.SOME_DENIED;
    }
    return GroupAccessState.NONE_GRANTED_OR_DENIED;
  }
}
