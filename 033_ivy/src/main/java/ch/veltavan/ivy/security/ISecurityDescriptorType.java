/*
 * Describes a kind of security descriptor: a named type with its permissions, a root permission
 * group and an id.
 */
package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

import java.util.List;

@PublicAPI
public interface ISecurityDescriptorType
{
  /**
   * Names usable with a lookup by type name such as findSecurityDescriptorType.
   */
  public static final String SYSTEM = "System";

  public static final String APPLICATION = "Application";
  
  @PublicAPI
  String getName();

  @PublicAPI
  List<IPermission> getPermissions();
  
  @PublicAPI
  IPermissionGroup getRootPermissionGroup();
  
  @PublicAPI
  long getId();
}
