/*
 * Singleton repository for permissions over the security manager's persistence, with the same
 * lifecycle as the group repository: start builds the class persistency service and root
 * collection that the other methods need, and stop removes the service. Besides lookups, create
 * and a guarded delete, it supplies the permissions linked to a group, which PermissionGroup uses
 * when it collects its own and its inherited permissions.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectList;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.PermissionData;
import ch.veltavan.ivy.security.internal.db.DbPermissionData;
import ch.veltavan.ivy.security.restricted.permission.IPermissionRepository;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class PermissionRepository implements IPermissionRepository
{
  /** Ids below this value are reserved for well known system permissions. */
  private static final long INITIAL_IDENTIFIER = 1000000L;

  @Inject
  private SecurityManager securityManager;
  private IClassPersistencyService<PermissionData> permissionPersistencyService;
  private PersistentClientObjectChildren<PermissionData, IPermission, Permission> permissions;

  @Override
  public IPermission findByName(String name)
  {
    return permissions.find().withFilter(DbPermissionData.COLUMN_NAME, name).any();
  }

  /**
   * Runs the lookup inside the caller's transaction rather than its own.
   */
  public IPermission findByName(IPersistentTransaction tx, String name)
  {
    return permissions.find(tx).withFilter(DbPermissionData.COLUMN_NAME, name).any();
  }

  @Override
  public IPermission findById(long id)
  {
    return permissions.find().byId(id);
  }

  public List<IPermission> all()
  {
    return permissions.find().all();
  }

  @Override
  public IPermission create(String name)
  {
    API.checkParameterNotBlank(name, "name");
    // Blank names are rejected first; the data gets a null id and the given name.
    var data = new PermissionData(null, name);
    return permissions.createChild(data);
  }

  @Override
  public void delete(IPermission permission)
  {
    API.checkParameterNotNull(permission, "permission");
    // Well-known permissions with ids below INITIAL_IDENTIFIER cannot be deleted. Unlike group
    // changes, deleting a permission invalidates no default permissions.
    if (permission.getId() < INITIAL_IDENTIFIER)
    {
      throw new IllegalArgumentException("Cannot delete well known system permission '"
              + permission.getName() + "'");
    }
    permissions.deleteChild(permission.getId());
  }

  public List<IPermission> getPermissionsReleatedTo(IPersistentTransaction tx,
          IPermissionGroup permissionGroup)
  {
    // Reads the records related to the group's id through PERMISSIONGROUPPERMISSION, the relation
    // that PermissionGroupRepository writes, and wraps them in a list whose elements the
    // Permission factory builds.
    var groupPermissions = permissionPersistencyService.readRelated(tx, PermissionData.PERMISSIONGROUPPERMISSION,
            permissionGroup.getId());
    return new PersistentClientObjectList<>(Permission.factory(securityManager), groupPermissions);
  }

  public void start()
  {
    permissionPersistencyService = ClassPersistencyServiceImplementationFactory.create(
            securityManager.getPersistencyService(), DbPermissionData.class);
    var persistencyService = (DatabasePersistencyService) securityManager.getPersistencyService();
    // Set before the service starts, to keep ids for new permissions out of the reserved range
    // below INITIAL_IDENTIFIER. The cast requires a DatabasePersistencyService.
    persistencyService.setInitialIdentifier(PermissionData.class, INITIAL_IDENTIFIER);
    permissionPersistencyService.start();
    permissions = new PersistentClientObjectChildren<>(Permission.factory(securityManager),
            permissionPersistencyService, null);
  }

  public void stop()
  {
    ClassPersistencyServiceImplementationFactory.stopAndRemove(securityManager.getPersistencyService(),
            PermissionData.class);
  }
}
