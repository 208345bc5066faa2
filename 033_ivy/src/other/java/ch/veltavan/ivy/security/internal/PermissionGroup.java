/*
 * Represents a stored permission group in a tree. Its name and parent key come from
 * PermissionGroupData, its child groups load through a children helper keyed by this group's key,
 * and its permissions come from the permission repository. Each public query opens a transaction
 * and calls a variant that takes it, so the whole tree walk in getAllPermissions runs in one
 * transaction. The flattened list holds this group's permissions first, then those of its
 * descendants depth-first, each permission once.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.internal.data.PermissionGroupData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PermissionGroup extends PersistentClientObjectWithLongKey<PermissionGroupData> implements IPermissionGroup
{
  private SecurityManager securityManager;
  private PersistentClientObjectChildren<PermissionGroupData, IPermissionGroup, PermissionGroup> childGroups;

  public static IPersistentClientObjectProvider<PermissionGroupData, PermissionGroup> factory(final SecurityManager securityManager)
  {
    return new IPersistentClientObjectProvider<PermissionGroupData, PermissionGroup>()
    {
      @Override
      public PermissionGroup getPersistentClientObject(IPersistentObjectHandle<PermissionGroupData> dataHandle)
      {
        return new PermissionGroup(securityManager, dataHandle);
      }
    };
  }

  private PermissionGroup(SecurityManager securityManager, IPersistentObjectHandle<PermissionGroupData> dataHandle)
  {
    super(securityManager.getPersistencyService(), PermissionGroupData.class, dataHandle);
    this.securityManager = securityManager;
    // Children are built with the same factory, which is why addAllPermissions can cast each child
    // to PermissionGroup.
    childGroups = new PersistentClientObjectChildren<>(factory(securityManager), getClassPersistencyService(), getKey());
  }
  
  @Override
  public String getName()
  {
    return getData().getName();
  }

  @Override
  public List<IPermission> getAllPermissions()
  {
    return transaction().executeAndGet((transaction) -> getAllPermissions(transaction));
  }
  
  List<IPermission> getAllPermissions(IPersistentTransaction transaction)
  {
    // LinkedHashSet drops permissions shared by several groups and keeps first-seen order; for
    // example, own [A, B] and child [B, C] give [A, B, C].
    LinkedHashSet<IPermission> permissions = new LinkedHashSet<>();
    addAllPermissions(transaction, permissions);
    return new ArrayList<>(permissions);
  }

  private void addAllPermissions(IPersistentTransaction transaction, Set<IPermission> permissions)
  {
    permissions.addAll(getPermissions(transaction));
    for (IPermissionGroup child : getChildGroups(transaction))
    {
      ((PermissionGroup)child).addAllPermissions(transaction, permissions);
    }
  }
  
  @Override
  public List<IPermissionGroup> getChildGroups()
  {
    return transaction().executeAndGet(transaction -> getChildGroups(transaction));
  }

  protected List<IPermissionGroup> getChildGroups(IPersistentTransaction transaction)
  {
    return childGroups.find(transaction).all();
  }

  @Override
  public IPermissionGroup getParent()
  {
    Object parentKey = getData().getParentKey();
    if (parentKey != null)
    {
      // The stored parent key is cast to Long and looked up in the group repository; a group
      // without a parent key returns null.
      return securityManager.getPermissionGroupRepository().findById((Long) parentKey);
    }
    return null;
  }

  @Override
  public List<IPermission> getPermissions()
  {
    return transaction().executeAndGet(transaction -> getPermissions(transaction));
  }

  protected List<IPermission> getPermissions(IPersistentTransaction transaction)
  {
    // The repository resolves the permissions related to this group within the caller's
    // transaction.
    return securityManager.getPermissionRepository().getPermissionsReleatedTo(transaction, this);
  }
}
