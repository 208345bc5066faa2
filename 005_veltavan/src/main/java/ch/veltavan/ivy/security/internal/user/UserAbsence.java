/*
 * Exposes one stored absence period of a user as a read-only client object, and each getter reads
 * from the persisted data record. The persistence layer builds instances through the provider that
 * factory returns, so they are never constructed directly.
 */
package ch.veltavan.ivy.security.internal.user;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IUserAbsence;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.UserAbsenceData;

import java.util.Date;

class UserAbsence extends PersistentClientObjectWithLongKey<UserAbsenceData> implements IUserAbsence {

  /**
   * Returns a provider that binds each persistence handle to the persistency service of the given
   * security manager, which is how absence records become client objects.
   */
  public static IPersistentClientObjectProvider<UserAbsenceData, UserAbsence> factory(SecurityManager securityManager) {
    return handle -> new UserAbsence(securityManager, handle);
  }

  private UserAbsence(SecurityManager securityManager, IPersistentObjectHandle<UserAbsenceData> handle) {
    // Uses the manager's general persistency service, not the user-specific one that
    // UserRepository queries.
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
