/*
 * Read-only view of one stored absence record. A provider built from a SecurityManager creates one
 * object per persistence handle. The getters read the start, stop and description straight from
 * the current data object, with no caching or conversion.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IUserAbsence;
import ch.veltavan.ivy.security.internal.data.UserAbsenceData;

import java.util.Date;

class UserAbsence extends PersistentClientObjectWithLongKey<UserAbsenceData> implements IUserAbsence {

  public static IPersistentClientObjectProvider<UserAbsenceData, UserAbsence> factory(SecurityManager securityManager) {
    return (objectHandle) -> new UserAbsence(securityManager, objectHandle);
  }
  
  /**
   * The persistence service comes from the security manager, and no reference to the manager is
   * kept after construction.
   */
  private UserAbsence(SecurityManager securityManager, IPersistentObjectHandle<UserAbsenceData> handle) {
    super(securityManager.getPersistencyService(), UserAbsenceData.class, handle);
  }

  @Override
  public Date getStartTimestamp() {
    return getData().getStartTimestamp();
  }

  @Override
  public Date getStopTimestamp() {
    return getData().getStopTimestamp();
  }

  @Override
  public String getDescription() {
    return getData().getDescription();
  }

}
