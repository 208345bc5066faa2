/*
 * Declares lookup, creation, deletion and permission assignment for permission groups. Guice binds
 * it to PermissionGroupRepository when no explicit binding is given. Group ids below the stated
 * minimum are reserved for system groups. Both static accessors fetch the implementation from the
 * global injector.
 */
package ch.veltavan.ivy.security.restricted.permission;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.internal.permission.PermissionGroupRepository;

import com.google.inject.ImplementedBy;

@ImplementedBy(PermissionGroupRepository.class)
public interface IPermissionGroupRepository {

  /**
   * Only system permission groups below this id exist.
   */
  long MINIMUM_ID_OF_NON_SYSTEM_PERMISSION_GROUP = 1000000L;

  IPermissionGroup findById(long permissionGroupId);
  
  IPermissionGroup findByName(String permissionGroupName);

  /**
   * parentGroup places the new group in the group tree under an existing group.
   */
  IPermissionGroup create(IPermissionGroup parentGroup, String permissionGroupName);

  void delete(IPermissionGroup groupToDelete);
  
  void addPermission(IPermissionGroup caller, IPermission permissionToAdd);
  
  void removePermission(IPermissionGroup caller, IPermission permissionToRemove);

  @Deprecated(since = "9.1", forRemoval = true)
  static IPermissionGroupRepository get() {
    DeprecationLogger.deprecatedMethod(IPermissionGroupRepository.class, "get()")
      .forRemoval().insteadUseMethod("instance()").log();
    // Performs the same injector lookup as instance after logging the deprecation, so switching
    // callers to instance changes nothing but the log entry.
    return DiCore.getGlobalInjector().getInstance(IPermissionGroupRepository.class);
  }
  
  static IPermissionGroupRepository instance() {
    return DiCore.getGlobalInjector().getInstance(IPermissionGroupRepository.class);
  }
}
