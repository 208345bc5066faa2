/*
 * Represents one persisted permission group in a tree. Each group keeps a child-group collection
 * scoped by its own key, and its parent is looked up through the stored parent key. Each public
 * getter without a transaction opens one through tx().executeAndGet and delegates to the overload
 * that takes it, so a whole traversal shares a single transaction. getAllPermissions walks the
 * group and all its descendants and merges their directly related permissions.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.PermissionGroupData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PermissionGroup extends PersistentClientObjectWithLongKey<PermissionGroupData> implements IPermissionGroup
{
  private final SecurityManager securityManager;
  private final PersistentClientObjectChildren<PermissionGroupData, IPermissionGroup, PermissionGroup> childGroups;

  public static IPersistentClientObjectProvider<PermissionGroupData, PermissionGroup> factory(
          SecurityManager securityManager)
  {
    return dataHandle -> new PermissionGroup(securityManager, dataHandle);
  }

  private PermissionGroup(SecurityManager securityManager,
          IPersistentObjectHandle<PermissionGroupData> dataHandle)
  {
    super(securityManager.getPersistencyService(), PermissionGroupData.class, dataHandle);
    this.securityManager = securityManager;
    // Children are built with this same factory, so each child is a PermissionGroup, and the cast
    // in addAllPermissions holds.
    this.childGroups = new PersistentClientObjectChildren<>(factory(securityManager),
            getClassPersistencyService(), getKey());
  }

  @Override
  public String getName()
  {
    return getData().getName();
  }

  @Override
  public List<IPermission> getAllPermissions()
  {
    return tx().executeAndGet(this::getAllPermissions);
  }

  public List<IPermission> getAllPermissions(IPersistentTransaction tx)
  {
    // A LinkedHashSet drops a permission reached through several groups but keeps first-seen
    // order: this group's own permissions come first, then each child's subtree, depth-first. For
    // example, own {A}, child1 {B} and child2 {A, C} give [A, B, C].
    LinkedHashSet<IPermission> permissions = new LinkedHashSet<>();
    addAllPermissions(tx, permissions);
    return new ArrayList<>(permissions);
  }

  private void addAllPermissions(IPersistentTransaction tx, Set<IPermission> permissions)
  {
    permissions.addAll(getPermissions(tx));
    for (var child : getChildGroups(tx))
    {
      ((PermissionGroup) child).addAllPermissions(tx, permissions);
    }
  }

  @Override
  public List<IPermissionGroup> getChildGroups()
  {
    return tx().executeAndGet(this::getChildGroups);
  }

  protected List<IPermissionGroup> getChildGroups(IPersistentTransaction tx)
  {
    return childGroups.find(tx).all();
  }

  @Override
  public IPermissionGroup getParent()
  {
    // A null parent key marks a root group, and null is returned for it; otherwise the key is cast
    // to a Long id and looked up.
    Object parentKey = getData().getParentKey();
    if (parentKey != null)
    {
      return securityManager.getPermissionGroupRepository().findById((Long) parentKey);
    }
    return null;
  }

  @Override
  public List<IPermission> getPermissions()
  {
    return tx().executeAndGet(this::getPermissions);
  }

  protected List<IPermission> getPermissions(IPersistentTransaction tx)
  {
    return securityManager.getPermissionRepository().getPermissionsReleatedTo(tx, this);
  }
}
