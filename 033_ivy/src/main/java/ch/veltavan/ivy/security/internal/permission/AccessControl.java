/*
 * Wraps one persisted access-control record, keyed by a long, and turns its stored permission id
 * and security member id into live objects through the SecurityManager's repositories on each
 * call. Instances come only from the provider returned by factory, which binds the manager so
 * later lookups can reach it.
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
  
  /**
   * Returns a provider that builds one AccessControl per persistence handle, all sharing the given
   * manager.
   */
  public static IPersistentClientObjectProvider<AccessControlData, AccessControl> factory(SecurityManager securityManager)
  {
     return handle -> new AccessControl(securityManager, handle);
  }
  
  private AccessControl(SecurityManager securityManager, IPersistentObjectHandle<AccessControlData> id)
  {
    super(securityManager.getPersistencyService(), AccessControlData.class, id);
    this.securityManager = securityManager;
  }
  
  @Override
  public IPermission getPermission()
  {
    return securityManager.getPermissionRepository().findById(getData().getPermissionId());
  }

  /**
   * @see ch.veltavan.ivy.security.IAccessControl#isGranted()
   */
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
  
  /**
   * Writes only when the flag really changes, so passing the current value leaves the record
   * untouched. setGrantDeny returns the updated data, and that returned value is what writeData
   * stores.
   */
  public void setGranted(IPersistentTransaction tx, boolean granted)
  {
    var data = getData(tx);
    if (data.getGrantDeny() != granted)
    {
      data = data.setGrantDeny(granted);
      writeData(tx, data);
    }
  }
}
