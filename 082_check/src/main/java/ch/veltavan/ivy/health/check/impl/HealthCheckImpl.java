/*
 * Wraps a provider check and caches its latest messages, sorted worst first, in an atomic
 * reference; severity is read from the head of that cache. Whether a check is enabled is stored in
 * configuration under its id and defaults to true. start schedules a job that calls checkNow, but
 * only for PERIODICALLY checks, while ON_REQUEST checks run again on every messages call. stop
 * cancels the job and clears the cache.
 */
package ch.veltavan.ivy.health.check.impl;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.health.check.HealthCheck;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.job.ScheduleInfo;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public class HealthCheckImpl implements HealthCheck
{
  private static final ConfigKey HEALTH_CHECKS_CHECKS = ConfigKey.create("HealthCheck").append("Checks");
  private final ch.veltavan.ivy.health.check.spi.HealthCheck healthCheck;
  /**
   * Starts as an empty list and is replaced whole, after sorting has finished, so readers get
   * either the old list or the new one.
   */
  private final AtomicReference<List<HealthMessage>> messages = new AtomicReference<>(List.of());
  private final IJob job;
  /**
   * Records whether start ran, so enable and disable touch the job only for a started check.
   */
  private boolean started;

  public HealthCheckImpl(ch.veltavan.ivy.health.check.spi.HealthCheck healthCheck)
  {
    this.healthCheck = healthCheck;
    // Must come after healthCheck is assigned, because name() and description() delegate to it.
    this.job = IJob.create(name() + " Health Check")
            .description(description())
            .run(this::checkNow)
            .toJob();
  }

  @Override
  public String id()
  {
    return healthCheck.id();
  }

  @Override
  public String name()
  {
    return healthCheck.name();
  }

  @Override
  public String description()
  {
    return healthCheck.description();
  }

  @Override
  public List<HealthMessage> messages()
  {
    if (isDisabled())
    {
      return List.of();
    }
    if (healthCheck.executeTime() == HealthCheck.ExecuteTime.ON_REQUEST)
    {
      messages.set(checkAndSort());
    }
    return messages.get();
  }

  @Override
  public HealthSeverity severity()
  {
    if (isDisabled())
    {
      return HealthSeverity.HEALTHY;
    }
    var msgs = messages.get();
    if (msgs.isEmpty())
    {
      return HealthSeverity.HEALTHY;
    }
    // Index 0 is the worst severity because every stored list was sorted by SORT_BY_SEVERITY. For
    // ON_REQUEST checks this reflects the last messages or checkNow call.
    return msgs.get(0).severity();
  }

  @Override
  public void checkNow()
  {
    if (isDisabled())
    {
      return;
    }
    messages.set(checkAndSort());
  }

  private List<HealthMessage> checkAndSort()
  {
    // Copied into a mutable list, because a check may return an immutable one such as List.of(),
    // which cannot be sorted in place.
    var msgs = new ArrayList<>(healthCheck.check());
    Collections.sort(msgs, HealthMessage.SORT_BY_SEVERITY);
    return msgs;
  }

  public void start()
  {
    startJob();
    started = true;
  }

  private void startJob()
  {
    if (isEnabled() && healthCheck.executeTime() == ExecuteTime.PERIODICALLY)
    {
      healthCheck.schedule(job.schedule());
    }
  }

  public void stop()
  {
    stopJob();
    started = false;
    messages.set(List.of());
  }

  private void stopJob()
  {
    job.cancel();
  }

  @Override
  public Optional<Instant> nextExecutionTime()
  {
    ScheduleInfo scheduleInfo = IJobManager.instance().scheduleInfoFor(job);
    if (scheduleInfo == null)
    {
      return Optional.empty();
    }
    return Optional.of(scheduleInfo.getNextExecutionTime().toInstant());
  }

  @Override
  public ExecuteTime executeTime()
  {
    return healthCheck.executeTime();
  }

  @Override
  public boolean isEnabled()
  {
    // A missing configuration value counts as enabled.
    return IConfiguration.instance().get(getConfigId(), Boolean.class).orElse(true);
  }

  private boolean isDisabled()
  {
    return !isEnabled();
  }

  @Override
  public void enable()
  {
    if (isEnabled())
    {
      return;
    }
    IConfiguration.instance().set(getConfigId(), true);
    if (started)
    {
      startJob();
    }
  }

  @Override
  public void disable()
  {
    if (isDisabled())
    {
      return;
    }
    IConfiguration.instance().set(getConfigId(), false);
    if (started)
    {
      // Only the job is cancelled; cached messages remain, but messages() and severity() hide them
      // while the check is disabled.
      stopJob();
    }
  }

  private ConfigKey getConfigId()
  {
    return HEALTH_CHECKS_CHECKS.append(id()).append("Enabled");
  }
}
