/*
 * Read-only view of a stored permission record whose id and name come from its persisted
 * PermissionData. Instances are made only through the provider returned by factory. The provider
 * wraps each data handle in a new Permission bound to the security manager's persistency service.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.internal.data.PermissionData;

class Permission extends PersistentClientObject<PermissionData> implements IPermission
{
  public static IPersistentClientObjectProvider<PermissionData, Permission> factory(final SecurityManager securityManager)
  {
    return new IPersistentClientObjectProvider<PermissionData, Permission>()
    {
      @Override
      public Permission getPersistentClientObject(IPersistentObjectHandle<PermissionData> dataHandle)
      {
        return new Permission(securityManager, dataHandle);
      }
    };
  }

  private Permission(SecurityManager securityManager, IPersistentObjectHandle<PermissionData> dataHandle)
  {
    super(securityManager.getPersistencyService(), PermissionData.class, dataHandle);
  }

  @Override
  @Deprecated
  public int getIdentifier()
  {
    // Narrows the long id to an int through TableKeyCompatibilityConvertor for callers of the
    // deprecated int API.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @Override
  public long getId()
  {
    // Unboxes the key, so the record must have one.
    return getKey();
  }

  @Override
  public Long getKey()
  {
    // Casts the superclass key to Long, so records of this type must use long keys.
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
    return new StringBuilder()
            .append("Permission [id=")
            .append(getId())
            .append(", name=")
            .append(getName())
            .append("]")
            .toString();
  }
}
