/*
 * Runs the engine's health checks as a singleton manager: it wraps each SPI check in a
 * HealthCheckImpl on first use and aggregates their severities and messages. start runs AT_STARTUP
 * checks at once and schedules a one-shot job. After a delay, that job starts every check, which
 * schedules the periodic ones. A configuration flag gates the checker and falls back to the engine
 * mode when unset.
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
public class HealthCheckerImpl implements HealthChecker, IManager, AsyncManager {
  static final String HEALTH_CHECK = "HealthCheck";

  static final String ENABLED = "Enabled";
  public static final ConfigKey HEALTH_CHECK_ENABLED = ConfigKey.create(HEALTH_CHECK).append(ENABLED);

  /**
   * Modes in which the checker runs when HealthCheck Enabled is not configured.
   */
  private static final EngineMode[] ENABLED_FOR_ENGINE_MODES = new EngineMode[] {
          EngineMode.DEMO, EngineMode.MAINTENANCE, EngineMode.STANDARD, EngineMode.ENTERPRISE };

  private final IJob startJob = IJob.create("Health checker start job")
          .description("Starts all periodical health checker").run(this::startChecks).toJob();

  /**
   * Built once on the first checks call; every element is a HealthCheckImpl, which the casts in
   * start and stop rely on.
   */
  private final Lazy<List<HealthCheck>> checks = Lazy.of(() -> ch.veltavan.ivy.health.check.spi.HealthCheck.all()
          .stream()
          .map(HealthCheckImpl::new)
          .map(HealthCheck.class::cast)
          .toList());

  /**
   * Set by start(Duration) and cleared by stop, whether or not the checker is enabled.
   */
  private boolean isRunning;

  HealthCheckerImpl() {}

  @Override
  public List<HealthCheck> checks() {
    return checks.get();
  }

  /** Return the highest severity of any check */
  @Override
  public synchronized HealthSeverity severity() {
    // Distinct severities are sorted highest first before one is taken; with no checks the result
    // is HEALTHY.
    return checks().stream()
      .map(HealthCheck::severity)
      .distinct()
      .sorted(HealthSeverity.HIGHEST_FIRST)
      .findAny()
      .orElse(HealthSeverity.HEALTHY);
  }

  @Override
  public synchronized HealthCheck checkForMessage(HealthMessage message) {
    // Calling messages reruns ON_REQUEST checks, so a message from such a check matches only if
    // the rerun produces an equal message.
    return checks().stream()
      .filter(check -> check.messages().contains(message))
      .findAny()
      .orElse(null);
  }

  /** Return the ordered list of messages */
  @Override
  public synchronized List<HealthMessage> messages() {
    // Every check's sorted list is merged and sorted again, because per-check order gives no order
    // across checks.
    return checks().stream()
      .flatMap(check -> check.messages().stream())
      .sorted(HealthMessage.SORT_BY_SEVERITY)
      .toList();
  }

  @Override
  public void start() {
    if (isEnabled()) {
      start(getStartupDelay());
    }
  }

  private static Duration getStartupDelay() {
    // The delay is in minutes from a system property, defaulting to 5; a non-numeric value makes
    // start throw NumberFormatException.
    var delay = Long.parseLong(System.getProperty("ch.veltavan.ivy.health.check.startup.delay", "5"));
    return Duration.ofMinutes(delay);
  }

  /**
   * Unlike start(), this runs regardless of isEnabled, though each check still consults its own
   * flag.
   */
  public void start(Duration startupDelay) {
    isRunning = true;
    // AT_STARTUP checks run synchronously on the calling thread, before the deferred job is
    // scheduled.
    startupChecks();
    startJob.schedule().withDelay(startupDelay).once();
  }

  private void startChecks() {
    // HealthCheckImpl.start schedules PERIODICALLY checks and marks each one started, so later
    // enable and disable calls can schedule or cancel it.
    checks().stream().map(HealthCheckImpl.class::cast).forEach(HealthCheckImpl::start);
  }

  private void startupChecks() {
    checks().stream()
      .map(HealthCheckImpl.class::cast)
      .filter(check -> check.executeTime() == HealthCheck.ExecuteTime.AT_STARTUP)
      .forEach(HealthCheckImpl::checkNow);
  }

  /**
   * Cancels the start job and stops all Health Checks, which clears their messages.
   */
  @Override
  public void stop() {
    // When disabled, neither the job nor the checks are touched, which matters only if
    // start(Duration) was called directly.
    if (isEnabled()) {
      startJob.cancel();
      checks().stream().map(HealthCheckImpl.class::cast).forEach(HealthCheckImpl::stop);
    }
    isRunning = false;
  }

  public boolean isEnabled() {
    return IConfiguration.instance().get(HEALTH_CHECK_ENABLED, Boolean.class)
      .orElse(EngineMode.isAnyOf(ENABLED_FOR_ENGINE_MODES));
  }

  public boolean isRunning() {
    return isRunning;
  }

  @Override
  public void checkNow() {
    // Each check skips itself when its own flag is off; the checker's own flag is not consulted
    // here.
    checks().forEach(HealthCheck::checkNow);
  }

  @Override
  public String getName() {
    return "Health Checker";
  }
}
