/*
 * Declares the contract of a permission holder: it answers whether a session has a permission,
 * records grants and denials of single permissions or whole permission groups for a security
 * member, and reports the resulting accesses. Each descriptor belongs to one descriptor type and
 * is identified by a numeric id.
 */
package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

import java.util.List;

@PublicAPI
public interface ISecurityDescriptor
{
  @PublicAPI
  boolean hasPermission(ISession session, IPermission permission);
  
  @PublicAPI
  List<IPermission> getPermissions();
  
  @PublicAPI
  ISecurityDescriptorType getSecurityDescriptorType();
  
  @PublicAPI
  List<IAccessControl> getAccessControlsForPermission(IPermission permission);
  
  @PublicAPI
  void grantPermission(IPermission permission, ISecurityMember member);

  @PublicAPI
  void ungrantPermission(IPermission permission, ISecurityMember member);

  @PublicAPI
  void denyPermission(IPermission permission, ISecurityMember member);

  @PublicAPI
  void undenyPermission(IPermission permission, ISecurityMember member);

  @PublicAPI
  void grantPermissions(IPermissionGroup permissionGroup, ISecurityMember member);

  @PublicAPI
  void ungrantPermissions(IPermissionGroup permissionGroup, ISecurityMember member);

  @PublicAPI
  void denyPermissions(IPermissionGroup permissionGroup, ISecurityMember member);

  @PublicAPI
  void undenyPermissions(IPermissionGroup permissionGroup, ISecurityMember member);
  
  @PublicAPI
  IPermissionAccess getPermissionAccess(IPermission permission, ISecurityMember member);
  
  @PublicAPI
  List<IPermissionAccess> getPermissionAccesses(ISecurityMember member);
  
  @PublicAPI
  IPermissionGroupAccess getPermissionGroupAccess(IPermissionGroup permissionGroup, ISecurityMember member);

  /**
   * Counterpart of hasPermission with no result value, so a caller learns the outcome only from
   * whether the call returns normally or throws.
   */
  @PublicAPI
  void checkPermission(ISession session, IPermission permission);
  
  @PublicAPI
  long getId();
  
  /**
   * The only member without the public API marker; it needs an open persistence transaction and
   * addresses the permission by name rather than by object.
   */
  void deletePermission(IPersistentTransaction tx, String permissionName);  

}
