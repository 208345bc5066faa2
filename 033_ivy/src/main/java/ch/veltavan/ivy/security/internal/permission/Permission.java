/*
 * Read-only view of one persisted permission. Its id is the persistence key and its name comes
 * from the stored data. Instances come only from the factory provider, and the manager is used
 * just for its persistence service.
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
  public static IPersistentClientObjectProvider<PermissionData, Permission> factory(SecurityManager securityManager)
  {
     return handle -> new Permission(securityManager, handle);
  }
  
  private Permission(SecurityManager securityManager, IPersistentObjectHandle<PermissionData> id)
  {
    super(securityManager.getPersistencyService(), PermissionData.class, id);
  }

  @Override
  public long getId()
  {
    return getKey();
  }
  
  @Override
  public Long getKey()
  {
    // Narrows the inherited key to Long, so a key of another type throws ClassCastException here.
    // getId unboxes the result, so a null key throws NullPointerException there.
    return (Long)super.getKey();
  }
  
  @Override
  public String getName()
  {
    return getData().getName();
  }
  
  @Override
  public String toString()
  {
    return "Permission ["
            + "id=" + getId()
            + ", name=" + getName()
            +"]";
  }
}
