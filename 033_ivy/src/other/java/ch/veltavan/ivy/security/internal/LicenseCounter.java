/*
 * Limits how many users can be created under the system licence by keeping a shared count of free
 * user slots. checkLicense lets unlimited mode, the SYSTEM user and system contexts pass at once.
 * Otherwise it takes a slot without locking. Only when the count drops below zero does the
 * synchronized setAndCheck recount licensed users, then either refill the count or reject the
 * user.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.log.Logger;

import java.util.concurrent.atomic.AtomicLong;

public class LicenseCounter
{
  /**
   * -1 means not yet computed and Integer.MAX_VALUE means no limit; any other value is the number
   * of free slots.
   */
  private static final AtomicLong AVAILABLE_LICENSES = new AtomicLong(-1);
  private static final Logger LOGGER = Logger.getClassLogger(LicenseCounter.class);

  static void checkLicense(IPersistentTransaction transaction, SecurityContext securityContext, String userName)
  {
    if (AVAILABLE_LICENSES.get() == Integer.MAX_VALUE)
    {
      return; // No limitation at all 
    }
    else if ("SYSTEM".equals(userName))
    {
      return; // unlimited
    }
    else if (securityContext.isSystem())
    {
      return; // unlimited
    }
    else if (AVAILABLE_LICENSES.decrementAndGet() >= 0)
    {
      return; // still free licenses available
    }
    // initialize counter
    setAndCheck(transaction, securityContext.getSecurityManager(), userName);
  }

  private static synchronized void setAndCheck(IPersistentTransaction transaction, SecurityManager securityManager, String userName)
  {
    // Re-checks under the lock, because another thread may have refilled the count while this one
    // waited.
    if (AVAILABLE_LICENSES.decrementAndGet() >= 0)
    {
      return; // another thread already created users and calculated available users
    }
    int maxUsers = getMaxAllowedUsers();
    if (maxUsers == 0)
    {
      AVAILABLE_LICENSES.set(Integer.MAX_VALUE);
      return;
    }
    long countLicensedUsers = securityManager.countLicensedUsers(transaction);
    // The extra minus one takes the slot for the user being checked: a limit of 10 with 7 licensed
    // users leaves 2.
    long availableLic = maxUsers - countLicensedUsers - 1;
    AVAILABLE_LICENSES.set(availableLic);
    LOGGER.debug("Resetting available license counter to {0}", availableLic);
    if (availableLic < 0)
    {
      // An already enabled user with this name passes even when the count is over the limit.
      if (securityManager.existsEnabledUser(transaction, userName))
      {
        return;
      }
      String msg = LicenceEventManager.getInstance().reportLicenceEvent(
              LicenceEvent.Level.ERROR,
              "server.users.limit",
              "Cannot create user ''{0}'' because the maximum users that are allowed by your license has exceeded.", userName);
      throw new RuntimeLicenceException(msg);
    }
  }

  private static int getMaxAllowedUsers()
  {
    return SystemLicence.getIntParam("server.users.limit");
  }

  /**
   * Forces a recount the next time a check reaches setAndCheck.
   */
  public static void reset()
  {
    AVAILABLE_LICENSES.set(-1);
  }
}
