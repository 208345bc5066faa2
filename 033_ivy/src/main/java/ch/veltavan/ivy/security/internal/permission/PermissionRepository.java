/*
 * Stores permissions through a class persistency service taken from the security manager and
 * exposes them as Permission objects through a children collection built in start. Lookups by
 * name, by id and of all permissions run on their own, while the methods taking a transaction let
 * a caller read a permission, or the permissions linked to a group, within a transaction it
 * already holds. start must run before any other method, since it assigns the fields they use.
 * Permissions with ids below 1000000 cannot be deleted.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.internal.data.PermissionData;
import ch.veltavan.ivy.security.internal.db.DbPermissionData;
import ch.veltavan.ivy.security.restricted.permission.IPermissionRepository;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class PermissionRepository implements IPermissionRepository
{
  @Inject private ch.veltavan.ivy.security.internal.SecurityManager securityManager;
  private IClassPersistencyService<PermissionData> permissionPersistencyService;
  private PersistentClientObjectChildren<PermissionData, IPermission, Permission> permissions;

  @Override
  public IPermission findByName(String name)
  {
    return permissions.find()
            .withFilter(DbPermissionData.COLUMN_NAME, name)
            .any();
  }

  /**
   * Finds a permission by name within the given transaction.
   */
  public IPermission findByName(IPersistentTransaction tx, String name)
  {
    // Same name filter as the other findByName, but the query runs as part of the caller's
    // transaction.
    return permissions.find(tx)
            .withFilter(DbPermissionData.COLUMN_NAME, name)
            .any();
  }

  @Override
  public IPermission findById(long id)
  {
    return permissions.find().byId(id);
  }

  public List<IPermission> all()
  {
    // Returns every stored permission, each wrapped as a Permission.
    return permissions.find().all();
  }

  @Override
  public IPermission create(String name)
  {
    API.checkParameterNotBlank(name, "name");
    // The new permission gets no id here and, unlike a group, no parent.
    var data = new PermissionData(null, name);
    return permissions.createChild(data);
  }

  @Override
  public void delete(IPermission permission)
  {
    API.checkParameterNotNull(permission, "permission");
    // ids below 1000000 are reserved for well known system permissions
    if (permission.getId() < 1000000L)
    {
      // Example: an id of 12 ends here, while 1000000 or above goes on to deleteChild.
      throw new IllegalArgumentException("Cannot delete well known system permission '" + permission.getName() + "'");
    }
    permissions.deleteChild(permission.getId());
  }

  public List<IPermission> getPermissionsReleatedTo(IPersistentTransaction tx, IPermissionGroup permissionGroup)
  {
    // Reads the handles related to the group's id through the group-permission relation; a null
    // group throws on getId.
    List<IPersistentObjectHandle<PermissionData>> groupPermissions = permissionPersistencyService.readRelated(tx,
            PermissionData.PERMISSIONGROUPPERMISSION, permissionGroup.getId());
    // The handles are wrapped in a list that turns each into a Permission through the factory.
    return new PersistentClientObjectList<>(Permission.factory(securityManager), groupPermissions);
  }

  public void start()
  {
    // Same order as in the group repository: create the service, set the initial identifier to
    // 1000000, start it, then wrap it.
    permissionPersistencyService = ClassPersistencyServiceImplementationFactory.create(
            securityManager.getPersistencyService(),
            DbPermissionData.class);

    ((DatabasePersistencyService)securityManager.getPersistencyService()).setInitialIdentifier(PermissionData.class, 1000000L);

    permissionPersistencyService.start();

    // The children collection is built last, so it always wraps a service that has been started.
    permissions = new PersistentClientObjectChildren<>(Permission.factory(securityManager),
            permissionPersistencyService,
            null);
  }

  public void stop()
  {
    // Removes the service registered for PermissionData from the shared persistency service.
    ClassPersistencyServiceImplementationFactory.stopAndRemove(securityManager.getPersistencyService(), PermissionData.class);
  }

}
