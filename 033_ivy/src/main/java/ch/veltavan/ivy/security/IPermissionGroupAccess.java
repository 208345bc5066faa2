package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * A {@link IPermissionGroup permission group} might represent one ore more permissions in the system.<br>
 * This permission group access value holds information which might state several of these permissions as
 * granted or denied for a specific security member.<br>
 * Use the {@link IPermissionGroup#getName()} to describe the permission group using a string representation.<br>
 * 
 * <p>
 * This interface is not meant to be implemented by clients.
 * </p>
 */
@PublicAPI
public interface IPermissionGroupAccess
{
  /**
   * Describes the permission state of all {@link #getPermissionGroup()} child permissions.
   * 
   * @return the summary of the granted state of all permissions of this permission group.
   * 
   * @see IPermissionGroup
   * @see #getPermissionGroup()
   */
  @PublicAPI
  GroupAccessState getAccessState();
  
  /**
   * The permission group where this group access value is associated.<br>
   * 
   * @return the permission group.
   */
  @PublicAPI
  IPermissionGroup getPermissionGroup();

  /**
   * Whether or not all permission(s) of the {@link #getPermissionGroup() permission group}
   * are granted to the security member.
   * 
   * @return true if all child permissions are granted, false otherwise
   */
  @PublicAPI
  boolean isGrantedAllPermissions();

  /**
   * Whether or not at least one permission of the {@link #getPermissionGroup() permission group} 
   * is granted to the security member.
   * 
   * @return true if at least one child permissions is granted, false otherwise
   */
  @PublicAPI
  boolean isGrantedAnyPermission();

  /**
   * Whether or not all permission(s) of the {@link #getPermissionGroup() permission group}
   * are denied to the security member.
   * 
   * @return true if all child permissions are denied, false otherwise
   */
  @PublicAPI
  boolean isDeniedAllPermissions();

  /**
   * Whether or not at least one permission of the {@link #getPermissionGroup() permission group} 
   * is denied to the security member.
   * 
   * @return true if at least one child permissions is denied, false otherwise
   */
  @PublicAPI
  boolean isDeniedAnyPermission();
  
}
