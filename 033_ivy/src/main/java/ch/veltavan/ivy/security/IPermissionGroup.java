package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * A permission group might represent one ore more permissions in the system.<br>
 * Use the {@link #getName()} to describe the permission group using a string representation.<br>
 * Use the {@link #getAllPermissions()} to check which single permission this might represent.<br>
 */
@PublicAPI
public interface IPermissionGroup
{
  /**
   * @return list of all permissions which are direct child of this permission group. Never null but might be empty.
   */
  @PublicAPI
  List<IPermission> getPermissions();
  
  /**
   * Returns a list of all child permissions and permission groups recursively.
   * 
   * @return all permission represented by this permission group. Never null but might be empty.
   */
  @PublicAPI
  List<IPermission> getAllPermissions();
  
  /**
   * A list of all child permission groups of this group.
   * @return list of the next deep level of child groups. Never null but might be empty.
   */
  @PublicAPI
  List<IPermissionGroup> getChildGroups();
  
  /**
   * The parent of this permission group in case of a hierarchical permission structure.<br>
   * @return parent permission group or null if this is the top level group.
   */
  @PublicAPI
  IPermissionGroup getParent();
    
  /**
   * The unique id of the permission group.<br>
   * The id is kept unique within the current running system session.
   * @return the unique persistent id
   */
  @PublicAPI
  long getId();
  
  /**
   * @return the string representation of this permission group without parent groups.
   */
  @PublicAPI
  String getName();
}
