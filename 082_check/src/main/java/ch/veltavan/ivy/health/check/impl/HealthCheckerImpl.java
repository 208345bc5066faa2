/*
 * Engine-wide manager that builds one HealthCheckImpl per provider check on first use and combines
 * their severities and messages. When the checker is enabled, start runs the AT_STARTUP checks at
 * once and schedules a one-shot job that starts every check after a delay. The delay is five
 * minutes unless a system property sets it. stop cancels that job and stops each check. The
 * enabled flag comes from the HealthCheck Enabled configuration key, or else from whether the
 * engine mode is one of four listed modes.
 */
package ch.veltavan.ivy.health.check.impl;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.health.check.HealthCheck;
import ch.veltavan.ivy.health.check.HealthChecker;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.AsyncManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.concurrent.Lazy;

import jakarta.inject.Singleton;

import java.time.Duration;
import java.util.List;

@StartAfter(IJobManager.class)
@Singleton
public class HealthCheckerImpl implements HealthChecker, IManager, AsyncManager
{
  static final String HEALTH_CHECK = "HealthCheck";
  static final String ENABLED = "Enabled";
  public static final ConfigKey HEALTH_CHECK_ENABLED = ConfigKey.create(HEALTH_CHECK).append(ENABLED);

  private static final EngineMode[] ENABLED_FOR_ENGINE_MODES = new EngineMode[]
  {
          EngineMode.DEMO, EngineMode.MAINTENANCE, EngineMode.STANDARD, EngineMode.ENTERPRISE
  };

  private final IJob startJob = IJob.create("Health checker start job")
          .description("Starts all periodical health checker")
          .run(this::startChecks)
          .toJob();
  /**
   * Built once, lazily. Every element is a HealthCheckImpl, which the casts in startChecks,
   * startupChecks and stop rely on.
   */
  private final Lazy<List<HealthCheck>> checks =
          Lazy.of(() -> ch.veltavan.ivy.health.check.spi.HealthCheck.all().stream()
                  .map(HealthCheckImpl::new).map(HealthCheck.class::cast).toList());
  private boolean isRunning;

  HealthCheckerImpl()
  {
    // injection only
  }

  @Override
  public List<HealthCheck> checks()
  {
    return checks.get();
  }

  @Override
  public synchronized HealthSeverity severity()
  {
    // Severities are sorted worst first and findAny on this sequential stream takes the head. For
    // example, HEALTHY, LOW and HIGH give HIGH, and no checks at all give HEALTHY.
    return checks().stream()
            .map(HealthCheck::severity)
            .distinct()
            .sorted(HealthSeverity.HIGHEST_FIRST)
            .findAny().orElse(HealthSeverity.HEALTHY);
  }

  @Override
  public synchronized HealthCheck checkForMessage(HealthMessage message)
  {
    // Matches by equals, which the HealthMessageImpl record defines over its components, so the
    // first check holding an equal message wins. Calling messages() here also reruns ON_REQUEST
    // checks.
    return checks().stream()
            .filter(check -> check.messages().contains(message))
            .findAny().orElse(null);
  }

  @Override
  public synchronized List<HealthMessage> messages()
  {
    return checks().stream()
            .flatMap(check -> check.messages().stream())
            .sorted(HealthMessage.SORT_BY_SEVERITY)
            .toList();
  }

  public void start()
  {
    if (isEnabled())
    {
      start(getStartupDelay());
    }
  }

  private static Duration getStartupDelay()
  {
    // The value is in minutes; a non-numeric value throws NumberFormatException out of start().
    long delay = Long.parseLong(System.getProperty("ch.veltavan.ivy.health.check.startup.delay", "5"));
    return Duration.ofMinutes(delay);
  }

  public void start(Duration startupDelay)
  {
    // Set before the delayed job runs, so isRunning is already true while the checks wait to be
    // started.
    isRunning = true;
    startupChecks();
    startJob.schedule().withDelay(startupDelay).once();
  }

  private void startChecks()
  {
    checks().stream().map(HealthCheckImpl.class::cast).forEach(HealthCheckImpl::start);
  }

  private void startupChecks()
  {
    checks().stream().map(HealthCheckImpl.class::cast)
            .filter(check -> check.executeTime() == HealthCheck.ExecuteTime.AT_STARTUP)
            .forEach(HealthCheckImpl::checkNow);
  }

  public void stop()
  {
    // Mirrors start: when disabled, start scheduled nothing, so there is nothing to cancel or
    // stop.
    if (isEnabled())
    {
      startJob.cancel();
      checks().stream().map(HealthCheckImpl.class::cast).forEach(HealthCheckImpl::stop);
    }
    isRunning = false;
  }

  public String getName()
  {
    return "Health Checker";
  }

  public boolean isEnabled()
  {
    return IConfiguration.instance().get(HEALTH_CHECK_ENABLED, Boolean.class)
            .orElse(EngineMode.isAnyOf(ENABLED_FOR_ENGINE_MODES));
  }

  public boolean isRunning()
  {
    return isRunning;
  }
  
  @Override
  public void checkNow()
  {
    // Only ON_REQUEST and MANUAL_TRIGGERED_BY_USER checks run again here; each check ignores the
    // call while it is disabled.
    checks().stream()
            .filter(check -> check.executeTime() == HealthCheck.ExecuteTime.MANUAL_TRIGGERED_BY_USER
            || check.executeTime() == HealthCheck.ExecuteTime.ON_REQUEST)
            .forEach(HealthCheck::checkNow);
  }

}
