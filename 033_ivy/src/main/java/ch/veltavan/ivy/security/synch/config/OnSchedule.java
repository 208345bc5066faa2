/*
 * Reads and writes the scheduled-synchronization settings, which live under an OnSchedule key
 * beneath the owning UserSynchConfig's synch key, in the subkeys Enabled, Cron and ImportUsers.
 * Each getter and setter hands off to that config, so reads fall back to the reference defaults
 * and writes of a default value remove the key.
 */
package ch.veltavan.ivy.security.synch.config;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.job.cron.CronExpression;

public class OnSchedule
{
  private final UserSynchConfig config;
  private final ConfigKey key;

  public OnSchedule(UserSynchConfig userSynchConfig)
  {
    this.config = userSynchConfig;
    this.key = userSynchConfig.synch.append("OnSchedule");
  }

  public boolean enabled()
  {
    return config.getPropertyAsBoolean(key.append("Enabled"));
  }

  public void enabled(boolean enabled)
  {
    config.setProperty(key.append("Enabled"), enabled);
  }

  public CronExpression executeAt()
  {
    return config.getPropertyAsCronExpression(key.append("Cron"));
  }

  /**
   * The cron is stored as its text form so that executeAt can parse it back.
   */
  public void executeAt(CronExpression cron)
  {
    config.setProperty(key.append("Cron"), cron.toString());
  }

  /**
   * Parses the reference default, not the stored value, e.g. to offer a reset value.
   */
  public CronExpression defaultExecuteAt()
  {
    return CronExpression.parse(config.getDefaultValue(key.append("Cron")));
  }

  public boolean importUsers()
  {
    return config.getPropertyAsBoolean(key.append("ImportUsers"));
  }

  public void importUsers(boolean doImport)
  {
    config.setProperty(key.append("ImportUsers"), doImport);
  }
}
