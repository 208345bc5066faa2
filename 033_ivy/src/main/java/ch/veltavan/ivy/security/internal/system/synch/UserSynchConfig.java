/*
 * Declares the user synchronization configuration keys: on-schedule and on-login keys appended to
 * one root key, and the schedule's enabled, time and import-users keys under on-schedule.
 */
package ch.veltavan.ivy.security.internal.system.synch;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;

public interface UserSynchConfig
{
  ConfigKey USER_SYNCH = ConfigKey.create("UserSynch");
  ConfigKey ON_SCHEDULE = USER_SYNCH.append("OnSchedule");
  ConfigKey ON_LOGIN = USER_SYNCH.append("OnLogin");

  ConfigKey ON_SCHEDULE_ENABLED = ON_SCHEDULE.append("Enabled");
  ConfigKey ON_SCHEDULE_TIME = ON_SCHEDULE.append("Time");
  ConfigKey ON_SCHEDULE_IMPORT_USERS = ON_SCHEDULE.append("ImportUsers");
}
