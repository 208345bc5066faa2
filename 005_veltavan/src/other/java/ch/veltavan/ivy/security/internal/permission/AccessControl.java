/*
 * Wraps one persisted access-control record that links a permission id and a security member id
 * with a grant-or-deny flag. Instances come from the factory, which is called with a data handle.
 * Reads resolve the stored ids through the shared security manager. The one write runs in a
 * transaction that the caller supplies.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IAccessControl;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.AccessControlData;

public class AccessControl extends PersistentClientObjectWithLongKey<AccessControlData> implements IAccessControl
{
  private final SecurityManager securityManager;

  public static IPersistentClientObjectProvider<AccessControlData, AccessControl> factory(
          SecurityManager securityManager)
  {
    return dataHandle -> new AccessControl(securityManager, dataHandle);
  }

  private AccessControl(SecurityManager securityManager,
          IPersistentObjectHandle<AccessControlData> dataHandle)
  {
    super(securityManager.getPersistencyService(), AccessControlData.class, dataHandle);
    this.securityManager = securityManager;
  }

  @Override
  public IPermission getPermission()
  {
    // The permission is looked up by its stored id on every call, so the result follows the
    // repository's current state.
    return securityManager.getPermissionRepository().findById(getData().getPermissionId());
  }

  @Override
  public boolean isGranted()
  {
    return getData().getGrantDeny();
  }

  @Override
  public ISecurityMember getSecurityMember()
  {
    return securityManager.findSecurityMember(getData().getSecurityMemberId());
  }

  public void setGranted(IPersistentTransaction tx, boolean granted)
  {
    // Reading through the same transaction lets the comparison and the write see the same state.
    // setGrantDeny returns a new data value, which must be reassigned before it is written.
    // Nothing is written when the flag already matches.
    AccessControlData data = getData(tx);
    if (data.getGrantDeny() != granted)
    {
      data = data.setGrantDeny(granted);
      writeData(tx, data);
    }
  }
}
