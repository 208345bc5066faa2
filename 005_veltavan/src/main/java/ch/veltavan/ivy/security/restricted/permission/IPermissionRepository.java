/*
 * Declares lookup by id or name, creation and deletion of permissions. Guice binds it to
 * PermissionRepository unless a binding overrides it. Both static accessors resolve the
 * implementation from the global injector; get logs a removal deprecation first.
 */
package ch.veltavan.ivy.security.restricted.permission;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.internal.permission.PermissionRepository;

import com.google.inject.ImplementedBy;

@ImplementedBy(PermissionRepository.class)
public interface IPermissionRepository {

  /**
   * All permissions below this Id are system permissions.
   */
  long MINIMUM_ID_OF_NON_SYSTEM_PERMISSION = 1000000L;

  IPermission findById(long permissionId);
  
  IPermission findByName(String permissionName);

  IPermission create(String permissionName);

  void delete(IPermission permissionToDelete);

  @Deprecated(since = "9.1", forRemoval = true)
  static IPermissionRepository get() {
    DeprecationLogger.deprecatedMethod(IPermissionRepository.class, "get()")
      .forRemoval().insteadUseMethod("instance()").log();
    // Same lookup as instance; only the deprecation log differs.
    return DiCore.getGlobalInjector().getInstance(IPermissionRepository.class);
  }
  
  static IPermissionRepository instance() {
    return DiCore.getGlobalInjector().getInstance(IPermissionRepository.class);
  }
}
