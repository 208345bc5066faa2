/*
 * Wraps an SPI health check and adds an enabled flag from configuration, cached results and job
 * scheduling. Results are kept sorted by severity in an atomic reference and replaced as a whole,
 * so severity can read the first entry. The job is only scheduled or cancelled by enable and
 * disable after start has run and before stop. The per-check flag lives under HealthCheck, Checks,
 * the check id and Enabled, and counts as true when unset.
 */
package ch.veltavan.ivy.health.check.impl;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.health.check.HealthCheck;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public class HealthCheckImpl implements HealthCheck {
  private static final ConfigKey HEALTH_CHECKS_CHECKS = ConfigKey.create("HealthCheck").append("Checks");

  private final ch.veltavan.ivy.health.check.spi.HealthCheck healthCheck;
  /**
   * Starts empty, so severity is HEALTHY until a first check run stores results.
   */
  private final AtomicReference<List<HealthMessage>> messages = new AtomicReference<>(List.of());
  private final IJob job;
  /**
   * Set by start and cleared by stop; enable and disable touch the job only while it is true.
   */
  private boolean started;

  public HealthCheckImpl(ch.veltavan.ivy.health.check.spi.HealthCheck healthCheck) {
    this.healthCheck = healthCheck;
    // The job runs checkNow, which returns early if the check is disabled by the time the job
    // fires.
    this.job = IJob.create(name() + " Health Check").description(description()).run(this::checkNow).toJob();
  }

  @Override
  public String id() {
    return healthCheck.id();
  }

  @Override
  public String name() {
    return healthCheck.name();
  }

  @Override
  public String description() {
    return healthCheck.description();
  }

  /** Checks executed on request are recalculated on every call; others return the cached messages. */
  @Override
  public List<HealthMessage> messages() {
    if (isDisabled()) {
      return List.of();
    }
    if (healthCheck.executeTime() == ExecuteTime.ON_REQUEST) {
      // ON_REQUEST checks rerun the SPI check on every call and store the result, so severity then
      // reflects it.
      messages.set(checkAndSort());
    }
    return messages.get();
  }

  @Override
  public HealthSeverity severity() {
    if (isDisabled()) {
      return HealthSeverity.HEALTHY;
    }

    // For ON_REQUEST checks this is whatever the last messages or checkNow call stored; severity
    // never runs the check itself.
    var msgs = messages.get();
    if (msgs.isEmpty()) {
      return HealthSeverity.HEALTHY;
    }
    // relies on the messages being sorted: "the most important" is first
    return msgs.get(0).severity();
  }

  @Override
  public void checkNow() {
    if (isDisabled()) {
      return;
    }

    messages.set(checkAndSort());
  }

  private List<HealthMessage> checkAndSort() {
    // Copies into a new list so the collection returned by the SPI is not sorted in place.
    var msgs = new ArrayList<HealthMessage>(healthCheck.check());
    Collections.sort(msgs, HealthMessage.SORT_BY_SEVERITY);
    return msgs;
  }

  public void start() {
    startJob();
    this.started = true;
  }

  private void startJob() {
    if (isEnabled()
        && healthCheck.executeTime() == ExecuteTime.PERIODICALLY) {
      healthCheck.schedule(job.schedule());
    }
  }

  /**
   * Cancels the scheduled job and clears the messages.
   * To make it run again call {@link #start()}.
   */
  public void stop() {
    stopJob();
    this.started = false;
    messages.set(List.of());
  }

  private void stopJob() {
    job.cancel();
  }

  @Override
  public Optional<Instant> nextExecutionTime() {
    var scheduleInfo = IJobManager.instance().scheduleInfoFor(job);
    // Without schedule info from the job manager no next run is known, reported as empty.
    if (scheduleInfo == null) {
      return Optional.empty();
    }
    return Optional.of(scheduleInfo.getNextExecutionTime().toInstant());
  }

  @Override
  public ExecuteTime executeTime() {
    return healthCheck.executeTime();
  }

  @Override
  public boolean isEnabled() {
    return IConfiguration.instance()
      .get(getConfigId(), Boolean.class)
      .orElse(true);
  }

  private boolean isDisabled() {
    return !isEnabled();
  }

  @Override
  public void enable() {
    if (isEnabled()) {
      return;
    }

    // The flag must be written before startJob, because startJob rereads isEnabled and would
    // otherwise skip scheduling.
    IConfiguration.instance().set(getConfigId(), Boolean.valueOf(true));
    if (started) {
      startJob();
    }
  }

  @Override
  public void disable() {
    if (isDisabled()) {
      return;
    }

    // Cached messages stay, but messages and severity report nothing while the check is disabled.
    IConfiguration.instance().set(getConfigId(), Boolean.valueOf(false));
    if (started) {
      stopJob();
    }
  }

  private ConfigKey getConfigId() {
    return HEALTH_CHECKS_CHECKS.append(id()).append("Enabled");
  }
}
