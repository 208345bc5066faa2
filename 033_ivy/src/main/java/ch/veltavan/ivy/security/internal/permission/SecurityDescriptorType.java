/*
 * Wraps one stored descriptor type record. Its name comes straight from the data, and its
 * permissions are those of its root permission group, found by id through the security manager's
 * group repository.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.ISecurityDescriptorType;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorTypeData;

import java.util.List;

public class SecurityDescriptorType extends PersistentClientObject<SecurityDescriptorTypeData> implements ISecurityDescriptorType
{
  private final SecurityManager securityManager;

  public static IPersistentClientObjectProvider<SecurityDescriptorTypeData, SecurityDescriptorType> factory(
          SecurityManager securityManager)
  {
    return dataHandle -> new SecurityDescriptorType(securityManager, dataHandle);
  }

  private SecurityDescriptorType(SecurityManager securityManager, IPersistentObjectHandle<SecurityDescriptorTypeData> dataHandle)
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
    // Each call looks up the root group again through getRootPermissionGroup and returns all of
    // its permissions.
    return getRootPermissionGroup().getAllPermissions();
  }

  @Override
  public long getId()
  {
    // Casts the persistent key to Long and unboxes it.
    return (Long)getKey();
  }

  @Override
  public IPermissionGroup getRootPermissionGroup()
  {
      // The group id is stored in the type's data, and the repository resolves it on every call.
      return securityManager.getPermissionGroupRepository()
              .findById(getData().getRootPermissionGroupId());
  }
}
