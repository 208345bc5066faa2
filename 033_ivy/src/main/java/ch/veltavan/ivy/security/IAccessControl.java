package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * An access control holds an explicitly defined access definition of a {@link IPermission} stored in the
 * security repository.<br>
 * Such an explicit defined access information might explicitly grant or deny the access on a permission.<br>
 * If the access definition state is not explicitly defined, the granted or denied state of the permission
 * is undefined and not explicitly stored in the repository.<br>
 * In such a situation the final granted or denied state might be determined by roles and groups of roles.
 */
@PublicAPI
public interface IAccessControl
{
  /**
   * The permission on which this access is defined.<br>
   * Note that some permissions might describe complex structures -> several types of permissions.<br>
   * 
   * @return the permission never <code>null</code>.
   */
  @PublicAPI
  IPermission getPermission();

  /**
   * Whether or not {@link IPermission permission} is explicitly defined to be granted.<br>
   * True in case of explicitly granted flag otherwise false.
   * 
   * @return <code>true</code> if permission is explicitly defined as granted.
   */
  @PublicAPI
  boolean isGranted();

  /**
   * @return the {@link ISecurityMember member} to which this access definition applies to.
   */
  @PublicAPI
  ISecurityMember getSecurityMember();

  /**
   * The unique id of all {@link IAccessControl}'s
   * 
   * @return generated id
   */
  @PublicAPI
  long getId();

}
