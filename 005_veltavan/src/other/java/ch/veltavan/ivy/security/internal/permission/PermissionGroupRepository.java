/*
 * Singleton repository for permission groups over the security manager's persistence. start must
 * run before any other method, because it creates the class persistency service and the root
 * collection that every lookup, create and delete uses; stop removes that service again. Deleting
 * a group, or changing which permissions it holds, invalidates the security manager's default
 * permissions after the change.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.PermissionGroupData;
import ch.veltavan.ivy.security.internal.db.DbPermissionGroupData;
import ch.veltavan.ivy.security.restricted.permission.IPermissionGroupRepository;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class PermissionGroupRepository implements IPermissionGroupRepository
{
  /** Ids below this value are reserved for system permission groups. */
  private static final long INITIAL_IDENTIFIER = 1000000L;

  @Inject
  private SecurityManager securityManager;
  private IClassPersistencyService<PermissionGroupData> permissionGroupPersistencyService;
  private PersistentClientObjectChildren<PermissionGroupData, IPermissionGroup, PermissionGroup> permissionGroups;

  @Override
  public IPermissionGroup findByName(String name)
  {
    return permissionGroups.find().withFilter(DbPermissionGroupData.COLUMN_NAME, name).any();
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
    // The data gets a null id and the parent's id as its parent key, so each group created here
    // sits below an existing group.
    var data = new PermissionGroupData(null, parent.getId(), name);
    return permissionGroups.createChild(data);
  }

  @Override
  public void delete(IPermissionGroup permissionGroup)
  {
    API.checkParameterNotNull(permissionGroup, "permissionGroup");
    // Reserved groups are refused before anything is deleted: id 999999 throws, while id 1000000
    // passes. invalidate runs only after deleteChild returns normally.
    if (permissionGroup.getId() < INITIAL_IDENTIFIER)
    {
      throw new IllegalArgumentException(
              "Cannot delete system permission group '" + permissionGroup.getName() + "'");
    }
    permissionGroups.deleteChild(permissionGroup.getId());
    securityManager.defaultPermissions().invalidate();
  }

  @Override
  public void addPermission(IPermissionGroup group, IPermission permission)
  {
    API.checkParameterNotNull(group, "group");
    API.checkParameterNotNull(permission, "permission");
    if (group.getId() < INITIAL_IDENTIFIER)
    {
      throw new IllegalArgumentException(
              "Cannot add permission to system permission group '" + group.getName() + "'");
    }
    // The group-permission link is written in its own transaction on the group service. The same
    // reserved-id check as in delete runs first, so system groups cannot gain permissions here.
    permissionGroupPersistencyService.tx().execute(tx -> permissionGroupPersistencyService.addRelated(tx,
            PermissionGroupData.PERMISSIONGROUPPERMISSION, group.getId(), permission.getId()));
    securityManager.defaultPermissions().invalidate();
  }

  @Override
  public void removePermission(IPermissionGroup group, IPermission permission)
  {
    API.checkParameterNotNull(group, "group");
    API.checkParameterNotNull(permission, "permission");
    if (group.getId() < INITIAL_IDENTIFIER)
    {
      throw new IllegalArgumentException(
              "Cannot remove permission from system permission group '" + group.getName() + "'");
    }
    // Mirrors addPermission: the link is removed in one transaction, then the default permissions
    // are invalidated.
    permissionGroupPersistencyService.tx().execute(tx -> permissionGroupPersistencyService.removeRelated(
            tx, PermissionGroupData.PERMISSIONGROUPPERMISSION, group.getId(), permission.getId()));
    securityManager.defaultPermissions().invalidate();
  }

  public void start()
  {
    permissionGroupPersistencyService = ClassPersistencyServiceImplementationFactory.create(
            securityManager.getPersistencyService(), DbPermissionGroupData.class);
    // The cast requires the security manager's service to be a DatabasePersistencyService. The
    // initial identifier is set before the service starts, to keep ids for new groups out of the
    // reserved range below INITIAL_IDENTIFIER.
    var persistencyService = (DatabasePersistencyService) securityManager.getPersistencyService();
    persistencyService.setInitialIdentifier(PermissionGroupData.class, INITIAL_IDENTIFIER);
    permissionGroupPersistencyService.start();
    // Built with no owner key, unlike the per-group collections, which pass the group's own key.
    permissionGroups = new PersistentClientObjectChildren<>(PermissionGroup.factory(securityManager),
            permissionGroupPersistencyService, null);
  }

  public void stop()
  {
    ClassPersistencyServiceImplementationFactory.stopAndRemove(securityManager.getPersistencyService(),
            PermissionGroupData.class);
  }
}
