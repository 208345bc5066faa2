/*
 * Holds the latest release information fetched by UpdateChecker and answers whether the running
 * version has a newer release or service release. On start it binds the "UpdateChecker.Enabled"
 * setting. When EngineMode.isRawEngine() is true, it also schedules a one-off check after one
 * minute and registers a daily check whenever the execution-time setting fires. While disabled,
 * all four queries answer false or null and checks make no network call, though stored results are
 * kept. The job calls back into checkForUpdates on this instance, which writes the same release
 * fields the queries read.
 */
package ch.veltavan.ivy.update.internal;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.update.restricted.IUpdateManager;
import ch.veltavan.ivy.update.restricted.Release;
import ch.veltavan.util.Version;

import java.time.Duration;
import java.time.LocalTime;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class UpdateManager extends AbstractManager implements IUpdateManager
{
  /**
   * One minute in milliseconds, the delay of the first check after start.
   */
  private static final long ONE_MINUTES = Duration.ofMinutes(1).toMillis();

  private static final String KEY = "UpdateChecker.ExecutionTime";
  /**
   * Evaluated once at class initialisation, so without a configured time the daily check runs at
   * the time of day the class was loaded.
   */
  private static final LocalTime FALLBACK_DEFAULT = LocalTime.now();

  /**
   * Both fields are replaced after each check; each is null until then or when the reply lacked
   * that release.
   */
  private Release latestRelease;
  private Release latestServiceReleaseForCurrentRelease;

  @Inject
  private UpdateChecker updateChecker;

  @Inject
  private IJobManager jobManager;
  /**
   * False until the configuration binding in doStart delivers a value.
   */
  private boolean isEnabled;
  /**
   * Built with this, so the job always targets this manager.
   */
  private final UpdateCheckerJob job = new UpdateCheckerJob(this);

  @Override
  public void checkForUpdates() throws Exception
  {
    if(isEnabled())
    {
      UpdateChecker.Result result = updateChecker.checkForUpdates();

      if (result != null)
      {
        // Both fields are overwritten, so a reply missing a release clears the value stored
        // earlier.
        setLatestRelease(result.latestRelease);
        setLatestServiceReleaseForCurrentRelease(result.latestServiceReleaseForCurrentRelease);
      }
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
    if (getCurrentVersion().smallerThan(this.latestRelease.getVersion()))
    {
      // A newer version counts only if whereIsTheDifference returns less than 2; otherwise this
      // method reports no newer release.
      if (getCurrentVersion().whereIsTheDifference(latestRelease.getVersion())<2)
      {
        return true;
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
    // Any greater version counts here, with no limit on where it differs.
    return getCurrentVersion().smallerThan(this.latestServiceReleaseForCurrentRelease.getVersion());
  }

  @Override
  public Release getLatestRelease()
  {
    if (isDisabled())
    {
      return null;
    }
    return latestRelease;
  }

  void setLatestRelease(Release latestRelease)
  {
    this.latestRelease = latestRelease;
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

  void setLatestServiceReleaseForCurrentRelease(Release latestServiceReleaseForCurrentRelease)
  {
    this.latestServiceReleaseForCurrentRelease = latestServiceReleaseForCurrentRelease;
  }

  private Version getCurrentVersion()
  {
    return Advisor.instance().getVersion();
  }

  @Override
  protected void doStart(SubMonitor progress) throws Exception
  {
    if (EngineMode.isRawEngine())
    {
      // Scheduling happens only in raw-engine mode; otherwise checks run only when checkForUpdates
      // is called directly.
      jobManager.executeOnceWithFixedDelay(job, Duration.ofMillis(ONE_MINUTES));
      // The callback ignores the bound value and rereads it through getExecutionTime before
      // registering the daily job.
      IConfiguration.instance().bind(KEY).to(v -> registerUpdateCheckerJob());
    }
    // Bound in every mode, so the flag also gates direct calls.
    IConfiguration.instance().bind("UpdateChecker.Enabled").toBoolean(e -> isEnabled = e);
  }

  private void registerUpdateCheckerJob()
  {
    jobManager.executeDaily(job, getExecutionTime());
  }

  @Override
  protected void doStop(SubMonitor progress) throws Exception
  {
    if (EngineMode.isRawEngine())
    {
      // Cancels the job only in the mode where doStart scheduled it.
      jobManager.cancelJob(job);
    }
  }

  public static LocalTime getExecutionTime()
  {
    IConfiguration config = IConfiguration.instance();
    // An empty or missing setting falls back to FALLBACK_DEFAULT instead of being parsed as a
    // LocalTime.
    if (StringUtils.isEmpty(config.getOrDefault(KEY)))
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
