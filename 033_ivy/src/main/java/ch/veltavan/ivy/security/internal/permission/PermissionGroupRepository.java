/*
 * Stores permission groups through a class persistency service taken from the security manager's
 * persistency service, and exposes the stored data as PermissionGroup objects through a children
 * collection built in start. Groups are created under a parent, found by id or name, and linked to
 * permissions through a relation written in its own transaction. Every method except start and
 * stop uses fields that start assigns, so start must run first. Groups with ids below 1000000
 * cannot be deleted or have their permissions changed, and each successful change invalidates the
 * security manager's default permissions.
 */
package ch.veltavan.ivy.security.internal.permission;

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

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class PermissionGroupRepository implements IPermissionGroupRepository
{
  @Inject private ch.veltavan.ivy.security.internal.SecurityManager securityManager;
  private IClassPersistencyService<PermissionGroupData> permissionGroupPersistencyService;
  private PersistentClientObjectChildren<PermissionGroupData, IPermissionGroup, PermissionGroup> permissionGroups;

  @Override
  public IPermissionGroup findByName(String name)
  {
    return permissionGroups.find()
            .withFilter(DbPermissionGroupData.COLUMN_NAME, name)
            .any();
  }

  @Override
  public IPermissionGroup findById(long id)
  {
    return permissionGroups.find().byId(id);
  }

  @Override
  public IPermissionGroup create(IPermissionGroup parent, String name)
  {
    API.checkParameterNotNull(parent, "parent");
    API.checkParameterNotBlank(name, "name");
    // No id is supplied for the new group, and the parent is kept only by its id.
    var data = new PermissionGroupData(null, parent.getId(), name);
    return permissionGroups.createChild(data);
  }

  @Override
  public void delete(IPermissionGroup permissionGroup)
  {
    API.checkParameterNotNull(permissionGroup, "permissionGroup");
    // ids below 1000000 are reserved for system permission groups
    if (permissionGroup.getId() < 1000000L)
    {
      // The bound is strict: an id of 999999 ends here, while 1000000 and above go on to be
      // deleted.
      throw new IllegalArgumentException("Cannot delete system permission group '" + permissionGroup.getName() + "'");
    }
    permissionGroups.deleteChild(permissionGroup.getId());
    // Invalidation runs only after deleteChild returns, so an exception from the delete skips it.
    securityManager.defaultPermissions().invalidate();
  }

  @Override
  public void addPermission(IPermissionGroup group, IPermission permission)
  {
    API.checkParameterNotNull(group, "group");
    API.checkParameterNotNull(permission, "permission");

    // Same system-group bound as delete, so groups below 1000000 keep the permissions they have.
    if (group.getId() < 1000000L)
    {
      throw new IllegalArgumentException("Cannot add permission to system permission group '" + group.getName() + "'");
    }

    // The group-to-permission relation row is written inside a transaction obtained from the same
    // service.
    permissionGroupPersistencyService.tx().execute((tx) ->
        permissionGroupPersistencyService.addRelated(tx, PermissionGroupData.PERMISSIONGROUPPERMISSION, group.getId(), permission.getId()));

    securityManager.defaultPermissions().invalidate();
  }

  @Override
  public void removePermission(IPermissionGroup group, IPermission permission)
  {
    API.checkParameterNotNull(group, "group");
    API.checkParameterNotNull(permission, "permission");

    if (group.getId() < 1000000L)
    {
      throw new IllegalArgumentException("Cannot remove permission from system permission group '" + group.getName() + "'");
    }

    // Mirror of addPermission: the relation row is removed in its own transaction, and
    // invalidation follows only if that succeeded.
    permissionGroupPersistencyService.tx().execute((tx) ->
        permissionGroupPersistencyService.removeRelated(tx, PermissionGroupData.PERMISSIONGROUPPERMISSION, group.getId(), permission.getId()));

    securityManager.defaultPermissions().invalidate();
  }

  public void start()
  {
    // Order matters: build the service, set its initial identifier, start it, and only then wrap
    // it in the children collection.
    permissionGroupPersistencyService = ClassPersistencyServiceImplementationFactory.create(
            securityManager.getPersistencyService(),
            DbPermissionGroupData.class);

    ((DatabasePersistencyService)securityManager.getPersistencyService()).setInitialIdentifier(PermissionGroupData.class, 1000000L);

    // The cast just above throws ClassCastException unless the security manager's service is a
    // DatabasePersistencyService, and the initial identifier it sets equals the 1000000 bound the
    // checks above use.
    permissionGroupPersistencyService.start();

    // The collection reads and writes through the service started above and turns data into
    // PermissionGroup objects via the factory.
    permissionGroups = new PersistentClientObjectChildren<>(PermissionGroup.factory(securityManager),
            permissionGroupPersistencyService,
            null);
  }

  public void stop()
  {
    // Removes the service registered for PermissionGroupData from the shared persistency service,
    // and the fields keep their old values afterwards.
    ClassPersistencyServiceImplementationFactory.stopAndRemove(securityManager.getPersistencyService(), PermissionGroupData.class);
  }
}
