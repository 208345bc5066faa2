/*
 * Persisted permission group that forms a tree. Children are found through
 * PersistentClientObjectChildren under this group's key, and the parent through its stored parent
 * key. getAllPermissions gathers the group's own permissions and, recursively, those of all
 * descendants within one transaction, dropping duplicates and keeping first-seen order. The
 * no-argument getters each run their own transaction through tx().executeAndGet, while the
 * overloads taking a transaction let callers share one.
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
  
  public static IPersistentClientObjectProvider<PermissionGroupData, PermissionGroup> factory(SecurityManager securityManager)
  {
     return handle -> new PermissionGroup(securityManager, handle);
  }
  
  private PermissionGroup(SecurityManager securityManager, IPersistentObjectHandle<PermissionGroupData> id)
  {
    super(securityManager.getPersistencyService(), PermissionGroupData.class, id);
    this.securityManager = securityManager;
    // Children are built by the same factory, so each is a PermissionGroup, which the cast in
    // addAllPermissions relies on.
    this.childGroups = new PersistentClientObjectChildren<>(factory(securityManager), getClassPersistencyService(), getKey());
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
    // The LinkedHashSet drops permissions reached along more than one path, judged by IPermission
    // equality, and keeps first-seen order.
    var permissions = new LinkedHashSet<IPermission>();
    addAllPermissions(tx, permissions);
    return new ArrayList<>(permissions);
  }
  
  /**
   * Depth-first: own permissions first, then each child's subtree in child order. The parent links
   * must form a tree, since a cycle would recurse without end.
   */
  private void addAllPermissions(IPersistentTransaction tx, Set<IPermission> permissions)
  {
    permissions.addAll(getPermissions(tx));
    
    for (IPermissionGroup child : getChildGroups(tx))
    {
      ((PermissionGroup)child).addAllPermissions(tx, permissions);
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
    // The parent key is stored as Object and cast to Long; null marks a root group.
    Object parentKey = getData().getParentKey();
    if (parentKey != null)
    {
      return securityManager.getPermissionGroupRepository().findById((Long)parentKey);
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
