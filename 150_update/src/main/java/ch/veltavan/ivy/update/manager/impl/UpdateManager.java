/*
 * Keeps the results of the latest update check and answers whether newer releases exist, all gated
 * by the UpdateChecker.Enabled setting. A job runs check(), which calls checkForUpdates(); that
 * delegates to a fresh UpdateChecker and stores both releases in fields that the query methods
 * read. isEnabled stays false until doStart binds the setting, so before that every check does
 * nothing and every query returns false or null. The job is scheduled only in raw engine mode:
 * once five minutes after start, then daily at the configured time.
 */
package ch.veltavan.ivy.update.manager.impl;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.AsyncManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.update.manager.IUpdateManager;
import ch.veltavan.ivy.update.manager.Release;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Version;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.time.Duration;
import java.time.LocalTime;

/**
 * Check for update if they are available
 */
@Singleton
@StartAfter(IJobManager.class)
public class UpdateManager extends AbstractManager implements IUpdateManager, AsyncManager
{
  private static final Logger LOGGER = Logger.getPackageLogger(UpdateManager.class);
  private static final Duration FIVE_MINUTES = Duration.ofMinutes(5);
  private static final String KEY = "UpdateChecker.ExecutionTime";
  /**
   * This is evaluated once, when the class loads, so the fallback is the time of day at class
   * loading and not at each lookup.
   */
  private static final LocalTime FALLBACK_DEFAULT = LocalTime.now();
  private Release latestRelease;
  private Release latestServiceReleaseForCurrentRelease;

  @Inject
  private Provider<UpdateChecker> updateChecker;
  private boolean isEnabled;
  /**
   * The job is built once per manager. doStart schedules it and doStop cancels it.
   */
  private final IJob job = IJob.create("UpdateChecker")
          .description("Checks if new release are available")
          .run(this::check)
          .toJob();

  @Override
  public boolean shouldStart(IManager.ServerType type)
  {
    // The manager is not started for the ULTRALIGHT and TEST server types.
    return type != IManager.ServerType.ULTRALIGHT && type != IManager.ServerType.TEST;
  }

  @Override
  public void checkForUpdates() throws Exception
  {
    if (isEnabled())
    {
      UpdateChecker.Result result = updateChecker.get().checkForUpdates();
      // If the result is null, the releases stored before are kept.
      if (result != null)
      {
        setLatestRelease(result.latestRelease);
        setLatestServiceReleaseForCurrentRelease(result.latestServiceReleaseForCurrentRelease);
      }
    }
  }

  private void check()
  {
    try
    {
      checkForUpdates();
    }
    catch (Exception ex)
    {
      // Exceptions are logged at DEBUG and swallowed, so a failed check, for example with the
      // server unreachable, does not propagate out of the job.
      LOGGER.debug("Could not check for updates", ex);
    }
  }

  @Override
  public boolean isNewerReleaseAvailable()
  {
    if (isDisabled())
    {
      return false;
    }

    if (this.latestRelease == null)
    {
      return false;
    }

    // The result is true only when the current version is smaller and whereIsTheDifference returns
    // a value below 2; a greater latest version with a result of 2 or more gives false.
    if (getCurrentVersion().smallerThan(this.latestRelease.getVersion()))
    {
      if (getCurrentVersion().whereIsTheDifference(this.latestRelease.getVersion()) < 2)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    return false;
  }

  @Override
  public boolean isNewerServiceReleaseAvailable()
  {
    if (isDisabled())
    {
      return false;
    }

    if (this.latestServiceReleaseForCurrentRelease == null)
    {
      return false;
    }

    // Unlike isNewerReleaseAvailable, any greater service release version counts here.
    if (getCurrentVersion().smallerThan(this.latestServiceReleaseForCurrentRelease.getVersion()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public Release getLatestRelease()
  {
    if (isDisabled())
    {
      return null;
    }

    return this.latestRelease;
  }

  void setLatestRelease(Release release)
  {
    this.latestRelease = release;
  }

  @Override
  public Release getLatestServiceReleaseForCurrentRelease()
  {
    if (isDisabled())
    {
      return null;
    }

    return this.latestServiceReleaseForCurrentRelease;
  }

  void setLatestServiceReleaseForCurrentRelease(Release release)
  {
    this.latestServiceReleaseForCurrentRelease = release;
  }

  private Version getCurrentVersion()
  {
    return Advisor.instance().getVersion();
  }

  @Override
  protected void doStart()
  {
    if (EngineMode.isRawEngine())
    {
      job.schedule().withDelay(FIVE_MINUTES).once();
      // Each value delivered for the execution-time key registers the daily schedule again with
      // getExecutionTime().
      IConfiguration.instance().bind(KEY).to(value -> registerUpdateCheckerJob());
    }
    // This binding is made in every engine mode, so direct calls to checkForUpdates also follow
    // the setting.
    IConfiguration.instance()
    .bind("UpdateChecker.Enabled")
    .toBoolean(enabled -> isEnabled = enabled);
  }

  private void registerUpdateCheckerJob()
  {
    job.schedule().daily(getExecutionTime());
  }

  @Override
  protected void doStop()
  {
    if (EngineMode.isRawEngine())
    {
      job.cancel();
    }
  }

  public static LocalTime getExecutionTime()
  {
    IConfiguration config = IConfiguration.instance();
    String value = config.getOrDefault(KEY);
    // A missing or empty setting gives FALLBACK_DEFAULT. Otherwise the value, for example "02:00",
    // is read a second time, converted to a LocalTime.
    if (value == null || value.isEmpty())
    {
      return FALLBACK_DEFAULT;
    }
    return IConfiguration.instance().getOrDefault(KEY, LocalTime.class);
  }

  @Override
  public String getName()
  {
    return "Update Manager";
  }

  private boolean isEnabled()
  {
    return isEnabled;
  }

  private boolean isDisabled()
  {
    return !isEnabled();
  }

}
