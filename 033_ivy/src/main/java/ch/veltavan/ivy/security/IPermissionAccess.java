package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * PermissionAccess holds a explicitly defined access definition of a {@link IPermission} object.<br>
 * Such an explicit defined access information might explicitly grant or deny the access on a permission.<br>
 * If the access definition state is not explicitly defined, the granted or denied state of the permission
 * is undefined and not explicitly stored in the repository.<br>
 * In such a situation the final granted or denied state might be determined by roles and groups of roles.
 */
@PublicAPI
public interface IPermissionAccess
{ 
  /**
   * Describes the explicit defined permission state of the {@link #getPermission()} object.
   * It might not be in accordance with the {@link #isGranted()} or {@link #isDenied()} which are based
   * on hierarchical relationships. Such relationships might for example be permission group relations or
   * role relations.<br>
   * 
   * @return the explicit permission state stored in repository for {@link #getPermission()}.
   * 
   * @see #getPermission()
   */
  @PublicAPI
  AccessState getAccessState();
  
  /**
   * Whether or not {@link IPermission permission} is explicitly or implicitly defined to be granted.<br>
   * True in case of explicitly granted flag, or if this access flag is empty that is no access state is
   * explicitly defined and the parent grants, or if this access flag is empty and all parent are empty
   * up to the top level role otherwise false.<br>
   * Note that whenever this is <code>true</code> and {@link #getAccessState()} returns <code>NOT_GRANTED_OR_DENIED</code>
   * then it is an implicit granted access because of parent hierarchies and not a explicit granted access
   * persistent in the system.
   * 
   * @return <code>true</code> if permission is explicitly or implicitly defined as granted.
   */
  @PublicAPI
  boolean isGranted();
  
  /**
   * Whether or not {@link IPermission permission} is explicitly or implicitly denied by a parent.<br>
   * True in case of explicitly denied flag, or if this access flag is empty that is no access state is
   * explicitly defined and the parent denies, or if this access flag is empty and all parent are empty
   * up to the top level role otherwise false.<br>
   * Note that whenever this is <code>true</code> and {@link #getAccessState()} returns <code>NOT_GRANTED_OR_DENIED</code>
   * then it is an implicit denied access because of parent hierarchies and not a explicit denied access
   * persistent in the system.
   * 
   * @return <code>true</code> if permission is explicitly or implicitly denied by a parent.
   */
  @PublicAPI
  boolean isDenied();
  
  /**
   * Whether or not {@link IPermission permission} is explicitly defined to be granted or explicitly
   * defined to be denied.<br>
   * True in case of explicitly granted or denied flag, otherwise false.
   * 
   * @return <code>true</code> if permission is explicitly defined.
   */
  @PublicAPI
  boolean isExplicit();

  /**
   * @return the {@link IRole} to which this access definition applies to.
   */
  @PublicAPI
  IRole getPermissionHolder();

  /**
   * The permission on which this access is defined.<br>
   * Note that some permissions might describe complex structures -> several types of permissions.<br>
   * 
   * @return the permission never <code>null</code>.
   */
  @PublicAPI
  IPermission getPermission();

}
