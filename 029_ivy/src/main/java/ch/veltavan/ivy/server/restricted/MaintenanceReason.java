/*
 * Keeps one maintenance reason shared across the whole JVM, chosen with set() and read by the
 * static queries. Each constant supplies its own user message. Two fixed EnumSets sort the reasons
 * into licence and system database groups, and the category checks test the current reason against
 * those groups.
 */
package ch.veltavan.ivy.server.restricted;

import java.util.EnumSet;

public enum MaintenanceReason
{
  INVALID_LICENCE()
  {
    @Override
    public String getUserMessage()
    {
      return "Licence is invalid";
    }
  },

  EXPIRED_LICENCE()
  {
    @Override
    public String getUserMessage()
    {
      return "Licence has expired";
    }
  },

  WRONG_SYSTEM_DATABASE_VERSION()
  {
    @Override
    public String getUserMessage()
    {
      return "System database has wrong version";
    }
  },

  INVALID_SYSTEM_DATABASE_CONFIG()
  {
    @Override
    public String getUserMessage()
    {
      return "System database configuration is invalid";
    }
  },

  MISSING_SYSTEM_DATABASE()
  {
    @Override
    public String getUserMessage()
    {
      return "System database does not exist";
    }
  },

  USER_REQUESTED() {
    @Override
    public String getUserMessage() {
      return "Explicit requested by user";
    }
  };

  private static final EnumSet<MaintenanceReason> SYSTEM_DATABASE_REASONS;

  private static final EnumSet<MaintenanceReason> LICENCE_REASONS;

  /**
   * Stays null until set() is called, and set(null) clears it again, so every reader treats null
   * as meaning no maintenance reason.
   */
  private static MaintenanceReason reason;

  /**
   * Runs after all constants exist, so EnumSet.of can refer to them.
   */
  static
  {
    SYSTEM_DATABASE_REASONS = EnumSet.of(
            MISSING_SYSTEM_DATABASE,
            WRONG_SYSTEM_DATABASE_VERSION,
            INVALID_SYSTEM_DATABASE_CONFIG);

    LICENCE_REASONS = EnumSet.of(
            INVALID_LICENCE,
            EXPIRED_LICENCE);
  }


  public static boolean is(MaintenanceReason expectedReason)
  {
    return reason == expectedReason;
  }

  public static boolean isSystemDatabaseReason()
  {
    if (reason == null)
    {
      return false;
    }
    return SYSTEM_DATABASE_REASONS.contains(reason);
  }

  public static boolean isLicenceReason()
  {
    if (reason == null)
    {
      return false;
    }
    return LICENCE_REASONS.contains(reason);
  }

  public static void set(MaintenanceReason reason)
  {
    MaintenanceReason.reason = reason;
  }

  public abstract String getUserMessage();

  /**
   * Gives the current reason's own text, for example "Licence has expired" after
   * set(EXPIRED_LICENCE), or an empty string when no reason is set.
   */
  public static String getMessage()
  {
    if (reason != null)
    {
      return reason.getUserMessage();
    }
    return "";
  }

}
