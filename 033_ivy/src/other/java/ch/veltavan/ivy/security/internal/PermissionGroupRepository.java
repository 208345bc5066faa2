/*
 * Stores permission groups through the security manager's persistency service and offers lookup,
 * creation, deletion and permission assignment for them. start must run before any other method,
 * because it builds the class persistency service and the client-side children collection that
 * every query and change goes through. stop tears that service down again. Groups with ids below
 * AUTO_ID_OFFSET are refused for deletion and permission edits, and each deletion or permission
 * change afterwards invalidates the security manager's default permissions.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.internal.data.PermissionGroupData;
import ch.veltavan.ivy.security.internal.db.DbPermissionGroupData;
import ch.veltavan.ivy.security.restricted.permission.IPermissionGroupRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PermissionGroupRepository implements IPermissionGroupRepository
{
  /** Ids below this value belong to system permission groups */
  private static final long AUTO_ID_OFFSET = 1000000L;

  @Inject
  private SecurityManager securityManager;
  /**
   * Null until start runs; it is used directly for the group-to-permission relation writes, while
   * permissionGroups wraps it for lookups, creation and deletion.
   */
  private IClassPersistencyService<PermissionGroupData> permissionGroupPersistencyService;
  private PersistentClientObjectChildren<PermissionGroupData, IPermissionGroup, PermissionGroup> permissionGroups;

  @Override
  public IPermissionGroup findByName(String name)
  {
    return permissionGroups
      .find()
      .withFilter(DbPermissionGroupData.COLUMN_NAME, name)
      .any();
  }

  @Override
  public IPermissionGroup findById(long id)
  {
    return permissionGroups
      .find()
      .byId(id);
  }

  @Override
  public IPermissionGroup create(IPermissionGroup parent, String name)
  {
    API.checkParameterNotNull(parent, "parent");
    API.checkParameterNotBlank(name, "name");
    // The new record is built with a null id; only the parent's id and the name are set before
    // createChild stores it, so parent must be non-null for getId.
    PermissionGroupData data = new PermissionGroupData(null, parent.getId(), name);
    return permissionGroups.createChild(data);
  }

  @Override
  public void delete(IPermissionGroup permissionGroup)
  {
    API.checkParameterNotNull(permissionGroup, "permissionGroup");
    // Boundary example: a group with id 999999 is rejected, while one with id 1000000 passes,
    // matching the initial identifier set in start.
    if (permissionGroup.getId() < AUTO_ID_OFFSET)
    {
      throw new IllegalArgumentException("Cannot delete system permission group '"+ permissionGroup.getName() + "'");
    }
    permissionGroups.deleteChild(permissionGroup.getId());
    // Reached only after deleteChild returns, so a delete that throws leaves the default
    // permissions untouched.
    securityManager.defaultPermissions().invalidate();
  }

  @Override
  public void addPermission(IPermissionGroup group, IPermission permission)
  {
    API.checkParameterNotNull(group, "group");
    API.checkParameterNotNull(permission, "permission");
    // The same system group guard as in delete, checked before any transaction is opened.
    if (group.getId() < AUTO_ID_OFFSET)
    {
      throw new IllegalArgumentException("Cannot add permission to system permission group '"+ group.getName() + "'");
    }
    // The relation row between group id and permission id is written inside a transaction executed
    // by the persistency service; the invalidation below runs outside it, once execute returns.
    permissionGroupPersistencyService.transaction().execute(transaction ->
    {
      permissionGroupPersistencyService.addRelated(
          transaction, PermissionGroupData.PERMISSIONGROUPPERMISSION, group.getId(), permission.getId());
    });
    securityManager.defaultPermissions().invalidate();
  }

  @Override
  public void removePermission(IPermissionGroup group, IPermission permission)
  {
    API.checkParameterNotNull(group, "group");
    API.checkParameterNotNull(permission, "permission");
    if (group.getId() < AUTO_ID_OFFSET)
    {
      throw new IllegalArgumentException("Cannot remove permission from system permission group '"+ group.getName() + "'");
    }
    permissionGroupPersistencyService.transaction().execute(transaction ->
    {
      // Mirrors addPermission, removing the PERMISSIONGROUPPERMISSION relation for the same pair
      // of ids.
      permissionGroupPersistencyService.removeRelated(
          transaction, PermissionGroupData.PERMISSIONGROUPPERMISSION, group.getId(), permission.getId());
    });
    securityManager.defaultPermissions().invalidate();
  }

  void start()
  {
    // Order matters: the service is created, the initial identifier for PermissionGroupData is set
    // to AUTO_ID_OFFSET, and only then is the service started. The cast throws ClassCastException
    // if the security manager's persistency service is not a DatabasePersistencyService.
    permissionGroupPersistencyService = ClassPersistencyServiceImplementationFactory.create(
        securityManager.getPersistencyService(), DbPermissionGroupData.class);
    ((DatabasePersistencyService)securityManager.getPersistencyService())
      .setInitialIdentifier(PermissionGroupData.class, AUTO_ID_OFFSET);
    permissionGroupPersistencyService.start();

    // Built last because it wraps the already started service together with a PermissionGroup
    // factory bound to the security manager.
    permissionGroups = new PersistentClientObjectChildren<>(
        PermissionGroup.factory(securityManager), permissionGroupPersistencyService, null);
  }

  void stop()
  {
    // Stops and removes the service registered for PermissionGroupData; the fields still hold
    // their old references afterwards.
    ClassPersistencyServiceImplementationFactory.stopAndRemove(
        securityManager.getPersistencyService(), PermissionGroupData.class);
  }

}
