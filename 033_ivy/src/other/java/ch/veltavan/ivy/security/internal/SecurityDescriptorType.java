/*
 * Read view of one stored security descriptor type. A provider builds it for each persistence
 * handle with the shared security manager, and its data supplies the name and the root permission
 * group id. The permission list is not stored here: each call resolves the root group through the
 * manager's repository and returns every permission under that group.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.ISecurityDescriptorType;
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorTypeData;

import java.util.List;

/**
 * {@linkplain ISecurityDescriptorType Security descriptor type}
 */
class SecurityDescriptorType extends PersistentClientObject<SecurityDescriptorTypeData>
    implements ISecurityDescriptorType {

  private final SecurityManager securityManager;

  public static IPersistentClientObjectProvider<SecurityDescriptorTypeData, SecurityDescriptorType> factory(SecurityManager securityManager) {
    return (objectHandle) -> new SecurityDescriptorType(securityManager, objectHandle);
  }

  private SecurityDescriptorType(SecurityManager securityManager, IPersistentObjectHandle<SecurityDescriptorTypeData> dataHandle) {
    
    super(securityManager.getPersistencyService(), SecurityDescriptorTypeData.class, dataHandle);
    this.securityManager = securityManager;
  }

  @Override
  public String getName() {
    return (String) getData().getName();
  }

  @Override
  public List<IPermission> getPermissions() {
    // Resolves the root group again on every call, so the list follows the repository's current
    // contents for that group.
    List<IPermission> perm = getRootPermissionGroup().getAllPermissions();
    return perm;
  }

  @Override
  @Deprecated
  public int getIdentifier() {
    // Narrows the long id to the legacy int form through the compatibility convertor.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @Override
  public long getId() {
    // Keys of this type are held as Long, and the cast unboxes the key to the primitive id.
    return (Long) getKey();
  }

  @Override
  public IPermissionGroup getRootPermissionGroup() {
    return securityManager.getPermissionGroupRepository().findById(getData().getRootPermissionGroupId());
  }

}
