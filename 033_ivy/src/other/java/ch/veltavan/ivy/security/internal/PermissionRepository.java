/*
 * Stores permissions through the security manager's persistency service and offers lookup by name
 * or id, listing, creation and deletion, plus a read of the permissions related to a permission
 * group. start has to run first, because it creates the class persistency service and the
 * permissions collection that the other methods use; stop removes the service. The overloads
 * taking an IPersistentTransaction start their query from the caller's transaction. Permissions
 * with ids below AUTO_ID_OFFSET cannot be deleted.
 */
package ch.veltavan.ivy.security.internal;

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

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PermissionRepository implements IPermissionRepository
{
  /** Ids below this value belong to well known system permissions */
  private static final long AUTO_ID_OFFSET = 1000000L;

  @Inject
  private SecurityManager securityManager;
  private IClassPersistencyService<PermissionData> permissionPersistencyService;
  private PersistentClientObjectChildren<PermissionData, IPermission, Permission> permissions;

  @Override
  public IPermission findByName(String name)
  {
    return permissions
      .find()
      .withFilter(DbPermissionData.COLUMN_NAME, name)
      .any();
  }

  /**
   * Same name filter as findByName(String), but the query is started from find(transaction) with
   * the caller's transaction.
   */
  public IPermission findByName(IPersistentTransaction transaction, String name)
  {
    return permissions
      .find(transaction)
      .withFilter(DbPermissionData.COLUMN_NAME, name)
      .any();
  }

  @Override
  public IPermission findById(long id)
  {
    return permissions
      .find()
      .byId(id);
  }

  /**
   * An unfiltered query, so the list includes system permissions with ids below AUTO_ID_OFFSET.
   */
  public List<IPermission> all()
  {
    return permissions
      .find()
      .all();
  }

  @Override
  public IPermission create(String name)
  {
    API.checkParameterNotBlank(name, "name");
    // Only the name is set; the id stays null when createChild stores the record.
    PermissionData data = new PermissionData(null, name);
    return permissions.createChild(data);
  }

  @Override
  public void delete(IPermission permission)
  {
    API.checkParameterNotNull(permission, "permission");
    // Example: a permission with id 42 throws, while one with id 1000000 or above is deleted.
    if (permission.getId() < AUTO_ID_OFFSET)
    {
      throw new IllegalArgumentException("Cannot delete well known system permission '"+ permission.getName() + "'");
    }
    permissions.deleteChild(permission.getId());
  }

  public List<IPermission> getPermissionsReleatedTo(IPersistentTransaction transaction, IPermissionGroup permissionGroup)
  {
    // Reads handles over the PERMISSIONGROUPPERMISSION relation keyed by the group's id, the
    // relation PermissionGroupRepository writes, then wraps them as Permission objects;
    // permissionGroup is dereferenced without a null check.
    List<IPersistentObjectHandle<PermissionData>> groupPermissions = permissionPersistencyService.readRelated(
        transaction, PermissionData.PERMISSIONGROUPPERMISSION, permissionGroup.getId());
    return new PersistentClientObjectList<>(
        Permission.factory(securityManager), groupPermissions);
  }

  void start()
  {
    // Same startup order as for groups: create, set the initial identifier for PermissionData to
    // AUTO_ID_OFFSET, start, then build the collection.
    permissionPersistencyService = ClassPersistencyServiceImplementationFactory.create(
        securityManager.getPersistencyService(), DbPermissionData.class);
    ((DatabasePersistencyService)securityManager.getPersistencyService())
      .setInitialIdentifier(PermissionData.class, AUTO_ID_OFFSET);
    permissionPersistencyService.start();

    permissions = new PersistentClientObjectChildren<>(
        Permission.factory(securityManager), permissionPersistencyService, null);
  }

  void stop()
  {
    // Stops and removes the service registered for PermissionData.
    ClassPersistencyServiceImplementationFactory.stopAndRemove(
        securityManager.getPersistencyService(), PermissionData.class);
  }

}
