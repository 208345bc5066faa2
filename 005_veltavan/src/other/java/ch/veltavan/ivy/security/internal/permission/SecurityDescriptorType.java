/*
 * Persists a security descriptor type with a name and the id of its root permission group. Its
 * permissions are all permissions of that root group, which is fetched from the security manager's
 * permission group repository on each call and not cached.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.ISecurityDescriptorType;
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorTypeData;

import java.util.List;

public class SecurityDescriptorType extends PersistentClientObject<SecurityDescriptorTypeData> implements ISecurityDescriptorType
{
  private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;

  public static IPersistentClientObjectProvider<SecurityDescriptorTypeData, SecurityDescriptorType> factory(ch.veltavan.ivy.security.internal.SecurityManager securityManager)
  {
    // Provider that builds a type for each persistence handle, sharing one security manager.
    return dataHandle -> new SecurityDescriptorType(securityManager, dataHandle);
  }

  private SecurityDescriptorType(ch.veltavan.ivy.security.internal.SecurityManager securityManager, IPersistentObjectHandle<SecurityDescriptorTypeData> dataHandle)
  {
    super(securityManager.getPersistencyService(), SecurityDescriptorTypeData.class, dataHandle);
    this.securityManager = securityManager;
  }

  @Override
  public String getName()
  {
    return getData().getName();
  }

  @Override
  public List<IPermission> getPermissions()
  {
    return getRootPermissionGroup().getAllPermissions();
  }

  @Override
  public long getId()
  {
    // The persisted key is cast to Long and unboxed, so it must be a non-null Long.
    return (Long) getKey();
  }

  @Override
  public IPermissionGroup getRootPermissionGroup()
  {
    // Looks the group up by the stored id each time this is called.
    return securityManager.getPermissionGroupRepository().findById(getData().getRootPermissionGroupId());
  }
}
