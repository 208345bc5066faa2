/*
 * Guards user creation against the user limit of the system licence through one counter of free
 * licences shared by all callers. checkLicense returns early for unlimited licences and for system
 * users or contexts, then hands over to the synchronized setAndCheck. Most calls there only
 * decrement the counter; a negative result triggers a fresh read of the limit and of the licensed
 * user count. reset makes the next check do that recount.
 */
package ch.veltavan.ivy.security.internal.license;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.log.Logger;

import java.util.concurrent.atomic.AtomicLong;

public class LicenseCounter
{
  /**
   * -1 means not yet counted, so the first decrement gives -2 and forces a recount;
   * Integer.MAX_VALUE marks an unlimited licence.
   */
  private static final AtomicLong AVAILABLE_LICENSES = new AtomicLong(-1);
  private static final Logger LOGGER = Logger.getClassLogger(LicenseCounter.class);

  public static void checkLicense(IPersistentTransaction tx, SecurityContext securityContext, String userName,
          String mail, String externalId)
  {
    if (AVAILABLE_LICENSES.get() == Integer.MAX_VALUE)
    {
      return; // unlimited
    }
    
    if ("SYSTEM".equals(userName))
    {
      return; // ignore own system user
    }
    
    if (securityContext.isSystem())
    {      
      return; // ignore all other system user
    }
    
    setAndCheck(tx, securityContext, userName, mail, externalId);
  }
  
  private static synchronized void setAndCheck(IPersistentTransaction tx, SecurityContext securityContext, String userName,
          String mail, String externalId)
  {
    // A non-negative result means a licence was still free from the last recount, so no database
    // access is needed.
    if (AVAILABLE_LICENSES.decrementAndGet() >= 0)
    {
      return;
    }
    
    int maxUsers = getMaxAllowedUsers();
    // A limit of 0 stands for unlimited users; the sentinel lets checkLicense return before any
    // synchronization from then on.
    if (maxUsers == 0)
    {
      AVAILABLE_LICENSES.set(Integer.MAX_VALUE); // unlimited users!
      return;
    }
    
    long countLicensedUsers = securityContext.getSecurityManager().countLicensedUsers(tx);
    // The minus one reserves a licence for this call. Example: limit 10 and 7 licensed users give
    // 2, so the next two calls decrement to 1 and 0, and the third reaches -1 and recounts.
    long availableLic = (maxUsers - countLicensedUsers) - 1;
    AVAILABLE_LICENSES.set(availableLic);
    
    LOGGER.debug("Resetting available license counter to {0}", availableLic);
    if (availableLic < 0)
    {
      // An already existing enabled user passes even over the limit; the counter stays negative,
      // so each later call recounts.
      if (securityContext.getSecurityManager().existsEnabledUser(tx, userName, mail, externalId))
      {
        return;
      }
      String msg = LicenceEventManager.getInstance().reportLicenceEvent(
              LicenceEvent.Level.ERROR,
              "server.users.limit",
              "Cannot create user ''{0}'' because the maximum users that are allowed by your license has exceeded.",
              userName);
      throw new RuntimeLicenceException(msg);
    }
  }
  
  private static int getMaxAllowedUsers()
  {
    return SystemLicence.getIntParam("server.users.limit");
  }
  
  /**
   * Ensures the counter is updated
   */
  public static void reset()
  {
    // Also clears the unlimited marker, so a changed licence is read again on the next check.
    AVAILABLE_LICENSES.set(-1);
  }
}
