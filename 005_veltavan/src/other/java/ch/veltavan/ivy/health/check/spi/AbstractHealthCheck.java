package ch.veltavan.ivy.health.check.spi;

import ch.veltavan.ivy.job.Schedule;

import java.time.Duration;

/**
 * This is a base implementation for health checks to reduce the effort to implement a {@link HealthCheck} job
 *
 */
public abstract class AbstractHealthCheck implements HealthCheck
{
  private final String name;
  private final String description;
  private final ExecuteTime executeTime;

  /**
   * Creates a new {@link HealthCheck}.
   * The health check will be executed periodically.
   *
   * @param name must be unique
   * @param description short description
   */
  protected AbstractHealthCheck(String name, String description)
  {
    // Subclasses using this constructor get ExecuteTime.PERIODICALLY, as the javadoc above states.
    this(name, description, ExecuteTime.PERIODICALLY);
  }

  /**
   * Creates a new {@link HealthCheck}.
   *
   * @param name must be unique
   * @param description short description
   * @param executeTime how and when the health check should be executed
   */
  protected AbstractHealthCheck(String name, String description, ExecuteTime executeTime)
  {
    // Values are stored as given with no null or uniqueness check, so uniqueness of name is the
    // caller's duty.
    this.name = name;
    this.description = description;
    this.executeTime = executeTime;
  }

  @Override
  public String name()
  {
    return name;
  }

  @Override
  public String description()
  {
    return description;
  }

  @Override
  public ExecuteTime executeTime()
  {
    return executeTime;
  }

  /**
   * By default health check jobs are scheduled with a delay of one minute between the starts.
   */
  @Override
  public void schedule(Schedule schedule)
  {
    // The one-minute delay counts from one start to the next. Override this method to change the
    // interval for a single check.
    schedule.withDelay(Duration.ofMinutes(1)).between().starts();
  }
}
