/*
 * Enforces the user limit of the system licence when users are created, using a shared static
 * count of remaining licences that is recounted from the database only when it runs out.
 * checkLicense lets the SYSTEM user and system contexts pass, then hands off to the synchronized
 * setAndCheck. reset forces a recount on the next check.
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

/**
 * Counts the available user licenses of the engine.<br>
 * Checks if the user limit of the license is exceeded when a new user is created.
 *
 */
public class LicenseCounter
{
  /**
   * Remaining licences before the next recount. The start value -1 means unknown, so the first
   * decrement goes negative and triggers a count. Integer.MAX_VALUE marks an unlimited licence.
   */
  private static final AtomicLong AVAILABLE_LICENSES = new AtomicLong(-1L);
	private static final Logger LOGGER = Logger.getClassLogger(LicenseCounter.class);


  public static void checkLicense(IPersistentTransaction tx, SecurityContext securityContext,
          String userName, String mail, String externalId)
  {
    // This read happens outside the lock. Once a limit of 0 has been seen, every later check
    // returns here until reset.
    if (AVAILABLE_LICENSES.get() == Integer.MAX_VALUE)
		{
			return;
		}

		if ("SYSTEM".equals(userName))
		{
			return;
		}

		if (securityContext.isSystem())
		{
			return;
		}

    setAndCheck(tx, securityContext, userName, mail, externalId);
  }

  private static synchronized void setAndCheck(IPersistentTransaction tx, SecurityContext securityContext,
          String userName, String mail, String externalId)
  {
    // Uses up one cached licence; only when this drops below zero is the database consulted.
    if (AVAILABLE_LICENSES.decrementAndGet() >= 0)
		{
			return;
		}

		int maxUsers = getMaxAllowedUsers();
		// A limit of 0 is treated as unlimited.
		if (maxUsers == 0)
		{
      AVAILABLE_LICENSES.set(Integer.MAX_VALUE);
			return;
		}

		long countLicensedUsers = securityContext.getSecurityManager().countLicensedUsers(tx);
		// The extra 1 reserves a licence for the user being checked. Example: a limit of 10 with 7
		// licensed users gives 2, so the next two checks decrement to 1 and 0 and return, and the
		// third one recounts.
		long availableLic = (maxUsers - countLicensedUsers) - 1;
    AVAILABLE_LICENSES.set(availableLic);
		LOGGER.debug("Resetting available license counter to {0}", availableLic);

		if (availableLic < 0)
		{
      // An enabled user that already exists with this name, mail or external id is let through
      // even when over the limit; the counter stays negative, so the next check recounts again.
      if (securityContext.getSecurityManager().existsEnabledUser(tx, userName, mail, externalId))
      {
        return;
      }

      var msg = LicenceEventManager.getInstance().reportLicenceEvent(LicenceEvent.Level.ERROR,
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

  public static void reset()
  {
    // Forces a recount on the next check, which also leaves the unlimited state.
    AVAILABLE_LICENSES.set(-1);
  }

}
