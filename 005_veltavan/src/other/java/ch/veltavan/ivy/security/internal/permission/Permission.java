/*
 * Read-only view of one persisted permission, built by the factory from a data handle, exposing
 * its long key as the id and its stored name.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.PermissionData;

class Permission extends PersistentClientObject<PermissionData> implements IPermission
{
  public static IPersistentClientObjectProvider<PermissionData, Permission> factory(
          SecurityManager securityManager)
  {
    return dataHandle -> new Permission(securityManager, dataHandle);
  }

  private Permission(SecurityManager securityManager,
          IPersistentObjectHandle<PermissionData> dataHandle)
  {
    super(securityManager.getPersistencyService(), PermissionData.class, dataHandle);
  }

  @Override
  public long getId()
  {
    // Unboxes the key that getKey narrows to Long, so a key of another type fails there with a
    // ClassCastException.
    return getKey().longValue();
  }

  @Override
  public Long getKey()
  {
    return (Long) super.getKey();
  }

  @Override
  public String getName()
  {
    return getData().getName();
  }

  @Override
  public String toString()
  {
    // Calls getId and getName, so printing a permission reads its persisted data.
    return "Permission [id=" + getId() + ", name=" + getName() + "]";
  }
}
